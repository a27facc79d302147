package CELSIUS;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text box typed with the phone keys, drawn in place on the page. Select or a digit
 * starts editing, which Resources.onCheckChanged turns on and off with the soft keys "Effacer"
 * and "OK". In MODE_ALPHA the digit keys cycle through their letters (multi-tap): the last
 * letter stays pending until another key is pressed or MULTITAP_DELAY passes. In MODE_PHONE
 * they type their digit. While editing, the completions that start with the text are listed
 * below the box (Container paints them through paintCompletions); up/down picks one and select takes it.
 */
public final class EditItem
extends LabeledItem
{
	/**
	 * The values of inputMode.
	 */
	public static final int MODE_ALPHA = 0;
	public static final int MODE_PHONE = 1;

	// Characters of the keys 0 to 9 in MODE_ALPHA, in tap order; the digit itself comes last.
	private static final String[] KEY_CHARS =
	{
		" 0", ".,-'@/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
	};

	/**
	 * In milliseconds, as Timer.schedule takes it.
	 */
	private static final long MULTITAP_DELAY = 1000;

	private static final int MAX_ROWS = 4;

	// Shared by all boxes; only the focused one has a pending letter.
	private static Timer tapTimer = null;

	/**
	 * Set by Resources.onCheckChanged and cleared by it or by the "OK" soft key. While it is true
	 * the box keeps the direction keys, shows its cursor and lists its completions.
	 */
	public boolean editing = false;

	/**
	 * Set when the user changes the text; PageForm.loadCompletions clears it.
	 */
	public boolean modified = false;

	// Most characters the text may hold; 0 is no limit.
	public int maxChars = 0;

	private int inputMode = EditItem.MODE_ALPHA;

	// When true, # switches between MODE_ALPHA and MODE_PHONE.
	private boolean modeSwitchable = true;

	// Key whose letter ends the text and may still change, -1 when none.
	private int pendingKey = -1;
	/**
	 * Index of the pending letter in the KEY_CHARS entry of pendingKey.
	 */
	private int tapCount = 0;
	private TimerTask pendingTask = null;

	private Vector completions = null;

	// The completions that start with the text, and the one picked (-1 when none).
	private Vector matches = new Vector();
	private int matchIndex = -1;

	// Rows painted by the last paintCompletions.
	private int shownRows = 0;

	// ========================================================================

	public EditItem()
	{
		// LabeledItem lays out no empty label, so the height of one line is set by this class's
		// updateLayout below.
		super("");

		this.updateLayout();

	} // EditItem()

	// ========================================================================

	/**
	 * @param mode MODE_ALPHA or MODE_PHONE
	 * @param locked whether the box keeps this mode, or the # key may switch it to the other one
	 */
	public final void setInputMode(int mode, boolean locked)
	{
		// Committed first, so a pending letter of the old mode is never cycled under the new one.
		this.commit();

		this.inputMode = mode;
		this.modeSwitchable = !locked;
		this.dirty = true;

	} // void setInputMode(int, boolean)

	/**
	 * A null text is taken as empty. The pending letter, if any, is committed first.
	 */
	public final void setText(String newValue)
	{
		this.commit();

		// This is not a user change, so modified stays as it is.
		super.setText(newValue);

		this.updateMatches();

	} // void setText(String)

	/**
	 * Ends the multi-tap cycle: the pending letter stays in the text as it is.
	 */
	public final void commit()
	{
		if (this.pendingTask != null)
		{
			this.pendingTask.cancel();
			this.pendingTask = null;
		}

		if (this.pendingKey != -1)
		{
			this.pendingKey = -1;
			this.dirty = true;
		}

	} // void commit()

	/**
	 * Erases the last character (the clear key, and "Effacer" through Resources). The shorter
	 * text is painted as it is dirty.
	 */
	public final void erase()
	{
		this.commit();

		if (this.text.length() > 0)
		{
			this.changeText(this.text.substring(0, this.text.length() - 1));
		}

	} // void erase()

	public final void setCompletions(Vector newValue)
	{
		this.completions = newValue;

		this.updateMatches();

	} // void setCompletions(Vector)

	// ========================================================================

	/**
	 * A change typed by the user; unlike setText it keeps the pending letter.
	 */
	private void changeText(String newValue)
	{
		// The text is assigned directly: LabeledItem.setText would commit nothing, but it would
		// reset timer and redo the layout.
		this.text = newValue;
		this.modified = true;
		this.dirty = true;

		this.updateMatches();

	} // void changeText(String)

	private boolean insert(char c)
	{
		// A full box refuses the character. typeLetter then starts no pending letter.
		if ((this.maxChars > 0) && (this.text.length() >= this.maxChars)) return false;

		this.changeText(new StringBuffer(this.text).append(c).toString());

		return true;

	} // boolean insert(char)

	/**
	 * Multi-tap: the same key again replaces the pending letter with the next one of the key.
	 */
	private void typeLetter(int key)
	{
		// Digit key codes are the characters '0'..'9', so key - KEY_NUM0 is the digit. Any other
		// key would index past the table.
		String chars = EditItem.KEY_CHARS[key - Canvas.KEY_NUM0];

		if ((key == this.pendingKey) && (this.text.length() > 0))
		{
			// For the 2 key ("abc2", length 4), taps give a, b, c, 2, then a again.
			this.tapCount = (this.tapCount + 1) % chars.length();

			this.changeText(new StringBuffer(this.text.substring(0, this.text.length() - 1)).append(chars.charAt(this.tapCount)).toString());
		}
		else
		{
			// Another key fixes the previous letter before its own first letter is added.
			this.commit();

			if (!this.insert(chars.charAt(0))) return;

			this.pendingKey = key;
			this.tapCount = 0;
		}

		// Every tap restarts the delay.
		if (this.pendingTask != null)
		{
			this.pendingTask.cancel();
		}

		this.pendingTask = new TimerTask()
		{
			public void run()
			{
				// A task that was replaced or cancelled too late may still run on the Timer
				// thread. Only the current one commits.
				if (EditItem.this.pendingTask == this)
				{
					EditItem.this.commit();
					EditItem.requestRepaint();
				}
			}
		};

		// One Timer thread, created on first use, serves every box.
		if (EditItem.tapTimer == null)
		{
			EditItem.tapTimer = new Timer();
		}

		EditItem.tapTimer.schedule(this.pendingTask, EditItem.MULTITAP_DELAY);

	} // void typeLetter(int)

	private void updateMatches()
	{
		this.matches.removeAllElements();
		this.matchIndex = -1;

		if (this.completions != null)
		{
			// Completions match the text as a prefix, ignoring case.
			String prefix = this.text.toLowerCase();

			for (int i = 0; i < this.completions.size(); i++)
			{
				String completion = (String)this.completions.elementAt(i);

				// Only longer completions are listed, so one equal to the text is not. An empty
				// text lists every non-empty completion.
				if ((completion.length() > prefix.length()) && completion.toLowerCase().startsWith(prefix))
				{
					this.matches.addElement(completion);
				}
			}
		}

	} // void updateMatches()

	private static void requestRepaint()
	{
		// Repaints whatever screen is current, and only when it is a Canvas.
		Displayable current = Resources.disp.getCurrent();

		if (current instanceof Canvas)
		{
			((Canvas)current).repaint();
		}

	} // void requestRepaint()

	// ========================================================================

	/**
	 * Key press: digits type (and start editing), # switches the mode when allowed, the clear key
	 * erases, and up/down move through the completions. While editing no direction key leaves
	 * the box.
	 */
	public final boolean onKeyUp(int keyCode, int repeats)
	{
		KeyMap keys = KeyMap.getInstance();

		if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))
		{
			if (!this.editing)
			{
				// Editing starts before the digit is typed, so the first key press already types.
				Resources.getInstance().onCheckChanged(this, true);
			}

			if (this.inputMode == EditItem.MODE_PHONE)
			{
				this.commit();
				// The key code of a digit is its character. In a full box the digit is dropped.
				this.insert((char)keyCode);
			}
			else
			{
				this.typeLetter(keyCode);
			}

			return true;
		}

		if (this.editing)
		{
			if ((keyCode == Canvas.KEY_POUND) && this.modeSwitchable)
			{
				this.commit();
				this.inputMode = (this.inputMode == EditItem.MODE_ALPHA) ? EditItem.MODE_PHONE : EditItem.MODE_ALPHA;
				this.dirty = true;
				return true;
			}

			if (keyCode == keys.backKey)
			{
				this.erase();
				return true;
			}

			if (keyCode == keys.down)
			{
				// With no matches this stays at -1, as min(0, -1) is -1.
				this.matchIndex = Math.min(this.matchIndex + 1, this.matches.size() - 1);
				return true;
			}

			if (keyCode == keys.up)
			{
				// Up from the first match goes back to -1, that is nothing picked.
				this.matchIndex = Math.max(this.matchIndex - 1, -1);
				return true;
			}

			// Consumed so that the focus cannot leave the box while editing.
			if ((keyCode == keys.left) || (keyCode == keys.right))
			{
				return true;
			}
		}

		return super.onKeyUp(keyCode, repeats);

	} // boolean onKeyUp(int, int)

	/**
	 * Key release: select starts editing, takes the picked completion, or ends editing. The
	 * releases of the keys typed while editing are consumed.
	 */
	public final boolean onKeyDown(int keyCode, int repeats)
	{
		KeyMap keys = KeyMap.getInstance();

		if (keyCode == keys.fireKey)
		{
			if (!this.editing)
			{
				Resources.getInstance().onCheckChanged(this, true);
			}
			else if (this.matchIndex != -1)
			{
				// setText recomputes the matches and resets matchIndex to -1. It does not set
				// modified, hence the next line.
				this.setText((String)this.matches.elementAt(this.matchIndex));
				this.modified = true;
			}
			else
			{
				Resources.getInstance().onCheckChanged(this, false);
			}

			return true;
		}

		// Without this, the releases of keys typed while editing would reach the owner.
		if (this.editing && (((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) || (keyCode == Canvas.KEY_POUND) || (keyCode == keys.backKey)))
		{
			return true;
		}

		return super.onKeyDown(keyCode, repeats);

	} // boolean onKeyDown(int, int)

	public final void onBlur()
	{
		// Commits on blur, so the shared timer never finishes a letter of a box that has lost the
		// focus.
		this.commit();

		super.onBlur();

	} // void onBlur()

	// ========================================================================

	/**
	 * One line of text with 2 px above and below it.
	 */
	public final void updateLayout()
	{
		this.setHeight(this.font.getHeight() + 4);

		this.layoutDirty = false;

	} // void updateLayout()

	/**
	 * Draws the end of the text that fits, the pending letter in reverse video, and while editing
	 * the cursor and the mode ("abc" or "123"). LabeledItem.paintContent clips to the content box.
	 */
	public final void drawItem()
	{
		Graphics g = this.graphics;

		boolean highlighted = this.isHighlighted();

		// The text keeps 2 px inside the content box.
		int left = this.x + this.getLeftMargin() + 2;
		int top = this.y + this.getTopMargin() + 2;
		int right = this.x + this.width - this.getRightMargin() - 2;

		g.setFont(this.font);
		g.setColor(highlighted ? this.selectedColor : this.textColor);

		if (this.editing && this.modeSwitchable)
		{
			g.drawString((this.inputMode == EditItem.MODE_ALPHA) ? "abc" : "123", right, top, Graphics.TOP | Graphics.RIGHT);

			// The room is measured with "abc" whichever label is shown.
			right -= this.font.stringWidth("abc") + 2;
		}

		// The first character shown is the one after which the rest fits, cursor included.
		int length = this.text.length();
		int start = 0;

		// Characters are dropped from the front until the rest, plus 2 px for the cursor, fits. If
		// nothing fits, shown is empty.
		while ((start < length) && (left + this.font.substringWidth(this.text, start, length - start) + 2 > right))
		{
			start++;
		}

		String shown = this.text.substring(start);

		g.drawString(shown, left, top, Graphics.TOP | Graphics.LEFT);

		int end = left + this.font.stringWidth(shown);

		// The pending letter is always the last character of the text.
		if ((this.pendingKey != -1) && (shown.length() > 0))
		{
			char last = shown.charAt(shown.length() - 1);
			int charWidth = this.font.charWidth(last);

			g.fillRect(end - charWidth, top, charWidth, this.font.getHeight());
			// Reverse video: a block in the text colour, then the letter in the background colour.
			g.setColor(highlighted ? this.focusBackgroundColor : this.backgroundColor);
			g.drawChar(last, end - charWidth, top, Graphics.TOP | Graphics.LEFT);
		}
		else if (this.editing)
		{
			// The cursor is 1 px after the last character.
			g.drawLine(end + 1, top, end + 1, top + this.font.getHeight() - 1);
		}

	} // void drawItem()

	/**
	 * Paints the completion list of the focused box from (x, y), width wide, over the items below
	 * it. Nothing is painted when the box is not editing or nothing matches.
	 */
	public final void paintCompletions(int x, int y, int width)
	{
		// Only the focused box that is editing shows a list.
		int rows = (this.editing && this.focused) ? Math.min(this.matches.size(), EditItem.MAX_ROWS) : 0;

		// A list that went away or shrank uncovers the items below: they are painted again on the
		// next frame.
		if ((rows < this.shownRows) && (this.owner instanceof Component))
		{
			((Component)this.owner).dirty = true;
			EditItem.requestRepaint();
		}

		// Kept so that the next call can tell whether the list shrank.
		this.shownRows = rows;

		if (rows == 0) return;

		Graphics g = this.graphics;

		int rowHeight = this.font.getHeight() + 2;

		// The picked row is kept in view.
		int first = Math.max(0, this.matchIndex - rows + 1);

		g.setFont(this.font);
		g.setColor(0xFFFFFF);
		// The list has its own white ground, as it covers other items.
		g.fillRect(x, y, width, rows * rowHeight);

		for (int i = 0; i < rows; i++)
		{
			int rowY = y + i * rowHeight;

			if (first + i == this.matchIndex)
			{
				g.setColor(this.focusStyle.colorLeft);
				g.fillRect(x, rowY, width, rowHeight);
			}

			g.setColor(this.textColor);
			g.drawString((String)this.matches.elementAt(first + i), x + 2, rowY + 1, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(this.focusStyle.colorLeft);
		g.drawRect(x, y, width - 1, rows * rowHeight - 1);

	} // void paintCompletions(int, int, int)

} // class EditItem
