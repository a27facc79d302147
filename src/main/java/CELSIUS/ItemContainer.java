package CELSIUS;

/**
 * A container of components
 * 
 */
public interface ItemContainer {
	/**
	 * Finds the component with an id in the container
	 * 
	 * @param id
	 *            The component id
	 * @return The component, or null
	 */
	public Component getComponentById(int id);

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
	 * Tells the container that an item changed size
	 * 
	 * @param oldWidth
	 *            The item's old width
	 * @param newWidth
	 *            The item's new width
	 * @param oldHeight
	 *            The item's old height
	 * @param newHeight
	 *            The item's new height
	 * @param item
	 *            The item
	 */
	public void childResized(int oldWidth, int newWidth, int oldHeight, int newHeight, Component item);

	/**
	 * Fills an area with the container's background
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
	public void fillBackground(int left, int top, int w, int h);

	/**
	 * Gets the selected index
	 * 
	 * @return the selected index
	 */
	public int getSelectedIndex();

	/**
	 * Scrolls the view
	 * 
	 * @param offset
	 *            the scroll amount in pixels
	 */
	public void scrollBy(int offset);
}
