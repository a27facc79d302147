/*
 * A row of cells of which one at a time is checked: setup adds each cell with the shared font and
 * checks it if it arrives checked, and setFocus moves the check, unchecking the previous cell and
 * reporting the new index to the listener. Key-down of fire, up or down checks the item at
 * focusIndex; key-up tries to move the focus, and keys handled by neither go to the listener.
 */
package CELSIUS;

import javax.microedition.lcdui.Font;

/**
* Implements a new gui-element: a selection-or navigation-menu which is cell-oriented.
*/
public final class SelectionMenu extends HorizontalContainer
{

  public int checkedIndex = -1;                    // checked cell, -1: none yet
  private Font font = Resources.font;

  public final boolean onKeyDown(int aKeyCode, int aRepCount)
  {
    if((aKeyCode == KeyMap.getInstance().fireKey)||
       (aKeyCode == KeyMap.getInstance().upKey)||
       (aKeyCode == KeyMap.getInstance().downKey))
    {
      setFocus(focusIndex);
      return(true);
    }
    else
    {
      if (listener != null) { listener.onKeyReleased(this, aKeyCode); }
    }

    return(false);
  }


  public final boolean onKeyUp(int aKeyCode, int modifier)     // changes item-focus
  {
    boolean handled = false;

    if(tryMoveFocus(aKeyCode)) { handled = true; }
    else
    {
      if (listener != null) { listener.onKeyPressed(this, aKeyCode); }
    }

    return(handled);
  }

  public final void setup(Cell aCell)
  {
    aCell.setFont(font);
    addItem(aCell);
    if(aCell.checked) { setFocus(getItemCount() - 1); }
  }

  public final void setFocus(int aIdx)
  {
    // Out-of-range indexes are ignored and send no notification.
    if((aIdx < 0)||(aIdx >= getItemCount())) { return; }
    else
    {
      if((checkedIndex > -1)&&(checkedIndex < getItemCount()))
      {
        ((Cell)getItemView(checkedIndex)).setChecked(false);
      }
      checkedIndex = aIdx;
      if((checkedIndex > -1)&&(checkedIndex < getItemCount()))
      {
        ((Cell)getItemView(checkedIndex)).setChecked(true);
      }
      if (listener != null) { listener.onIndexChanged(this, aIdx); }

    }
  }
}
