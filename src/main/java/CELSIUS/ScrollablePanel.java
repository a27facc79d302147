/*
 * Shows a Container through a bordered window, clipping it to the window and moving it vertically
 * in half-viewport steps when up or down keys are not used by the content, with an optional scroll
 * bar. Its height is at least two thirds of the screen's content height, or more when the space
 * from its top margin to the screen bottom is larger. Each paint rechecks that height and whether
 * the content overflows, narrows the content to make room for the bar, and recomputes the viewport
 * when layoutDirty is set. It then clips, passes the viewport to the content, paints it, and draws
 * the bar over the restored clip.
 */
package CELSIUS;

public final class ScrollablePanel extends Component {
	/**
	 * Inner window size set by layoutScrollBar: width minus margins and 6 pixels of padding,
	 * height minus 10.
	 */
	private int viewportWidth = 0;
	private int viewportHeight = 0;
	/**
	 * Zero or negative: how many pixels the content has been moved up; scrollByKey changes it and
	 * the thumb position is derived from it.
	 */
	private int scrollOffset = 0;
	private Container content;
	/**
	 * Chooses paintWithFocus instead of repaintIfDirty for the content.
	 */
	public boolean drawOnly = false;
	
	public int borderColor;
	public int focusColor;
	
	// -- scroll bar
	private boolean scrollEnabled = false;
	/**
	 * Subtracted from the content's width while the thumb is shown.
	 */
	private int scrollBarWidth = 5;
	
	private int scrollTrackColor = 0xFFFFFF;
	private int scrollBorderColor = 0x000000;
	
	private int scrollThumbColor = 0xC0C0C0;
	private int scrollThumbBorderColor = 0x000000;
	
	/**
	 * Whether the content overflowed at the last check; a change resizes the content.
	 */
	private boolean thumbVisible = false;
	// -- scroll bar
	

	public ScrollablePanel(Container content) {
		this.content = content;
		setHeight(2*GameCanvas2.getContentHeight()/3);
		focusable = true;
		this.setDelegated(false);
	}
	
	public final void repaintIfDirty() {
		if (content == null) return;
			// Both flags are set on every call, so each call ends in a full paintContent.
			dirty = true;
			content.dirty = true;		
				
			// Example: content height 300, y 50 and top margin 10 give max(200, 240) = 240.
			if (Math.max(2*GameCanvas2.getContentHeight()/3, GameCanvas2.getContentHeight() - getTopMargin() - y) != getHeight()) {				
				dirty = true;
				layoutDirty = true;
				setHeight(Math.max(2*GameCanvas2.getContentHeight()/3, GameCanvas2.getContentHeight() - getTopMargin() - y));					
			}

			if (scrollEnabled) {
				// Compares the content's outer height with the window's height less 3 pixels of
				// padding at top and bottom.
				boolean overflows = (content.getHeight() + content.getTopMargin() + content.getBottomMargin()) > (getHeight() - 6);
				
				if (overflows != thumbVisible) {
					thumbVisible = overflows;
					dirty = true;
					if (thumbVisible) {
						// The content is narrowed so the bar does not cover it, and widened again
						// when the bar goes away.
						content.setWidth(width - getLeftMargin() - getRightMargin() - 6 - scrollBarWidth);
					} else {
						content.setWidth(width - getLeftMargin() - getRightMargin() - 6);
					}
				}
			}
			
			// start paint
			if (dirty) {
				dirty = false;
				paintContent();
			} else {
				paintScrollBar();	
			}	
	}
	
	/**
	 * Same as repaintIfDirty but without recomputing the panel height.
	 */
	public final void updateScroll(){
		if (content == null) return;
		
		dirty = true;
		content.dirty = true;

		if (scrollEnabled) {
			boolean overflows = (content.getHeight() + content.getTopMargin() + content.getBottomMargin()) > (getHeight() - 6);
			
			if (overflows != thumbVisible) {
				thumbVisible = overflows;
				dirty = true;
				if (thumbVisible) {
					content.setWidth(width - getLeftMargin() - getRightMargin() - 6 - scrollBarWidth);
				} else {
					content.setWidth(width - getLeftMargin() - getRightMargin() - 6);
				}
			}
		}
		
		// start paint
		if (dirty) {
			dirty = false;
			paintContent();
		} else {
			paintScrollBar();	
		}
	}
	
