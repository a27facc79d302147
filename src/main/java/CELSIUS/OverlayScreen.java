package CELSIUS;

import javax.microedition.lcdui.Graphics;

/**
 * The screen of a PagePlan: the page as usual, with the plan painted over it. The soft keys and,
 * while a menu is open, every key go to the soft-key panel; other keys go to the plan first and
 * to the page only when the plan does not use them.
 */
public final class OverlayScreen
extends GameCanvas2
{
	private PagePlan plan;

	public OverlayScreen(PagePlan plan)
	{
		this.plan = plan;

	} // OverlayScreen(PagePlan)

	public void paint(Graphics g)
	{
		super.paint(g);

		// Painted after the page so that the plan is drawn on top of it.
		this.plan.paint(g);

	} // void paint(Graphics)

	/**
	 * A press the plan uses is not passed on, so its release is not passed on either.
	 */
	public void keyPressed(int keyCode)
	{
		KeyMap keys = KeyMap.getInstance();

		// The conditions are tested in order, so handleKey is called only when no menu is open and
		// the key is not a soft key; the plan never sees soft keys.
		if (this.menuOpen || (keyCode == keys.leftSoftKey) || (keyCode == keys.rightSoftKey) || !this.plan.handleKey(keyCode))
		{
			super.keyPressed(keyCode);
		}

	} // void keyPressed(int)

} // class OverlayScreen
