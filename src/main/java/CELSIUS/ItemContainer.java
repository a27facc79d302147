package CELSIUS;

/**
 * A container of components
 * 
 */
public interface ItemContainer {
	/**
	 * Gets the item at an index in the container
	 * 
	 * @param idx
	 *            The item index
	 * @return The item
	 */
	public Component getItemAt(int idx);

	/**
	 * Gets the number of items
	 * 
	 * @return The number of items
	 */
	public int getItemCount();

	/**
	 * Gets an item view by index
	 * 
	 * @param idx
	 *            the item index
	 * @return The item
	 */
	public Component getItemView(int idx);

	/**
	 * Gets a child view by index
	 * 
	 * @param idx
	 *            the item index
	 * @return The item
	 */
	public Component getChildView(int idx);

	/**
	 * Adds an item to the container
	 * 
	 * @param i
	 *            The added item
	 */
	public void addItem(Component i);

	/**
	 * Places an item at some coordinates in the container
	 * 
	 * @param x
	 *            The item horizontal position
	 * @param y
	 *            The item vertical position
	 * @param w
	 *            The item width
	 * @param h
	 *            The item height
	 * @param item
	 *            The item
	 */
	public void placeItem(int x, int y, int w, int h, Component item);

	/**
	 * Sets the bounds of the component
	 * 
	 * @param left
	 *            The left of the container
	 * @param top
	 *            The top of the container
	 * @param w
	 *            The width of the container
	 * @param h
	 *            The height of the container
	 */
	public void setBounds(int left, int top, int w, int h);

	/**
	 * Gets the selected index
	 * 
	 * @return the selected index
	 */
	public int getSelectedIndex();

	/**
	 * Sets the selected index
	 * 
	 * @param si
	 *            the selected index
	 */
	public void setSelectedIndex(int si);
}
