package CELSIUS;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text label with an optional icon. The content box lies inside the insets; the text keeps 3 px
 * from each side of it plus textLeftMargin/textRightMargin, and an icon takes its width plus 5 px
 * between it and the text. The text is wrapped to the width, or kept on one line and scrolled by timer
 * pixels when scrolling is on. The item is highlighted (selected) while it has the focus or
 * while its container selects it; it is then filled with focusBackgroundColor and its text is
 * drawn in selectedColor (and focusFont when set).
 */
public class LabeledItem
extends Component
{
	// ========================================================================

	private static final int PADDING = 3;
	private static final int ICON_GAP = 5;

	/**
	 * This may be null. updateLayout then falls back to the default font.
	 */
	public Font font = Resources.font;
	public Font focusFont = null;

	public int textColor = 0;
	public int selectedColor = 0;

	public Image icon = null;
	/**
	 * setIcon keeps this in step with icon. Layout and drawing read icon only when it is true.
	 */
	public boolean hasIcon = false;

	// 1 = icon left of the text, 2 = icon right of the text
	public int iconAlign = 1;

	// Centre of the icon, set by updateLayout
	public int iconX = 0;
	public int iconY = 0;

	// 0 = centred, 1 = left, 2 = right
	public int horizontalAlign = 0;

	// 0 = centred, 2 = bottom, any other value = top
	public int verticalAlign = 1;

	public int textLeftMargin = 0;
	public int textRightMargin = 0;

	/**
	 * When true, the natural width (extent) is the width of the whole text on one line, so a
	 * HorizontalContainer gives the label room for all of it. When false, it is the width of the
	 * rows as wrapped to the width the label is given.
	 */
	public boolean autoSize = false;

	/**
	 * When true, the text stays on one line; while highlighted, a line wider than the label is
	 * shifted left by timer pixels.
	 */
	public boolean scrolling = false;

	/**
	 * Reset to 0 by setText and onBlur, so a scrolling line starts over from its beginning.
	 */
	public int timer = 0;

	// Anchor point and Graphics anchor of the first text line, set by updateLayout; further lines
	// follow one font height apart.
	public int textX = 0;
	public int textY = 0;
	public int textAnchor = Graphics.TOP | Graphics.HCENTER;

	private Vector rows = new Vector();

	// Vertical offset of the text block inside the content box
	private int blockOffset = 0;

	// Left edge and width of the text column
	private int textLeft = 0;
	private int textWidth = 0;

	// ========================================================================

	public LabeledItem(String text)
	{
		// Alignment 0: centred, without auto size or scrolling.
		this(text, 0, false, false);

	} // LabeledItem(String)

	public LabeledItem(String text, int horizontalAlign, boolean autoSize, boolean scrolling)
	{
		this.text = (text == null) ? "" : text;
		this.horizontalAlign = horizontalAlign;
		this.autoSize = autoSize;
		this.scrolling = scrolling;

		// An empty label is laid out once it gets a text, an icon or a width. ImageLabel, which
		// passes "", cannot take a setHeight call before its own fields exist.
		if (this.text.length() > 0)
		{
			this.updateLayout();
		}

	} // LabeledItem(String, int, boolean, boolean)

	// ========================================================================

	public String getText()
	{
		return this.text;

	} // String getText()

	/**
	 * The extent and height follow the new text at once, so the owner lays the item out again.
	 */
	public void setText(String newValue)
	{
		if (newValue == null) newValue = "";

		// The same text returns early: no repaint, and timer is kept.
		if (newValue.equals(this.text)) return;

		this.text = newValue;
		this.timer = 0;
		this.dirty = true;

		this.updateLayout();

	} // void setText(String)

	public void setFont(Font newValue)
	{
		// A null font is ignored and the current one is kept.
		if (newValue == null || newValue == this.font) return;

		this.font = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setFont(Font)

	public void setFocusFont(Font newValue)
	{
		// Layout measures with font only. Text that is wider in focusFont is cut by the clip in
		// paintContent.
		this.focusFont = newValue;
		this.dirty = true;

	} // void setFocusFont(Font)

	public void setTextColor(int newValue)
	{
		if (newValue == this.textColor) return;

		this.textColor = newValue;
		this.dirty = true;

	} // void setTextColor(int)

	public void setFocusedTextColor(int newValue)
	{
		if (newValue == this.selectedColor) return;

		this.selectedColor = newValue;
		this.dirty = true;

	} // void setFocusedTextColor(int)

	/**
	 * A null image removes the icon. align is iconAlign.
	 */
	public void setIcon(Image newIcon, int align)
	{
		// No early return: setting the same icon still redoes the layout.
		this.icon = newIcon;
		this.hasIcon = (newIcon != null);
		this.iconAlign = align;
		this.dirty = true;

		this.updateLayout();

	} // void setIcon(Image, int)

	public void setIconAlign(int newValue)
	{
		if (newValue == this.iconAlign) return;

		this.iconAlign = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setIconAlign(int)

	public void setLayoutMode(int newValue)
	{
		if (newValue == this.horizontalAlign) return;

		this.horizontalAlign = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setLayoutMode(int)

	public void setVerticalAlign(int newValue)
	{
		if (newValue == this.verticalAlign) return;

		this.verticalAlign = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setVerticalAlign(int)

	public void setTextLeftMargin(int newValue)
	{
		if (newValue == this.textLeftMargin) return;

		this.textLeftMargin = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setTextLeftMargin(int)

	public void setTextRightMargin(int newValue)
	{
		if (newValue == this.textRightMargin) return;

		this.textRightMargin = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setTextRightMargin(int)

	public void setAutoSize(boolean newValue)
	{
		if (newValue == this.autoSize) return;

		this.autoSize = newValue;
		this.dirty = true;

		this.updateLayout();

	} // void setAutoSize(boolean)

	/**
	 * Sets the scroll position of a scrolling label, in pixels.
	 */
	public void onTimer(int tick)
	{
		if (tick == this.timer) return;

		this.timer = tick;

		// A label that does not scroll keeps the tick but is not repainted.
		if (this.scrolling)
		{
			this.dirty = true;
		}

	} // void onTimer(int)

	/**
	 * The value that the screen pushes is the timer.
	 */
	public void setScrollOffset(int scrollOffset)
	{
		this.onTimer(scrollOffset);

	} // void setScrollOffset(int)

	// ========================================================================

	public void setWidth(int newValue)
	{
		// The same width skips the relayout.
		if (newValue == this.width) return;

		super.setWidth(newValue);

		this.updateLayout();

	} // void setWidth(int)

	public void setMarginLeft(int newValue)
	{
		super.setMarginLeft(newValue);

		this.updateLayout();

	} // void setMarginLeft(int)

	public void setMarginRight(int newValue)
	{
		super.setMarginRight(newValue);

		this.updateLayout();

	} // void setMarginRight(int)

	public void setMarginTop(int newValue)
	{
		super.setMarginTop(newValue);

		this.updateLayout();

	} // void setMarginTop(int)

	// ========================================================================

	/**
	 * The highlight follows the focus: a focused label is also selected.
	 */
	public void onFocus()
	{
		super.onFocus();

		// Set after the base onFocus, so the label is highlighted while focused.
		this.selected = true;

	} // void onFocus()

	public void onBlur()
	{
		super.onBlur();

		this.selected = false;
		this.timer = 0;

	} // void onBlur()

	/**
	 * The narrowest width the label can be given: its icon and margins, without any text.
	 */
	public int getPreferredWidth()
	{
		// No icon and no text margins give 6. CheckBox, with a 14 px text margin, gives 20.
		return (2 * LabeledItem.PADDING) + this.textLeftMargin + this.textRightMargin + this.getIconSpace();

	} // int getPreferredWidth()

	/**
	 * Distance from posY to the top of the first text line.
	 */
	public int getOffsetY()
	{
		return this.getTopMargin() + this.blockOffset;

	} // int getOffsetY()

	// ========================================================================

	/**
	 * Splits the text into rows, sets extent and height, and places the text and the icon. Rows
	 * are wrapped to the text column once a width is known, except for a scrolling label.
	 */
	public void updateLayout()
	{
		// The default font stands in when Resources.font was null.
		if (this.font == null) this.font = Font.getDefaultFont();

		int iconSpace = this.getIconSpace();

		// Until the owner gives a width, innerWidth is at most 0 and available is negative, so the
		// rows stay natural.
		int innerWidth = this.width - this.getLeftMargin() - this.getRightMargin();
		int available = innerWidth - (2 * LabeledItem.PADDING) - this.textLeftMargin - this.textRightMargin - iconSpace;

		// Rows without a width limit, which give the natural width.
		Vector naturalRows = Resources.splitText(this.text, Integer.MAX_VALUE, this.font);

		int naturalWidth = 0;

		for (int i = 0; i < naturalRows.size(); i++)
		{
			naturalWidth = Math.max(naturalWidth, this.font.stringWidth((String)naturalRows.elementAt(i)));
		}

		if (this.scrolling)
		{
			// One line: the rows are joined with spaces
			StringBuffer line = new StringBuffer();

			for (int i = 0; i < naturalRows.size(); i++)
			{
				if (i > 0) line.append(' ');

				line.append((String)naturalRows.elementAt(i));
			}

			this.rows = new Vector();
			this.rows.addElement(line.toString());
		}
		else if ((this.width > 0) && (available > 0) && (naturalWidth > available))
		{
			this.rows = Resources.splitText(this.text, available, this.font);
		}
		else
		{
			this.rows = naturalRows;
		}

		int rowWidth = 0;

		for (int i = 0; i < this.rows.size(); i++)
		{
			rowWidth = Math.max(rowWidth, this.font.stringWidth((String)this.rows.elementAt(i)));
		}

		// For example, a preferred width of 20 and rows 40 px wide give an extent of 60.
		this.setExtent(this.getPreferredWidth() + (this.autoSize ? naturalWidth : rowWidth));

		// An empty text is still one line high: 16 px with a 16 px font.
		int blockHeight = Math.max(1, this.rows.size()) * this.font.getHeight();

		// A taller icon sets the height. The margins are not included.
		this.setHeight(Math.max(blockHeight, this.hasIcon ? this.icon.getHeight() : 0));

		// Capped to the column: a 200 px line in a 100 px column gives 100, the window that a
		// scrolling line moves through.
		this.textWidth = (available > 0) ? Math.min(rowWidth, available) : rowWidth;

		this.layoutDirty = false;

		this.placeContent();

	} // void updateLayout()

	/**
	 * Places the icon and the text block inside the content box, from posX and posY.
	 */
	private void placeContent()
	{
		int iconSpace = this.getIconSpace();
		int innerWidth = this.width - this.getLeftMargin() - this.getRightMargin();
		int blockHeight = Math.max(1, this.rows.size()) * this.font.getHeight();

		int blockWidth = iconSpace + this.textWidth;
		int left = this.x + this.getLeftMargin() + LabeledItem.PADDING + this.textLeftMargin;
		int room = innerWidth - (2 * LabeledItem.PADDING) - this.textLeftMargin - this.textRightMargin;
		int blockX;

		if (this.horizontalAlign == 0)
		{
			// max(0, …) keeps a block wider than the room from starting left of the column.
			blockX = left + Math.max(0, (room - blockWidth) / 2);
		}
		else if (this.horizontalAlign == 2)
		{
			blockX = left + Math.max(0, room - blockWidth);
		}
		else
		{
			blockX = left;
		}

		if (this.hasIcon && (this.iconAlign == 2))
		{
			this.textLeft = blockX;
			// Icon on the right: text, then the gap, then the centre of the icon.
			this.iconX = blockX + this.textWidth + LabeledItem.ICON_GAP + (this.icon.getWidth() / 2);
		}
		else
		{
			this.textLeft = blockX + iconSpace;
			this.iconX = blockX + (this.hasIcon ? this.icon.getWidth() / 2 : 0);
		}

		if (this.horizontalAlign == 0)
		{
			this.textX = this.textLeft + (this.textWidth / 2);
			this.textAnchor = Graphics.TOP | Graphics.HCENTER;
		}
		else if (this.horizontalAlign == 2)
		{
			this.textX = this.textLeft + this.textWidth;
			this.textAnchor = Graphics.TOP | Graphics.RIGHT;
		}
		else
		{
			this.textX = this.textLeft;
			this.textAnchor = Graphics.TOP | Graphics.LEFT;
		}

		// Vertical placement
		if (this.verticalAlign == 0)
		{
			// When the block is taller than the height, max(0, …) keeps it at the top.
			this.blockOffset = Math.max(0, (this.getHeight() - blockHeight) / 2);
		}
		else if (this.verticalAlign == 2)
		{
			this.blockOffset = Math.max(0, this.getHeight() - blockHeight);
		}
		else
		{
			this.blockOffset = 0;
		}

		// textY and iconY are absolute, so they follow y and must be placed again after any move.
		this.textY = this.y + this.getOffsetY();
		// The icon is centred vertically whatever verticalAlign is.
		this.iconY = this.y + this.getTopMargin() + (this.getHeight() / 2);

	} // void placeContent()

	// ========================================================================

	/**
	 * Paints the item now, whether or not it is dirty.
	 */
	public void refresh()
	{
		this.dirty = true;

		this.repaintIfDirty();

	} // void refresh()

	/**
	 * A highlighted label fills its content box with focusBackgroundColor over the background.
	 */
	public void paintBackground()
	{
		super.paintBackground();

		if (this.isHighlighted() && (this.graphics != null))
		{
			this.graphics.setColor(this.focusBackgroundColor);
			this.graphics.fillRect(this.x + this.getLeftMargin(), this.y + this.getTopMargin(), this.width - this.getLeftMargin() - this.getRightMargin(), this.getHeight());
		}

	} // void paintBackground()

	public void paintContent()
	{
		if (this.graphics == null) return;

		// When the layout is clean, only the places are redone, as x and y may have changed since.
		if (this.layoutDirty)
		{
			this.updateLayout();
		}
		else
		{
			this.placeContent();
		}

		// Nothing is drawn outside the content box
		int clipX = this.graphics.getClipX();
		int clipY = this.graphics.getClipY();
		int clipWidth = this.graphics.getClipWidth();
		int clipHeight = this.graphics.getClipHeight();

		// clipRect intersects with the caller's clip, which is restored after drawing.
		this.graphics.clipRect(this.x + this.getLeftMargin(), this.y + this.getTopMargin(), this.width - this.getLeftMargin() - this.getRightMargin(), this.getHeight());

		this.drawItem();

		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);

	} // void paintContent()

	/**
	 * Draws the rows and the icon at the places set by updateLayout.
	 */
	public void drawItem()
	{
		boolean highlighted = this.isHighlighted();

		// Measuring and advancing use drawFont, while the layout was measured with font.
		Font drawFont = (highlighted && (this.focusFont != null)) ? this.focusFont : this.font;

		this.graphics.setFont(drawFont);
		this.graphics.setColor(highlighted ? this.selectedColor : this.textColor);

		int rowY = this.textY;

		for (int i = 0; i < this.rows.size(); i++)
		{
			String row = (String)this.rows.elementAt(i);

			int rowWidth = drawFont.stringWidth(row);

			if (this.scrolling && (rowWidth > this.textWidth))
			{
				// The line runs from its start to its end and starts over, and it only moves while
				// highlighted.
				int shift = highlighted ? this.timer % (rowWidth - this.textWidth + 1) : 0;

				int clipX = this.graphics.getClipX();
				int clipY = this.graphics.getClipY();
				int clipWidth = this.graphics.getClipWidth();
				int clipHeight = this.graphics.getClipHeight();

				// A 130 px line in a 100 px window moves by timer % 31, that is 0..30 px, then
				// starts over.
				this.graphics.clipRect(this.textLeft, rowY, this.textWidth, drawFont.getHeight());
				// A moving line is drawn from the left whatever horizontalAlign is.
				this.graphics.drawString(row, this.textLeft - shift, rowY, Graphics.TOP | Graphics.LEFT);
				this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			else
			{
				this.graphics.drawString(row, this.textX, rowY, this.textAnchor);
			}

			rowY += drawFont.getHeight();
		}

		if (this.hasIcon)
		{
			this.graphics.drawImage(this.icon, this.iconX, this.iconY, Graphics.VCENTER | Graphics.HCENTER);
		}

	} // void drawItem()

	// ========================================================================

	/**
	 * Whether the label is drawn with its focused colours.
	 */
	protected boolean isHighlighted()
	{
		return this.selected;

	} // boolean isHighlighted()

	private int getIconSpace()
	{
		return this.hasIcon ? this.icon.getWidth() + LabeledItem.ICON_GAP : 0;

	} // int getIconSpace()

} // class LabeledItem
