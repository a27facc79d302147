/*
 * Draws a one-pixel outline just outside a rectangle, with a flag and a colour for each side, and
 * can first fill the rectangle itself in the top colour.
 */
package CELSIUS;

import javax.microedition.lcdui.Graphics;

public final class Border {
	public boolean drawTop;
	public boolean drawBottom;
	public boolean drawLeft;
	public boolean drawRight;
	public int colorTop;
	public int colorBottom;
	public int colorLeft;
	public int colorRight;
	// When set, the rectangle itself is filled with the top colour before the sides are drawn
	public boolean filled;
	
	public Border() {
		this(false,false,false,false);
	}
	
	/**
	 * Turns on all four sides in the given colours; filled stays false.
	 */
	public Border(int colorTop,int colorBottom,int colorLeft,int colorRight) {
		this(true,true,true,true);
		
		this.colorTop = colorTop;
		this.colorBottom = colorBottom;
		this.colorLeft = colorLeft;
		this.colorRight = colorRight;
	}
	
	/**
	 * Colours start at 0, so a side turned on through this constructor draws in colour 0 until a
	 * colour field is assigned.
	 */
	public Border(boolean top,boolean bottom,boolean left,boolean right) {
		this.drawTop = false;
		this.drawBottom = false;
		this.drawLeft = false;
		this.drawRight = false;
		this.colorTop = 0;
		this.colorBottom = 0;
		this.colorLeft = 0;
		this.colorRight = 0;

		this.drawTop = top;
		this.drawBottom = bottom;
		this.drawLeft = left;
		this.drawRight = right;
	}

	/**
	 * Each line sits one pixel outside the rectangle: for x=10, y=20, width=30, height=5 the top
	 * runs from (9,19) to (40,19) and the bottom along y=25, so neither touches the filled area.
	 */
	public void draw(Graphics g,int x,int y,int width,int height) {
		if (this.filled) {
			g.setColor(this.colorTop);
			g.fillRect(x,y,width,height);
		}
		if (this.drawTop) {
			g.setColor(this.colorTop);
			g.drawLine(x - 1,y - 1, x + width,y - 1);
		}
		
		if (this.drawBottom) {
			g.setColor(this.colorBottom);
			g.drawLine(x - 1,y + height,x + width,y + height);
		}
		
		if (this.drawLeft) {
			g.setColor(this.colorLeft);
			g.drawLine(x - 1,y - 1,x - 1,y + height);
		}
		
		if (this.drawRight) {
			g.setColor(this.colorRight);
			g.drawLine(x + width,y - 1,x + width,y + height);
		}
	}
}
