package CELSIUS;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical stack of components. Each child's y follows the previous one, and this container's
 * height is the sum of the children's heights with their margins.
 */
public class Container extends Component implements ChildChangeListener, ItemContainer {
    public GameCanvas screen;
    private Vector children;
    private Vector listeners;
    
    private int layoutVersion = 0;
    private boolean disabled = false;
    public int selectedIndex = -1;
    
    public Image backgroundImage = null;
    
    public int viewportTop = 0;
    public int viewportHeight = 0;
    
    public Container() {
    	setHeight(0);
    	setPreferredWidth(0);
    	focusable = false;
    	children = new Vector(0);
    	listeners = new Vector(0);
    }
    
    public void paint(){
    	// A viewport height of 0 means it was never set, so the current clip height is used.
    	if (viewportHeight == 0) viewportHeight = graphics.getClipHeight();
    	
    	if (needsRepaint) {
    		paintBackground();
    		if (backgroundImage != null) {
    			graphics.drawImage(backgroundImage, x, y, 0);
    		}
    		layoutChildren();
    		needsRepaint = false;
    	} else {
    		layoutChildren();
    	}
    }
    public final void paintWithFocus(){
    	if (viewportHeight == 0) viewportHeight = graphics.getClipHeight();
    	
    	if (needsRepaint) {
    		paintBackground();
    		if (backgroundImage != null) {
    			graphics.drawImage(backgroundImage, x, y, 0);
    		}
    		layoutChildrenFocus();
    		needsRepaint = false;
    	} else {
    		layoutChildrenFocus();
    	}
    }
    
    private void layoutChildren() {
    	int edit = -1;
    	for (int i = 0; i < getItemCount(); i++) {
                // A pending full repaint is forwarded to every child before it paints.
                if (needsRepaint) getItemView(i).needsRepaint = true;
                getItemView(i).paint();
                if (getItemView(i) instanceof EditItem && getItemView(i).focused) { edit = i; }
    	}
    	
    	// A focused EditItem is placed again after all children are painted, just below itself, so
    	// it is drawn over its neighbours.
    	if (edit != -1) {
            EditItem item = (EditItem)getItemView(edit);
            item.placeAt(item.x + item.getLeftMargin(), item.y + item.getHeight() + 2, item.width - item.getLeftMargin() - item.getRightMargin());
    	}
    }

    private void layoutChildrenFocus() {
    	int edit = -1;
    	for (int i = 0; i < getItemCount(); i++) {
                if (needsRepaint) getItemView(i).needsRepaint = true;
                // In focus mode every child is made transparent before it paints.
                getItemView(i).setTransparent(true);
		getItemView(i).paint();
		if (getItemView(i) instanceof EditItem && getItemView(i).focused) { edit = i; }
    	}
    	
    	if (edit != -1) {
            EditItem item = (EditItem)getItemView(edit);
            item.placeAt(item.x + item.getLeftMargin(), item.y + item.getHeight() + 2, item.width - item.getLeftMargin() - item.getRightMargin());
    	}
    }
    
    public void onAttach(){
            // override me
    }
    
    public final Component getItemView(int i){
	return (Component) children.elementAt(i);
    }

    /**
     * Out-of-range indexes and a disabled container return this container itself. Nested
     * containers resolve to their own selected child, recursively.
     */
    public final Component getChildView(int i){
    	if (i < 0 || disabled || i >= children.size()) {
        	return this;
    	} else if (children.elementAt(i) instanceof ItemContainer) {
    		return ((ItemContainer) getItemView(i)).getChildView(
    				 ((ItemContainer) getItemView(i)).getSelectedIndex());
    	} else {
    		return (Component) children.elementAt(i);
    	}
    }
    
    /**
     * The selected child gets the key first; then the container tries to move the selection and
     * reports the new index to its listener.
     */
    public boolean handlePressed(int x, int y) {
    	if (selectedIndex > -1) {
            if (getItemView(selectedIndex).handlePressed(x, y)) { return true; }
    	}

            if (tryMoveSelection(x)) {
                if (itemListener != null) {
                    itemListener.onScrolled(this, selectedIndex);
                }
                return true;
            }
    	
        return super.handlePressed(x, y);
    }

