package CELSIUS;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Resources.loader: shown while a request runs, or painted by a PagePlan over its map. A box in
 * the middle of the content area holds a message and a row of five dots, lit in turn. The left
 * soft key is "Annuler" (menu entry 40), which Resources.onSelected handles by dropping the
 * request.
 */
public final class WaitScreen
extends GameCanvas2
{
	private static final int DOT_COUNT = 5;
	private static final int DOT_SIZE = 5;

	/**
	 * Only the dots, no message: the box is drawn over a map page.
	 */
	private boolean overlay;

	private String message;

	private Timer timer = null;

	// ========================================================================

	public WaitScreen(boolean overlay)
	{
		this(overlay, false);

	} // WaitScreen(boolean)

	/**
	 * With map the message is "Chargement du plan", otherwise "Veuillez patienter".
	 */
	public WaitScreen(boolean overlay, boolean map)
	{
		this.overlay = overlay;
		this.message = map ? Resources.strings.get(84) : Resources.strings.getErrorCode(10016);

		this.getPanel().listener = Resources.getInstance();
		this.getPanel().setLeftItem(Resources.createMenuItem(40, false));

	} // WaitScreen(boolean, boolean)

	// ========================================================================

	public final void show()
	{
		Resources.disp.setCurrent(this);

	} // void show()

	/**
	 * While shown, the dots move every 200 ms.
	 */
	protected void showNotify()
	{
		this.timer = new Timer();
		this.timer.schedule(new TimerTask()
		{
			public void run()
			{
				WaitScreen.this.repaint();
			}
		}, 200, 200);

	} // void showNotify()

	protected void hideNotify()
	{
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}

	} // void hideNotify()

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

		int dotsWidth = DOT_COUNT * DOT_SIZE * 2 - DOT_SIZE;
		int boxWidth = (this.overlay ? dotsWidth : Math.max(dotsWidth, font.stringWidth(this.message))) + 20;
		int boxHeight = (this.overlay ? 0 : font.getHeight() + 5) + DOT_SIZE + 20;
		int boxX = (GameCanvas2.getContentWidth() - boxWidth) / 2;
		int boxY = (GameCanvas2.getContentHeight() - boxHeight) / 2;

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

		g.setColor(0xFFFFFF);
		g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
		g.setColor(Resources.darkColors.colorTop);
		g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);

		int dotsY = boxY + 10;

		if (!this.overlay)
		{
			g.setFont(font);
			g.setColor(0);
			g.drawString(this.message, boxX + boxWidth / 2, boxY + 10, Graphics.TOP | Graphics.HCENTER);

			dotsY += font.getHeight() + 5;
		}

		int litDot = (int)((System.currentTimeMillis() / 200) % DOT_COUNT);
		int dotX = boxX + (boxWidth - dotsWidth) / 2;

		for (int i = 0; i < DOT_COUNT; i++)
		{
			g.setColor((i == litDot) ? 0xB71F8E : 0xCCCCCC);
			g.fillRect(dotX + i * DOT_SIZE * 2, dotsY, DOT_SIZE, DOT_SIZE);
		}

	} // void paint(Graphics)

} // class WaitScreen
