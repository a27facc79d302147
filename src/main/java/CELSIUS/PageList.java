/*
 * Splits a list of entries into pages of pageSize items and shows one page at a time, each page
 * being its own PageForm stored in pageStack at its page number. show() loads the data: local list
 * types read String[] records from StorageManager into favList, while the info (0) and ambiguity
 * (7) types take their total from the MapRequest in pageInfo. Pages are built through storePage,
 * then createPage, then fillPage, which adds a navigation bar, the entries (via addElement) and a
 * second bar. The "<" and ">" buttons reach nextPage and previousPage through onSelected and
 * handleCommand. For type 0, a page not held in memory is requested from the server by searchPage,
 * and the reply comes back to handleEvent, which stores it at targetPage. getNewFavList and
 * setFavList rebuild favList from the unchecked checkboxes and flush the matching record store.
 */
package CELSIUS;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements EventListener so server replies come to handleEvent, and ItemListener so the
 * navigation buttons created in addNavigationBar call onSelected.
 */
public final class PageList extends PageForm implements EventListener, ItemListener {
    /**
     * For local lists this is favList.size(); for types 0 and 7 it is the result total from
     * pageInfo. It sets the page count and the "x / total" text in the navigation bar.
     */
    private int total;          // Le nombre total d'éléments
    /**
     * Equals ceil(total / pageSize), but is set to 1 when total is 0. It stays 0 until show()
     * first runs, and show uses that 0 to tell a type 0 list that has never been loaded.
     */
    public int pageCount;         // Le nombre de pages
    /**
     * Values checked in this class: 0 info, 7 ambiguity, 8 menu, 11 and up checkbox lists, and 1
     * to 6 and 11 to 14 mapped to record store types in show and setFavList.
     */
    private int listType;         // Le type de la liste
    /**
     * Used as a divisor in show and getNewFavList, so it must be positive.
     */
    public int pageSize;    // Le nombre d'élément par page

    /**
     * Index into pageStack; currentPage() reads that element without any range check.
     */
    public int currentPage;        // La page active
    /**
     * buildPageMenu reads indices 0 to 3 and the last menu page reads index 1, so a type 8 list
     * needs at least four entries here before its pages are built.
     */
    public String[] summaryLines;    // Les lignes du résumé (si besoin est)
    /**
     * Each element is a String[] record; fillPage reads tpits[0] as the label, and for type 6 also
     * as a record kind.
     */
    private Vector favList;         // La liste de données (spécifiques au type de liste)
    /**
     * Element n is the PageForm for page n. Under low memory, storePage may set an element to
     * null; for type 0, nextPage and previousPage then request that page again from the server.
     */
    private Vector pageStack; // La liste des pages chargées en mémoire

    // Les images associées à l'interface de gestion des pages
    public Image startImage;
    /**
     * Each of these images is loaded the first time addElement or fillPage needs it, and then
     * reused by every later page.
     */
    public Image endImage;
    public Image turnLeftImage;
    public Image turnRightImage;
    public Image continueImage;

    /**
     * The four bullets are loaded together on the first info-type element and kept for all later
     * pages.
     */
    public Image annotationBullet;
    public Image entityBullet;
    public Image partialBullet;
    public Image selectBullet;

    // Le numéro de la page à demander au serveur si besoin est
    private int targetPage;

    /**
     * nbElemPerPage replaces the default page size of 5 set below. listType and the title are set
     * last, so the lists and images are still empty at that point.
     */
    public PageList(int nbElemPerPage, int listType, String pageTitle) {
        super(true);
        pageCount = 0;
        total = 0;
        this.pageSize = 5;
        this.currentPage = 0;
        this.listType = 0;
        this.summaryLines = null;
        favList = new Vector();
        pageStack = new Vector();
        // Les images
        startImage = null;
        endImage = null;
        turnLeftImage = null;
        turnRightImage = null;
        continueImage = null;
        annotationBullet = null;
        entityBullet = null;
        partialBullet = null;
        selectBullet = null;
        targetPage = 0;
        this.pageSize = nbElemPerPage;
        this.listType = listType;
        this.setTitle(pageTitle);
    }


