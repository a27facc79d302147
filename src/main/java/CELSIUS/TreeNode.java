/*
 * Implements a nested pop-up menu in which each node shows one SelectField entry (content) and
 * holds child nodes that form its submenu. Keys travel down the chain of expanded nodes: while the
 * selected child is expanded, onKeyDown and onKeyUp hand the key to it. Otherwise up and down move
 * the selection, the opening key expands a child that has children, fire on a leaf triggers that
 * entry, and the back key collapses the node. dismiss climbs the owner chain to the node holding a
 * dropdown. Painting stacks the entries and then paints the expanded child's menu over them,
 * recursively.
 */
package CELSIUS;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreeNode extends Container implements ItemListener {
	// Orientation values: the submenu arrow points right for VERTICAL and left for HORIZONTAL
	private static final int VERTICAL = 1;
	private static final int HORIZONTAL = 2;

	/**
	 * Becomes true only for a node that has children, because setExpanded ignores the request
	 * otherwise.
	 */
	public boolean expanded;
	/**
	 * While this is null, dismiss passes on to the owner, so the node where the chain stops must
	 * have one set.
	 */
	public Canvas2 dropdown;
	/**
	 * The entry's text, captured in setContent and put back into the entry each time the node
	 * collapses.
	 */
	public String title;
	/**
	 * Cancelled and cleared in onKeyDown; the catch covers the case where it was never set.
	 */
	private Timer timer;
	public SelectField content;
	private int orientation;
	
	/**
	 * ImageButton is passed to init as a SelectField, so with createIcon the entry is an image
	 * button over the menu background images, otherwise a plain field.
	 */
	public TreeNode(String text,boolean createIcon) {
		this.expanded = false;
		this.timer = null;
		this.dropdown = null;
		this.orientation = VERTICAL;
		
		if (createIcon) {
			ImageButton b;
			b = new ImageButton(text, Resources.menuBackgroundSelected, Resources.menuBackground);
			b.setFocused(true);
			
			this.init(b);
		}
		else {
			SelectField f;
			f = new SelectField(text);
			this.init(f);
		}
	}

	private void init(SelectField item) {
		// This runs before content is set; it returns at once because expanded is already false,
		// so it never reaches the null content.
		this.setExpanded(false);
		
		this.setContent(item);
		this.focusable = true;
		this.setBorder(new Border(true,true,true,true));
		this.delegated = false;
		
		item.setTextColor(-1);
		item.setBackgroundColor(-2039326);
		item.setFocusedBackgroundColor(-4776050);
		item.setLayoutMode(VERTICAL);

		if (item instanceof ImageButton)
			item.setTextColor(-1);
	}

	/**
	 * Recurses through every child, so a whole subtree ends up with one orientation.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		this.content.setLayoutMode(orientation);
		
		for (int loop = 0; loop < this.getItemCount(); loop++)
			getChild(loop).setOrientation(orientation);
	}

	public int getContentHeight() {
		return this.content.getHeight();
	}

	/**
	 * Casts each item, so any item in this container that is not a TreeNode throws here.
	 */
	public TreeNode getChild(int index) {
		return (TreeNode)getItemView(index);
	}

	public boolean isBusy() {
		return true;
	}

	/**
	 * Asks without changing state whether an expanded node would use the key. moveSelection is
	 * called with false, so it only tests whether a move is possible. The key also counts when the
	 * selected child has children and the key is the opening direction (right when VERTICAL, left
	 * when HORIZONTAL), or when there is no dropdown and the key is the back direction.
	 */
	public boolean handleKey(int keyCode) {
		if (this.getItemCount() > 0) {
			if (this.expanded) {
				if (this.getChild(this.selectedIndex).expanded)
					return this.getChild(this.selectedIndex).handleKey(keyCode);
				else if (!this.moveSelection(keyCode, false) && 
						!((this.getChild(this.selectedIndex).getItemCount() > 0) && (((keyCode == KeyMap.getInstance().left) && (this.orientation == HORIZONTAL)) || ((keyCode == KeyMap.getInstance().right) && (this.orientation == VERTICAL)))) && 
						!((this.dropdown == null) && ((keyCode == KeyMap.getInstance().right && this.orientation == HORIZONTAL) || (keyCode == KeyMap.getInstance().left && this.orientation == VERTICAL))))
					return false;
				else
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * The old entry is unlinked first, so the node listens to only the entry it holds; the new one
	 * gets this node as listener and owner.
	 */
	public void setContent(SelectField content) {
		if (this.content != null)
			this.removeListener(this.content);
			 
	    this.content = content;
	    this.content.delegated = false;
	    this.content.setFocusable(true);
	    this.content.setLayoutMode(this.orientation);
	    this.content.listener = this;
	    this.content.owner = this;
	    this.content.setMode(SelectField.MODE_HIDDEN);
	    this.content.setTextColor(16777215);
	    this.content.setFocusedBackgroundColor(-4776050);
	    this.content.setBackgroundColor(this.backgroundColor);
	    this.title = content.getText();

	    this.addListener(this.content);
	}
	
	public void addChild(TreeNode child) {
		this.insertChild(child, this.getItemCount());
	}

	/**
	 * The child takes on this node's orientation and colours, is collapsed, and reports to this
	 * node as its listener.
	 */
	public void insertChild(TreeNode child,int index) {
		child.setOrientation(this.orientation);
	    child.setBackgroundColor(this.backgroundColor);	    
	    child.setFocusedBackgroundColor(this.focusBackgroundColor);
	    child.content.setTextColor(this.content.textColor);
	    child.content.setFocusedBackgroundColor(this.content.focusBackgroundColor);	    
	    this.addListener(child);
	    
	    child.setExpanded(false);
	    child.listener = this;
	    
	    int oldHeight;
	    oldHeight = this.getHeight();
	    // Moving y up by the new entry's height keeps the bottom edge fixed, so the menu grows
	    // upward: with y=100, height=40 and a 20 pixel entry, the result is y=80, height=60 and
	    // the bottom stays at 140.
	    this.setY(this.y - child.getContentHeight());
	    
	    super.insertChild(child, index);
	    
		// The height is set after insertion from the height saved before the move, plus the new
		// child's entry height.
		this.setHeight(oldHeight + child.getContentHeight());
	}


	/**
	 * Layout only adds up the children's entry heights; the passed sizes are ignored.
	 */
	public void childResized(int oldWidth, int newWidth, int oldHeight, int newHeight, Component child) {
		// With three entries 16 pixels high the height becomes 48, even if one child is expanded.
		int hc;
		hc = 0;
		
		for (int loop = 0; loop < this.getItemCount(); loop++) 
			hc += this.getChild(loop).getContentHeight();
		
		this.setHeight(hc);
	}

	public void createIcon() {
		// Nodes owned by a Canvas2 get no arrow.
		try {
			if (((Component)this.owner) instanceof Canvas2)
				return;
		} catch (NullPointerException e) {}
		
		Image icon;
		Graphics g;
		// The icon is as wide as the entry's font is high and half as tall, e.g. a 16 pixel high
		// font gives a 16x8 arrow.
		icon = Image.createImage(this.content.font.getHeight(),this.content.font.getHeight() / 2);
		g = icon.getGraphics();
		// The background follows the entry's highlighted look (selected and not pressed), so the
		// arrow blends into the entry.
		g.setColor((this.content.selected && !this.content.pressed) ? this.content.focusBackgroundColor : this.content.backgroundColor);
		g.fillRect(0, 0, icon.getWidth(), icon.getHeight());
		g.setColor(0);
		// One line per row, all meeting at one middle point: on a 16x8 icon in VERTICAL, rows 0 to
		// 7 run from x=3 to the point (13,4), giving a triangle that points right. In HORIZONTAL
		// they start at (3,4) and fan out to the rows at x=13, pointing left.
		for (int loop = 0; loop < icon.getHeight(); loop ++) {
			g.drawLine(3, (this.orientation == VERTICAL) ? loop : icon.getHeight() / 2, icon.getWidth() - 3, (this.orientation == HORIZONTAL) ? loop : icon.getHeight() / 2);
		}
		this.content.setIcon(icon, this.orientation == VERTICAL ? 2 : 1);
	}

	/**
	 * Same drawing as createIcon, but for the given child and with the orientation passed in
	 * rather than the child's own.
	 */
	public void createChildIcon(TreeNode child,int orientation) {
		try {
			if (((Component)child.owner) instanceof Canvas2)
				return;
		} catch (NullPointerException e) {}
		
		Image icon;
		Graphics g;
		icon = Image.createImage(child.content.font.getHeight(),child.content.font.getHeight() / 2);
		g = icon.getGraphics();
		g.setColor((child.content.selected && !child.content.pressed) ? child.content.focusBackgroundColor : child.content.backgroundColor);
		g.fillRect(0, 0, icon.getWidth(), icon.getHeight());
		g.setColor(0);
		for (int loop = 0; loop < icon.getHeight(); loop ++)
			g.drawLine(3, (orientation == VERTICAL) ? loop : icon.getHeight() / 2, icon.getWidth() - 3, (orientation == HORIZONTAL) ? loop : icon.getHeight() / 2);
		child.content.setIcon(icon, orientation == VERTICAL ? 2 : 1);
	}

	/**
	 * An open menu paints its entries itself rather than as a stack of children.
	 */
	public void repaintIfDirty() {
		this.paintContent();
	}

	public void paintContent() {
		if (this.graphics == null)
			return;
  
		TreeNode t;
		
		// A menu whose own entry has lost selection closes before it paints.
		if (!this.content.selected)
			this.setExpanded(false);
		
		int currentY;
		currentY = this.y + this.getTopMargin() + 2;
		
		int w;
		w = this.width - this.getLeftMargin() - this.getRightMargin();
		
		for (int loop = 0; loop < this.getItemCount(); loop ++) {
			t = this.getChild(loop);
			// Every entry is forced to repaint on each pass.
			t.content.dirty = true;
			
			if (this.orientation == VERTICAL)
				t.content.setMarginLeft(2);
			else
				t.content.setMarginRight(2);
			
			t.paintItem(graphics, this.x + this.orientation, currentY, w, loop == this.selectedIndex);
			graphics.setColor(16777215);
	 				
			if (loop == 0 && t.content.layoutVersion == 77)
				this.createChildIcon(t, VERTICAL);

			// The open submenu is placed beside its entry. Its y is clamped so that its bottom
			// does not pass this menu's bottom and it does not go above 0: with currentY=120,
			// y=80, height 60 and a child height of 50, the result is min(120, 90) = 90.
			if (loop == this.selectedIndex && t.expanded) {
				t.setGraphics(this.graphics);
				t.setWidth(this.width);
				t.setX(this.x);
				t.setY(Math.max(0,Math.min(currentY, this.y - t.getHeight() + this.getHeight())));
			}
			currentY += t.getContentHeight();
		}
		
		// The expanded child is painted after all the entries, so its menu lies on top of them.
		if (this.selectedIndex > -1) {
			t = this.getChild(this.selectedIndex);
			
			if (t.expanded) {
				t.repaintIfDirty();
			}
		}
	}
	
	/**
	 * Up gives -1 and down gives 1; any other key returns false. The scan looks for the next
	 * focusable item in that direction and does not wrap. With usePendingIndex false it only
	 * reports whether such an item exists; with true it also selects it.
	 */
	public boolean moveSelection(int keyCode,boolean usePendingIndex) {
		boolean eventHandled;
		
		eventHandled = false;
		
		int flag;
		flag = 0; 
		
		if ((keyCode == KeyMap.getInstance().up) || (keyCode == KeyMap.getInstance().upAlt))
			flag = -1;
		else if ((keyCode == KeyMap.getInstance().down) || (keyCode == KeyMap.getInstance().downAlt))
			flag = 1;

		switch (flag) {
		case 1:
			for (int loop = (this.selectedIndex + 1); loop < this.getItemCount(); loop++) {
				if (this.getItemView(loop).focusable) {
					eventHandled = true;
					
					if (usePendingIndex)
						this.setSelectedIndex(loop);
					return eventHandled;
				}
			}
			break;
		case -1:
			for (int loop = (this.selectedIndex - 1); loop >= 0; loop--) {
				if (this.getItemView(loop).focusable) {
					eventHandled = true;
					if (usePendingIndex)
						this.setSelectedIndex(loop);
					return eventHandled;
				}
			}
			break;
		case 0:
			return eventHandled;
		}
		return eventHandled;
	}

	public int getPreferredHeight() {
		if (this.expanded) {
			return Math.min(this.y, this.getChild(this.selectedIndex).getPreferredHeight());
		}
		return this.content.y;
	}

	public boolean onKeyDown(int keyCode, int repeatCount) {
		// A leaf hands the key to its entry and closes the whole menu chain if the entry reports
		// true; every key is consumed.
		if (this.getItemCount() == 0) {
		    if (this.content.onKeyDown(keyCode, repeatCount))
			   this.dismiss();
			return true;
		}
		if (this.getChild(this.selectedIndex).expanded) {
			this.getChild(this.selectedIndex).onKeyDown(keyCode, repeatCount);
			return true;
		}
		
		try {
			this.timer.cancel();
			this.timer = null;
		} catch(NullPointerException e) {}
		
		// Up and down do nothing on key down; the selection moves on key up through
		// tryMoveSelection.
		if (keyCode == KeyMap.getInstance().up || keyCode == KeyMap.getInstance().down || keyCode == KeyMap.getInstance().upAlt || keyCode == KeyMap.getInstance().downAlt)
			;
		else {
			if ((this.orientation == VERTICAL && (keyCode == KeyMap.getInstance().left || keyCode == KeyMap.getInstance().leftAlt)) || 
					(this.orientation == HORIZONTAL && (keyCode == KeyMap.getInstance().right || keyCode == KeyMap.getInstance().rightAlt))) {
				// Only a submenu collapses on the back key, so the top node stays open.
				if (this.owner != null && this.owner instanceof TreeNode)
					this.setExpanded(false);
				
			}
			else {
				if (this.getChild(this.selectedIndex).getItemCount() > 0) {
					this.getChild(this.selectedIndex).content.pressed = false;
					this.getChild(this.selectedIndex).setExpanded(true);
				}
				else if (keyCode == KeyMap.getInstance().fire || keyCode == KeyMap.getInstance().fireAlt
						|| keyCode == KeyMap.getInstance().select || keyCode == KeyMap.getInstance().confirm || keyCode == KeyMap.getInstance().confirmAlt) {
					// A leaf child receives the key as fire with a repeat count of 8, whatever
					// confirm key was pressed.
					if (this.getChild(this.selectedIndex).onKeyDown(KeyMap.getInstance().fire, 8)) 
						this.dismiss();
				}
			}
		}
		return true; 
	}
	
	/**
	 * Each level collapses in turn, and the owner is cast to TreeNode until a node with a dropdown
	 * is reached; that node's activeSide is set to -1.
	 */
	public void dismiss() {
		this.setExpanded(false);
		
		if (this.dropdown == null)
			((TreeNode)this.owner).dismiss();
		else
			this.dropdown.activeSide = -1;
	}

	public boolean onKeyUp(int keyCode, int repeatCount) {
		if (this.selectedIndex > -1 && this.getChild(this.selectedIndex).expanded)
			return this.getChild(this.selectedIndex).onKeyUp(keyCode, repeatCount);
		else {
			// Returning false for the back key leaves it unconsumed for the caller. Fire, select
			// or the opening key sends a fire release to the selected child when expanded, or else
			// to this node's own entry.
			if (keyCode == KeyMap.getInstance().up || keyCode == KeyMap.getInstance().down || keyCode == KeyMap.getInstance().upAlt || keyCode == KeyMap.getInstance().downAlt) 
				this.tryMoveSelection(keyCode);
			else {
				if ((keyCode == ((this.orientation == VERTICAL) ? KeyMap.getInstance().left : KeyMap.getInstance().right)) || (keyCode == ((this.orientation == VERTICAL) ? KeyMap.getInstance().leftAlt : KeyMap.getInstance().rightAlt))) 
					return false;
				else if (keyCode == KeyMap.getInstance().fire || keyCode == KeyMap.getInstance().select || keyCode == ((this.orientation == HORIZONTAL) ? KeyMap.getInstance().left : KeyMap.getInstance().right) || 
						keyCode == ((this.orientation == HORIZONTAL) ? KeyMap.getInstance().leftAlt : KeyMap.getInstance().rightAlt)) {
					if (this.expanded)
						this.getChild(this.selectedIndex).onKeyUp(KeyMap.getInstance().fire, 8);
					else
						this.content.onKeyUp(KeyMap.getInstance().fire, 8);	
				}
			}
		}
		return true;
	}

	public void setExpanded(boolean expanded) {
		// A request to expand a childless node leaves expanded false, yet the collapse steps still
		// run and restore the title.
		if (expanded == this.expanded)
			return;
		
		if (this.getItemCount() > 0)
			this.expanded = expanded;
		
		if (this.expanded)
			this.setSelectedIndex(0);
		else {
			this.content.setText(this.title);
			
			if (this.getItemCount() > 0) {
				// Collapsing cascades down through the selected child, selection resets to the
				// first entry, and the owner is marked dirty so it repaints over the area that
				// closed.
				this.getChild(this.selectedIndex).setExpanded(false);
				this.setSelectedIndex(0);
				
				if (this.owner != null)
					((Component)this.owner).dirty = true;
			}
		}
		
		this.dirty = true;
	}


	public void paintItem(Graphics g, int x, int y, int w, boolean highlight) {
		if (this.owner != null) {
	       // The arrow is rebuilt before the entry paints, when the highlight changes or the
	       // layout is not dirty, so its background matches the new state.
	       if ((this.getItemCount() > 0) && ((highlight != this.content.selected) || !this.content.layoutDirty)) {
	    	   this.content.setSelected(highlight);
	    	   this.createIcon();
	       }
		}
		this.content.setSelected(highlight);
		this.content.setX(x);
		this.content.setY(y);
		this.content.setWidth(w);
		this.content.setGraphics(g);
		this.content.repaintIfDirty();
	}

	public void onSelected(Component c) {
		// Selections bubble up the chain of listeners to the root's listener.
		if (this.listener != null)
			this.listener.onSelected(c);
	}

	/**
	 * The remaining ItemListener callbacks do nothing, and the key callbacks always return false.
	 */
	public boolean onKeyRepeated(Component c, int action) {
		return false;
	}

	public boolean onKeyReleased(Component c, int action) {
		return false;
	}

	public void onTextChanged(Component c, String newText) {
		;
	}

	public boolean onKeyPressed(Component c, int action) {
		return false;
	}

	public void onHighlightChanged(Component c, int index) {
		;
	}

	public void onToggled(Component c, boolean toggleState) {
		;
	}

	public void onIndexChanged(Component c, int newIndex) {
		;
	}

}