    public boolean handleReleased(int x, int y){
    	if (selectedIndex > -1) {
	    	if(((Component) children.elementAt(selectedIndex)).handleReleased(x, y)) { return true; }
	}
    	return super.handleReleased(x, y);
    }
    
    public final boolean handleDragged(int x, int y) {
    	if (selectedIndex > -1) {
            if (getItemView(selectedIndex).handleDragged(x, y)) { return true; }
    	}
    	return super.handleDragged(x, y);
    }
    
    /**
     * With effectively false, this only asks whether the move is possible. The selected child is
     * asked first; if it can move, that counts as success without moving here.
     */
    public boolean moveSelection(int key, boolean effectively) {
    	boolean success = false;
    	
    	if (selectedIndex > -1) { success = getItemView(selectedIndex).canMoveSelection(key); }
    	
    	if (success && !effectively) { return true; }
    	else if (disabled)			 { return success; }
    	else {
		int act = 0;
		if 		 (key == KeyMap.getInstance().keyUp   ||key == KeyMap.getInstance().keyLeft)  	act = -1;
		else if  (key == KeyMap.getInstance().keyDown ||key == KeyMap.getInstance().keyRight) 	act = 1;
		
                boolean movable = false;
                int i;
		switch (act) {
                    case -1: { // UP
                        // Only the nearest focusable item is considered. The move is refused when
                        // its top is above viewportTop, and it is not skipped past.
                        for (i=selectedIndex-1;i>-1;--i) {
                            if (!getItemView(i).focusable) { continue; }
                            if (getChildView(i).selectable) {
                                if (getChildView(i).y < viewportTop) { movable = false; }
                                else { movable = true; }
                                if (effectively && movable) { setSelectedIndex2(i); }
                            }
                            break;
                        }
                        break;
                    }
                    case 1: { // DOWN
                        for (i=Math.max(selectedIndex+1, 0);i<getItemCount();i++) {
                            if (!getItemView(i).focusable) {
                                continue;
                            }
                            if (getChildView(i).selectable) {
                                // The item must lie fully inside viewportTop + viewportHeight to
                                // be selected.
                                if (getChildView(i).y+getChildView(i).getHeight() > viewportHeight+viewportTop)  {
                                    movable = false;
                                }
                                else { movable = true; }
                                if (effectively && movable) { setSelectedIndex2(i); }
                            }
                            break;
                        }
                        break;
                    }
		}
		return movable;
    	}
    }
    
    public final boolean tryMoveSelection(int key){
    	if (moveSelection(key, true)) return true;
    	return false;
    }
    
    public boolean canMoveSelection(int key) { return moveSelection(key, false); }
    
    public final void addItem(Component c) {
	insertChild(c, children.size());
    }
    
    /**
     * Inserts c at pos and shifts the items after it down by c's full height. It also keeps
     * selectedIndex pointing at the same item.
     */
    public final void insertChild(final Component c, final int pos) {
        children.insertElementAt(c, pos);
        if (c.focusable) { markNeedsLayout(); }
        
        if (c instanceof ChildChangeListener) {
            addListener((ChildChangeListener)c);
        }

        if (selectedIndex == -1 && c.focusable) {
            setSelectedIndex2(pos); 
        } else if (selectedIndex >= pos) {
            selectedIndex++;
        }
        
        if (graphics != null) { c.paint(this.graphics); }
        
        c.setX(this.x + this.getLeftMargin());
        c.setWidth(width - getLeftMargin() - getRightMargin());

        // The last item is placed at the container's current bottom, which is read before the
        // height below is increased.
        if (pos == getItemCount() - 1) { c.setY(this.getHeight() + this.y + this.getTopMargin());  }
        else { c.setY(getItemView(pos + 1).y); }

        for (int i = pos + 1; i < getItemCount(); i++) {
            getItemView(i).setY(getItemView(i).y + c.getHeight() + c.getTopMargin() + c.getBottomMargin());
        }

        setHeight(getHeight() + c.getHeight() + c.getTopMargin() + c.getBottomMargin());
        setPreferredWidth(Math.max(c.preferredWidth + c.getLeftMargin() + c.getRightMargin(), preferredWidth));

        c.parent = this;

        // When the selected item moved down, the view is scrolled by the inserted height so it
        // stays in the same place.
        if(selectedIndex > pos) {
            setSelectedIndex(c.getHeight() + c.getTopMargin() + c.getBottomMargin());
        }
    }
    
    
    /**
     * Despite the name, this takes a pixel offset and scrolls by it. A root container moves
     * itself, clamped so y never goes above 0; otherwise the request goes to the parent or the
     * screen.
     */
    public final void setSelectedIndex(int offset) {
        if (parent == null && screen == null) {
            int y = Math.min(0, this.y - offset);
            if (graphics != null) {
                if (selectedIndex < 0 || graphics.getClipHeight() + graphics.getClipY() <= getHeight()) {
                    setY(y);
                }
            } else { setY(y); }
        } else { 

            if (parent != null && screen == null) {
                parent.setSelectedIndex(offset);
            } else if (screen != null) {
                screen.setScroll(screen.scrollOffset + offset);
            }
        }
    }
    
