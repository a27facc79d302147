package CELSIUS;

/**
 * Receives the events of a Component (Component.listener): selection, key presses, releases and
 * repeats (returning true when the key was consumed), scrolling, index and text changes, toggling.
 */
public interface ItemListener
{
	/**
	 * CheckBox reports its toggle here, not through onToggled.
	 */
	void onSelected(Component item);

	boolean onKeyPressed(Component item, int keyCode);

	boolean onKeyReleased(Component item, int keyCode);

	boolean onKeyRepeated(Component item, int keyCode);

	void onHighlightChanged(Component item, int index);

	void onIndexChanged(Component item, int index);

	void onTextChanged(Component item, String text);

	void onToggled(Component item, boolean state);

} // interface ItemListener
