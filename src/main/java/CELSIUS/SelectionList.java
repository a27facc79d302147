/*
 * A Container of Cells that keeps one checked cell, set by the select keys or by adding a cell
 * that is already checked, apart from the arrow-key selection inherited from Container. Keys it
 * does not use are reported to the listener.
 */
package CELSIUS;

import javax.microedition.lcdui.Font;

/**
 * List of Cells with one checked item, checkedIndex, kept separate from the keyboard selection,
 * selectedIndex.
 */
public final class SelectionList extends Container
{
	public int checkedIndex = -1;

	private Font font = Resources.font;

	public SelectionList()
	{
		super();
	}

	/**
	 * The first parameter is compared against key codes: a select key checks the highlighted cell;
	 * any other key is passed to the listener as a release and reported unhandled.
	 */
	public final boolean onKeyDown(int x, int y)
	{
                if (x == KeyMap.getInstance().keySelect1 || x == KeyMap.getInstance().keySelect2 ||
                            x == KeyMap.getInstance().keySelect3) {
                    selectItem(selectedIndex);
                    return true;
                }

		if(listener != null)
		{
			listener.onKeyReleased(this, x);
		}

		return false;
	}

	public final boolean onKeyUp(int x, int y)
	{
		if (tryMoveSelection(x)) { return true; }

		if(listener != null)
		{
			listener.onKeyPressed(this, x);
		}

		return false;
	}

        /**
         * Each cell gets the list font. A cell added already checked becomes the checked one, so
         * the last such cell added wins.
         */
        public final void addItem(final Cell term) {
	    term.setFont(this.font);
	    addItem((Component)term);

	    if(term.checked) {
	        selectItem(getItemCount() - 1);
	    }
        }

	/**
	 * Out-of-range indices are ignored. Otherwise the previous cell is unchecked and the new one
	 * checked, and the listener is told even when the index did not change.
	 */
	public final void selectItem(int newCheckedIndex)
	{
        if (newCheckedIndex < 0 || newCheckedIndex >= getItemCount()) return;

        if (checkedIndex > -1 && checkedIndex < getItemCount()) {
            ((Cell)getItemView(checkedIndex)).setChecked(false);
        }

        checkedIndex = newCheckedIndex;

        if (checkedIndex > -1 && checkedIndex < getItemCount()) {
            ((Cell)getItemView(checkedIndex)).setChecked(true);
        }

        if (listener != null) {
            listener.onIndexChanged(this, newCheckedIndex);
        }
    }
}