	private void paintScrollBar(){
		// The screen hands a new graphics to each paint: the content draws with this panel's, so
		// that the clip below holds for it.
		content.setGraphics(graphics);
		// The clip is saved so the bar can be drawn outside the content window afterwards.
		int clipX = content.graphics.getClipX();
		int clipY = content.graphics.getClipY();
		int clipW = content.graphics.getClipWidth();
		int clipH = content.graphics.getClipHeight();
		// clip to the content window
		graphics.setClip(x + getLeftMargin() + 3, y + getTopMargin() + 3, viewportWidth, viewportHeight);
		// Container.moveSelection uses these to refuse moves to children outside the window.
		content.viewportHeight	= viewportHeight;
		content.viewportTop = y + getTopMargin() + 3;
		
		if (drawOnly) { content.paintWithFocus(); }
		else          { content.repaintIfDirty();}
		
		graphics.setClip(clipX, clipY, clipW, clipH);
		if (scrollEnabled && thumbVisible) {
			// draw scrollbar
			int trackHeight = getHeight() - getTopMargin() - getBottomMargin() - 5;
			// Anchored half a bar width left of the inner right edge; the bar is drawn from
			// scrollBarX minus a full width.
			int scrollBarX = x + width - getRightMargin() - (scrollBarWidth >> 1);
			int scrollBarY = y + getTopMargin();
			// thumb size and position scaled to the content height
			int windowHeight = (viewportHeight * trackHeight) / content.getHeight();
			int windowPos = (-scrollOffset * trackHeight) / content.getHeight();
			// track
			graphics.setColor(scrollTrackColor);
			graphics.fillRect(scrollBarX - scrollBarWidth, scrollBarY, scrollBarWidth,
					trackHeight);
			graphics.setColor(scrollBorderColor);
			graphics.drawRect(scrollBarX - scrollBarWidth, scrollBarY, scrollBarWidth,
					trackHeight);
			// thumb
			graphics.setColor(scrollThumbColor);
			graphics.fillRect(scrollBarX - scrollBarWidth, scrollBarY + windowPos,
					scrollBarWidth, windowHeight);
			graphics.setColor(scrollThumbBorderColor);
			graphics.drawRect(scrollBarX - scrollBarWidth, scrollBarY + windowPos,
					scrollBarWidth, windowHeight);
		}	
	}
	
	public final void paintContent() {
		if (layoutDirty) {
			layoutScrollBar();
		}
		
		// repaint the parent's background over the top margin
		if (owner != null) {
			// The owner repaints the top-margin strip, which this panel does not fill itself.
			owner.fillBackground(x, y, width, getTopMargin());
		}
		paintBackground();
		paintScrollBar();
	}
	
    public final void paintBackground() {
        if (!delegated) {
            int left = x + getLeftMargin();
            int right = x + width - getRightMargin() - 1;
            int top = y + getTopMargin();
            int bottom = y + getHeight() + getTopMargin() - 4 - getBottomMargin();

            graphics.setColor(focused ? focusBackgroundColor : backgroundColor);

            // Shape 1 fills a rectangle and shape 2 a rounded one; other values skip the fill, but
            // the border is still drawn.
            if (shape == 1)  {
                graphics.fillRect(left, top, right - left, bottom - top);
            }
            else if (shape == 2)  {
		graphics.fillRoundRect(left, top, right - left, bottom - top, arcSize, arcSize);
            }

            // border
            graphics.setColor(focused ? focusColor : borderColor);

            graphics.drawLine(left, top, left, bottom);
            graphics.drawLine(left, bottom, right, bottom);
            graphics.drawLine(right, top, right, bottom);
            graphics.drawLine(left, top, right, top);
        }
    }
	
	public final void setWidth(int width) {
		if (width != this.width){
			super.setWidth(width);
			if (thumbVisible) {
				// The content width always leaves the 6 pixels of padding, plus the bar while the
				// thumb is shown.
				content.setWidth(this.width - getLeftMargin() - getRightMargin() - 6 - scrollBarWidth);
			} else {
				content.setWidth(this.width - getLeftMargin() - getRightMargin() - 6);
			}
			layoutDirty = true;
		};
	}
	
	public final void setY(int y) {
            if (y != this.y) {
                super.setY(y);       
            }
		// Height is recomputed even when y is unchanged, since it depends on y.
		setHeight(Math.max(2*GameCanvas2.getContentHeight()/3, GameCanvas2.getContentHeight() - getTopMargin() - y));
	}
	
	public final void setHeight(int height) {
		if (height != getHeight()){
			super.setHeight(height);
			// The viewport is recomputed on the next paintContent.
			layoutDirty = true;
		}	
	}
	
	public final boolean onKeyUp(int keyCode, int repeatCount) {
		if (content == null) return false;
		// Content first, then scrolling, then the base handler; the first one to return true stops
		// the chain.
		if (content.onKeyUp(keyCode, repeatCount) || scrollByKey(keyCode) || super.onKeyUp(keyCode, repeatCount)) { return true; } else { return false; }
	}
	