    public final void onFocusGained() {
        // Focus changes must not reset a pending repaint flag, so it is saved and restored.
        boolean repaint = this.needsRepaint;
        setFocused(true);
        this.needsRepaint = repaint;
        if (getItemCount() > 0) {
            if (selectedIndex == -1) { selectNextFrom(0); }
            else { getItemView(selectedIndex).onFocusGained(); }
        }
    }
    
    public final void onFocusLost() {
        boolean repaint = this.needsRepaint;
        setFocused(false);
        this.needsRepaint = repaint;
        if (selectedIndex > -1) { getItemView(selectedIndex).onFocusLost(); }
    }
    
    public final void addListener(ChildChangeListener listener) {
        listeners.addElement(listener);
    }
    
    public final void removeListener(Component listener) {
        listeners.removeElement(listener);
    }

    public final void dispatchEvent(int newState) {
        for(int i = 0; i < listeners.size(); i++) {
            ((ChildChangeListener)listeners.elementAt(i)).dispatchEvent(newState);
        }
    }

    /**
     * Called when child c changes height, so the items after it shift by the difference. The
     * screen is only asked to repaint when the container shrinks and now ends above the bottom of
     * the canvas.
     */
    public void placeItem(int x, int width, int origHeight, int newHeight, Component c) {
    	int diff = newHeight - origHeight;
    	for (int i = indexOfChild(c) + 1; i < getItemCount(); i++) {
            Component t = getItemView(i);
            t.setY(t.y + diff);
    	}
    	
    	if (screen != null && this.y + this.getHeight() + diff + this.getTopMargin() + this.getBottomMargin() < GameCanvas.getContentHeight() && diff < 0) { 
            screen.requestRepaint(); 
        }
    	
    	setHeight(getHeight() + diff); 

    	setPreferredWidth(Math.max(preferredWidth, width));
    }
    
    public final void setWidth(int width) {
        if (width != this.width) {
            super.setWidth(width);
            for(int i = 0; i < getItemCount(); i++) {
                getItemView(i).setWidth(this.width - getLeftMargin() - getRightMargin());
            }
        }
    }
    
    public final void setX(int x) {
        if (x != this.x) {
            super.setX(x);
            for(int i = 0; i < getItemCount(); i++) {
                getItemView(i).setX(this.x + getLeftMargin());
            }
        }
    }
    
