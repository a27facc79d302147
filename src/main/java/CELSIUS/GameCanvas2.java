package CELSIUS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas of one page: a root container (currentMenu) over the content area and,
 * below it, the soft-key panel. The content area is the screen less the soft-key row.
 *
 * Keys go to the panel first; it takes the soft keys and, while one of its menus is open, every
 * key. Otherwise the root container gets them: a press is a navigation key (onKeyUp), a release
 * activates (onKeyDown) and a repeat is a long press (onKeyLong). A release is only passed on when
 * its press came to this screen. Direction keys that nothing uses scroll the content by half the
 * content height (up and left up, down and right down, as in ScrollablePanel).
 */
public class GameCanvas2
extends Canvas
implements Runnable
{
	public Container currentMenu;

	/**
	 * True while a menu of the soft-key panel is open; keys then go to the menu only.
	 */
	public boolean menuOpen = false;

	/**
	 * How far the content is scrolled up, from 0 to the part of the root container below the
	 * content area.
	 */
	public int scrollOffset = 0;

	private Canvas2 panel;

	private Graphics graphics;

	private Image backgroundImage = null;
	private boolean repeatX;
	private boolean repeatY;

	// The key pressed on this screen and not yet released, and how often it was repeated
	private int pressedKey = 0;
	private int repeatCount = 0;

	// The thread that moves the scrolling labels while the screen is shown, and the value it
	// pushed last
	private Thread ticker = null;
	private int ticks = 0;

	// ========================================================================

	public GameCanvas2()
	{
		this.setFullScreenMode(true);

		this.currentMenu = new Container();
		// The root needs the screen it belongs to.
		this.currentMenu.screen = this;
		this.currentMenu.setX(0);
		this.currentMenu.setWidth(GameCanvas2.getContentWidth());

		// The root keeps the focus, so the items added to it get the focus in turn.
		this.currentMenu.onFocus();

		// setPanel makes this canvas the panel's key handler and sets menuOpen.
		this.setPanel(new Canvas2());

	} // GameCanvas2()

	// ========================================================================

	public static int getContentWidth()
	{
		return Resources.screenWidth;

	} // int getContentWidth()

	/**
	 * Set by Resources once the soft-key height is known; until then it is negative.
	 */
	public static int getContentHeight()
	{
		return Resources.contentHeight;

	} // int getContentHeight()

	// ========================================================================

	public final Canvas2 getPanel()
	{
		return this.panel;

	} // Canvas2 getPanel()

	public final void setPanel(Canvas2 newValue)
	{
		this.panel = newValue;

		if (this.panel != null)
		{
			this.panel.keyHandler = this;
		}

		// Follows the new panel at once, so a panel that is already busy gets the keys.
		this.menuOpen = (this.panel != null) && this.panel.isBusy();

		this.repaint();

	} // void setPanel(Canvas2)

	public final void addItem(Component item)
	{
		this.currentMenu.addItem(item);

	} // void addItem(Component)

	/**
	 * The deepest selected item of the root container, or the root itself when nothing is
	 * selected.
	 */
	public final Component getFocusedComponent()
	{
		return this.currentMenu.getChildView(this.currentMenu.selectedIndex);

	} // Component getFocusedComponent()

	/**
	 * Selects the root item at index and gives it the focus.
	 */
	public final void setFocus(int index)
	{
		this.currentMenu.setSelectedIndex(index);
		// The root gets onFocus again so that the newly selected item receives the focus.
		this.currentMenu.onFocus();

		this.repaint();

	} // void setFocus(int)

	// ========================================================================

	/**
	 * Clamped to 0 and the height of the root container beyond the content area.
	 */
	public final void setScroll(int newValue)
	{
		// A 300 px root with no margins on a 280 px content area gives 20. A root shorter than the
		// area gives a negative value, which the max below turns to 0.
		int maxScroll = this.currentMenu.getHeight() + this.currentMenu.getTopMargin() + this.currentMenu.getBottomMargin() - GameCanvas2.getContentHeight();

		this.scrollOffset = Math.max(0, Math.min(newValue, maxScroll));

		// The root moves up by the offset.
		this.currentMenu.setY(-this.scrollOffset);

		this.repaint();

	} // void setScroll(int)

	private boolean scrollByKey(int keyCode)
	{
		KeyMap keys = KeyMap.getInstance();

		int oldOffset = this.scrollOffset;

		if ((keyCode == keys.up) || (keyCode == keys.left))
		{
			// One press moves half the content height, 140 px for a 280 px area. The move is
			// clamped by setScroll.
			this.setScroll(this.scrollOffset - GameCanvas2.getContentHeight() / 2);
		}
		else if ((keyCode == keys.down) || (keyCode == keys.right))
		{
			this.setScroll(this.scrollOffset + GameCanvas2.getContentHeight() / 2);
		}

		// False at either end, when the clamp left the offset unchanged.
		return this.scrollOffset != oldOffset;

	} // boolean scrollByKey(int)

	// ========================================================================

	protected void showNotify()
	{
		// Each showing starts a new thread. The previous one sees it is no longer ticker and ends.
		this.ticker = new Thread(this);
		this.ticker.start();

	} // void showNotify()

	/**
	 * Ticks every 100 ms until the screen is hidden or shown again, which starts another thread, or
	 * the MIDlet is destroyed.
	 */
	public void run()
	{
		Thread thread = Thread.currentThread();

		try
		{
			while (true)
			{
				Thread.sleep(100);

				// Checked after each sleep, so only the newest thread ticks, and only while the
				// screen is shown.
				if ((this.ticker != thread) || !this.isShown() || (((CELSIUS_2) Resources.midlet).state == 0)) return;

				// Ticks run on this thread, not the event thread. repaint only queues a paint.
				this.tick();
			}
		}
		catch (InterruptedException e)
		{
		}

	} // void run()

	/**
	 * Hands a value one higher than the last to the root container and the soft-key panel, so a
	 * highlighted scrolling label moves its text on by a pixel, and repaints.
	 */
	public final void tick()
	{
		this.ticks++;

		this.currentMenu.setScrollOffset(this.ticks);

		if (this.panel != null)
		{
			this.panel.setScrollOffset(this.ticks);
		}

		this.repaint();

	} // void tick()

	// ========================================================================

	public final void requestRepaint()
	{
		this.repaint();

	} // void requestRepaint()

	/**
	 * Lays the root container out at the screen width and returns its height.
	 */
	public final int paintLayout()
	{
		this.currentMenu.setX(0);
		this.currentMenu.setY(-this.scrollOffset);
		this.currentMenu.setWidth(GameCanvas2.getContentWidth());

		return this.currentMenu.getHeight();

	} // int paintLayout()

	/**
	 * The image is drawn from the top left corner of the screen, tiled across when repeatX and
	 * down when repeatY, over a white background.
	 */
	public final void setBackground(Image image, boolean repeatX, boolean repeatY)
	{
		this.backgroundImage = image;
		this.repeatX = repeatX;
		this.repeatY = repeatY;

		this.repaint();

	} // void setBackground(Image, boolean, boolean)

	public final void clearBackground()
	{
		this.backgroundImage = null;

	} // void clearBackground()

	/**
	 * Repaints the background inside the rectangle, within the current clip.
	 */
	public final void fillBackground(int x, int y, int width, int height)
	{
		// Before the first paint there is no Graphics, and nothing is drawn.
		if (this.graphics == null) return;

		int clipX = this.graphics.getClipX();
		int clipY = this.graphics.getClipY();
		int clipWidth = this.graphics.getClipWidth();
		int clipHeight = this.graphics.getClipHeight();

		// clipRect intersects with the current clip, which is restored at the end.
		this.graphics.clipRect(x, y, width, height);

		this.graphics.setColor(0xFFFFFF);
		this.graphics.fillRect(x, y, width, height);

		if (this.backgroundImage != null)
		{
			int imageWidth = this.backgroundImage.getWidth();
			int imageHeight = this.backgroundImage.getHeight();

			// Without repeat, an end of 1 lets the loop draw the single tile at 0.
			int lastX = this.repeatX ? x + width : 1;
			int lastY = this.repeatY ? y + height : 1;

			// Starts on the tile boundary at or above the rectangle: y = 50 with 32 px tiles
			// starts at 32.
			for (int tileY = this.repeatY ? (y / imageHeight) * imageHeight : 0; tileY < lastY; tileY += imageHeight)
			{
				for (int tileX = this.repeatX ? (x / imageWidth) * imageWidth : 0; tileX < lastX; tileX += imageWidth)
				{
					this.graphics.drawImage(this.backgroundImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);

	} // void fillBackground(int, int, int, int)

	/**
	 * Paints the whole screen: background, root container clipped to the content area, then the
	 * soft-key panel, whose open menus lie over the content.
	 */
	public void paint(Graphics g)
	{
		// Kept so that fillBackground can be called while the items paint.
		this.graphics = g;

		int contentWidth = GameCanvas2.getContentWidth();
		int contentHeight = GameCanvas2.getContentHeight();

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		this.fillBackground(0, 0, Resources.screenWidth, Resources.screenHeight);

		// The root is clipped to the content area, so it never draws over the soft-key row.
		g.setClip(0, 0, contentWidth, contentHeight);

		this.currentMenu.setGraphics(g);
		this.currentMenu.setX(0);
		this.currentMenu.setY(-this.scrollOffset);
		this.currentMenu.setWidth(contentWidth);
		// Every paint redraws the whole root, dirty or not.
		this.currentMenu.dirty = true;
		this.currentMenu.repaintIfDirty();

		// The whole screen is opened again for the panel, as its menus lie over the content.
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

		if (this.panel != null)
		{
			this.panel.setGraphics(g);
			this.panel.setX(0);
			this.panel.setY(contentHeight);
			this.panel.setWidth(contentWidth);
			this.panel.dirty = true;
			this.panel.repaintIfDirty();
		}

	} // void paint(Graphics)

	// ========================================================================

	public void keyPressed(int keyCode)
	{
		// The press is remembered, so that only its own release is passed on.
		this.pressedKey = keyCode;
		this.repeatCount = 1;

		if ((this.panel == null) || !this.panel.onKeyUp(keyCode, this.repeatCount))
		{
			if (!this.currentMenu.onKeyUp(keyCode, this.repeatCount))
			{
				// Only reached when neither the panel nor the root used the key.
				this.scrollByKey(keyCode);
			}
		}

		this.keyDone();

	} // void keyPressed(int)

	public void keyReleased(int keyCode)
	{
		// A release whose press did not come to this screen, or was followed by another press, is
		// ignored.
		if (keyCode != this.pressedKey) return;

		this.pressedKey = 0;

		// The repeat count tells the receiver how long the key was held.
		if ((this.panel == null) || !this.panel.onKeyDown(keyCode, this.repeatCount))
		{
			this.currentMenu.onKeyDown(keyCode, this.repeatCount);
		}

		this.keyDone();

	} // void keyReleased(int)

	public void keyRepeated(int keyCode)
	{
		this.repeatCount++;

		// menuOpen is only true while a panel is set, as keyDone and setPanel require it.
		if (this.menuOpen)
		{
			this.panel.onKeyLong(keyCode, this.repeatCount);
		}
		else
		{
			this.currentMenu.onKeyLong(keyCode, this.repeatCount);
		}

		this.keyDone();

	} // void keyRepeated(int)

	private void keyDone()
	{
		// Recomputed after every key, since the key may have opened or closed a menu.
		this.menuOpen = (this.panel != null) && this.panel.isBusy();

		this.repaint();

	} // void keyDone()

} // class GameCanvas2
