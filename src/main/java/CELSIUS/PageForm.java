/*
 * Builds and manages one application page: a GameCanvas2 screen with a menu panel, optionally a
 * title band and a rounded body frame holding a scrollable container, and optionally the text of a
 * bundled resource file wrapped to the body width. Content is added through addItem, and edit
 * fields are gathered with collectAllTextBoxes so the page can be released and rebuilt. release
 * snapshots each field's text by id and drops the widgets; show recreates them, restores the texts
 * and loads completion suggestions. Completion histories per field id live in StorageManager slot
 * 8, written by saveCompletions and read back by loadCompletions.
 */
package CELSIUS;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;


public class PageForm  {

	public int pageType;
	public MapRequest pageInfo;
	public int counter;
	public int pageNumber;
	/**
	 * Null marks a released page: show then rebuilds everything, and getText and setText fall back
	 * to savedTexts.
	 */
	public GameCanvas2 screen;
	/**
	 * Null gives a bare screen with items added straight to it. Any non-null value, even empty,
	 * builds the body frame, and only a non-empty one also builds the title band.
	 */
	public String title;
	public String textFile;
	
	public LabeledItem headerItem;
	public LabeledItem bodyItem;
	public Container titleContainer;
	/**
	 * EditItem fields found by collectAllTextBoxes in depth-first container order. It is null
	 * until they are collected and again after release.
	 */
	public Vector textBoxes;
	/**
	 * Texts keyed by Integer field id while the page is released. show or saveCompletions consume
	 * them and set this back to null.
	 */
	public Hashtable savedTexts;
	/**
	 * Scrollable content area inside the body frame. When it exists, addItem, getItem and getText
	 * use it instead of the screen's current menu.
	 */
	public Container mainContainer;
	public ScrollablePanel form;
	public HorizontalContainer footer;
	/**
	 * Rounded frame that holds the footer followed by the scrollable form.
	 */
	public Container mainBody;
	public int nextId;
	public boolean visible;
	// Set once N°, Rue or Localité is edited: the page then offers to save the address
	public boolean addressEdited;

	/**
	 * Every field is reset before init runs, since init reads title and textFile to decide what to
	 * build. hasTitle false leaves title null and the page without a body frame.
	 */
	public PageForm(boolean hasTitle) {
		this.pageType = 0;
		this.pageInfo = null;
		this.counter = 0;
		this.pageNumber = -1;
		this.screen = null;
		this.title = null;
		this.textFile = null;

		this.headerItem = null;
		this.bodyItem = null;
		this.titleContainer = null;
		this.textBoxes = null;
		this.savedTexts = null;
		this.mainContainer = null;
		this.form = null;
		this.footer = null;
		this.mainBody = null;
		this.nextId = 0;
		this.visible = true;

		if (hasTitle) {
			this.title = "";
		}

		this.init();
	}

	/**
	 * this(true) has already run init with no text file. init runs again once textFile is set,
	 * which creates a fresh screen that also loads the file text.
	 */
	public PageForm(String file) {
		this(true);
		this.textFile = file;
		this.init();

	}
	
	/**
	 * Falls back to the screen's current menu for pages built without a body frame, and returns
	 * null once the page is released.
	 */
	public final Container getActiveContainer() {
		if (mainContainer != null) 
		{
			return mainContainer;
		} 
		else if (screen != null) 
		{
			return screen.currentMenu;
		}
		return null;
	}