	public final boolean onKeyDown(int keyCode, int repeatCount) {
		if (content == null) return false;
		if (content.onKeyDown(keyCode, repeatCount) || super.onKeyDown(keyCode, repeatCount)) { return true; } else { return false; }
	}
	
	public final boolean onKeyLong(int keyCode, int repeatCount) {
		if (content == null) return false;
		if (content.onKeyLong(keyCode, repeatCount) || super.onKeyLong(keyCode, repeatCount)) { return true; } else { return false; }
	}
	
	private boolean scrollByKey(int key) {
		int act = 0;
		if (key == KeyMap.getInstance().keyUp || key == KeyMap.getInstance().keyLeft) {
			act = -1;	
		} else if (key == KeyMap.getInstance().keyDown || key == KeyMap.getInstance().keyRight) 	act = 1;
		
		// Works on the local copy and writes scrollOffset and the content's y together.
		int offset = scrollOffset;
		int viewport = viewportHeight;
		
		switch (act) {
			case -1: { // UP
				if (offset == 0) { return false; }		
				// Moves up by half a viewport, clamped at 0. Example: viewport 100 from -150 gives
				// -100, and from -30 gives 0.
				offset = Math.min(0, offset + (viewport / 2));
				scrollOffset = offset;
				content.setY(y + offset + getTopMargin() + 3);
				return true;
			}
			case 1: { // DOWN
				int actual = content.getHeight() + content.getTopMargin() + content.getBottomMargin();
				// Content already fully shown counts as handled, with no movement.
				if (offset + actual <= viewport) { return true; }
				// Example: content 400, viewport 190, starting at 0 gives max(-210, -95) = -95,
				// then -190, then -210, where the last content line reaches the window bottom.
				offset = Math.max(viewport - actual, offset - (viewport / 2));
				// Guards against the step moving the content back down when the lower bound is
				// above the current offset.
				offset = Math.min(offset, scrollOffset);
				scrollOffset = offset;
				content.setY(y + offset + getTopMargin() + 3);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Probe used by parents: true when the content would use the key, or when an up or down key
	 * could still scroll. Action keys always report false.
	 */
	public final boolean handleKey(int key) {
		if (content != null && content.handleKey(key)) {
			return true;
		} else {
			int act = 0;
			
			if ( key == KeyMap.getInstance().keyAction1 || key == KeyMap.getInstance().keyAction2 ||
					key == KeyMap.getInstance().keyAction3 || key == KeyMap.getInstance().keyAction4) {
				return false;
			} else {
				if ( key == KeyMap.getInstance().keyUp || key == KeyMap.getInstance().keyLeft) 	act = -1;
				else if ( key == KeyMap.getInstance().keyDown || key == KeyMap.getInstance().keyRight) 	act = 1;

				
				switch (act) {
					case -1: { // UP
						if (scrollOffset < 0) { return true; } else { return false; }
					}
					case 1: { // DOWN
						int h = viewportHeight;
						// Example: content 400 and viewport 190 give a limit of -210, so down is
						// reported usable while the offset is above it.
						if (scrollOffset > -content.getHeight() + h) { return true; } else { return false; }
					}
				}
				return false;
			}
		}
	}
	
	public final void onFocus() {
		super.onFocus();
		content.onFocus();
	}
	
	public final void onBlur() {
		super.onBlur();
		content.onBlur();
	}
	
	private void layoutScrollBar() {
		layoutDirty = false;
		viewportWidth = width - getLeftMargin() - getRightMargin() - 6;
		// 10 pixels less than the panel height, covering the 3-pixel padding and the room taken
		// below the window.
		viewportHeight = getHeight() - 10;
		
		if (content != null) {
			content.setGraphics(graphics);
			// The content is placed at the window's inner top-left corner, 3 pixels inside the
			// margins.
			content.setX(x + getLeftMargin() + 3);
			content.setY(y + getTopMargin() + 3);
		}
	}
	
	public final void setScrollOffset(int newState) {
		content.setScrollOffset(newState);
	}
	
	public final void setScrollBorderColor(int argb) {
		// Setting a scroll colour also turns the scroll bar on.
		setScrollEnabled(true);
		scrollBorderColor = argb;
	}
	
	public final void setScrollThumbColor(int argb) {
		setScrollEnabled(true);	
		scrollThumbColor = argb;
	}
	
	public final void setScrollEnabled(boolean enabled) {
		if (enabled != scrollEnabled) {
			// Only an actual change marks the panel for repaint.
			dirty = true;
			scrollEnabled = enabled;
		}
	}
}
