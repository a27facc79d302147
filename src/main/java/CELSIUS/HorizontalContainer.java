/*
 * Lays out a row of child components side by side, showing only the slice firstIndex..lastIndex
 * that fits the container width, and tracks one focused child by index. Key events go to the
 * focused child first; left and right keys then move focus or shift the visible slice, and mark
 * the layout dirty with the direction of travel. On the next paint, paintContent rebuilds the
 * slice anchored on the focused child, squeezes children that only fit at preferred width, spreads
 * spare width, and then positions and paints each visible child. Size, colour, height and scroll
 * offset changes are pushed down to the children.
 */
package CELSIUS;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class HorizontalContainer extends Component implements ItemContainer {
  public Vector children;
  private Vector listeners;
  /**
   * Indexes of visible children that fit only at their preferred width rather than their extent;
   * rebuilt by each layout pass and read back in the order they were added when positioning.
   */
  public Vector hiddenIndexes;
  /**
   * Sum of widths plus margins of the children placed by the last layout pass.
   */
  public int usedWidth = 0;
  /**
   * Inclusive range of visible children; lastIndex below firstIndex, as in the initial 0 and -1,
   * means nothing is shown.
   */
  public int firstIndex = 0;
  public int lastIndex = -1;
  /**
   * Direction of the last focus move or slice shift, -1 for left and 1 for right; chooses which
   * end the next layout anchors on.
   */
  public int lastMove = -1;
  private int changeCount = 0;
  /**
   * When set, focus never moves to a child, and every visible child is drawn selected while the
   * container is focused.
   */
  public boolean disabled = false;
  /**
   * Index of the focused child, or -1 when there is none.
   */
  public int focusIndex = -1;
  public Image backgroundImage = null;

  public HorizontalContainer() {
    super.focusable = false;
    this.children = new Vector(0);
    this.listeners = new Vector(0);
    this.hiddenIndexes = new Vector(0);
  }

  /**
   * When dirty, the full repaint runs and, if there is a background image, the image and the
   * content are redrawn; otherwise only the visible children get a chance to repaint themselves.
   */
  public final void repaintIfDirty() {
    if (this.dirty) {
      super.repaintIfDirty();
      if (this.backgroundImage != null) {
        this.graphics.drawImage(this.backgroundImage, this.x - 1, this.y - 1, 0);
        this.paintContent();
      }
      this.dirty = false;
    } else {
      this.paintChildren();
    }
  }

  private void paintChildren() {
    for (int index = this.firstIndex; index <= this.lastIndex; ++index)
      this.getItemView(index).repaintIfDirty();
  }

  /**
   * Recomputes the visible slice only when layoutDirty is set, then always places and paints every
   * visible child.
   */
  public final void paintContent() {
    if (this.disabled) {
      // A disabled row keeps no focused child.
      this.focusIndex = -1;
    }

    if (this.layoutDirty) {
      this.layoutDirty = false;
      this.hiddenIndexes = new Vector(0);
      int index;
      Component item;
      switch (this.lastMove) {
        // Anchored on the left: the slice starts at the focused child and grows to the right, then
        // any width left over pulls in earlier children.
        case -1:
          if (!this.disabled) {
            this.firstIndex = Math.max(0, this.focusIndex);
          }

          this.lastIndex = this.firstIndex - 1;
          this.usedWidth = 0;

          for (index = this.firstIndex; index < this.children.size(); ++index) {
            item = this.getItemView(index);
            // A child is taken at full extent only when the remaining width is strictly larger
            // than it needs; otherwise it may still fit squeezed to its preferred width. Example:
            // width 100, usedWidth 60, extent 30 plus margins 4 fits, since 40 > 34.
            if (this.width - this.usedWidth > item.extent + item.getLeftMargin() + item.getRightMargin()) {
              this.usedWidth += item.extent + item.getLeftMargin() + item.getRightMargin();
              this.lastIndex = index;
            } else if (this.width - this.usedWidth > item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin()) {
              this.hiddenIndexes.addElement(new Integer(index));
              this.usedWidth += item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin();
              this.lastIndex = index;
            } else {
              // No room even at preferred width: jumping the index to the end stops the scan, so
              // children further along are not considered.
              index = this.children.size();
            }
          }

          for (index = this.firstIndex - 1; index >= 0; --index) {
            item = this.getItemView(index);
            if (this.width - this.usedWidth > item.extent + item.getLeftMargin() + item.getRightMargin()) {
              this.usedWidth += item.extent + item.getLeftMargin() + item.getRightMargin();
              this.firstIndex = index;
            } else if (this.width - this.usedWidth > item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin()) {
              this.hiddenIndexes.addElement(new Integer(index));
              this.usedWidth += item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin();
              this.firstIndex = index;
            } else {
              index = -1;
            }
          }
          break;
        // Anchored on the right after a rightward move: the focused child ends the slice, earlier
        // children are added leftward, then spare width pulls in later ones.
        case 1:
          if (!this.disabled) {
            this.lastIndex = this.focusIndex;
          }

          this.firstIndex = this.lastIndex + 1;
          this.usedWidth = 0;

          for (index = this.lastIndex; index >= 0; --index) {
            item = this.getItemView(index);
            if (this.width - this.usedWidth > item.extent + item.getLeftMargin() + item.getRightMargin()) {
              this.usedWidth += item.extent + item.getLeftMargin() + item.getRightMargin();
              this.firstIndex = index;
            } else if (this.width - this.usedWidth > item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin()) {
              this.hiddenIndexes.addElement(new Integer(index));
              this.usedWidth += item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin();
              this.firstIndex = index;
            } else {
              index = -1;
            }
          }

          for (index = this.lastIndex + 1; index < this.children.size(); ++index) {
            item = this.getItemView(index);
            if (this.width - this.usedWidth > item.extent + item.getLeftMargin() + item.getRightMargin()) {
              this.usedWidth += item.extent + item.getLeftMargin() + item.getRightMargin();
              this.lastIndex = index;
            } else if (this.width - this.usedWidth <= item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin()) {
              index = this.children.size();
            } else {
              this.hiddenIndexes.addElement(new Integer(index));
              this.usedWidth += item.getPreferredWidth() + item.getLeftMargin() + item.getRightMargin();
              this.lastIndex = index;
            }
          }
          break;
        default:
          break;
      }
    }

    // Squeezed indexes are matched against the loop index one at a time, so nextHidden always
    // holds the next one to look for, or -1.
    Enumeration hidden = this.hiddenIndexes.elements();
    int nextHidden = hidden.hasMoreElements() ? ((Integer) hidden.nextElement()).intValue() : -1;

    int posX = this.x + this.getLeftMargin();
    int posY = this.y + this.getTopMargin();
    // Spare width goes to the squeezed children when there are any, and otherwise to the children
    // marked stretch.
    boolean noHidden = nextHidden == -1;
    // number of items sharing the remaining free width
    int growCount = 0;
    if (noHidden) {
      for (int index = this.firstIndex; index <= this.lastIndex; ++index) {
        if (this.getItemView(index).stretch) {
          ++growCount;
        }
      }
    } else {
      growCount = this.hiddenIndexes.size();
    }

    int extra;
    if (growCount == 0) {
      extra = 0;
    } else {
      // Example: width 120, usedWidth 90 and two stretch children give each one 15 extra; a
      // negative remainder is clamped to 0.
      extra = Math.max((this.width - this.usedWidth) / growCount, 0);
    }

    for (int index = this.firstIndex; index <= this.lastIndex; ++index) {
      Component item = this.getItemView(index);
      int itemWidth;
      // A squeezed child is sized from its preferred width plus its share, and nextHidden advances
      // to the next squeezed index.
      if (index == nextHidden) {
        nextHidden = hidden.hasMoreElements() ? ((Integer) hidden.nextElement()).intValue() : -1;
        itemWidth = item.getPreferredWidth() + extra;
      } else {
        itemWidth = item.extent;
      }

      if (noHidden && this.getItemView(index).stretch) {
        itemWidth += extra;
      }

      itemWidth += item.getLeftMargin() + item.getRightMargin();
      // the last visible item takes the rest of the row
      if (index == this.lastIndex) {
        itemWidth = this.width + this.x - posX;
      }

      item.setGraphics(this.graphics);
      item.setX(posX);
      item.setY(posY);
      item.setWidth(itemWidth);
      // Only the focused child is shown selected, or every child when disabled, and only while the
      // container itself has focus.
      item.setSelected((index == this.focusIndex || this.disabled) && super.focused);
      posX += itemWidth;
      // Set so that the child's repaintIfDirty, called through paintChildren below, treats it as
      // needing a repaint at its new place.
      item.dirty = true;
    }

    this.paintChildren();
  }

  /**
   * Moves every child to the container's left edge plus margin; their real x positions are
   * assigned again in paintContent.
   */
  public final void setX(int newX) {
    if (newX != this.x) {
      super.setX(newX);

      for (int index = 0; index < this.getItemCount(); ++index) {
        this.getItemView(index).setX(this.x + this.getLeftMargin());
      }
    }

  }

  /**
   * Shifts each child vertically by the same delta, so their offsets from the container top are
   * kept.
   */
  public final void setY(int newY) {
    if (newY != this.y) {
      int delta = newY - this.y;
      super.setY(newY);

      for (int index = 0; index < this.getItemCount(); ++index) {
        this.getItemView(index).setY(this.getItemView(index).y + delta);
      }
    }

  }

  public final Component getItemView(int index) {
    return (Component)this.children.elementAt(index);
  }

  /**
   * Resolves the innermost focused view: a nested container is asked for the child at its own
   * selected index, while an out-of-range index or a disabled row returns this container.
   */
  public final Component getChildView(int index) {
    if (index >= 0 && !this.disabled && index < this.children.size()) {
      return this.children.elementAt(index) instanceof ItemContainer ? ((ItemContainer)this.getItemView(index)).getChildView(((ItemContainer)this.getItemView(index)).getSelectedIndex()) : (Component)this.children.elementAt(index);
    } else {
      return this;
    }
  }

  /**
   * The focused child gets the key first; if it declines, the container tries to move focus or
   * shift the slice and reports the focus index to its listener.
   */
  public boolean onKeyUp(int keyCode, int repeatCount) {
    if (this.focusIndex > -1 && this.getItemView(this.focusIndex).onKeyUp(keyCode, repeatCount)) {
      return true;
    } else if (this.tryMoveFocus(keyCode)) {
      if (this.listener != null) {
        this.listener.onHighlightChanged(this, this.focusIndex);
      }

      return true;
    } else {
      return super.onKeyUp(keyCode, repeatCount);
    }
  }

  public final void onBlur() {
    super.onBlur();
    if (!this.disabled && this.focusIndex > -1) {
      this.getItemView(this.focusIndex).onBlur();
    }

  }

  public final void onFocus() {
    super.onFocus();
    if (!this.disabled && this.focusIndex > -1) {
      this.getItemView(this.focusIndex).onFocus();
    }

  }

  public boolean onKeyDown(int keyCode, int repeatCount) {
    return this.focusIndex > -1 && ((Component)this.children.elementAt(this.focusIndex)).onKeyDown(keyCode, repeatCount) ? true : super.onKeyDown(keyCode, repeatCount);
  }

  public final boolean onKeyLong(int keyCode, int repeatCount) {
    return this.focusIndex > -1 && ((Component)this.children.elementAt(this.focusIndex)).onKeyLong(keyCode, repeatCount) ? true : super.onKeyLong(keyCode, repeatCount);
  }

  /**
   * With apply false this is only a query: it reports whether the focused child or this row could
   * use the key, without changing any state. With apply true the child's answer is not used, and
   * the row itself moves focus to the nearest focusable child in the key's direction.
   */
  public final boolean moveFocus(int keyCode, boolean apply) {
    boolean childHandled = false;
    if (this.focusIndex > -1) {
      childHandled = this.getItemView(this.focusIndex).handleKey(keyCode);
    }

    if (childHandled && !apply) {
      return true;
    } else {
      int direction = 0;
      // Left keys give -1 and right keys 1; any other key gives 0, which matches no case and
      // returns false.
      if (keyCode != KeyMap.getInstance().keyLeft && keyCode != KeyMap.getInstance().keyLeftAlt) {
        if (keyCode == KeyMap.getInstance().keyRight || keyCode == KeyMap.getInstance().keyRightAlt) {
          direction = 1;
        }
      } else {
        direction = -1;
      }

      int index;
      switch (direction) {
        case -1:
          for (index = this.focusIndex - 1; index >= 0 && !this.disabled; --index) {
            if (this.getItemView(index).focusable) {
              if (apply) {
                this.setFocusIndex(index);
                this.layoutDirty = true;
                this.lastMove = direction;
              }

              return true;
            }
          }

          // No focusable child further left, or the row is disabled: the slice is shifted by one
          // if children lie beyond its left edge. The layout keeps this shifted firstIndex only
          // when disabled, because otherwise it re-anchors on focusIndex.
          if (this.firstIndex > 0) {
            if (apply) {
              this.dirty = true;
              --this.firstIndex;
              this.layoutDirty = true;
              this.lastMove = direction;
            }

            return true;
          }
          break;
        case 1:
          for (index = this.focusIndex + 1; index < this.getItemCount() && !this.disabled; ++index) {
            if (this.getItemView(index).focusable) {
              if (apply) {
                this.setFocusIndex(index);
                this.layoutDirty = true;
                this.lastMove = direction;
              }

              return true;
            }
          }

          // Rightward counterpart: lastIndex grows by one while children remain past the slice,
          // and the rightward layout reads it directly only when disabled.
          if (this.lastIndex < this.children.size() - 1) {
            if (apply) {
              this.dirty = true;
              ++this.lastIndex;
              this.layoutDirty = true;
              this.lastMove = direction;
            }

            return true;
          }
          break;
        default:
          break;
      }

      return false;
    }
  }

  public final boolean tryMoveFocus(int keyCode) {
    return this.moveFocus(keyCode, true) ? true : false;
  }

  public final boolean handleKey(int keyCode) {
    return this.moveFocus(keyCode, false);
  }

  public final void addItem(Component item) {
    this.insert(item, this.children.size());
  }

  /**
   * Any focusable child makes the row focusable, and the first one inserted into a row with no
   * focus takes focus. The row's extent grows by the child's extent plus margins, and its height
   * becomes the tallest child's, which setHeight then applies to every child.
   */
  public final void insert(Component item, int position) {
    this.children.insertElementAt(item, position);
    item.owner = this;
    if (item.focusable) {
      this.invalidate();
      if (this.focusIndex == -1) {
        this.setFocusIndex(position);
      }
    }

    this.setExtent(this.extent + item.extent + item.getLeftMargin() + item.getRightMargin());
    this.setHeight(Math.max(item.getHeight() + item.getTopMargin() + item.getBottomMargin(), this.getHeight()));
    item.setY(this.y);
    // Children that implement ChildChangeListener receive later setScrollOffset calls.
    if (item instanceof ChildChangeListener) {
      this.addListener(item);
    }

  }

  public final void addListener(ChildChangeListener listener) {
    this.listeners.addElement(listener);
  }

  public final void setScrollOffset(int value) {
    for (int index = 0; index < this.listeners.size(); ++index) {
      ((ChildChangeListener)this.listeners.elementAt(index)).setScrollOffset(value);
    }

  }

  /**
   * Only the width change is applied to the extent; for example, a child growing from 40 to 55
   * adds 15. The height becomes the largest of the new height and every child's current height.
   */
  public final void childResized(int oldWidth, int newWidth, int oldHeight, int newHeight, Component child) {
    if (oldWidth != newWidth || oldHeight != newHeight) {
      this.setExtent(this.extent + newWidth - oldWidth);

      for (int index = 0; index < this.children.size(); ++index) {
        newHeight = Math.max(newHeight, this.getItemView(index).getHeight());
      }

      this.setHeight(newHeight);
    }
  }

  public final void invalidate() {
    super.focusable = true;
    ++this.changeCount;
  }

  public final int getItemCount() {
    return this.children.size();
  }

  public final void setBackgroundColor(int value) {
    super.setBackgroundColor(value);

    for (int index = 0; index < this.children.size(); ++index) {
      Component child = (Component)this.children.elementAt(index);
      child.setBackgroundColor(value);
    }

  }

  /**
   * Every child gets the same height as the row, so one tall child stretches all its siblings.
   */
  public final void setHeight(int value) {
    for (int index = 0; index < this.children.size(); ++index) {
      Component child = (Component)this.children.elementAt(index);
      child.setHeight(value);
    }

    super.setHeight(value);
  }

  public final int getSelectedIndex() {
    return this.focusIndex;
  }

  public final void scrollBy(int offset) {
  }

  /**
   * Ignores the current index and any index outside 0..count-1. The old child is blurred, the new
   * one is focused only while the row has focus, and the listener is told the new index.
   */
  public final void setFocusIndex(int index) {
    if (index != this.focusIndex && index >= 0 && index <= this.getItemCount() - 1) {
      if (this.focusIndex > -1 && this.focusIndex < this.getItemCount()) {
        this.getItemView(this.focusIndex).onBlur();
      }

      this.focusIndex = index;
      if (super.focused) {
        this.getItemView(this.focusIndex).onFocus();
      }

      if (this.listener != null) {
        this.listener.onHighlightChanged(this, index);
      }

    }
  }

  /**
   * Busy if the row itself or its focused child is busy.
   */
  public final boolean isBusy() {
    return super.isBusy() ? true : this.focusIndex > -1 && this.getItemView(this.focusIndex).isBusy();
  }

  /**
   * Depth-first search: this row first, then each child in order and, for nested containers, their
   * descendants before the next child; null when nothing matches.
   */
  public final Component getComponentById(int id) {
    if (this.id == id) {
      return this;
    } else {
      for (int index = 0; index < this.getItemCount(); ++index) {
        Component child = this.getItemView(index);
        (new StringBuffer()).append("HorizontalGraphicalContainer::getComponentById(").append(id).append(") --> component ").append(index).append(" id=").append(child.id).toString();
        if (child.id == id) {
          return child;
        }

        Component found;
        if (child instanceof ItemContainer && (found = ((ItemContainer)child).getComponentById(id)) != null) {
          return found;
        }
      }

      return null;
    }
  }

  /**
   * Unless delegated, paints the focus or normal background colour; a delegated row passes the
   * area to its owner instead. A background image is then drawn clipped to the requested area, and
   * the previous clip is restored so later drawing is not limited to it.
   */
  public final void fillBackground(int left, int top, int areaWidth, int areaHeight) {
    if (!super.delegated) {
      this.graphics.setColor(super.focused ? this.focusBackgroundColor : this.backgroundColor);
      this.graphics.fillRect(left, top, areaWidth, areaHeight);
    } else if (super.owner != null) {
      super.owner.fillBackground(left, top, areaWidth, areaHeight);
    }

    if (this.backgroundImage != null) {
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      this.graphics.setClip(left, top, areaWidth, areaHeight);

      this.graphics.drawImage(this.backgroundImage, this.x, this.y, 0);
      this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }
}
