/*
 * Holds the position, size, colours, borders and state flags shared by on-screen items, and
 * implements the repaint path. repaintIfDirty calls paintBackground and then the subclass's
 * paintContent while the item is in view, or asks the owner to fill the area when it is not.
 * paintBackground either fills the item itself or hands the rectangle to the owner, then draws a
 * rounded outline or the current Border. setX and setY recompute inView from GameCanvas2's content
 * size and the graphics clip, and key events are forwarded to listener unless subclasses override
 * them.
 */
package CELSIUS;

import javax.microedition.lcdui.Graphics;

/**
 * Base of all items. Setters mark the item dirty only when the value changes, and repaintIfDirty
 * clears the flag. childResized on the owner receives an old/new horizontal pair, then an old/new
 * vertical pair, then the item.
 */
public abstract class Component
implements ChildChangeListener
{
	// ========================================================================
	
	public int id = -1;
	
	// 1 = rectangle, 2 = rounded rectangle
	public int shape = 1;
	
	/**
	 * Corner arc width and height used for both fill and outline when shape is 2.
	 */
	public int arcSize = 10;
	
	/**
	 * paintBackground uses focusBackgroundColor while focused and backgroundColor otherwise.
	 */
	public int backgroundColor = 0xFFFFFF;
	public int focusBackgroundColor = 0xFFFFFF;
	
	public boolean enabled = true;

	/**
	 * Container that fills delegated backgrounds, erases out-of-view items and is told of size
	 * changes; when it is null, all of these are skipped.
	 */
	public ItemContainer owner = null;

	public String text = "";

	/**
	 * Gets the key callbacks from onKeyUp, onKeyDown and onKeyLong; it may be null.
	 */
	public ItemListener listener;

	public boolean paintBorder = true;
	
	/**
	 * When true, no background is filled. The background rectangle is passed to owner.fillBackground
	 * instead.
	 */
	public boolean delegated = true;
	
	public int x = 0;
	public int y = 0;
	
	public int width = 0;
	
	public boolean focused = false;
	
	/**
	 * Target of every paint; when it is null, paintBackground skips the fill and the rounded
	 * outline, and setY skips its clip test.
	 */
	public Graphics graphics;
	
	// ========================================================================
	
	public int extent = 1;
	
	/**
	 * Height excludes paddings and borders; extent is the horizontal size used by setX's
	 * visibility test and by getPreferredWidth.
	 */
	public int height = 1;
	
	/**
	 * When false, repaintIfDirty erases the item's area through the owner instead of painting it.
	 */
	public boolean inView = true;
	
	// ========================================================================
	
	public Border normalStyle = new Border(false, false, false, false);
	public Border focusStyle = new Border(false, false, false, false);
	
	/**
	 * Starts true so that the first repaintIfDirty paints.
	 */
	public boolean dirty = true;
	
	public boolean busy = false;

	// Can take focus; selectable gates a focusable item in Container.moveSelection
	public boolean focusable = true;
	public boolean selectable = true;

	// Highlight state, and whether the item shares the free width of a HorizontalContainer
	public boolean selected = false;
	public boolean stretch = false;

	public boolean layoutDirty = true;

	// ========================================================================

	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int paddingTop = 0;
	private int paddingBottom = 0;

	public Component()
	{

	} // Component()
	
	// ========================================================================
	
	public void onFocus()
	{
		// Unlike setFocused, this marks the item dirty even when it was already focused.
		this.focused = true;
		this.dirty = true;
		
	} // void onFocus()

	public void onBlur()
	{
		this.focused = false;
		this.dirty = true;
		
	} // void onBlur()
	
	// ========================================================================

	public void paintBackground()
	{
		// The filled area spans the width inside the paddings, and the height plus one row for
		// each top or bottom edge drawn in either style: a height of 20 with both edges gives 22
		// rows. A delegated item sends that same rectangle to owner.fillBackground.
		if (!this.delegated)
		{
			if (this.graphics != null)
			{
				int paintColor = this.focused ? this.focusBackgroundColor : this.backgroundColor;
				
				this.graphics.setColor(paintColor);

				if (this.shape == 1)
				{
					this.graphics.fillRect(this.x + this.paddingLeft, this.y + this.paddingTop, this.width - this.paddingLeft - this.paddingRight, this.height + (this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0));
				}
				else if (this.shape == 2)
				{
					this.graphics.fillRoundRect(this.x + this.paddingLeft, this.y + this.paddingTop, this.width - this.paddingLeft - this.paddingRight, this.height + (this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0), this.arcSize, this.arcSize);
				}
			}
		}
		else
		{
			if (this.owner != null)
			{
				this.owner.fillBackground(this.x + this.paddingLeft, this.y + this.paddingTop, this.width - this.paddingLeft - this.paddingRight, this.height + (this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0));
			}
		}
		
		// A rounded item gets its outline in the current style's colorLeft; a rectangular one gets
		// its Border drawn inside the margins, which include the border edges.
		if (this.shape == 2)
		{
			if (this.graphics != null)
			{
				if (this.focused)
				{
					this.graphics.setColor(this.focusStyle.colorLeft);
				}
				else
				{
					this.graphics.setColor(this.normalStyle.colorLeft);
				}

				this.graphics.drawRoundRect(this.x + this.paddingLeft, this.y + this.paddingTop, this.width - this.paddingLeft - this.paddingRight, this.height + (this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0), this.arcSize, this.arcSize);
			}
		}
		else
		{
			if (this.focused)
			{
				this.focusStyle.draw(this.graphics, this.x + getLeftMargin(), this.y + getTopMargin(), this.width - getLeftMargin() - getRightMargin(), this.height);
			}
			else
			{
				this.normalStyle.draw(this.graphics, this.x + getLeftMargin(), this.y + getTopMargin(), this.width - getLeftMargin() - getRightMargin(), this.height);
			}
		}
		
	} // void paintBackground()
	
	public abstract void paintContent();
	
	// ========================================================================

	public void setScrollOffset(int scrollOffset)
	{
		
	} // void setScrollOffset(int)
	
	// ========================================================================

	public void repaintIfDirty()
	{
		if (this.dirty)
		{
			// An out-of-view item is not painted and its area is cleared by the owner; the flag is
			// cleared in both cases.
			if (this.inView)
			{
				this.paintBackground();
				this.paintContent();
			}
			else if (this.owner != null)
			{
				this.owner.fillBackground(this.x + this.getLeftMargin(), this.y + this.getTopMargin(), this.width - this.getLeftMargin() - this.getRightMargin(), this.height);
			}
			
			this.dirty = false;
		}

	} // void repaintIfDirty()

	// ========================================================================
	
	public boolean handleKey(int keyCode)
	{
		return false;
		
	} // boolean handleKey(int)
	
	// ========================================================================
	
	public boolean onKeyUp(int keyCode, int repeats)
	{
		// onKeyUp asks the listener's onKeyPressed, onKeyDown asks onKeyReleased, and onKeyLong
		// asks onKeyRepeated; a true answer from the listener marks the key as handled.
		if (this.listener != null)
		{
			if (this.listener.onKeyPressed(this, keyCode))
			{
				return true;
			}
		}
		
		return false;

	} // boolean onKeyUp(int, int)

	public boolean onKeyDown(int keyCode, int repeats)
	{
		if (this.listener != null)
		{
			if (this.listener.onKeyReleased(this, keyCode))
			{
				return true;
			}
		}

		return false;

	} // boolean onKeyDown(int, int)

	public boolean onKeyLong(int keyCode, int repeats)
	{
		if (this.listener != null)
		{
			if (this.listener.onKeyRepeated(this, keyCode))
			{
				return true;
			}
		}

		return false;

	} // boolean onKeyLong(int, int)
	
	// ========================================================================
	
	public void setHeight(int height)
	{
		if (height == this.height) return;
		
		this.dirty = true;
		
		int oldHeight = this.height;
		
		this.height = height;
		
		if (this.owner != null)
		{
			// Only a vertical old/new pair is reported, with zeros for the horizontal one.
			this.owner.childResized(0, 0, oldHeight, this.height, this);
		}
		
	} // void setHeight(int)

	public int getHeight()
	{
		return this.height;
		
	} // int getHeight()

	public final void setExtent(int newExtent)
	{
		if (newExtent == this.extent)
		{
			return;
		}

		this.dirty = true;
		
		int oldExtent = this.extent;
		this.extent = newExtent;

		if (this.owner != null)
		{
			// Only a horizontal old/new pair is reported, after the field has been updated.
			this.owner.childResized(oldExtent, this.extent, 0, 0, this);
		}

	} // void setExtent(int)

	public int getExtent()
	{
		return this.extent;

	} // int getExtent()

	// ========================================================================

	public void setMarginLeft(int newValue)
	{
		if (newValue == this.paddingLeft) return;

		// The owner is told before the field changes, so during childResized the item still holds the
		// old padding.
		if (this.owner != null)
		{
			this.owner.childResized(this.paddingLeft, newValue, 0, 0, this);
		}

		this.dirty = true;

		this.paddingLeft = newValue;

	} // void setPaddingLeft(int)

	public void setMarginRight(int newValue)
	{
		if (newValue == this.paddingRight) return;

		if (this.owner != null)
		{
			this.owner.childResized(this.paddingRight, newValue, 0, 0, this);
		}

		this.dirty = true;

		this.paddingRight = newValue;

	} // void setPaddingRight(int)

	public void setMarginTop(int newValue)
	{
		if (newValue == this.paddingTop) return;

		if (this.owner != null)
		{
			this.owner.childResized(0, 0, this.paddingTop, newValue, this);
		}

		this.dirty = true;

		this.paddingTop = newValue;

	} // void setPaddingTop(int)

	public final void setMarginBottom(int newValue)
	{
		if (newValue == this.paddingBottom) return;

		if (this.owner != null)
		{
			this.owner.childResized(0, 0, this.paddingBottom, newValue, this);
		}

		this.dirty = true;

		this.paddingBottom = newValue;

	} // void setPaddingBottom(int)

	public final int getBottomMargin()
	{
		return this.paddingBottom + (this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0);
	
	} // int getBottomInset()

	public final int getLeftMargin()
	{
		return this.paddingLeft + (this.normalStyle.drawLeft || this.focusStyle.drawLeft ? 1 : 0);
	
	} // int getLeftInset()

	public final int getRightMargin()
	{
		return this.paddingRight + (this.normalStyle.drawRight || this.focusStyle.drawRight ? 1 : 0);
	
	} // int getRightInset()

	public final int getTopMargin()
	{
		return this.paddingTop + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0);
	
	} // int getTopInset()

	// ========================================================================

	public void setGraphics(Graphics newValue)
	{
		// Calls equals on newValue, so once a graphics is set, newValue must not be null. A change
		// marks the item dirty even if nothing else moved.
		if ((this.graphics != null) && newValue.equals(this.graphics)) return;

		this.dirty = true;

		this.graphics = newValue;

	} // void setGraphics(Graphics)

	public void setWidth(int newValue)
	{
		if (newValue == this.width) return;

		this.dirty = true;

		this.width = newValue;

	} // void setWidth(int)

	public void setX(int newValue)
	{
		if (newValue == this.x) return;

		this.x = newValue;

		// The visibility test runs only once GameCanvas2 reports a positive content size; before
		// that, every position counts as visible. With content width 240, x = 250 hides the item,
		// and x = -30 with extent 20 and no padding also hides it, since -30 + 20 < 0.
		if ((GameCanvas2.getContentWidth() > 0) && (GameCanvas2.getContentHeight() > 0))
		{
			if ((newValue > GameCanvas2.getContentWidth()) || (newValue + this.extent + this.paddingLeft + this.paddingRight < 0))
			{
				// Leaving the view clears dirty so no paint is pending, while a position in view
				// sets dirty.
				this.dirty = false;
				this.inView = false;
			}
			else
			{
				this.dirty = true;
				this.inView = true;
			}
		}
		else
		{
			this.dirty = true;
			this.inView = true;
		}

	} // void setPosX(int)

	public void setY(int newValue)
	{
		if (newValue == this.y)
		{
			return;
		}
		
		if ((GameCanvas2.getContentWidth() > 0) && (GameCanvas2.getContentHeight() > 0))
		{
			// Vertical visibility uses the graphics clip rather than the content height: with clip
			// y 0 and clip height 320, y = 330 is out of view. Without graphics, the item counts
			// as visible.
			if ((this.graphics != null) && (((newValue + this.height + this.paddingTop + this.paddingBottom < this.graphics.getClipY())) || (newValue > this.graphics.getClipY() + this.graphics.getClipHeight())))
			{
				this.dirty = false;
				this.inView = false;
			}
			else
			{
				this.dirty = true;
				this.inView = true;
			}
		}
		else
		{
			this.dirty = true;
			this.inView = true;
		}

		// Assigned after the test, which reads only newValue.
		this.y = newValue;

	} // void setPosY(int)

	public void setFocused(boolean newValue)
	{
		if (this.focused == newValue) return;

		this.focused = newValue;
		
		this.dirty = true;

	} // void setFocused(boolean)

	public void setBackgroundColor(int newValue)
	{
		if (this.backgroundColor == newValue)
		{
			return;
		}
		
		this.dirty = true;
		
		this.backgroundColor = newValue;
		
	} // void setBackgroundColor(int)

	public void setFocusedBackgroundColor(int newValue)
	{
		if (this.focusBackgroundColor == newValue)
		{
			return;
		}
		
		this.dirty = true;
		
		this.focusBackgroundColor = newValue;
		
	} // void setFocusBackgroundColor(int)

	public final void setDelegated(boolean newValue)
	{
		if (this.delegated == newValue)
		{
			return;
		}
		
		this.dirty = true;
		
		this.delegated = newValue;
		
	} // void setDelegated(boolean)

	// The corner arc of a rounded shape.
	public final void setArcSize(int newValue)
	{
		if (this.arcSize == newValue)
		{
			return;
		}
		
		this.dirty = true;
		
		this.arcSize = newValue;
		
	} // void setArcSize(int)

	// The shape: 1 = rectangle, 2 = rounded rectangle.
	public void setShape(int newValue)
	{
		if (this.shape == newValue)
		{
			return;
		}
		
		this.dirty = true;
		
		this.shape = newValue;
		
	} // void setShape(int)

	public final void setPaintBorder(boolean newValue)
	{
		if (newValue == this.paintBorder)
		{
			return;
		}
		
		this.dirty = true;
		
		this.paintBorder = newValue;

	} // void setPaintBorder(boolean)

	public final void setBorder(Border newValue)
	{
		// Equality is decided by Border.equals. With no focus edges, replacing a border that draws
		// only the top with one that draws all four edges reports horizontal 0 to 2 and vertical 1
		// to 2.
		if (this.normalStyle.equals(newValue)) return;
		
		this.dirty = true;
		
		if (this.owner != null)
		{
			// The old and the new border thickness are each the union of both styles. Both are
			// sent before the style is replaced.
			this.owner.childResized(
				(this.normalStyle.drawLeft || this.focusStyle.drawLeft ? 1 : 0) + (this.normalStyle.drawRight || this.focusStyle.drawRight ? 1 : 0),
				(newValue.drawLeft || this.focusStyle.drawLeft ? 1 : 0) + (newValue.drawRight || this.focusStyle.drawRight ? 1 : 0),
				(this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0),
				(newValue.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (newValue.drawTop || this.focusStyle.drawTop ? 1 : 0),
				this);
		}
		
		this.normalStyle = newValue;
		
	} // void setNormalStyle(Border)

	public final void setFocusedBorder(Border newValue)
	{
		if (this.focusStyle.equals(newValue)) return;
		
		this.dirty = true;
		
		if (this.owner != null)
		{
			// The new thickness combines the new focus style with the current normal style.
			this.owner.childResized(
				(this.normalStyle.drawLeft || this.focusStyle.drawLeft ? 1 : 0) + (this.normalStyle.drawRight || this.focusStyle.drawRight ? 1 : 0),
				(this.normalStyle.drawLeft || newValue.drawLeft ? 1 : 0) + (this.normalStyle.drawRight || newValue.drawRight ? 1 : 0),
				(this.normalStyle.drawBottom || this.focusStyle.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || this.focusStyle.drawTop ? 1 : 0),
				(this.normalStyle.drawBottom || newValue.drawBottom ? 1 : 0) + (this.normalStyle.drawTop || newValue.drawTop ? 1 : 0),
				this);
		}
		
		this.focusStyle = newValue;

	} // void setFocusStyle(Border)

	public final void clearListener()
	{
		this.listener = null;

	} // void clearListener()

	public final void setInView(boolean newValue)
	{
		if (newValue == this.inView) return;
		
		// dirty follows the new value, so becoming visible schedules a paint and becoming hidden
		// drops a pending one.
		this.dirty = newValue;

		this.inView = newValue;

	} // void setInView(boolean)
	
	// ========================================================================
	
	public void setFocusable(boolean newValue)
	{
		this.focusable = newValue;

	} // void setFocusable(boolean)

	public void setSelectable(boolean newValue)
	{
		// Writes stretch and leaves the selectable field as it was; setLayoutStatic relies on this
		// to turn width sharing off.
		this.stretch = newValue;

	} // void setSelectable(boolean)

	/**
	 * A static layout keeps the item at its own width instead of sharing the free width.
	 */
	public final void setLayoutStatic(boolean newValue)
	{
		this.setSelectable(!newValue);

	} // void setLayoutStatic(boolean)

	public void setSelected(boolean newValue)
	{
		if (newValue == this.selected) return;

		this.selected = newValue;
		this.dirty = true;

	} // void setSelected(boolean)

	/**
	 * The width the item can shrink to in a HorizontalContainer.
	 */
	public int getPreferredWidth()
	{
		return this.extent;

	} // int getPreferredWidth()

	public boolean isBusy()
	{
		return this.busy;
		
	} // boolean isBusy()
	
	// ========================================================================

} // class Component
