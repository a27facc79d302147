package CELSIUS;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Resources.loader: shown while a request runs, or painted by a PagePlan over its map. A box in
 * the middle of the content area holds a message. The left soft key is "Annuler" (menu entry 40),
 * which Resources.onSelected handles by dropping the request.
 */
public final class WaitScreen
extends GameCanvas2
{
	private String message;

	// ========================================================================

	public WaitScreen(boolean overlay)
	{
		this(overlay, false);

	} // WaitScreen(boolean)

	/**
	 * With map the message is "Chargement du plan", otherwise "Veuillez patienter". Shown or
	 * painted over a map page (overlay), the box is the same.
	 */
	public WaitScreen(boolean overlay, boolean map)
	{
		// The same box is drawn whether or not overlay is set.
		this.message = map ? Resources.strings.get(84) : Resources.strings.getIdentifier(10016);

		this.getPanel().listener = Resources.getInstance();
		this.getPanel().setLeftItem(Resources.createMenuItem(40, false));

	} // WaitScreen(boolean, boolean)

	// ========================================================================

	public final void show()
	{
		Resources.disp.setCurrent(this);

	} // void show()

	// ========================================================================

	/**
	 * Paints the whole screen while shown; painted by a PagePlan, only the box.
	 */
	public void paint(Graphics g)
	{
		if (this.isShown())
		{
			super.paint(g);
		}

		Font font = Resources.font;

		// 10 px padding on each side: a message 100 px wide in a 14 px font gives a 120 by 34 box,
		// with its text 10 px below the top.
		int boxWidth = font.stringWidth(this.message) + 20;
		int boxHeight = font.getHeight() + 20;
		// Centred on the content area, not on the whole screen.
		int boxX = (GameCanvas2.getContentWidth() - boxWidth) / 2;
		int boxY = (GameCanvas2.getContentHeight() - boxHeight) / 2;

		// Resets the clip to the whole screen, so the box is drawn whatever clip the page or the
		// plan left.
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

		g.setColor(0xFFFFFF);
		g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
		g.setColor(Resources.darkColors.colorTop);
		g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);

		g.setFont(font);
		g.setColor(0);
		g.drawString(this.message, boxX + boxWidth / 2, boxY + 10, Graphics.TOP | Graphics.HCENTER);

	} // void paint(Graphics)

} // class WaitScreen
