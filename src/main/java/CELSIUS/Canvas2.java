/*
 * Shows a bar with a left and a right soft-key item, each a TreeNode that can open as a dropdown
 * menu, and a small five-part direction indicator drawn between them. Soft-key presses go through
 * onKeyDown and onKeyUp. With no menu open, a soft key opens its item or fires it as a plain
 * button. While a menu is open (activeSide 1 or 2), other keys are routed into that item.
 * paintContent lays both items out at half width around a 22-pixel gap that holds the indicator
 * buffer, and repaintIfDirty points the shared static probeGraphics at this component's graphics
 * before painting and then draws a separator line at contentBottom. Items report selections back
 * through onSelected, which can replay fire or back keys on keyHandler.
 */
package CELSIUS;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Canvas2
extends Component
implements ItemListener
{
	/**
	 * Row height is the font height plus 6, but never below 22, the indicator's size; for example,
	 * a 16-pixel font gives 22 and an 18-pixel font gives 24.
	 */
	public static final int minRowHeight = Math.max(Resources.font.getHeight() + 6, 22);
	
	/**
	 * Off-screen image, 22 pixels wide, that drawIndicator paints into and that is copied,
	 * centred, between the two items when they are painted.
	 */
	private Image indicatorBuffer;

	public TreeNode leftItem;
	public TreeNode rightItem;
	
	/**
	 * Receives the synthetic key presses replayed by onSelected; it starts null and must be set
	 * before either internal node's content is selected.
	 */
	public GameCanvas2 keyHandler = null;

	/**
	 * Once true, layoutLeftItem and addRight add entries as children of the current left item
	 * instead of wrapping it in a new placeholder parent.
	 */
	private boolean populated = false;
	
	/**
	 * Selecting this node's content makes onSelected replay a fire key; selecting labelItem's
	 * content replays a back key.
	 */
	private TreeNode emptyItem = new TreeNode("", true);
	
	private TreeNode labelItem = new TreeNode(Resources.strings.get(10), true);

	/**
	 * Which dropdown is open: -1 for none, 1 for left, 2 for right. It decides where handleKey and
	 * non-soft keys go, and isBusy is true whenever it is not -1.
	 */
	public int activeSide = -1;
	
	/**
	 * True only while onSelected replays keys through keyHandler, so that if those replayed events
	 * reach this component's onKeyDown or onKeyUp they are ignored.
	 */
	private boolean ignoringKeys = false;
	
	/**
	 * Static and shared by every instance. probeGraphics starts as the graphics of a 1x1 image,
	 * and repaintIfDirty replaces it with the component's own graphics, which paintContent then
	 * draws to. probeImage keeps its height of 1, which onScroll uses.
	 */
	private static Image probeImage = Image.createImage(1, 1);
	private static Graphics probeGraphics = Canvas2.probeImage.getGraphics();
	
	/**
	 * Y of the separator line drawn by repaintIfDirty; paintContent resets it to the content
	 * height, or moves it to an open menu's preferred height plus 2.
	 */
	private int contentBottom = Canvas2.minRowHeight;
	
	// ========================================================================
	
	private static String placeholderText = Resources.strings.get(3);
	
	// ========================================================================
	
	public Canvas2()
	{
		this.enabled = true;
		this.setHeight(Canvas2.minRowHeight);

		// The background is left to the owner through fillBackground.
		this.setDelegated(true);

		// Width 22 matches the gap that paintContent leaves between the two halves.
		this.indicatorBuffer = Image.createImage(22, Canvas2.minRowHeight);

		this.setLeftItem(new TreeNode(Canvas2.placeholderText, true));
		
		// Set after the placeholder left item exists, so later layoutLeftItem and addRight calls
		// nest their entries under it.
		this.populated = true;
		
		this.setRightItem(new TreeNode("", true));

	} // Canvas2()

	// ========================================================================

	public final void setLeftItem(TreeNode newValue)
	{
		// Installs newValue as the left soft key with orientation 1, and makes this component its
		// listener and dropdown so that selections come back through onSelected.
		this.dirty = true;
		
		this.leftItem = newValue;

		this.leftItem.content.setTextLeftMargin(0);
		
		this.leftItem.setOrientation(1);
		
		this.leftItem.listener = this;
		this.leftItem.dropdown = this;
		
		this.leftItem.setInView(true);

	} // void setLeftItem(TreeNode)

	/**
	 * Adds newLeftItem to the left soft key's menu as its first entry, styled like the current
	 * left item. If the left item's title is empty, the new item replaces it. Otherwise, with
	 * populated set, it is inserted at index 0 of the left item's children. Without populated, the
	 * current left item and the new one are both put under a new placeholder parent, which becomes
	 * the left item.
	 */
	public final void layoutLeftItem(TreeNode newLeftItem)
	{
		newLeftItem.content.setBackgroundColor(this.leftItem.content.backgroundColor);
		newLeftItem.content.setFocusedBackgroundColor(this.leftItem.content.focusBackgroundColor);
		newLeftItem.content.setTextColor(this.leftItem.content.textColor);
		newLeftItem.content.setFocusedTextColor(this.leftItem.content.selectedColor);
		newLeftItem.content.setFont(this.leftItem.content.font);
		newLeftItem.content.setBorder(this.leftItem.content.normalStyle);

		newLeftItem.content.setFocusedBorder(this.leftItem.content.focusStyle);
		// The text colour is then forced to 0, whatever the left item uses.
		newLeftItem.content.setTextColor(0);

		// This border, with its bottom, left and right edges switched off, replaces the copied
		// borders for both normal and focused states.
		Border newLeftBorder = new Border(-1, -1, -1, -1);
		newLeftBorder.drawBottom = false;
		newLeftBorder.drawLeft = false;
		newLeftBorder.drawRight = false;

		newLeftItem.content.setBorder(newLeftBorder);
		newLeftItem.content.setFocusedBorder(newLeftBorder);

		// With an empty title, the current left item is replaced outright instead of getting a
		// child.
		if (this.leftItem.title.equals(""))
		{
			this.setLeftItem(newLeftItem);
			return;
		}

		if (this.populated)
		{
			this.leftItem.insertChild(newLeftItem, 0);

			this.dirty = true;

			return;
		}

		TreeNode newParent = new TreeNode(Canvas2.placeholderText, true);
		
		newParent.content.setBackgroundColor(this.leftItem.content.backgroundColor);
		newParent.content.setFocusedBackgroundColor(this.leftItem.content.focusBackgroundColor);
		newParent.content.setTextColor(this.leftItem.content.textColor);
		newParent.content.setFocusedTextColor(this.leftItem.content.selectedColor);
		newParent.content.setFont(this.leftItem.content.font);
		newParent.content.setBorder(this.leftItem.content.normalStyle);
		newParent.content.setFocusedBorder(this.leftItem.content.focusStyle);

		if (newParent.content instanceof ImageButton)
		{
			newParent.content.setTextColor(-1);
		}

		this.populated = true;

		// Order matters: the old left item is moved under newParent before setLeftItem rewires the
		// slot, and then the new entry goes in front of it at index 0.
		newParent.addChild(this.leftItem);

		this.setLeftItem(newParent);

		newParent.insertChild(newLeftItem, 0);

		this.dirty = true;

	} // void layoutLeftItem(TreeNode)

	/**
	 * Same styling and placement rules as layoutLeftItem, except that the entry is appended after
	 * the left item's existing children instead of inserted first; the right soft-key item is not
	 * touched.
	 */
	public final void addRight(TreeNode newRightItem)
	{
		newRightItem.content.setBackgroundColor(this.leftItem.content.backgroundColor);
		newRightItem.content.setFocusedBackgroundColor(this.leftItem.content.focusBackgroundColor);
		newRightItem.content.setTextColor(this.leftItem.content.textColor);
		newRightItem.content.setFocusedTextColor(this.leftItem.content.selectedColor);
		newRightItem.content.setFont(this.leftItem.content.font);
		newRightItem.content.setBorder(this.leftItem.content.normalStyle);
		newRightItem.content.setFocusedBorder(this.leftItem.content.focusStyle);

		newRightItem.content.setTextColor(0);

		Border newLeftBorder = new Border(-1, -1, -1, -1);
		newLeftBorder.drawBottom = false;
		newLeftBorder.drawLeft = false;
		newLeftBorder.drawRight = false;

		newRightItem.content.setBorder(newLeftBorder);
		newRightItem.content.setFocusedBorder(newLeftBorder);

		if (this.leftItem.title.equals(""))
		{
			this.setLeftItem(newRightItem);
			return;
		}

		if (this.populated)
		{
			this.leftItem.addChild(newRightItem);

			this.dirty = true;

			return;
		}

		TreeNode newParent = new TreeNode(Canvas2.placeholderText, true);
		
		newParent.content.setBackgroundColor(this.leftItem.content.backgroundColor);
		newParent.content.setFocusedBackgroundColor(this.leftItem.content.focusBackgroundColor);
		newParent.content.setTextColor(this.leftItem.content.textColor);
		newParent.content.setFocusedTextColor(this.leftItem.content.selectedColor);
		newParent.content.setFont(this.leftItem.content.font);
		newParent.content.setBorder(this.leftItem.content.normalStyle);
		newParent.content.setFocusedBorder(this.leftItem.content.focusStyle);

		if (newParent.content instanceof ImageButton)
		{
			newParent.content.setTextColor(-1);
		}

		this.populated = true;

		newParent.addChild(this.leftItem);

		this.setLeftItem(newParent);

		newParent.addChild(newRightItem);

		this.dirty = true;

	} // void layoutRightItem(TreeNode)

	public final void setRightItem(TreeNode newValue)
	{
		// Mirror of setLeftItem for the right soft key, with orientation 2 and the right text
		// margin cleared instead of the left.
		this.dirty = true;

		this.rightItem = newValue;

		this.rightItem.content.setTextRightMargin(0);
		
		this.rightItem.setOrientation(2);
		
		this.rightItem.listener = this;
		
		this.rightItem.setInView(true);
		
		this.rightItem.dropdown = this;
		
	} // void setRightItem(TreeNode)
	

	public final boolean handleKey(int keyCode)
	{
		// Forwards the key to the item whose menu is open; with none open, it returns false.
		if (this.activeSide == 1)
		{
			return this.leftItem.handleKey(keyCode);
		}
		
		if (this.activeSide == 2)
		{
			return this.rightItem.handleKey(keyCode);
		}
		
		return false;
		
	} // boolean handleKey(int)
	
	// ========================================================================
	
	private boolean centerLit;
	/**
	 * These flags hold the last drawn state of each indicator part; drawIndicator compares them
	 * with the new values so that only changed parts are redrawn.
	 */
	private boolean topLit;
	private boolean bottomLit;
	private boolean leftLit;
	private boolean rightLit;
	
	/**
	 * Forces every part to be drawn on the first call, since the buffer starts blank and the lit
	 * flags start false.
	 */
	private boolean firstPaint = true;
	
	/**
	 * Each arrow is four lines widening by two pixels and pointing at the buffer's edge: the top
	 * one goes from a single pixel at (10,2) to x 7..13 on row 5, and the bottom, left and right
	 * ones mirror it at rows 15..18 and columns 2..5 and 15..18. The centre is a 5x5 square at
	 * (8,8), so every part fits inside 22 pixels.
	 */
	public final void drawIndicator(boolean isCenterLit, boolean isTopLit, boolean isBottomLit, boolean isLeftLit, boolean isRightLit)
	{
		Graphics graphics = this.indicatorBuffer.getGraphics();
		
		// MIDP setColor ignores the high byte, so the leading FF has no effect.
		int activeColor = 0xFFB71F8E;
		int inactiveColor = 0xCCCCCC;

		// only parts whose state changed are redrawn, except on the first paint
		if ((isTopLit != this.topLit) || this.firstPaint)
		{
			this.topLit = isTopLit;
			graphics.setColor(this.topLit ? activeColor : inactiveColor);

			graphics.drawLine(10, 2, 10, 2);
			graphics.drawLine(9, 3, 11, 3);
			graphics.drawLine(8, 4, 12, 4);
			graphics.drawLine(7, 5, 13, 5);
		}

		if ((isBottomLit != this.bottomLit) || this.firstPaint)
		{
			this.bottomLit = isBottomLit;
			graphics.setColor(this.bottomLit ? activeColor : inactiveColor);

			graphics.drawLine(10, 18, 10, 18);
			graphics.drawLine(9, 17, 11, 17);
			graphics.drawLine(8, 16, 12, 16);
			graphics.drawLine(7, 15, 13, 15);
		}

		if ((isLeftLit != this.leftLit) || this.firstPaint)
		{
			this.leftLit = isLeftLit;
			graphics.setColor(this.leftLit ? activeColor : inactiveColor);

			graphics.drawLine(2, 10, 2, 10);
			graphics.drawLine(3, 9, 3, 11);
			graphics.drawLine(4, 8, 4, 12);
			graphics.drawLine(5, 7, 5, 13);
		}

		if ((this.rightLit != isRightLit) || this.firstPaint)
		{
			this.rightLit = isRightLit;
			graphics.setColor(this.rightLit ? activeColor : inactiveColor);

			graphics.drawLine(18, 10, 18, 10);
			graphics.drawLine(17, 9, 17, 11);
			graphics.drawLine(16, 8, 16, 12);
			graphics.drawLine(15, 7, 15, 13);
		}

		if ((this.centerLit != isCenterLit) || this.firstPaint)
		{
			this.centerLit = isCenterLit;
			graphics.setColor(this.centerLit ? activeColor : inactiveColor);

			graphics.fillRect(8, 8, 5, 5);
		}

		this.firstPaint = false;
	
	} // void drawIndicator(boolean, boolean, boolean, boolean, boolean)

	/**
	 * Each half is width / 2 - 11 wide, leaving 22 pixels in the middle for the indicator. For x 0
	 * and width 240, the left item covers 0..108, the indicator 109..130 centred at 120, and the
	 * right item starts at 131.
	 */
	public final void paintContent()
	{
		// Reset on each paint; an open menu moves it below.
		this.contentBottom = GameCanvas2.getContentHeight();
		
		if (this.leftItem.expanded)
		{
			// An open menu is first painted in its bar slot. It is then laid out across the full
			// width and raised so that its bottom sits 3 pixels above the content height, and
			// contentBottom follows its preferred height plus 2.
			this.leftItem.paintItem(Canvas2.probeGraphics, this.x, GameCanvas2.getContentHeight(), (this.width / 2) - 11, true);

			this.leftItem.setGraphics(Canvas2.probeGraphics);
			this.leftItem.setX(this.x);
			this.leftItem.setY(GameCanvas2.getContentHeight() - this.leftItem.getHeight() - 3);
			this.leftItem.setWidth(this.width);
			this.leftItem.setFocused(true);

			this.leftItem.repaintIfDirty();
			
			this.contentBottom = this.leftItem.getPreferredHeight() + 2;
		}
		else
		{
			// A closed item repaints its content only when this component is dirty.
			this.leftItem.content.dirty = this.dirty;

			this.leftItem.paintItem(Canvas2.probeGraphics, this.x, GameCanvas2.getContentHeight(), (this.width / 2) - 11, false);
		}

		Canvas2.probeGraphics.drawImage(this.indicatorBuffer, this.width / 2, GameCanvas2.getContentHeight() + 1, Graphics.TOP | Graphics.HCENTER);

		// If both menus are open, the right one's contentBottom overrides the left one's.
		if (this.rightItem.expanded)
		{
			this.rightItem.paintItem(Canvas2.probeGraphics, this.x + (this.width / 2) + 11, GameCanvas2.getContentHeight(), (this.width / 2) - 11, true);

			this.rightItem.setGraphics(Canvas2.probeGraphics);
			this.rightItem.setX(this.x);
			this.rightItem.setY(GameCanvas2.getContentHeight() - this.rightItem.getHeight() - 3);
			this.rightItem.setWidth(this.width);
			this.rightItem.setFocused(true);

			this.rightItem.repaintIfDirty();
		
			this.contentBottom = this.rightItem.getPreferredHeight() + 2;

			return;
		}
		else
		{				
			this.rightItem.content.dirty = this.dirty;

			this.rightItem.paintItem(Canvas2.probeGraphics, this.x + (this.width / 2) + 11, GameCanvas2.getContentHeight(), (this.width / 2) - 11, false);
		}
		
	} // void paintContent()

	/**
	 * Redraws both items on every call by first marking them and their contents dirty. When this
	 * component is dirty, painting goes through Component.repaintIfDirty. Otherwise, the items and
	 * the indicator are repainted directly, with the focused background set to the normal one so
	 * that no focus colour shows. The caller's clip is saved, widened to the whole screen, and
	 * restored at the end.
	 */
	public final void repaintIfDirty()
	{
		// From here on, paintContent and the branch below draw on this component's graphics
		// through the shared static field.
		Canvas2.probeGraphics = this.graphics;

		int oldClipX = Canvas2.probeGraphics.getClipX();
		int oldClipY = Canvas2.probeGraphics.getClipY();
		int oldClipWidth = Canvas2.probeGraphics.getClipWidth();
		int oldClipHeight = Canvas2.probeGraphics.getClipHeight();

		Canvas2.probeGraphics.setClip(0, 0, this.width, GameCanvas2.getContentHeight() + Canvas2.minRowHeight);
		
		this.graphics.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		
		this.leftItem.dirty = true;
		this.leftItem.content.dirty = true;
		this.rightItem.dirty = true;
		this.rightItem.content.dirty = true;
		
		if (this.dirty)
		{
			super.repaintIfDirty();
		}
		else
		{
			this.leftItem.setGraphics(Canvas2.probeGraphics);
			this.leftItem.content.setFocusedBackgroundColor(this.leftItem.content.backgroundColor);
			this.leftItem.content.repaintIfDirty();
			this.leftItem.repaintIfDirty();

			this.rightItem.setGraphics(Canvas2.probeGraphics);
			this.rightItem.content.setFocusedBackgroundColor(this.rightItem.content.backgroundColor);
			this.rightItem.content.repaintIfDirty();
			this.rightItem.repaintIfDirty();

			Canvas2.probeGraphics.drawImage(this.indicatorBuffer, this.width / 2, GameCanvas2.getContentHeight() + 1, Graphics.TOP | Graphics.HCENTER);
		}

		// The separator is drawn on every call, across the full screen width at contentBottom.
		Canvas2.probeGraphics.setColor(0xFFB7B8B5);
		Canvas2.probeGraphics.drawLine(0, this.contentBottom, Resources.screenWidth, this.contentBottom);
		
		this.graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			
	} // void repaintIfDirty()

	/**
	 * Never reports less than minRowHeight, even if a smaller height was set.
	 */
	public final int getHeight()
	{
		return Math.max(super.getHeight(), Canvas2.minRowHeight);
		
	} // int getHeight()

	// ========================================================================

	public final boolean onKeyDown(int keyCode, int repeatCount)
	{
		// While a menu is open, its own soft key closes it and sets activeSide back to -1. The
		// opposite soft key is sent into the open menu as the fire key, and any other key goes to
		// the open item unchanged.
		if (this.ignoringKeys) return false;
		
		if (this.activeSide != -1)
		{
			if ((keyCode == KeyMap.getInstance().leftSoftKey) && (this.activeSide == 1))
			{
				this.leftItem.setExpanded(false);
				
				this.leftItem.content.setText(this.leftItem.title);
				
				this.activeSide = -1;
			}
			else
			if ((keyCode == KeyMap.getInstance().rightSoftKey) && (this.activeSide == 2))
			{
				this.rightItem.setExpanded(false);

				this.leftItem.content.setText(this.rightItem.title);
				
				this.activeSide = -1;
			}
			else if (this.activeSide == 1)
			{
				this.leftItem.onKeyDown((keyCode == KeyMap.getInstance().rightSoftKey) ? KeyMap.getInstance().fireKey : keyCode, repeatCount);
			}
			else
			{
				this.rightItem.onKeyDown((keyCode == KeyMap.getInstance().leftSoftKey) ? KeyMap.getInstance().fireKey : keyCode, repeatCount);
			}
		}
		else
		if (keyCode == KeyMap.getInstance().leftSoftKey)
		{
			// With no menu open, a soft key tries to expand its item. If the item opens, both
			// soft-key labels switch to strings 121 and 113. If it stays closed, the item is fired
			// instead with repeat count 8, acting as a plain button.
			this.leftItem.setExpanded(true);
			
			if (this.leftItem.expanded)
			{
				this.activeSide = 1;
				
				this.leftItem.content.setText(Resources.strings.get(121));
				this.rightItem.content.setText(Resources.strings.get(113));
			}
			else
			{
				this.leftItem.onKeyDown(KeyMap.getInstance().fireKey, 8);
			}
		}
		else if (keyCode == KeyMap.getInstance().rightSoftKey)
		{
			this.rightItem.setExpanded(true);
			
			if (this.rightItem.expanded)
			{
				this.activeSide = 2;
				
				this.leftItem.content.setText(Resources.strings.get(121));
				this.rightItem.content.setText(Resources.strings.get(113));
			}
			else
			{
				this.rightItem.onKeyDown(KeyMap.getInstance().fireKey, 8);
			}
		}
		else
		{
			// With no menu open, keys other than the soft keys are left unhandled.
			return false;
		}
		
		// Once both menus are closed, each item shows its own title again.
		if (!this.rightItem.expanded && !this.leftItem.expanded)
		{
			this.leftItem.content.setText(this.leftItem.title);
			this.rightItem.content.setText(this.rightItem.title);
		}
		
		this.dirty = true;
		
		return true;
		
	} // boolean onKeyDown(int, int)

	/**
	 * A soft-key release always reaches its own item as a fire-key release with repeat count 8,
	 * whichever menu is open; other releases go to the open item. The return value says whether
	 * any item received the key, and dirty can only be set here, never cleared.
	 */
	public final boolean onKeyUp(int keyCode, int repeatCount)
	{
		if (this.ignoringKeys) return false;
		
		boolean result = false;
		
		if (keyCode == KeyMap.getInstance().leftSoftKey)
		{
			this.leftItem.onKeyUp(KeyMap.getInstance().fireKey, 8);
			result = true;
		}
		else if (keyCode == KeyMap.getInstance().rightSoftKey)
		{
			this.rightItem.onKeyUp(KeyMap.getInstance().fireKey, 8);
			result = true;
		}
		else
		if (this.activeSide == 2)
		{
			this.rightItem.onKeyUp(keyCode, repeatCount);
			result = true;
		}
		else
		if (this.activeSide == 1)
		{
			this.leftItem.onKeyUp(keyCode, repeatCount);
			result = true;
		}
		
		this.dirty = this.dirty || result;
		
		return result;
		
	} // boolean onKeyUp(int, int)

	public final boolean onKeyLong(int keyCode, int repeatCount)
	{
		return false;
	
	} // boolean onKeyLong(int, int)
	
	// ========================================================================

	public final boolean isBusy()
	{
		// Busy exactly while a dropdown is open.
		if (this.activeSide != -1)
		{
			return true;
		}
		
		return false;

	} // boolean isBusy()
	
	// ========================================================================

	public final void onSelected(Component item)
	{
		// Selections are first checked against the contents of the two private nodes; anything
		// else is passed on to this component's own listener, if one is set.
		if (item.equals(this.emptyItem.content))
		{
			// ignoringKeys is raised around the replayed press and release and then lowered;
			// keyHandler must be non-null here.
			this.ignoringKeys = true;
			
			this.keyHandler.keyPressed(KeyMap.getInstance().fireKey);
			this.keyHandler.keyReleased(KeyMap.getInstance().fireKey);
			
			this.ignoringKeys = false;
		}
		else
		if (item.equals(this.labelItem.content))
		{
			this.ignoringKeys = true;
			
			this.keyHandler.keyPressed(KeyMap.getInstance().backKey);
			this.keyHandler.keyReleased(KeyMap.getInstance().backKey);
			
			this.ignoringKeys = false;
		}
		else if (this.listener != null)
		{
			this.listener.onSelected(item);
		}

	} // void onSelected(Component)

	/**
	 * The remaining listener callbacks from the items do nothing, and the key callbacks return
	 * false, leaving the event unhandled.
	 */
	public final void onTextChanged(Component component, String oldText)
	{
		
	}

	public final void onIndexChanged(Component component, int oldIndex)
	{
		
	}
	
	public final void onToggled(Component slider, boolean sliderMoving)
	{
		
	} // void onToggled(Component, boolean)

	public final boolean onKeyPressed(Component item, int keyCode)
	{
		return false;
		
	} // boolean onKeyPressed(Component, int)

	public final void onHighlightChanged(Component item, int index)
	{
		
	} // void onHighlightChanged(Component, int)

	public final boolean onKeyReleased(Component item, int keyCode)
	{
		return false;
		
	} // boolean onKeyReleased(Component, int)

	public final boolean onKeyRepeated(Component item, int keyCode)
	{
		return false;
		
	} // boolean onKeyRepeated(Component, int)

	// ========================================================================

	public final void setWidth(int width)
	{
		if (width == this.width) return;
		
		super.setWidth(width);
		
	} // void setWidth(int)

	// ========================================================================
	
	public final void onScroll(int scrollAmount, int scrollTotal)
	{
		// Only a positive scroll with a positive total moves the separator. contentBottom grows by
		// scrollTotal minus probeImage's height of 1, so a scrollTotal of 40 adds 39.
		if ((scrollTotal <= 0) || (scrollAmount <= 0)) return;
		
		int diff = scrollTotal - Canvas2.probeImage.getHeight();

		this.contentBottom += diff;

		this.dirty = true;
		
	} // void onScroll(int, int)

	// ========================================================================
	
	public final void setScrollOffset(int newValue)
	{
		// The same offset goes to both soft-key items.
		this.leftItem.setScrollOffset(newValue);
		this.rightItem.setScrollOffset(newValue);
		
	} // void setScrollOffset(int)

} // class Canvas2