	/**
	 * Requires a non-null title and screen. The band is created only once and is inserted as first
	 * child of the current menu only on the call that created it. Items are laid out only while
	 * the band is empty, so a later title change on a filled band does not change what is shown.
	 */
	public final void buildTitleItems() {
		boolean b = false;
		if (this.titleContainer == null) {
			this.titleContainer = new Container();
			this.titleContainer.setDelegated(true);
			this.titleContainer.focusable = false;
			this.titleContainer.setBackgroundColor(-69563);
			this.titleContainer.backgroundImage = Resources.titleImage;
			b = true;
		}
		if (this.titleContainer.getItemCount() == 0) {
			// A '>' splits the title into two side-by-side labels, and the '>' stays with the
			// first: "Menu>Search" gives "Menu>" and "Search".
			if (this.title.indexOf(">") != -1) {
				final HorizontalContainer horizontalContainer = new HorizontalContainer();
				final int index;
				final String s = new StringBuffer().append("index=").append(index = this.title.indexOf(">")).toString();
				this.headerItem = new LabeledItem(this.title.substring(0, index + 1));
				this.bodyItem = new LabeledItem(this.title.substring(index + 1));
				horizontalContainer.addItem(this.headerItem);
				horizontalContainer.addItem(this.bodyItem);
				horizontalContainer.setDelegated(true);
				horizontalContainer.focusable = false;
				this.headerItem.setLayoutMode(1);
				this.headerItem.focusable = false;
				this.headerItem.setDelegated(true);
				this.headerItem.setLayoutStatic(false);
				this.headerItem.setMarginLeft(5);
				this.headerItem.setMarginTop(5);
				this.bodyItem.setLayoutMode(1);
				this.bodyItem.focusable = false;
				this.bodyItem.setDelegated(true);
				this.bodyItem.setLayoutStatic(false);
				this.bodyItem.setMarginRight(Resources.logoWidth);
				this.bodyItem.setMarginTop(5);
				horizontalContainer.setMarginTop(2);
				horizontalContainer.setMarginLeft(2);
				horizontalContainer.setMarginBottom(5);
				if (Resources.logoTitle != null) {
					horizontalContainer.setMarginRight(Resources.logoTitle.getWidth());
				}
				this.titleContainer.addItem(horizontalContainer);
			} else if (this.title.indexOf("\n") != -1) {
				this.titleContainer.setMarginTop(0);
				this.headerItem = new LabeledItem(this.title.substring(0, this.title.indexOf("\n")));
				this.bodyItem = new LabeledItem(this.title.substring(this.title.indexOf("\n") + 1));
				if (Resources.screenWidth <= 150) {
					this.headerItem.setMarginTop(4);
				}
				this.headerItem.setLayoutMode(1);
				this.headerItem.focusable = false;
				this.headerItem.setDelegated(true);
				this.headerItem.setMarginLeft(10);
				this.headerItem.setVerticalAlign(4);
				this.headerItem.setMarginRight(Resources.logoWidth);
				this.headerItem.setMarginTop(5);
				if (Resources.screenWidth > 150) {
					this.bodyItem.setMarginTop(-5);
				} else {
					this.bodyItem.setMarginTop(-2);
				}
				this.bodyItem.setLayoutMode(1);
				this.bodyItem.focusable = false;
				this.bodyItem.setDelegated(true);
				this.bodyItem.setMarginLeft(10);
				this.bodyItem.setVerticalAlign(4);
				this.bodyItem.setMarginRight(Resources.logoWidth);
				this.titleContainer.addItem(this.headerItem);
				this.titleContainer.addItem(this.bodyItem);
			} else {
				(this.headerItem = new LabeledItem(this.title)).setLayoutMode(1);
				this.headerItem.focusable = false;
				this.headerItem.setDelegated(true);
				this.headerItem.setMarginLeft(10);
				this.headerItem.setMarginBottom(5);
				this.headerItem.setMarginRight(Resources.logoWidth);
				this.headerItem.setMarginTop(5);
				this.titleContainer.addItem(this.headerItem);
			}
			// Applied after every branch, so it overrides the 4-pixel top margin set for narrow
			// screens in the newline case.
			this.headerItem.setMarginTop(5);
			// The band is never shorter than the title background image.
			this.titleContainer.setHeight(Math.max(this.titleContainer.getHeight(), Resources.titleImage.getHeight()));
		}
		if (b) {
			this.screen.currentMenu.insertChild(this.titleContainer, 0);
			// Inserting above the selected body scrolls the view to keep the body in place; a page starts at the top, its band whole.
			this.screen.setScroll(0);
		}
	}

	/**
	 * init calls this first, and every later step in init works on the screen it creates.
	 */
	public void createScreen() {
		this.screen = new GameCanvas2();
	}

