/*
 * Draws up to four arrows, one at the middle of each edge of a given rectangle, but only when
 * visible is set. The caller sets the show flags and arrowColor. draw stores the target graphics
 * and calls drawArrow once for each enabled edge.
 */
package CELSIUS;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar
{
	/**
	 * Set by draw and read by drawArrow, so drawArrow needs an earlier draw call.
	 */
	private Graphics graphics;
	
	public boolean showUp;
	public boolean showDown;
	public boolean showLeft;
	public boolean showRight;
	
	public boolean visible;
	
	public int arrowColor;
	
	// ========================================================================
	
	public SoftKeyBar()
	{
		this.arrowColor = 0xFFFFFF;
		
		this.visible = false;
		this.showRight = false;
		this.showLeft = false;
		this.showDown = false;
		this.showUp = false;

	} // SoftKeyBar()

	// ========================================================================

	public final void draw(Graphics paintTo, int x, int y, int rectWidth, int rectHeight)
	{
		if (!this.visible) return;

		this.graphics = paintTo;

		// Up and down arrows sit at the horizontal centre of the top and bottom edges, and left
		// and right ones at the vertical centre of the side edges; each direction makes its arrow
		// point outward from inside the rectangle.
		if (this.showUp) this.drawArrow(x + rectWidth / 2, y, -1, -1);
		if (this.showDown) this.drawArrow(x + rectWidth / 2, y + rectHeight, -1, 1);
		if (this.showLeft) this.drawArrow(x, y + rectHeight / 2, 1, -1);
		if (this.showRight) this.drawArrow(x + rectWidth, y + rectHeight / 2, 1, 1);

	} // void draw(Graphics, int, int, int, int)

	// ========================================================================

	// axis: -1 = vertical arrow, 1 = horizontal arrow; direction (-1 or 1) flips the arrow around its anchor point
	public final void drawArrow(int arrowX, int arrowY, int axis, int direction)
	{
		this.graphics.setColor(this.arrowColor);

		switch (axis)
		{
			case -1:
				{
					// The tip is 3 pixels from the anchor, and an 11-pixel base lies 12 pixels
					// away: for direction 1 at y 100, the tip is at 97 and the base at 88, so the
					// arrow points down. The fan of lines fills the same triangle, and then a
					// black outline is drawn.
					this.graphics.fillTriangle(arrowX, arrowY - direction * 3, arrowX - 5, arrowY - direction * 12, arrowX + 5, arrowY - direction * 12);

					for (int i = 0; i < 11; i++)
					{
						this.graphics.drawLine(arrowX, arrowY - direction * 3, arrowX - 5 + i, arrowY - direction * 12);
					}

					this.graphics.setColor(0x000000);
					
					this.graphics.drawLine(arrowX, arrowY - direction * 3, arrowX - 5, arrowY - direction * 12);
					this.graphics.drawLine(arrowX, arrowY - direction * 3, arrowX + 5, arrowY - direction * 12);
					this.graphics.drawLine(arrowX - 5, arrowY - direction * 12, arrowX + 5, arrowY - direction * 12);
				}
			break;

			case 1:
				{
					this.graphics.fillTriangle(arrowX - direction * 3, arrowY, arrowX - direction * 12, arrowY - 5, arrowX - direction * 12, arrowY + 5);
					
					for (int i = 0; i < 11; i++)
					{
						this.graphics.drawLine(arrowX - direction * 3, arrowY, arrowX - direction * 12, arrowY - 5 + i);
					}

					this.graphics.setColor(0x000000);
					
					this.graphics.drawLine(arrowX - direction * 3, arrowY, arrowX - direction * 12, arrowY - 5);
					this.graphics.drawLine(arrowX - direction * 3, arrowY, arrowX - direction * 12, arrowY + 5);
					this.graphics.drawLine(arrowX - direction * 12, arrowY + 5, arrowX - direction * 12, arrowY - 5);
				}
			break;

		} // switch()

	} // void drawArrow(int, int, int, int)

} // class SoftKeyBar