    /**
     * Children move by the same difference, so their spacing is kept.
     */
    public final void setY(int y) {
        if (y != this.y) {
            int diff = y - this.y;
            super.setY(y);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setY(getItemView(i).y + diff);
            }
        }
    }
    
    public final void setTopMargin(int topMargin) {
        if (topMargin != getTopMargin()) {
            int diff = topMargin - getTopMargin();
            super.setTopMargin(topMargin);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setY(getItemView(i).y + diff);
            }
        }
    }

    public final void setLeftMargin(int leftMargin) {
        if (leftMargin != getLeftMargin()) {
            super.setLeftMargin(leftMargin);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setX(x + getLeftMargin());
                getItemView(i).setWidth(this.width - getLeftMargin() - getRightMargin());
            }
        }
    }

    public final void setRightMargin(int rightMargin) {
        if (rightMargin != getRightMargin()) {
            super.setRightMargin(rightMargin);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setWidth(this.width - getLeftMargin() - getRightMargin());
            }
        }
    }
    
    public final void paint(Graphics g) {
    	super.paint(g);
        
        for(int i = 0; i < getItemCount(); i++) {
            getItemView(i).paint(g);
        }
    }
    
    public boolean hasFocus() {
        if (super.hasFocus()) { return true; }
        else if (selectedIndex > -1 && getItemView(selectedIndex).hasFocus()) { return true; }
        else { return false; }
    }
    
    /**
     * Adding a focusable child makes this container focusable too.
     */
    public final void markNeedsLayout() {
        focusable = true;
        layoutVersion++;
    }
    
    /**
     * Searches forward from pos for a focusable item and wraps to 0. When nothing was selected yet
     * and it wraps, it stops without selecting. pos must be a valid index.
     */
    public final void selectNextFrom(int pos) {
        int search = pos;

        while(!getItemView(search).focusable) {
            search++;
            if(search >= children.size()) {
                search = 0;
                if (selectedIndex == -1) return;
            }
            if(search == selectedIndex) { break; }
        }

        setSelectedIndex2(search);
    }
    
    public final void setEnabledState(int newState) {
        super.setEnabledState(newState);
        for(int i = 0; i < children.size(); i++) {
            ((Component)children.elementAt(i)).setEnabledState(newState);
        }
    }
    
    public final void setHighlight(int newState) {
        for(int i=0; i < children.size(); i++) {
            ((Component)children.elementAt(i)).setHighlight(newState);
        }
        super.setHighlight(newState);
    }
    
    public final int indexOfChild(Component child) {
        return children.indexOf(child);
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setSelectedIndex2(int pos) {
        
        // Ignores the same index and indexes out of range. The old item loses focus before the new
        // one gains it.
        if (pos == selectedIndex || pos < 0 || pos > (getItemCount() - 1)) return;
        
        if(selectedIndex > -1 && selectedIndex < getItemCount()) { getItemView(selectedIndex).onFocusLost(); }
        
        selectedIndex = pos;
        
        if(focused) { getItemView(selectedIndex).onFocusGained(); }
        
        if (itemListener != null) {
            itemListener.onScrolled(this, pos);
        }
    }
    
    public final int getItemCount() {
        return children.size();
    }
    
	/**
	 * Fills the given rectangle with this container's background, or delegates up the chain when
	 * transparent. The background image is redrawn clipped to the rectangle.
	 */
	public final void setBounds(int clipX, int clipY, int clipWidth, int clipHeight) {
		if (!transparent){
			graphics.setColor(focused ? focusBackground : background);
			graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
		} else {
			if (parent != null) {
				parent.setBounds(clipX, clipY, clipWidth, clipHeight);	
			} else if (screen != null) {
				screen.fillBackground(clipX, clipY, clipWidth, clipHeight);
			}
		}
    	if (backgroundImage != null) {
		int clipX0 = this.graphics.getClipX();
		int clipY0 = this.graphics.getClipY();
		int clipW0 = this.graphics.getClipWidth();
		int clipH0 = this.graphics.getClipHeight();

		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.drawImage(backgroundImage, x, y, 0);
		graphics.setClip(clipX0, clipY0, clipW0, clipH0);
    	}
	}
	
	/**
	 * Depth-first search by componentId, starting with this container itself; null when it is not
	 * found.
	 */
	public final Component getItemAt(int componentId) {
	    if(this.componentId == componentId){
                return this;
            }
	    for(int i=0; i < getItemCount(); i++) {
                Component gc = getItemView(i);

                //debug
                new StringBuffer().append("gc=").append(gc).toString();
                new StringBuffer().append("VerticalGraphicalContainer::getComponentById(").append(componentId).append(") --> component ").append(i).append(" id=").append(gc.componentId).toString();
                //debug

                if(gc.componentId == componentId) {
                    return gc;
                }
                if(gc instanceof ItemContainer) {
                    //debug
                    new StringBuffer().append("VerticalGraphicalContainer::getComponentById(").append(componentId).append(") --> looking into ").append(gc).toString();
                    //debug

                    Component rgc = ((ItemContainer)gc).getItemAt(componentId);
                    if(rgc != null) {
                        return rgc;
                    }
                }
            }
            //debug
            new StringBuffer().append("VerticalGraphicalContainer::getComponentById(").append(componentId).append(") --> not found").toString();
            //debug

            return null;
	}
}
