package CELSIUS;

/**
 * A left-aligned label with a 10 px box in front of it, ticked while checked. Releasing the
 * select key (or 5) toggles it and reports listener.onSelected(this), as any fired item does
 * (Resources dispatches id 90, the save box, from there); setChecked does not report.
 */
public class CheckBox
extends LabeledItem
{
	// ========================================================================

	private static final int BOX_SIZE = 10;
	private static final int BOX_GAP = 4;

	public boolean checked = false;

	// ========================================================================

	public CheckBox(String text)
	{
		// Alignment 1 (left) keeps the text right after the box, which is drawn at the left of the
		// content box. No auto size and no scrolling.
		super(text, 1, false, false);

		// The text starts after the box
		this.setTextLeftMargin(CheckBox.BOX_SIZE + CheckBox.BOX_GAP);

	} // CheckBox(String)

	// ========================================================================

	public void setChecked(boolean newValue)
	{
		// Setting the current value again does not mark the box dirty, so it causes no repaint.
		if (newValue == this.checked) return;

		this.checked = newValue;
		this.dirty = true;

	} // void setChecked(boolean)

	public boolean onKeyDown(int keyCode, int repeats)
	{
		if (SelectField.isSelectKey(keyCode))
		{
			this.setChecked(!this.checked);

			if (this.listener != null)
			{
				this.listener.onSelected(this);
			}

			return true;
		}

		return super.onKeyDown(keyCode, repeats);

	} // boolean onKeyDown(int, int)

	// ========================================================================

	/**
	 * Draws the label, then the box at the left of the content box, centred on the first line.
	 */
	public void drawItem()
	{
		super.drawItem();

		// The 3 px match LabeledItem's text padding, so the box sits where the text would start
		// without its left margin.
		int boxX = this.x + this.getLeftMargin() + 3;
		// With a 16 px font the box starts (16 - 10) / 2 = 3 px below textY. A font shorter than
		// 10 px puts it above textY.
		int boxY = this.textY + ((this.font.getHeight() - CheckBox.BOX_SIZE) / 2);

		this.graphics.setColor(this.isHighlighted() ? this.selectedColor : this.textColor);
		// drawRect covers width + 1 pixels, so BOX_SIZE - 1 gives a 10 px outline.
		this.graphics.drawRect(boxX, boxY, CheckBox.BOX_SIZE - 1, CheckBox.BOX_SIZE - 1);

		if (this.checked)
		{
			// A two-stroke tick inside the box, two pixels thick
			for (int i = 0; i < 2; i++)
			{
				// With i = 1 the tick reaches x + 2..7 and y + 2..7, which stays inside the
				// outline's 1..8 interior.
				this.graphics.drawLine(boxX + 2, boxY + 4 + i, boxX + 4, boxY + 6 + i);
				this.graphics.drawLine(boxX + 4, boxY + 6 + i, boxX + 7, boxY + 2 + i);
			}
		}

	} // void drawItem()

} // class CheckBox