	/**
	 * Always creates a new screen, so calling it again discards the previous screen and its items.
	 * Whether title is non-null at this point alone decides whether mainContainer exists, and with
	 * it where addItem puts content.
	 */
	public void init() {
		this.createScreen();
		this.screen.getPanel().listener = Resources.getInstance();
		this.screen.getPanel().layoutLeftItem(Resources.createMenuItem(64, true));
		this.screen.getPanel().addRight(Resources.createMenuItem(62, true));
		this.screen.getPanel().setRightItem(Resources.createMenuItem(73, false));
		if (this.title != null) {
			final String s = new StringBuffer().append("null!=m_Title=").append(this.title).toString();
			// An empty title still builds the frame below, but no title band.
			if (this.title.length() > 0) {
				this.buildTitleItems();
			}
			(this.mainBody = new Container()).setBackgroundColor(-1);
			this.mainBody.setFocusedBackgroundColor(-1);
			// Screens wider than 150 pixels get 5-pixel side margins on the frame; narrower ones
			// get 2.
			if (Resources.screenWidth > 150) {
				this.mainBody.setMarginLeft(5);
				this.mainBody.setMarginRight(5);
			} else {
				this.mainBody.setMarginLeft(2);
				this.mainBody.setMarginRight(2);
			}
			this.mainBody.focusable = true;
			this.mainBody.setDelegated(false);
			this.mainBody.setShape(2);
			this.mainBody.setArcSize(10);
			this.mainBody.setBorder(Resources.darkColors);
			this.mainBody.setFocusedBorder(Resources.darkColors);
			this.screen.addItem(this.mainBody);
			(this.footer = new HorizontalContainer()).focusable = false;
			this.footer.setDelegated(false);
			this.footer.setBackgroundColor(-1);
			this.footer.setFocusedBackgroundColor(-1);
			this.footer.setMarginBottom(2);
			// Screens at least 240 pixels wide get a 10-pixel bottom gap instead of 2.
			if (Resources.screenWidth >= 240) {
				this.footer.setMarginBottom(10);
			}
			this.mainBody.addItem(this.footer);
			(this.mainContainer = new Container()).focusable = false;
			this.mainContainer.setDelegated(false);
			this.mainContainer.setBackgroundColor(-1);
			this.mainContainer.setFocusedBackgroundColor(-1);
			// The form wraps mainContainer, so items later added to mainContainer scroll inside
			// the frame.
			this.form = new ScrollablePanel(this.mainContainer);
			final String s2 = new StringBuffer().append(" new - Frm.gDW=").append(this.form.width).toString();
			this.form.borderColor = -1;
			this.form.focusColor = -1;
			this.form.setScrollEnabled(true);
			this.form.setScrollThumbColor(-4776050);
			this.form.setScrollBorderColor(-5789268);
			final String s3 = new StringBuffer().append(" scroll - Frm.gDW=").append(this.form.width).toString();
			this.form.setBackgroundColor(-1);
			this.form.setFocusedBackgroundColor(-1);
			this.form.setDelegated(true);
			final String s4 = new StringBuffer().append(" color - Frm.gDW=").append(this.form.width).toString();
			this.mainBody.addItem(this.form);
			final String s5 = new StringBuffer().append(" add - Frm.gDW=").append(this.form.width).toString();
		}
		this.screen.setBackground(Resources.pageBackground, true, false);
		if (this.textFile != null) {
			final String s6 = new StringBuffer().append("null!=m_TextFile=").append(this.textFile).toString();
			try {
				int n = 0;
				// The wrap width is 20 pixels less than the form's width when a frame exists,
				// otherwise 20 less than the screen's. For example, a 200-pixel form gives a wrap
				// width of 180.
				if (this.mainBody != null) {
					n = this.form.width - 20;
				}
				else {
					n = this.screen.getWidth() - 20;
				}
				
				final String s7 = new StringBuffer().append("m_MainBody=").append(this.mainBody).append(" width=").append(n).append(" Frm.gDW=").append(this.form.width).toString();
				final String s8 = new StringBuffer().append("m_MainBody=").append(this.mainBody).append(" width=").append(n).append(" Scr.gW=").append(this.screen.getWidth()).toString();
				final String s9 = new StringBuffer().append("getClass()=").append(this.getClass()).toString();
				final String s10 = new StringBuffer().append("getClass().getResourceAsStream(").append(this.textFile).append(")=").append(this.getClass().getResourceAsStream(this.textFile)).toString();
				final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(this.textFile));
				final Vector readTextLines = Resources.readTextLines(dataInputStream, true, Resources.font, n);
				final WrappedTextView wrappedTextView = new WrappedTextView("");
				wrappedTextView.setLayoutMode(1);
				
				// Join the wrapped lines into a single text view
				for (int i = 0; i < readTextLines.size(); i++)
				{
					// Each wrapped line gets a trailing newline, the last one included, so the
					// view keeps the breaks produced by readTextLines.
					wrappedTextView.setText(new StringBuffer().append(wrappedTextView.getText()).append((String)readTextLines.elementAt(i)).append("\n").toString());
				}
				
				// Goes through addItem, so the text lands in the scrollable container when there
				// is one.
				this.addItem(wrappedTextView);
			}
			catch (Exception e) {
				final StringBuffer sb = new StringBuffer();
				sb.append("Erreur de lecture du fichier ").append(this.textFile).toString();
			}
		}

		
	}

	/**
	 * On a page without a frame, items go directly onto the screen.
	 */
	public final void addItem(final Component component) {
		if (this.mainContainer != null) {
			this.mainContainer.addItem(component);
		}
		else {
			this.screen.addItem(component);
		}
	}

	/**
	 * Recurses into nested containers so fields inside rows or groups are found. The vector is
	 * created lazily, so a page with no EditItem keeps textBoxes null.
	 */
	private void collectTextBoxes(final ItemContainer itemContainer) {
		for (int i = 0; i < itemContainer.getItemCount(); ++i) {
			final Component itemView = itemContainer.getItemView(i);
			if (itemView instanceof EditItem) {
				if (this.textBoxes == null) {
					this.textBoxes = new Vector();
				}
				this.textBoxes.addElement(itemView);
			}
			else if (itemView instanceof ItemContainer) {
				this.collectTextBoxes((ItemContainer)itemView);
			}
		}
	}

	/**
	 * Appends without clearing, so each call lists every field again; only release empties the
	 * list.
	 */
	public final void collectAllTextBoxes() {
		if (this.mainContainer != null) {
			this.collectTextBoxes(this.mainContainer);
		}
		else {
			this.collectTextBoxes(this.screen.currentMenu);
		}
	}

	/**
	 * Only changes the display while the title band is empty or not yet created.
	 */
	public final void setTitle(final String title) {
		this.title = title;
		this.buildTitleItems();
	}

	/**
	 * The rebuild runs only for a released page, where screen is null. A freshly constructed page
	 * already has its screen and goes straight to loading completions and display.
	 */
	public void show() {
		if (this.screen == null) {
			this.init();
			Resources.buildPageComponents(this);
			Resources.buildPageMenu(this);
			// Saved texts are matched by field id, so the rebuilt page must give its fields the
			// same ids. A field with no saved entry is passed null.
			if (this.savedTexts != null && this.textBoxes != null) {
				for (int i = 0; i < this.textBoxes.size(); ++i) {
					final EditItem editItem = (EditItem)this.textBoxes.elementAt(i);
					editItem.setText((String)this.savedTexts.get(new Integer(editItem.id)));
				}
				// Cleared so that a later release takes a fresh snapshot.
				this.savedTexts = null;
			}
		}
		// Uses the textBoxes collected so far; a page with none gets no completions.
		this.loadCompletions();
		Resources.disp.setCurrent(this.screen);
	}

	/**
	 * Snapshots field texts only if no snapshot exists yet, so releasing twice keeps the first
	 * snapshot; the texts are stored untrimmed. Dropping screen is what marks the page released
	 * for show, getText and setText.
	 */
	public void release() {
		if (this.savedTexts == null && this.textBoxes != null) {
			this.savedTexts = new Hashtable();
			for (int i = 0; i < this.textBoxes.size(); ++i) {
				final EditItem editItem = (EditItem)this.textBoxes.elementAt(i);
				this.savedTexts.put(new Integer(editItem.id), editItem.getText());
			}
		}
		if (this.screen != null) {
			this.screen.clearBackground();
		}
		this.titleContainer = null;
		this.headerItem = null;
		this.bodyItem = null;
		this.mainContainer = null;
		this.form = null;
		this.textBoxes = null;
		this.mainBody = null;
		this.screen = null;
		// Only a hint to the VM to reclaim the dropped widgets.
		System.gc();
	}

	/**
	 * Requires a live screen. Returns the screen height less the menu panel's height when there is
	 * a panel.
	 */
	public final int getAvailableHeight() {
		if (this.screen.getPanel() != null) {
			return this.screen.getHeight() - this.screen.getPanel().getHeight();
		}
		return this.screen.getHeight();
	}

	/**
	 * Looks the id up in the scrollable container first, otherwise in the screen menu. Returns
	 * null once released.
	 */
	public final Component getItem(final int n) {
		if (this.mainContainer != null) {
			return this.mainContainer.getComponentById(n);
		}
		if (this.screen != null) {
			return this.screen.currentMenu.getComponentById(n);
		}
		return null;
	}

	
	/**
	 * A live page returns the field's trimmed text and requires the id to belong to an EditItem. A
	 * released page returns the snapshot entry, which may be null or untrimmed.
	 */
	public final String getText(final int n) {
		if (this.screen != null) {
			String s;
			if (this.mainContainer != null) {
				s = ((EditItem)this.mainContainer.getComponentById(n)).getText().trim();
			}
			else {
				s = ((EditItem)this.screen.currentMenu.getComponentById(n)).getText().trim();
			}
			return s;
		}
		
		return (String)this.savedTexts.get(new Integer(n));
		
	}

	/**
	 * Text is trimmed before it is stored. On a released page with no snapshot, the value is not
	 * kept anywhere.
	 */
	public final void setText(final int n, final String s) {
		if (this.screen != null) {
			if (this.mainContainer != null) {
				((EditItem)this.mainContainer.getComponentById(n)).setText(s.trim());
				return;
			}
			((EditItem)this.screen.currentMenu.getComponentById(n)).setText(s.trim());
		}
		else if (this.savedTexts != null) {
			this.savedTexts.remove(new Integer(n));
			this.savedTexts.put(new Integer(n), s.trim());
		}
	}

	/**
	 * Returns the screen's menu panel, not the screen itself.
	 */
	public final Canvas2 getDisplayScreen() {
		if (this.screen != null) {
			return this.screen.getPanel();
		}
		return null;
	}

	/**
	 * Merges each non-blank field's text into its id's history in StorageManager slot 8, then
	 * flushes the slot. It also works on a released page: the snapshot is turned into detached
	 * EditItems carrying id and text, and savedTexts is cleared. Each record is a String array
	 * whose element 0 is the field id in decimal.
	 */
	public final void saveCompletions() {
		String s;
		new StringBuffer().append("m_TextBoxes=").append(this.textBoxes).toString();
		if (this.textBoxes == null && this.savedTexts != null) {
			this.textBoxes = new Vector();
			final Enumeration keys = this.savedTexts.keys();

			while (keys.hasMoreElements()) 
			{
				int intValue = ((Integer)keys.nextElement()).intValue();
				final EditItem editItem = new EditItem();
				editItem.id = intValue;
				editItem.setText((String)this.savedTexts.get(intValue));
				this.textBoxes.addElement(editItem);
			}
			this.savedTexts = null;
		}
		try {
			final Vector records = StorageManager.getRecords((byte)8);
			new StringBuffer().append("m_TextBoxesCompletion.size()=").append(this.textBoxes.size()).toString();
			for (int n = 0; n < this.textBoxes.size(); ++n) {
				final EditItem editItem2 = (EditItem)this.textBoxes.elementAt(n);
				new StringBuffer().append("Test RMS Completion for textbox ").append(editItem2.id).append(" with text=").append(editItem2.getText().trim()).toString();
				// Blank fields leave their history untouched.
				if (editItem2.getText().trim().length() > 0) {
					if (records.size() != 0) {
						int n3;
						for (n3 = 0; n3 < records.size(); ++n3) {
							final String[] array = (String[])records.elementAt(n3);
							s = new StringBuffer().append("").append(editItem2.id).toString();
							if (array[0].equals(s)) {
								// The new text comes first, followed by the earlier texts that differ from it
								final Vector vector = new Vector();
								vector.addElement(array[0]);
								vector.addElement(editItem2.getText().trim());
								int n4;
								// The history keeps at most 20 texts after the id, dropping the
								// oldest entries and any case-insensitive duplicate of the new
								// text. For example, {"3","rue A","Rue B"} with new text "rue b"
								// becomes {"3","rue b","rue A"}.
								for (n4 = 1; n4 < array.length && vector.size() < 21; ++n4) {
									if (array[n4] != null && !array[n4].toLowerCase().equals(editItem2.getText().trim().toLowerCase())) {
										vector.addElement(array[n4]);
									}
								}
								final String[] array2 = new String[vector.size()];
								vector.copyInto(array2);
								records.setElementAt(array2, n3);
								break;
							}
						}
						// n3 reaches the record count only when no record had this id, since a
						// match breaks out early. A new two-element record is then appended.
						if (n3 == records.size()) {
							final String[] array3 = new String[2];
							s = new StringBuffer().append("").append(editItem2.id).toString();
							array3[0] = s;
							array3[1] = editItem2.getText().trim();
							new StringBuffer().append("Add Text to RMS for ").append(array3[0]).append(" = ").append(array3[1]).toString();
							records.addElement(array3);
						}
					}
					else {
						final String[] array4 = new String[2];
						final String s2 = new StringBuffer().append("").append(editItem2.id).toString();
						array4[0] = s2;
						array4[1] = editItem2.getText().trim();
						new StringBuffer().append("Add Text to RMS for ").append(array4[0]).append(" = ").append(array4[1]).toString();
						records.addElement(array4);
					}
				}
			}
			StorageManager.flush((byte)8);
		}
		catch (Exception ex) {
			new StringBuffer().append("Error in completion save :").append(ex).toString();
		}
	}

	/**
	 * Gives each collected field the stored texts for its id as sorted completions; fields without
	 * a record keep their current completions. Every field's modified flag is cleared, but only
	 * when slot 8 holds at least one record.
	 */
	public final void loadCompletions() {
		if (this.textBoxes == null) {
			return;
		}
		final Vector records = StorageManager.getRecords((byte)8);
		if (records.size() > 0) {
			for (int i = 0; i < this.textBoxes.size(); ++i) {
				final EditItem editItem = (EditItem)this.textBoxes.elementAt(i);
				editItem.modified = false;
				new StringBuffer().append("textbox id=").append(editItem.id).toString();
				for (int j = 0; j < records.size(); ++j) {
					final String[] array = (String[])records.elementAt(j);
					String s = new StringBuffer().append("").append(editItem.id).toString();
					if (array[0].equals(s)) {
						final String[] array2 = (String[])records.elementAt(j);
						// Insert the stored texts in sorted order
						final Vector vector = new Vector();
						for (int k = 1; k < array2.length; ++k) {
							int n2;
							// n2 stops at the first entry greater than the candidate by
							// String.compareTo, so uppercase sorts before lowercase. The decrement
							// and the increment below cancel out, so the candidate is inserted
							// before that entry. With ["b","d"] and "c", n2 stops at 1 and "c"
							// goes to index 1. With no greater entry, n2 ends past the end and the
							// text is appended.
							for (n2 = 0; n2 < vector.size(); ++n2) {
								if (array2[k].trim().compareTo((String)vector.elementAt(n2)) < 0) {
									n2--;
									break;
								}
							}
							++n2;
							if (n2 < vector.size()) {
								vector.insertElementAt(array2[k], n2);
							}
							else {
								vector.addElement(array2[k]);
							}
						}
						s = new StringBuffer().append("textbox.m_CompletionVector nb texts=").append(vector.size()).toString();
						// A record holding no texts leaves the field's completions untouched.
						if (vector.size() > 0) {
							editItem.setCompletions(vector);
						}
						break;
					}
				}
			}
		}
	}

	
	/**
	 * Requires a frame. Returns the child at the container's selected index.
	 */
	public final Component getCurrentItem() {
		return this.mainContainer.getChildView(this.mainContainer.selectedIndex);
	}


}
