/*
 * Declares one callback that passes a new scroll offset to implementers.
 */
package CELSIUS;

public interface ChildChangeListener
{
	void setScrollOffset(int newValue);

} // interface ChildChangeListener
