package CELSIUS;

/**
 * A label used as a button. Pressing the select key (or 5) marks it pressed; releasing it clears
 * pressed and reports listener.onSelected(this). The mode decides how it looks while pressed:
 * MODE_HIGHLIGHT keeps the highlight, MODE_HIDDEN drops it until the key is released, and
 * TYPE_IMAGE leaves the highlight to a subclass that draws images (ImageButton).
 */
public class SelectField
extends LabeledItem
{
	// ========================================================================

	public static final int MODE_HIGHLIGHT = 0;
	public static final int MODE_HIDDEN = 1;
	/**
	 * TYPE_IMAGE shares the mode field with the two modes; isHighlighted tests it first, so it
	 * wins whatever the pressed state.
	 */
	public static final int TYPE_IMAGE = 2;

	public int mode = SelectField.MODE_HIGHLIGHT;

	public boolean pressed = false;

	// Number of layout passes so far
	public int layoutVersion = 0;

	// ========================================================================

	public SelectField(String text)
	{
		this(text, SelectField.MODE_HIGHLIGHT);

	} // SelectField(String)

	public SelectField(String text, int mode)
	{
		super(text);

		this.mode = mode;

	} // SelectField(String, int)

	// ========================================================================

	public void setMode(int newValue)
	{
		// Setting the same mode again does not mark the field dirty, so it causes no repaint.
		if (newValue == this.mode) return;

		this.mode = newValue;
		this.dirty = true;

	} // void setMode(int)

	/**
	 * Back to the resting state: not pressed, and a scrolling text back at its start.
	 */
	public void reset()
	{
		this.pressed = false;
		// Timer 0 is the start of the scrolling text.
		this.timer = 0;
		this.dirty = true;

	} // void reset()

	public void updateLayout()
	{
		super.updateLayout();

		// Counted after the superclass layout, so it counts only completed passes.
		this.layoutVersion++;

	} // void updateLayout()

	protected boolean isHighlighted()
	{
		if (this.mode == SelectField.TYPE_IMAGE)
		{
			return false;
		}

		// The highlight is dropped only between the select press and its release; otherwise it
		// follows selected.
		if ((this.mode == SelectField.MODE_HIDDEN) && this.pressed)
		{
			return false;
		}

		return this.selected;

	} // boolean isHighlighted()

	// ========================================================================

	/**
	 * Key press: the select key marks the field pressed and is consumed. Other keys go to
	 * Component, which reports them to the listener.
	 */
	public boolean onKeyUp(int keyCode, int repeats)
	{
		// Both the fire key and its alternative count as select.
		if (SelectField.isSelectKey(keyCode))
		{
			this.pressed = true;
			this.dirty = true;

			return true;
		}

		return super.onKeyUp(keyCode, repeats);

	} // boolean onKeyUp(int, int)

	/**
	 * Key release: the select key fires the field.
	 */
	public boolean onKeyDown(int keyCode, int repeats)
	{
		if (SelectField.isSelectKey(keyCode))
		{
			this.pressed = false;
			this.dirty = true;

			// The field is cleared and repainted even without a listener; only the report is
			// skipped.
			if (this.listener != null)
			{
				this.listener.onSelected(this);
			}

			return true;
		}

		return super.onKeyDown(keyCode, repeats);

	} // boolean onKeyDown(int, int)

	static boolean isSelectKey(int keyCode)
	{
		return (keyCode == KeyMap.getInstance().fireKey) || (keyCode == KeyMap.getInstance().fireAltKey);

	} // boolean isSelectKey(int)

} // class SelectField