    public final void show() {
        // Si le type de la liste est de type page info et qu'un contenu existe déjà on ne refait
        // pas le recapuperage des données.
        if (listType != 0 || pageCount == 0) {
            // Libération des ressources
            headerItem = null;
            bodyItem = null;
            mainContainer = null;
            form = null;
            textBoxes= null;
            // The current page's widgets were just dropped, so this gives back their memory before
            // new pages are built.
            System.gc();
            // Lists kept on the device are rebuilt from StorageManager; types 0 and 7 take the
            // else branch and use server data.
            if (listType != 0 && listType != 7) {
                int recordType = 0;
                // Maps list type to record store type, the same table as setFavList. Example: type
                // 12 gives 3. A type that is not listed, such as 8, leaves 0, so favList is not
                // reloaded and keeps its current contents.
                switch (listType) {
                    case 3:
                    case 12:
                        recordType = 3;
                        break;
                    case 1:
                    case 2:
                    case 11:
                        recordType = 4;
                        break;
                    case 4:
                    case 13:
                        recordType = 6;
                        break;
                    case 5:
                    case 14:
                        recordType = 5;
                        break;
                    case 6:
                        recordType = 7;
                        break;
                }
                (new StringBuffer()).append("list type = ").append(listType).toString();
                (new StringBuffer()).append("Engine type = ").append(recordType).toString();
                if (recordType > 0 && recordType < 8) {
                    favList = StorageManager.getRecords((byte) recordType);
                }
                // With a recordType outside 1 to 7, favList is the Vector already held, so total
                // counts whatever it contains.
                total = favList.size();
                (new StringBuffer()).append("m_FavList.size = ").append(favList.size()).toString();
                // Every old page is dropped, so all pages are rebuilt from the fresh favList.
                pageStack.removeAllElements();
                (new StringBuffer()).append("m_PagesFilo.size()=").append(pageStack.size()).toString();
                // Rounds up. Example: total 12, pageSize 5 gives 2, the remainder 2 makes it 3.
                // Total 0 gives 1, so one page exists to show the empty-list message.
                pageCount = total / pageSize;
                if (total % pageSize != 0) {
                    pageCount++;
                } else if (total == 0) {
                    pageCount = 1;
                }
                // Every local page is built now, with null pageInfo, so fillPage takes its local
                // branch. Page k ends up at index k because pageStack was emptied first.
                for (int k = 0; k < pageCount; k++) {
                    storePage(k, null);
                }
                // Entries removed since the list was last shown can leave fewer pages than the
                // open one; the last page is shown then.
                if (currentPage >= pageCount) {
                    currentPage = pageCount - 1;
                }
            } else {
                // For the info and ambiguity types, the item total is read from
                // pageInfo.getResultTotal() and not from favList.
                total = super.pageInfo.getResultTotal();
                pageCount = total / pageSize;
                if (total % pageSize != 0) {
                    pageCount++;
                } else if (total == 0) {
                    pageCount = 1;
                }
                // Every ambiguity page shares the same pageInfo; each page's pageNumber picks
                // which answers it shows.
                if (listType == 7) // Type Ambiguité
                {
                    (new StringBuffer()).append("Création des pages d'ambiguités m_NbPages=").append(pageCount).toString();
                    for (int l = 0; l < pageCount; l++) {
                        storePage(l, pageInfo);
                    }
                    (new StringBuffer()).append("Pages Created for Amb filo size = ").append(pageStack.size()).toString();
                } else // Page Info.
                // only one page
                if (pageStack.size() == 0) {
                    storePage(0, super.pageInfo);
                }
            }
        }
        // A page whose screen was released is rebuilt before it is shown.
        if (currentPage < pageStack.size()) {
            if (currentPage().screen == null) {
                fillPage(currentPage());
            }
            (new StringBuffer()).append("size=").append(this.currentPage().screen.paintLayout()).toString();
            currentPage().show();
        }
        // This runs even when currentPage is beyond pageStack; in that case currentPage() throws
        // ArrayIndexOutOfBoundsException from Vector.elementAt. A local list has clamped
        // currentPage above, so it never is.
        currentPage().screen.setFocus(1);
    }
    
