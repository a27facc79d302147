/*
 * Stacks child components vertically, keeps one selected child for keyboard focus, and routes
 * painting, key events and scrolling through the stack. insertChild places each child at the y of
 * the one it displaces, or below the last one, then pushes later children down and grows the
 * height and extent; childResized and the setX/setY/setWidth/margin overrides keep those positions
 * in step afterwards. Key events go to the selected child first, and if it does not consume them
 * moveSelection looks for the nearest focusable child in the key's direction. That child is chosen
 * only if it lies within the window given by viewportTop and viewportHeight. Scroll requests climb
 * through owner to a root container or to the screen.
 */
package CELSIUS;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Container extends Component implements ChildChangeListener, ItemContainer {
    public GameCanvas2 screen;
    /**
     * Children in display order, top to bottom; selectedIndex and every loop in this class index
     * into this vector.
     */
    private Vector children;
    /**
     * Receives setScrollOffset broadcasts; insertChild adds each child that is a
     * ChildChangeListener, and addListener can add others.
     */
    private Vector listeners;
    
    /**
     * Incremented by markNeedsLayout each time a focusable child is inserted.
     */
    private int layoutVersion = 0;
    /**
     * When true, getChildView resolves to this container and moveSelection returns after asking
     * only the selected child.
     */
    private boolean disabled = false;
    /**
     * -1 means nothing is selected; insertChild selects the first focusable child added and shifts
     * this index when an insertion lands at or before it.
     */
    public int selectedIndex = -1;
    
    public Image backgroundImage = null;
    
    /**
     * Screen-space window used by moveSelection to refuse a move to a child that is not fully
     * visible; ScrollablePanel sets both values before each paint, and a zero height is replaced
     * by the clip height on the next paint.
     */
    public int viewportTop = 0;
    public int viewportHeight = 0;
    
    public Container() {
    	// Height and extent start at zero because insertChild adds each child's size to them; the
    	// container stays unfocusable until markNeedsLayout runs for a focusable child.
    	setHeight(0);
    	setExtent(0);
    	focusable = false;
    	children = new Vector(0);
    	listeners = new Vector(0);
    }
    
    public void repaintIfDirty(){
    	if (viewportHeight == 0) viewportHeight = graphics.getClipHeight();
    	
    	// The background is drawn before the children, and while dirty is still true
    	// layoutChildren marks every child dirty, because the fill has covered them; clearing the
    	// flag first would leave them unpainted.
    	if (dirty) {
    		paintBackground();
    		if (backgroundImage != null) {
    			graphics.drawImage(backgroundImage, x, y, 0);
    		}
    		layoutChildren();
    		dirty = false;
    	} else {
    		// A clean container still asks each child to repaint, so children marked dirty on
    		// their own are redrawn.
    		layoutChildren();
    	}
    }
    /**
     * Same sequence as repaintIfDirty, but the children are painted through layoutChildrenFocus;
     * ScrollablePanel calls this form when drawOnly is set.
     */
    public final void paintWithFocus(){
    	if (viewportHeight == 0) viewportHeight = graphics.getClipHeight();
    	
    	if (dirty) {
    		paintBackground();
    		if (backgroundImage != null) {
    			graphics.drawImage(backgroundImage, x, y, 0);
    		}
    		layoutChildrenFocus();
    		dirty = false;
    	} else {
    		layoutChildrenFocus();
    	}
    }
    
    private void layoutChildren() {
    	// Index of the last focused EditItem found in the loop, or -1 if none.
    	int edit = -1;
    	for (int i = 0; i < getItemCount(); i++) {
                if (dirty) getItemView(i).dirty = true;
                getItemView(i).repaintIfDirty();
                if (getItemView(i) instanceof EditItem && getItemView(i).focused) { edit = i; }
    	}
    	
    	// A focused EditItem's completion list is painted after all children, just below the box, so
    	// it is drawn over its neighbours.
    	if (edit != -1) {
            EditItem item = (EditItem)getItemView(edit);
            // Example: an item at x 10, y 40, height 20, width 100, with left margin 2 and right
            // margin 3, gets its list at (12, 62) with width 95.
            item.paintCompletions(item.x + item.getLeftMargin(), item.y + item.getHeight() + 2, item.width - item.getLeftMargin() - item.getRightMargin());
    	}
    }

    private void layoutChildrenFocus() {
    	int edit = -1;
    	for (int i = 0; i < getItemCount(); i++) {
                if (dirty) getItemView(i).dirty = true;
                // In this class, a delegated container passes background fills to its owner or
                // screen instead of filling them itself.
                getItemView(i).setDelegated(true);
		getItemView(i).repaintIfDirty();
		if (getItemView(i) instanceof EditItem && getItemView(i).focused) { edit = i; }
    	}
    	
    	if (edit != -1) {
            EditItem item = (EditItem)getItemView(edit);
            item.paintCompletions(item.x + item.getLeftMargin(), item.y + item.getHeight() + 2, item.width - item.getLeftMargin() - item.getRightMargin());
    	}
    }
    
    public void paintContent(){
            // override me
    }
    
    public final Component getItemView(int i){
	// No bounds check: an index outside 0..size-1 makes elementAt throw.
	return (Component) children.elementAt(i);
    }

    /**
     * Resolves index i down to the focusable leaf: an ItemContainer child is followed into its own
     * selected child, recursively. An out-of-range index, such as -1 when nothing is selected, or
     * a disabled container, yields this container.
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
    
    public boolean onKeyUp(int keyCode, int repeatCount) {
    	if (selectedIndex > -1) {
            // The selected child gets the key first, so a nested list or edit box can consume
            // arrows before this container moves its selection.
            if (getItemView(selectedIndex).onKeyUp(keyCode, repeatCount)) { return true; }
    	}

            if (tryMoveSelection(keyCode)) {
                if (listener != null) {
                    // setSelectedIndex has already notified the listener if the index changed;
                    // this second call happens on every successful move.
                    listener.onHighlightChanged(this, selectedIndex);
                }
                return true;
            }
    	
        return super.onKeyUp(keyCode, repeatCount);
    }

    public boolean onKeyDown(int keyCode, int repeatCount){
    	if (selectedIndex > -1) {
	    	// Key-down is only offered to the selected child; selection moves only on key-up.
	    	if(((Component) children.elementAt(selectedIndex)).onKeyDown(keyCode, repeatCount)) { return true; }
	}
    	return super.onKeyDown(keyCode, repeatCount);
    }
    
    public final boolean onKeyLong(int keyCode, int repeatCount) {
    	if (selectedIndex > -1) {
            if (getItemView(selectedIndex).onKeyLong(keyCode, repeatCount)) { return true; }
    	}
    	return super.onKeyLong(keyCode, repeatCount);
    }
    
    /**
     * With effectively false this is a probe: it reports whether the selected child consumed the
     * key or whether a move is possible, without changing selectedIndex. With effectively true it
     * selects the target child when that child is visible. Once the branch below runs, the result
     * is whether a visible target was found.
     */
    public boolean moveSelection(int key, boolean effectively) {
    	boolean success = false;
    	
    	if (selectedIndex > -1) { success = getItemView(selectedIndex).handleKey(key); }
    	
    	if (success && !effectively) { return true; }
    	else if (disabled)			 { return success; }
    	else {
		int act = 0;
		// Left acts like up and right like down; any other key leaves act at 0, so no branch runs
		// and false is returned.
		if 		 (key == KeyMap.getInstance().keyUp   ||key == KeyMap.getInstance().keyLeft)  	act = -1;
		else if  (key == KeyMap.getInstance().keyDown ||key == KeyMap.getInstance().keyRight) 	act = 1;
		
                boolean movable = false;
                int i;
		switch (act) {
                    case -1: { // UP
                        // Only the nearest focusable child is considered: the break ends the scan
                        // at the first one, whether or not its resolved leaf is selectable.
                        for (i=selectedIndex-1;i>-1;--i) {
                            if (!getItemView(i).focusable) { continue; }
                            if (getChildView(i).selectable) {
                                // A target whose top lies above viewportTop is off screen, so the
                                // move is refused and the caller can scroll instead.
                                if (getChildView(i).y < viewportTop) { movable = false; }
                                else { movable = true; }
                                if (effectively && movable) { setSelectedIndex(i); }
                            }
                            break;
                        }
                        break;
                    }
                    case 1: { // DOWN
                        // Math.max turns a selectedIndex of -1 into a scan starting at the first
                        // child.
                        for (i=Math.max(selectedIndex+1, 0);i<getItemCount();i++) {
                            if (!getItemView(i).focusable) {
                                continue;
                            }
                            if (getChildView(i).selectable) {
                                // Example: viewportTop 20, viewportHeight 100, target y 110 with
                                // height 20 gives a bottom of 130, which is beyond 120, so the
                                // move is refused.
                                if (getChildView(i).y+getChildView(i).getHeight() > viewportHeight+viewportTop)  {
                                    movable = false;
                                }
                                else { movable = true; }
                                if (effectively && movable) { setSelectedIndex(i); }
                            }
                            break;
                        }
                        break;
                    }
		}
		return movable;
    	}
    }
    
    /**
     * Committing form of moveSelection, used by onKeyUp.
     */
    public final boolean tryMoveSelection(int key){
    	if (moveSelection(key, true)) return true;
    	return false;
    }
    
    /**
     * Probe form, so a parent can ask whether this container would use the key without the
     * selection moving.
     */
    public boolean handleKey(int key) { return moveSelection(key, false); }
    
    public final void addItem(Component c) {
	insertChild(c, children.size());
    }
    
    public final void insertChild(final Component c, final int pos) {
        children.insertElementAt(c, pos);
        if (c.focusable) { markNeedsLayout(); }
        
        if (c instanceof ChildChangeListener) {
            addListener(c);
        }

        // The index shift keeps selectedIndex pointing at the same child after it moves down one
        // slot.
        if (selectedIndex == -1 && c.focusable) {
            setSelectedIndex(pos); 
        } else if (selectedIndex >= pos) {
            selectedIndex++;
        }
        
        // Before the first setGraphics the field is null, and the child gets the graphics later
        // through setGraphics.
        if (graphics != null) { c.setGraphics(this.graphics); }
        
        c.setX(this.x + this.getLeftMargin());
        c.setWidth(width - getLeftMargin() - getRightMargin());

        // The height has not yet grown by c, so c goes just below the current last child; example:
        // y 0, top margin 4, height 50 gives c.y 54. Otherwise c takes the y of the child it
        // pushed to pos + 1.
        if (pos == getItemCount() - 1) { c.setY(this.getHeight() + this.y + this.getTopMargin());  }
        else { c.setY(getItemView(pos + 1).y); }

        for (int i = pos + 1; i < getItemCount(); i++) {
            // Each later child moves down by c's full outer height; example: height 20 with
            // margins 2 and 2 moves them by 24.
            getItemView(i).setY(getItemView(i).y + c.getHeight() + c.getTopMargin() + c.getBottomMargin());
        }

        setHeight(getHeight() + c.getHeight() + c.getTopMargin() + c.getBottomMargin());
        // Extent tracks the widest child including that child's side margins, and never shrinks
        // here.
        setExtent(Math.max(c.extent + c.getLeftMargin() + c.getRightMargin(), extent));

        c.owner = this;

        // After the shift above, selectedIndex is greater than pos only when the selected child
        // was pushed down, so scrolling by the same amount keeps it in the same place on screen.
        if(selectedIndex > pos) {
            scrollBy(c.getHeight() + c.getTopMargin() + c.getBottomMargin());
        }
    }
    
    
    /**
     * Scrolls by a pixel offset. A root container moves
     * itself, clamped so y never goes above 0; otherwise the request goes to the parent or the
     * screen.
     */
    public final void scrollBy(int offset) {
        // A container with neither owner nor screen is a root and moves itself.
        if (owner == null && screen == null) {
            // A positive offset moves content up. Example: y -30 and offset -50 give min(0, 20) =
            // 0, so the top never goes below the screen top.
            int y = Math.min(0, this.y - offset);
            if (graphics != null) {
                // Once graphics are known, the root only moves when nothing is selected or when
                // the bottom of the clip does not exceed the container's height.
                if (selectedIndex < 0 || graphics.getClipHeight() + graphics.getClipY() <= getHeight()) {
                    setY(y);
                }
            } else { setY(y); }
        } else { 

            if (owner != null && screen == null) {
                owner.scrollBy(offset);
            } else if (screen != null) {
                // The screen accumulates offsets, so repeated calls add up.
                screen.setScroll(screen.scrollOffset + offset);
            }
        }
    }
    
    public final void onFocus() {
        // Whatever setFocused does to dirty is undone, so a focus change alone does not force a
        // full repaint.
        boolean repaint = this.dirty;
        setFocused(true);
        this.dirty = repaint;
        if (getItemCount() > 0) {
            // With no selection, the first focusable child from index 0 is selected, and
            // setSelectedIndex focuses it because focused is now true.
            if (selectedIndex == -1) { selectNextFrom(0); }
            else { getItemView(selectedIndex).onFocus(); }
        }
    }
    
    public final void onBlur() {
        boolean repaint = this.dirty;
        setFocused(false);
        this.dirty = repaint;
        if (selectedIndex > -1) { getItemView(selectedIndex).onBlur(); }
    }
    
    public final void addListener(ChildChangeListener listener) {
        listeners.addElement(listener);
    }
    
    public final void removeListener(Component listener) {
        listeners.removeElement(listener);
    }

    public final void setScrollOffset(int newState) {
        // Broadcast to every registered listener in insertion order.
        for(int i = 0; i < listeners.size(); i++) {
            ((ChildChangeListener)listeners.elementAt(i)).setScrollOffset(newState);
        }
    }

    /**
     * Keeps the stack contiguous after a child changes size. Example: a child shrinking from 30 to
     * 20 gives diff -10, so each later sibling moves up 10 and this height drops by 10. Extent
     * only grows.
     */
    public void childResized(int oldWidth, int newWidth, int origHeight, int newHeight, Component c) {
    	int diff = newHeight - origHeight;
    	// indexOfChild returns -1 for an unknown component, and then the loop shifts every child.
    	for (int i = indexOfChild(c) + 1; i < getItemCount(); i++) {
            Component t = getItemView(i);
            t.setY(t.y + diff);
    	}
    	
    	// When a shrink leaves this container's bottom above the screen's content height, the
    	// screen repaints so the uncovered strip is cleared.
    	if (screen != null && this.y + this.getHeight() + diff + this.getTopMargin() + this.getBottomMargin() < GameCanvas2.getContentHeight() && diff < 0) { 
            screen.requestRepaint(); 
        }
    	
    	setHeight(getHeight() + diff); 

    	setExtent(Math.max(extent, newWidth));
    }
    
    public final void setWidth(int width) {
        // Equal widths return early, so an unchanged size does not cascade through a nested tree.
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
    
    public final void setY(int y) {
        if (y != this.y) {
            // Children move by the same delta, so their layout relative to this container is kept;
            // nested containers cascade the move.
            int diff = y - this.y;
            super.setY(y);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setY(getItemView(i).y + diff);
            }
        }
    }
    
    public final void setMarginTop(int topMargin) {
        if (topMargin != getTopMargin()) {
            // Changing the top margin shifts every child by the difference, as insertChild placed
            // them below the margin.
            int diff = topMargin - getTopMargin();
            super.setMarginTop(topMargin);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setY(getItemView(i).y + diff);
            }
        }
    }

    public final void setMarginLeft(int leftMargin) {
        if (leftMargin != getLeftMargin()) {
            super.setMarginLeft(leftMargin);
            for(int i = 0; i < getItemCount(); i++) { 
                // Children are placed at x plus the left margin and take the inner width between
                // both margins.
                getItemView(i).setX(x + getLeftMargin());
                getItemView(i).setWidth(this.width - getLeftMargin() - getRightMargin());
            }
        }
    }

    public final void setMarginRight(int rightMargin) {
        if (rightMargin != getRightMargin()) {
            super.setMarginRight(rightMargin);
            for(int i = 0; i < getItemCount(); i++) { 
                getItemView(i).setWidth(this.width - getLeftMargin() - getRightMargin());
            }
        }
    }
    
    public final void setGraphics(Graphics g) {
    	super.setGraphics(g);
        
        for(int i = 0; i < getItemCount(); i++) {
            getItemView(i).setGraphics(g);
        }
    }
    
    public boolean isBusy() {
        // A container counts as busy while its selected child is busy.
        if (super.isBusy()) { return true; }
        else if (selectedIndex > -1 && getItemView(selectedIndex).isBusy()) { return true; }
        else { return false; }
    }
    
    public final void markNeedsLayout() {
        // Also makes this container focusable, so a parent will consider it once it holds a
        // focusable child.
        focusable = true;
        layoutVersion++;
    }
    
    /**
     * Selects the first focusable child from pos onward, or wraps to 0 when there is a selection.
     * With no selection and none found, it returns without change. If it comes back to the
     * selected index, that index is kept. pos must be a valid index or elementAt throws.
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

        setSelectedIndex(search);
    }
    
    public final void setBackgroundColor(int newState) {
        super.setBackgroundColor(newState);
        for(int i = 0; i < children.size(); i++) {
            ((Component)children.elementAt(i)).setBackgroundColor(newState);
        }
    }
    
    public final void setFocusedBackgroundColor(int newState) {
        // The colour reaches the children before this container's own setter runs.
        for(int i=0; i < children.size(); i++) {
            ((Component)children.elementAt(i)).setFocusedBackgroundColor(newState);
        }
        super.setFocusedBackgroundColor(newState);
    }
    
    public final int indexOfChild(Component child) {
        return children.indexOf(child);
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setSelectedIndex(int pos) {
        
        // Repeated or out-of-range indices are ignored, so no blur, focus or listener call happens
        // for them.
        if (pos == selectedIndex || pos < 0 || pos > (getItemCount() - 1)) return;
        
        if(selectedIndex > -1 && selectedIndex < getItemCount()) { getItemView(selectedIndex).onBlur(); }
        
        selectedIndex = pos;
        
        // The new child is focused only when the container itself has focus; onFocus handles the
        // other case later.
        if(focused) { getItemView(selectedIndex).onFocus(); }
        
        if (listener != null) {
            listener.onHighlightChanged(this, pos);
        }
    }
    
    public final int getItemCount() {
        return children.size();
    }
    
	public final void fillBackground(int clipX, int clipY, int clipWidth, int clipHeight) {
		// A container that is not delegated fills with its own colour; a delegated one passes the
		// fill up to its owner, or to the screen for a root. The background image is then redrawn,
		// clipped to the rectangle, and the previous clip is restored.
		if (!delegated){
			graphics.setColor(focused ? focusBackgroundColor : backgroundColor);
			graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
		} else {
			if (owner != null) {
				owner.fillBackground(clipX, clipY, clipWidth, clipHeight);	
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
	
	public final Component getComponentById(int componentId) {
	    // Depth-first search by id: itself, then each child, descending into ItemContainer
	    // children; the first match wins and null means not found.
	    if(this.id == componentId){
                return this;
            }
	    for(int i=0; i < getItemCount(); i++) {
                Component gc = getItemView(i);

                //debug
                new StringBuffer().append("gc=").append(gc).toString();
                new StringBuffer().append("VerticalGraphicalContainer::getComponentById(").append(componentId).append(") --> component ").append(i).append(" id=").append(gc.id).toString();
                //debug

                if(gc.id == componentId) {
                    return gc;
                }
                if(gc instanceof ItemContainer) {
                    //debug
                    new StringBuffer().append("VerticalGraphicalContainer::getComponentById(").append(componentId).append(") --> looking into ").append(gc).toString();
                    //debug

                    Component rgc = ((ItemContainer)gc).getComponentById(componentId);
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