    /**
     * Releases only the page currently on screen; other pages in pageStack are kept.
     */
    public final void release() {
        currentPage().release();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException from Vector.elementAt when currentPage is not below
     * pageStack.size(). It can return null for a slot storePage cleared.
     */
    public final PageForm currentPage() {
        return (PageForm) pageStack.elementAt(currentPage);
    }

    /**
     * itemNumber is the 1-based position on the page and index is the absolute position in the
     * whole list. Ids of the form 10000 + index let getNewFavList find an entry's widget again.
     * kind picks the bullet for info entries.
     */
    private final void addElement(PageForm page, int itemNumber, int index, String firstLine, String secondLine, String thirdLine, String distance, String kind) {
        (new StringBuffer()).append("AddElement page=").append(itemNumber).append(" _index=").append(index).append(" name=").append(firstLine).toString();
        // La page est de type info
        if (listType == 0) {
            // Any exception while building the bullet button is caught here, and the rows after
            // the catch are still added for the entry.
            try {
                Image bullet = null;
                if (annotationBullet == null){
                    annotationBullet = Image.createImage("/bullet_ann.png");
                }
                if (entityBullet == null){
                    entityBullet = Image.createImage("/bullet_ent.png");
                }
                if (partialBullet == null){
                    partialBullet = Image.createImage("/bullet_part.png");
                }
                if (selectBullet == null){
                    selectBullet = Image.createImage("/bullet_select.png");
                }
                // kind "0", "1" and "2" pick a bullet. Any other kind leaves bullet null;
                // bullet.getWidth() below then throws, the catch skips the button, and only the
                // text rows are added.
                if ("0".equals(kind)){
                    bullet = partialBullet;
                }
                if ("1".equals(kind)){
                    bullet = entityBullet;
                }
                if ("2".equals(kind)){
                    bullet = annotationBullet;
                }
               // Two images of the same size: the plain and the selected look of the row. Each is
               // screenWidth - 20 wide and two pixels taller than the select bullet.
               Image unselectImage = Image.createImage(Resources.screenWidth-20, selectBullet.getHeight()+2);
               Image selectImage = Image.createImage(Resources.screenWidth-20, selectBullet.getHeight()+2);
               if ("0".equals(kind)) {
                   firstLine = firstLine.replace('|',' ');
               }
               Graphics gc = unselectImage.getGraphics();
               gc.setFont(Resources.font);
               gc.drawImage(bullet, 0, 0,0);
               gc.setColor(0);
               // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the number is centred on the
               // bullet. Its bottom sits at half the bullet height plus half the font height.
               gc.drawString("" + (itemNumber), bullet.getWidth() >> 1, (bullet.getHeight() >> 1) + (gc.getFont().getHeight() >> 1), 33);
               // Cuts the label to 21 characters plus "...". Example: a 30-character name becomes
               // 24 characters.
               if (firstLine.length() > 21)
               {
                   firstLine = firstLine.substring(0, 21) + "...";
               }
               gc.drawString(firstLine, bullet.getWidth()+10, 0, 0);
               gc=selectImage.getGraphics();
               gc.setFont(Resources.font);
               gc.drawImage(selectBullet, 0,0,0);
               // The same highlight colour is used for focused items across this class; the bar
               // behind the label starts 5 pixels past the bullet.
               gc.setColor(-4776050);
               gc.fillRect(bullet.getWidth()+5, 0, selectImage.getWidth()-bullet.getWidth()-5, selectImage.getHeight());
               gc.setColor(0xFFFFFF);
               gc.drawString("" + (itemNumber), bullet.getWidth() >> 1, (bullet.getHeight() >> 1) + (gc.getFont().getHeight() >> 1), 33);
               // firstLine is already 24 characters here if it was cut above, and cutting again
               // yields the same text.
               if (firstLine.length() > 21)
               {
                 firstLine = firstLine.substring(0, 21) + "...";
               }
               gc.drawString(firstLine, bullet.getWidth()+10, 0, 0);
               
               ImageButton toggleBox = new ImageButton("", selectImage, unselectImage);
                toggleBox.setMarginTop(5);
               toggleBox.focusable=true;
               toggleBox.setFocused(false);
                // Selection of this button is handled by Resources.getInstance(), not by this
                // list. The id marks the entry's absolute index.
                toggleBox.id = 10000 + index;
                toggleBox.listener = Resources.getInstance();
                toggleBox.setMarginBottom(3);
                page.addItem(toggleBox);
            } catch (Exception e) {
                (new StringBuffer()).append("Error in AddElement :").append(e).toString();
            }
            // Added only when not empty, and cut to 43 characters plus "...".
            if (secondLine.length() > 0) {
                if (secondLine.length() > 43) {
                    secondLine = secondLine.substring(0, 43) + "...";
                }
                WrappedTextView labelItem = new WrappedTextView(secondLine);
                labelItem.setFont(Resources.italicFont);
                labelItem.setTextColor(-813565);
                labelItem.focusable=false;
                labelItem.setLayoutMode(1);
                // On screens wider than 150 pixels, the negative margin pulls the second line up
                // against the button.
                if (Resources.screenWidth > 150) {
                    labelItem.setMarginTop(-5);
                }
                page.addItem(labelItem);
            }
            // The container is added even when distance and thirdLine are both empty, and then
            // holds no items.
            HorizontalContainer containerItem = new HorizontalContainer();
            containerItem.focusable=false;
            page.addItem(containerItem);
            // A pair of square brackets around distance, followed by a space and the letter "m",
            // is what gets displayed, e.g. 120 becomes "[120 m]".
            if (distance.length() > 0) {
                // distance is shown bracketed with an " m" suffix, e.g. "120" becomes "[120 m]".
                LabeledItem textItem = new LabeledItem("[" + distance + " m]");
                textItem.setTextColor(-8355195);
                textItem.focusable=false;
                textItem.setLayoutMode(1);
                containerItem.addItem(textItem);
            }
            if (thirdLine.length() > 0) {
                WrappedTextView labelItem = new WrappedTextView(thirdLine);
                labelItem.setTextColor(0x000000);
                labelItem.focusable=false;
                labelItem.setLayoutMode(1);
                containerItem.addItem(labelItem);
                containerItem.setMarginBottom(5);
            }
        } else
        if (listType >= 11) {

            firstLine = firstLine.replace('|',' ');
            CheckBox toggleBox = new CheckBox(firstLine);
            toggleBox.setFocusedBackgroundColor(-4776050);
            toggleBox.setFocusedTextColor(-1);
            toggleBox.setBackgroundColor(-1);

            toggleBox.setTextColor(0);
            toggleBox.id = 10000 + index;
            toggleBox.listener = Resources.getInstance();
            toggleBox.setLayoutMode(1);
            page.addItem(toggleBox);
        } else // s'il s'agit d' un menu
        if (listType == 8) {
            WrappedTextView labelItem = new WrappedTextView(firstLine);
            labelItem.setFont(Resources.boldFont);
            labelItem.setFocusFont(Resources.font);
            if (firstLine.trim().indexOf("Prendre à gauche") != -1) {
                if (turnLeftImage == null) {
                    // If loading fails, the image stays null, setIcon receives null, and the load
                    // is tried again for the next entry that needs it.
                    try {
                        turnLeftImage = Image.createImage("/turn_left.png");
                    } catch (Exception e) {
                        (new StringBuffer()).append("Error loading image turn_left.png :").append(e).toString();
                    }
                }
                labelItem.setIcon(turnLeftImage, 1);
            } else if (firstLine.trim().indexOf("Prendre à droite") != -1) {
                if (turnRightImage == null) {
                    try {
                        turnRightImage = Image.createImage("/turn_right.png");
                    } catch (Exception e) {
                        (new StringBuffer()).append("Error loading image turn_right.png :").append(e).toString();
                    }
                }
                labelItem.setIcon(turnRightImage, 1);
            } else if (index == 0) {
                if (startImage == null) {
                    try {
                        startImage = Image.createImage("/start.png");
                    } catch (Exception e) {
                        (new StringBuffer()).append("Error loading image start.png :").append(e).toString();
                    }
                }
                labelItem.setIcon(startImage, 1);
            } else {
                if (continueImage == null) {
                    try {
                        continueImage = Image.createImage("/continue.png");
                    } catch (Exception e) {
                        (new StringBuffer()).append("Error loading image continue.png :").append(e).toString();
                    }
                }
                labelItem.setIcon(continueImage, 1);
            }

            labelItem.focusable=true;
            labelItem.setLayoutMode(1);
            labelItem.setMarginBottom(10);
            labelItem.setSelectable(true);
            labelItem.listener = Resources.getInstance();
            page.addItem(labelItem);
        } else {
            firstLine = firstLine.replace('|',' ');
            // The numbering uses the absolute index, so it runs on across pages. Example: index 7
            // shows as "8.  " followed by the name.
            WrappedTextView labelItem = new WrappedTextView("" + (index + 1) + ".  " + firstLine); // add 1 to show first item 1 instead of 0
            labelItem.id = 10000 + index;
            labelItem.listener = Resources.getInstance();
            labelItem.setLayoutMode(1);
            labelItem.setAutoSize(false);
            labelItem.setSelectable(false);
            labelItem.setTextColor(0);
             labelItem.setBackgroundColor(-1);
            labelItem.setFocusedBackgroundColor(-4776050);
            labelItem.setFocusedTextColor(-1);
            labelItem.focusable=true;
            labelItem.setMarginBottom(5);
            // Entries that wrap to more than two lines show only the first two.
            if (labelItem.getLineCount() > 2) {
                labelItem.visibleCount = 2;
            }
            page.addItem(labelItem);
        }
    }

    /**
     * Page 0 is never requested here, and a page already held is not requested again. The offset
     * is page number times page size: page 2 with size 5 asks from 10. The request carries this as
     * its listener, so the reply arrives in handleEvent.
     */
    private final void searchPage(int pageToSearch) {
        (new StringBuffer()).append("Search for page ").append(pageToSearch).toString();
        if (pageToSearch != 0 && (pageToSearch >= pageStack.size() || pageStack.elementAt(pageToSearch) == null)) {
            int nextOffset = pageToSearch * pageSize;
            (new StringBuffer()).append("Next Offset = ").append(nextOffset).toString();
            // First tries this list's own request. If building or sending it throws, it falls back
            // to the request held by the current page.
            if (super.pageInfo != null) {
                try {
                    super.pageInfo = super.pageInfo.withType(0, nextOffset, this);
                    Resources.sendRequest(super.pageInfo);
                    return;
                } catch (Exception e) {
                }
            }
            // Each pass tests the current page's element, not element pn, so the loop sends on its
            // first pass or sends nothing.
            for (int pn = 0; pn < pageStack.size(); pn++) {
                if ((PageForm) pageStack.elementAt(currentPage) != null &&
                        ((PageForm) pageStack.elementAt(currentPage)).pageInfo != null) {
                    super.pageInfo = ((PageForm) pageStack.elementAt(currentPage)).pageInfo.withType(0, nextOffset, this);
                    Resources.sendRequest(super.pageInfo);
                    return;
                }
            }
        }
    }

    /**
     * Same as searchPage, except that it also accepts page 0. previousPage uses it, since page 0
     * may have been released under low memory.
     */
    private final void searchPageChecked(int pageToSearch) {
        (new StringBuffer()).append("Search for page ").append(pageToSearch).toString();
        if (pageToSearch >= 0 && (pageToSearch >= pageStack.size() || pageStack.elementAt(pageToSearch) == null)) {
            int nextOffset = pageToSearch * pageSize;
            (new StringBuffer()).append("Next Offset = ").append(nextOffset).toString();
            if (super.pageInfo != null) {
                try {
                    super.pageInfo = super.pageInfo.withType(0, nextOffset, this);
                    Resources.sendRequest(super.pageInfo);
                    return;
                } catch (Exception e) {
                }
            }
            for (int pn = 0; pn < pageStack.size(); pn++) {
                if ((PageForm) pageStack.elementAt(currentPage) != null &&
                        ((PageForm) pageStack.elementAt(currentPage)).pageInfo != null) {
                    super.pageInfo = ((PageForm) pageStack.elementAt(currentPage)).pageInfo.withType(0, nextOffset, this);
                    Resources.sendRequest(super.pageInfo);
                    return;
                }
            }
        }
    }

    /**
     * The new page copies this list's pageType and title and gets its items built right away by
     * fillPage.
     */
    private final PageForm createPage(int pageNumber, MapRequest pageInfo) {
        PageForm page = new PageForm(true);
        page.pageType = super.pageType;
        page.pageNumber = pageNumber;
        page.pageInfo = pageInfo;

        page.setTitle(super.title);
        fillPage(page);
        return page;
    }

    private final void storePage(int pageNumber, MapRequest pageInfo) {
        PageForm newPage = createPage(pageNumber, pageInfo);
        newPage.pageInfo = pageInfo;
        // Destruction d'une page si la mémoire est insuffisante
        if (listType == 0 && Runtime.getRuntime().freeMemory() < 180000L && pageStack.size() > 0) {
            // Clears the held page farthest from the new one. Example: size 4, pageNumber 3: 3 >
            // 1, so the lowest non-null page is cleared. pageNumber 1: 1 > 3 is false, so the
            // highest is cleared.
            if (pageNumber > pageStack.size() - pageNumber) {
                for (int pn = 0; pn < pageStack.size(); pn++) {
                    if (pageStack.elementAt(pn) != null) {
                        pageStack.setElementAt(null, pn);
                        break;
                    }
                }
                System.gc();
            } else {
                for (int pn = pageStack.size() - 1; pn >= 0; pn--) {
                    if (pageStack.elementAt(pn) != null) {
                        pageStack.setElementAt(null, pn);
                        break;
                    }
                }
                System.gc();
            }
        }
        // Appending keeps index equal to page number only when pageNumber equals the current size.
        // That holds for show's loops and for nextPage, whose target is at most one past the last
        // stored page.
        if (pageNumber >= pageStack.size()) {
            pageStack.addElement(newPage);
        } else {
            pageStack.setElementAt(newPage, pageNumber);
        }
    }

    // Construit à partir de la donnée spécifique à la page la liste de ses éléments.
    private final void fillPage(PageForm page) {
        // Idempotent: a page that already holds items is left unchanged. A page whose screen was
        // released is re-initialised and then rebuilt.
        int maxNumber;
        if (page.screen == null) {
            page.init();
        }
        if (page.mainContainer.getItemCount() > 0) {
            return;
        }
        // The page uses this list's display screen, so every page draws on the same screen.
        page.screen.setPanel(getDisplayScreen());
        LabeledItem textItem;
        // Pages holding a server request are built from its answer cells; pages without one are
        // built from favList.
        if (page.pageInfo != null) {
            (new StringBuffer()).append("m_ListType=").append(listType).toString();
            if (listType == 7) { // Type d'ambiguité
                textItem = new LabeledItem(Resources.strings.get(82));
                textItem.setLayoutMode(1);
                textItem.focusable = false;
                textItem.setBackgroundColor(-1);
                textItem.setTextColor(-8355195);
                page.addItem(textItem);
                // The request status picks which text follows the header. For a status outside 1
                // to 4, textItem still holds the header label, which is then restyled and added a
                // second time.
                switch (page.pageInfo.status) {
                    case 1:
                        textItem = new LabeledItem(page.pageInfo.getText(3));
                        break;

                    case 2:
                        textItem = new LabeledItem(page.pageInfo.getText(1));
                        break;

                    case 3:
                        textItem = new LabeledItem(page.pageInfo.getText(8));
                        break;

                    case 4:
                        textItem = new LabeledItem(page.pageInfo.getText(6));
                        break;
                }
                textItem.setLayoutMode(1);
                textItem.focusable = false;
                textItem.setBackgroundColor(-1);
                textItem.setTextColor(-8355195);
                textItem.setFont(Resources.boldFont);

                page.addItem(textItem);
                textItem = new LabeledItem(Resources.strings.get(83));
                textItem.setFont(Resources.italicFont);
                textItem.focusable = false;
                textItem.setBackgroundColor(-1);
                textItem.setTextColor(-1207233);
                textItem.setLayoutMode(1);
                page.addItem(textItem);
            }
            else if (page.pageInfo.requestType == 2 || page.pageInfo.requestType == 3) {

                Image backgroundTab = null;
                Image selectImage = null; Image normalImage = null;
                Image barImage = null;
                try {
                    backgroundTab = Image.createImage("/tabs_1.png");
                    selectImage = Image.createImage("/tabs_button_select.png");
                    normalImage = Image.createImage("/tabs_button_normal.png");
                    barImage = Image.createImage("/tabs_button_bar.png");
                } catch (Exception e) {
                }
                page.footer.setSelectable(false);
                page.footer.focusable = true;
                page.mainBody.selectNextFrom(0);

                page.footer.backgroundImage = backgroundTab;
                ImageButton toggle1 = new ImageButton(Resources.strings.get(64), selectImage, normalImage);
                toggle1.id = 82;
                toggle1.setFocused(false);
                toggle1.focusable=true;
                toggle1.setFocusedTextColor(-1);
                toggle1.setTextColor(-4776050);
                toggle1.setMarginLeft(1);
                toggle1.setMarginTop(1);
                toggle1.listener = Resources.getInstance();
                toggle1.setFont(Resources.font);
                page.footer.addItem(toggle1);
                ImageButton toggle2 = new ImageButton(Resources.strings.get(21), selectImage, barImage);
                toggle2.id = 83;
                toggle2.focusable = true;
                toggle2.setMarginLeft(Resources.gapSmall);
                toggle2.setMarginTop(1);
                toggle2.setFocusedTextColor(-1);
                toggle2.setTextColor(-9013642);
                toggle2.listener = Resources.getInstance();
                toggle2.setFont(Resources.font);
                page.footer.addItem(toggle2);
            }
            (new StringBuffer()).append("nbchamps=").append(page.pageInfo.getBlockCount()).toString();
            // Example: page 2 with size 5 starts at item 10. The same start is passed to both
            // navigation bars, above and below the entries.
            int start = page.pageNumber * pageSize;
            addNavigationBar(page, start, page.mainContainer);
            (new StringBuffer()).append("start=").append(start).append(" m_NbElemPerPage=").append(pageSize).toString();
            int index = start;
            // i counts from 0 within this page, up to the smaller of the block count and pageSize,
            // while index runs from start. Ambiguity pages share one request, so they read cells
            // at index; other server pages read cells at i.
            for (int i = start - start; i < page.pageInfo.getBlockCount() && i < pageSize; i++) {
                if (listType == 7) {
                    (new StringBuffer()).append("add elem ").append(i).append(" :").append(page.pageInfo.getAnswerCell(0, i)).toString();
                    if (index < page.pageInfo.getBlockCount()) {
                        addElement(page, i + 1, index, page.pageInfo.getAnswerCell(0, index), "", "", "", "B");
                    }
                } else if (listType == 8) {//MENU
                    // A menu built on a request still takes its labels from favList at the
                    // absolute index.
                    String[] tpits = (String[]) favList.elementAt(index);
                    addElement(page, i + 1, index, tpits[0], "", "", "", "?");
                } else {
                    (new StringBuffer()).append("add elem : <").append(page.pageInfo.getAnswerCell(8, i)).append(" - ").append(
                            page.pageInfo.getAnswerCell(1, i)).append(" ").append(
                            page.pageInfo.getAnswerCell(2, i)).append(" - ").append(
                            page.pageInfo.getAnswerCell(3, i)).append(">").toString();
                    // Column 0 is the first line and column 8 the second. Columns 1 to 3 are
                    // joined with spaces into the third, and column 9 is the bullet kind. Types 2
                    // and 3 also pass column 18 as the distance; other request types add nothing.
                    switch (page.pageInfo.requestType) {
                        default:
                            break;

                        case 1:
                        case 4:
                            addElement(page, i + 1, index, page.pageInfo.getAnswerCell(0, i), page.pageInfo.getAnswerCell(8, i), new StringBuffer().append(page.pageInfo.getAnswerCell(1, i)).append(" ").append(page.pageInfo.getAnswerCell(2, i)).append(" ").append(page.pageInfo.getAnswerCell(3, i)).toString(), "", page.pageInfo.getAnswerCell(9, i));
                            break;

                        case 2:
                            addElement(page, i + 1, index, page.pageInfo.getAnswerCell(0, i), page.pageInfo.getAnswerCell(8, i), new StringBuffer().append(page.pageInfo.getAnswerCell(1, i)).append(" ").append(page.pageInfo.getAnswerCell(2, i)).append(" ").append(page.pageInfo.getAnswerCell(3, i)).toString(), page.pageInfo.getAnswerCell(18, i), page.pageInfo.getAnswerCell(9, i));
                            break;

                        case 3:
                            addElement(page, i + 1, index, page.pageInfo.getAnswerCell(0, i), page.pageInfo.getAnswerCell(8, i), new StringBuffer().append(page.pageInfo.getAnswerCell(1, i)).append(" ").append(page.pageInfo.getAnswerCell(2, i)).append(" ").append(page.pageInfo.getAnswerCell(3, i)).toString(), page.pageInfo.getAnswerCell(18, i), page.pageInfo.getAnswerCell(9, i));
                            break;
                    }
                }
                index++;
            }

            addNavigationBar(page, start, page.mainContainer);
            return;
        }
        // Local pages cover items start to maxNumber - 1. Example: page 1 with size 5 covers 5 to
        // 9.
        int start = page.pageNumber * pageSize;
        maxNumber = start + pageSize;
        (new StringBuffer()).append("min = ").append(start).toString();
        (new StringBuffer()).append("max = ").append(maxNumber).toString();
        (new StringBuffer()).append("m_Total = ").append(total).toString();
        // The menu summary is added before the empty check, so it still shows when the list has no
        // entries.
        if (listType == 8 && page.pageNumber == 0) // Menu
        buildPageMenu(page);
        // An empty list shows only message string 91, with no navigation bar.
        if (total == 0) {
            textItem = new LabeledItem(Resources.strings.get(91));
            textItem.focusable = false;
            textItem.setFont(Resources.italicFont);
            textItem.setBackgroundColor(-1);
            page.addItem(textItem);
            return;
        }
        addNavigationBar(page, start, page.mainContainer);
        if (listType == 8 && page.pageNumber == 0) // Menu
        {
            textItem = new LabeledItem(Resources.strings.get(123));
            textItem.focusable = false;
            page.addItem(textItem);

        }
        // Bounded by total as well, so the last page may be short. Example: total 12 with size 5
        // gives page 2 only items 10 and 11.
        for (int i = start; i < total && i < maxNumber; i++) {
            String[] tpits = (String[]) favList.elementAt(i);
            (new StringBuffer()).append("Add an element i=").append(i).append(" --> ").append(tpits[0]).toString();
            switch (listType) {
                case 6:
                    String entryText = "";
                    // Type 6 records hold their kind in tpits[0]; Byte.parseByte throws
                    // NumberFormatException if that is not a number. A kind other than 1, 2 or 4
                    // shows an empty label.
                    switch (Byte.parseByte(tpits[0])) {
                        // Joins fields 1, 2, a dash, 4 and 9, skipping empty optional ones.
                        // Example: "A", "", "B", "" gives "A - B".
                        case 1:
                        case 4:
                            entryText = tpits[1];
                            if (tpits[2].length() > 0) {
                                entryText = entryText + " " + tpits[2];
                            }
                            entryText = entryText + " -";
                            if (tpits[4].length() > 0) {
                                entryText = entryText + " " + tpits[4];
                            }
                            if (tpits[9].length() > 0) {
                                entryText = entryText + " " + tpits[9];
                            }
                            break;

                        case 2:
                            entryText = tpits[2] + " " + tpits[1] + " " +
                                    Resources.strings.get(130) + " " +
                                    tpits[6] + " " + tpits[7] + " " + tpits[5] + " " + tpits[4];
                            break;
                    }
                    // The item number restarts on each page: i = 7 with start 5 shows 2.
                    addElement(page, i - start + 1, i, entryText, "", "", "", "F");
                    break;

                default:
                    addElement(page, i - start + 1, i, tpits[0], "", "", "", "F");
                    break;
            }
        }
        addNavigationBar(page, start, page.mainContainer);
        // Only the last menu page ends with message string 54 and an end icon next to
        // summaryLines[1].
        if (listType == 8 && page.pageNumber == pageCount - 1) {
            textItem = new LabeledItem(Resources.strings.get(54));
            textItem.focusable = false;
            textItem.setLayoutMode(1);
            textItem.setFont(Resources.italicFont);
            textItem.setTextColor(-1207233);
            page.addItem(textItem);
            HorizontalContainer cit = new HorizontalContainer();
            cit.focusable=false;
            LabeledItem titem = new LabeledItem("");
            titem.focusable=false;
            if (endImage == null) {
                try {
                    endImage = Image.createImage("/end.png");
                } catch (Exception e) {
                    (new StringBuffer()).append("Error in loading end.png :").append(e).toString();
                }
            }
            titem.setIcon(endImage, 1);
            cit.addItem(titem);
            WrappedTextView litem = new WrappedTextView(summaryLines[1]);
            litem.setFont(Resources.italicFont);
            litem.focusable=false;
            litem.setLayoutMode(1);
            cit.addItem(litem);
            page.addItem(cit);
        }
    }

    /**
     * Server reply for a page request. Status 0 with request types 1 to 4 stores and shows the new
     * page. Any other non-zero status pushes an error page. Every path clears Resources.loader.
     */
    public final void handleEvent(MapRequest pageInfo) {
        (new StringBuffer()).append("PageList.recievedRequestEvent: ").append(pageInfo.
                getInfoTexts()).append(" ..... NextPage").toString();
        // Both inner branches of status 0 return, so a successful reply never reaches the error
        // page.
        switch (pageInfo.status) {
            case 0:
                switch (pageInfo.requestType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        (new StringBuffer()).append("m_PagesFilo.size()=").append(pageStack.size()).toString();
                        (new StringBuffer()).append("m_CurrentPage=").append(currentPage).toString();
                        // The page on screen is released before the new one replaces it.
                        this.currentPage().release();
                        // An info list stores the reply at the targetPage set by nextPage or
                        // previousPage. Other types append it and show the last page.
                        if (listType == 0) {
                            this.storePage(targetPage, pageInfo);
                        } else {
                            this.storePage(pageStack.size(), pageInfo);
                        }
                        if (listType == 0) {
                            currentPage = targetPage;
                        } else {
                            currentPage = pageStack.size() - 1;
                        }
                        currentPage().show();
                        Resources.loader = null;
                        System.gc();
                        return;

                    default:
                        Resources.loader = null;
                        System.gc();
                        return;
                }

            default:
                // The message comes from Resources.getErrorMessage for the status, shown on a page
                // of type 35 pushed on top of this list.
                PageForm errorPage = Resources.createInfoPage(Resources.getErrorMessage(pageInfo.status));
                errorPage.pageType = 35;
                Resources.getInstance().pushPage(errorPage);
                break;
        }
        Resources.loader = null;
        System.gc();
    }

    /**
     * Does nothing on the last page. For an info list whose next page is not in memory, only a
     * server request is sent, and currentPage changes later in handleEvent.
     */
    public final void nextPage() {
        if (currentPage < pageCount - 1) {
            targetPage = currentPage + 1;
            (new StringBuffer()).append("NextPage--> ").append(targetPage).append(" on total pages :").append(pageCount).append(" filo size=").append(pageStack.size()).append(" m_ListType=").append(listType).toString();
            if (listType == 0 && targetPage >= pageStack.size()) {
                this.searchPage(targetPage);
            } else if (listType == 0 && pageStack.elementAt(targetPage) == null) {
                this.searchPage(targetPage);
            } else {
                this.currentPage().release();
                currentPage = targetPage;
                // Rebuilds the page if it was released; a page that still holds items is left
                // unchanged.
                this.fillPage(currentPage());
                this.currentPage().show();
            }
        }

    }

    public final void previousPage() {
        if (currentPage > 0) {
            // The current page is released before the check, even when the previous page must
            // first be fetched from the server.
            this.currentPage().release();
            targetPage = currentPage - 1;
            if (listType == 0 && pageStack.elementAt(currentPage - 1) == null)
            {
                this.searchPageChecked(currentPage - 1);
            } else {
                currentPage--;
                this.fillPage(currentPage());
                this.currentPage().show();
            }
        }

    }

    /**
     * Ids 19 and 20 are the ">" and "<" buttons made by addNavigationBar; any other id is ignored.
     */
    public final void handleCommand(Component item, PageForm page) {
        if (item.id == 19) {
            this.nextPage();
        } else if (item.id == 20) {
            this.previousPage();
        }
    }

    /**
     * Builds the list of favList entries whose checkbox is not checked, so checked entries are
     * dropped. Pages are found by item position divided by pageSize, and each must be loaded,
     * so a released one (screen null) is built again first.
     */
    public final Vector getNewFavList() {
        Vector newfav = new Vector();
        (new StringBuffer()).append("GetNewList::newfav.size=").append(newfav.size()).toString();
        PageForm page = null;
        for (int nfi = 0; nfi < favList.size();) {
            // Example: nfi 7 with size 5 is page 1, position 2 on that page.
            int numpage = nfi / pageSize;
            (new StringBuffer()).append("Numpage = ").append(numpage).toString();
            page = (PageForm) pageStack.elementAt(numpage);
            if (page.screen == null) {
                fillPage(page);
            }
            int choice = nfi % pageSize;
            (new StringBuffer()).append("choice = ").append(choice + 1).toString();
            // The cast assumes ids 10000 and up are CheckBox; this holds only for list types 11
            // and above.
            CheckBox toggle = ((CheckBox) page.getItem(10000+(nfi)));
            (new StringBuffer()).append("choice  = ").append(toggle).toString();
            // An entry whose id finds no widget (toggle null) is left out, the same as a checked
            // one.
            if (toggle != null && !toggle.checked) {
                (new StringBuffer()).append("add to new list choice = ").append(
                        toggle.getText()).append(" from page ").append(page.pageType).toString();
                newfav.addElement(favList.elementAt(nfi));
            }
            nfi++;
        }

        (new StringBuffer()).append("End GetNewList::newfav.size=").append(newfav.size()).toString();
        return newfav;
    }

    /**
     * Negative when entries were removed: 8 before and 5 kept gives -3.
     */
    public final int getFavSizeDelta(Vector newfav) {
        (new StringBuffer()).append("m_FavList.size=").append(favList.size()).toString();
        return newfav.size() - favList.size();
    }

    /**
     * Replaces favList in place and writes the matching record store, the one show reads for
     * the list type.
     */
    public final void setFavList(Vector newfav) {
        // Refilled in place, so every holder of this Vector sees the new entries.
        favList.removeAllElements();
        for (int i = 0; i < newfav.size(); i++) {
            favList.addElement(newfav.elementAt(i));
        }

        // Menu lists update favList but are not written to any record store.
        if (listType == 8) {
            return;
        }
        int recordType = 0;
        // Same mapping as show. A type not listed flushes record type 0.
        switch (listType) {
            default:
                break;

            case 3:
            case 12:
                recordType = 3;
                break;

            case 1:
            case 2:
            case 11:
                recordType = 4;
                break;

            case 4:
            case 13:
                recordType = 6;
                break;

            case 5:
            case 14:
                recordType = 5;
                break;

            case 6:
                recordType = 7;
                break;
        }
        StorageManager.flush((byte) recordType);
    }

    /**
     * Every button built by addNavigationBar has this list as its listener, so the command is
     * always applied to the page on screen.
     */
    public final void onSelected(Component item) {
        handleCommand(item, ((PageForm) pageStack.elementAt(currentPage)));
    }

    /**
     * The remaining ItemListener callbacks do nothing, and the three key callbacks return false
     * for every key.
     */
    public final void onTextChanged(Component tb, String value) {
    }

    public final void onToggled(Component button, boolean value) {
    }

    public final void onHighlightChanged(Component sc, int index) {
    }

    public final void onIndexChanged(Component c, int index) {
    }

    public final boolean onKeyPressed(Component list, int itemId) {
        return false;
    }

    
    public final boolean onKeyReleased(Component list, int itemId) {
        return false;
    }

    
    public final boolean onKeyRepeated(Component list, int itemId) {
        return false;
    }

    /**
     * Adds a rounded block of four rows to the page. Each row pairs a label from strings 55 to 58
     * with summaryLines[0] to [3], under ids 28 to 31, so summaryLines needs four entries.
     */
    private void buildPageMenu(PageForm list) {
        // Ligne 1
        Container body = new Container();
        body.id = 32;
        body.setShape(2);
        body.setArcSize(10);
        body.setSelectable(false);
        body.setBackgroundColor(-1315603);
        body.setFocusedBackgroundColor(-1315603);
        list.addItem(body);
        HorizontalContainer hgp;
        hgp = new HorizontalContainer();
        hgp.setMarginTop(2);
        hgp.setSelectable(true);
        body.addItem(hgp);
        body.setMarginBottom(10);
        LabeledItem label0 = new LabeledItem(Resources.strings.get(55));
        label0.setFont(Resources.italicFont);
        label0.setLayoutMode(1);
        label0.focusable = false;
        label0.setTextColor(-1207233);
        label0.setSelectable(true);
        label0.setAutoSize(false);
        hgp.addItem(label0);
        LabeledItem label1 = new LabeledItem(summaryLines[0]);
        label1.id = 28;
        label1.focusable = false;
        label1.setLayoutMode(1);
        label1.setSelectable(true);
        hgp.addItem(label1);
        // Ligne 2
        hgp = new HorizontalContainer();
        body.addItem(hgp);
        label0 = new LabeledItem(Resources.strings.get(56));
        label0.focusable = false;
        label0.setFont(Resources.italicFont);
        label0.setLayoutMode(1);
        label0.setTextColor(-1207233);
        label0.setSelectable(true);
        label0.setAutoSize(false);
        label0.setMarginRight(6);
        hgp.addItem(label0);
        label1 = new LabeledItem(summaryLines[1]);
        label1.id = 29;
        label1.focusable = false;
        label1.setLayoutMode(1);
        label1.setSelectable(true);
        hgp.addItem(label1);
        // Ligne 3
        hgp = new HorizontalContainer();
        hgp.setSelectable(true);
        body.addItem(hgp);
        label0 = new LabeledItem(Resources.strings.get(57));
        label0.focusable = false;
        label0.setFont(Resources.italicFont);
        label0.setLayoutMode(1);
        label0.setTextColor(-1207233);
        label0.setSelectable(true);
        label0.setAutoSize(false);
        hgp.addItem(label0);
        label1 = new LabeledItem(summaryLines[2]);
        label1.id = 30;
        label1.focusable = false;
        label1.setLayoutMode(1);
        label1.setSelectable(true);
        hgp.addItem(label1);
        // Ligne 4
        hgp = new HorizontalContainer();
        hgp.setSelectable(true);
        body.addItem(hgp);
        label0 = new LabeledItem(Resources.strings.get(58));
        label0.focusable = false;
        label0.setFont(Resources.italicFont);
        label0.setLayoutMode(1);
        label0.setTextColor(-1207233);
        label0.setSelectable(true);
        label0.setAutoSize(false);
        label0.setMarginRight(14);
        hgp.addItem(label0);
        label1 = new LabeledItem(summaryLines[3]);
        label1.id = 31;
        label1.focusable = false;
        label1.setLayoutMode(1);
        label1.setSelectable(true);
        hgp.addItem(label1);
        hgp.setMarginBottom(2);
    }

    /**
     * The "<" and ">" buttons appear only when there is a page before or after. Otherwise an
     * empty, unfocusable field keeps the layout. Ids 20 and 19 lead through onSelected to
     * previousPage and nextPage.
     */
    private void addNavigationBar(PageForm list, int start, ItemContainer anchor) {
        // Ligne de pagination
        HorizontalContainer body = new HorizontalContainer();
        body.setShape(2);
        body.setArcSize(10);
        body.setBackgroundColor(-1315603);
        body.setFocusedBackgroundColor(-1315603);        
        body.focusable = false;
        body.setSelectable(false);
        body.setMarginBottom(5);
        body.setMarginTop(5);
        body.setMarginRight(2);
        SelectField button0;
        // Gestion du bouton pour aller à la page précédente
        if (start > 0) {
            button0 = new SelectField("<",SelectField.MODE_HIDDEN);
            button0.focusable = true;
        } else {
            button0 = new SelectField("",SelectField.MODE_HIDDEN);
            button0.focusable = false;
        }
        button0.listener = this;
        button0.id = 20;
        button0.setSelectable(false);
        button0.setBackgroundColor(-1315603);
        button0.setTextColor(-4776050);
        button0.setFocusedBackgroundColor(-4776050);
        button0.setFocusedTextColor(-1);
        button0.setLayoutMode(0);
        button0.setFont(Resources.italicFont);
        button0.setMarginLeft(5);
        button0.setMarginTop(1);
        body.addItem(button0);

        SelectField button3;

        // pagination
        LabeledItem label2;

        // Example: start 10, size 5, total 12 gives 12, so the label shows items 11 to 12 of 12,
        // with string 63 between the bounds.
        int endOfList = Math.min(start + pageSize, total);
        // The prefix depends on list type: string 62 for menus, the page title for types 1 to 5
        // and 11 and up, string 124 for ambiguity, and string 128 otherwise.
        if (listType == 8) {//MENU
            label2 = new LabeledItem(Resources.strings.get(62) + (start + 1) + Resources.strings.get(63) + endOfList + " / " + total);
        } else if (listType >= 1 && listType <= 5 || listType >= 11){
            label2 = new LabeledItem(list.title + " " + (start + 1) + Resources.strings.get(63) + endOfList + " / " + total);
        }else if (listType == 7){
            label2 = new LabeledItem(Resources.strings.get(124) + " " + (start + 1) + Resources.strings.get(63) + endOfList + " / " + total);
        }else {
            label2 = new LabeledItem(Resources.strings.get(128) + (start + 1) + Resources.strings.get(63) + endOfList + " / " + total);
        }
        label2.focusable = false;
        label2.setFont(Resources.font);
        label2.setBackgroundColor(-1315603);
        label2.setTextColor(-8355195);
        label2.setSelectable(true);
        body.addItem(label2);
        // Gestion du bouton pour aller à la page suivante
        if (total > start + pageSize) {
            button3 = new SelectField(">",SelectField.MODE_HIDDEN);
            button3.focusable = true;
        } else {
            button3 = new SelectField("",SelectField.MODE_HIDDEN);
            button3.focusable = false;
        }
        button3.setSelectable(false);
        button3.listener = this;
        button3.setBackgroundColor(-1315603);
        button3.setTextColor(-4776050);
        button3.setFocusedBackgroundColor(-4776050);
        button3.setFocusedTextColor(-1);
        button3.setLayoutMode(0);
        button3.setFont(Resources.italicFont);
        button3.setMarginRight(6);
        button3.setMarginTop(1);
        button3.id = 19;
        body.addItem(button3);       
        // The bar is added to anchor directly, not through list.addItem; fillPage always passes
        // the page's mainContainer.
        anchor.addItem(body);
    }
}
