/*
 * Central controller of the MIDlet's screens: it holds shared static state (display, screen size,
 * fonts, borders, skin images, wait screen), builds pages by numeric type and keeps the stack of
 * pages the user walks through. createPage makes the page object, then buildPageComponents and
 * buildPageMenu fill it, both switching on pageType; pushPage, popPages and showHomePage keep
 * currentPage at the top of the stack. Component events reach onSelected, which offers them to
 * onObjectUsed for page-specific handling before running global actions. Requests go out through
 * startRequest or sendRequest, and answers come back through handleEvent, which builds the result
 * pages. initialize must run first, once screenWidth is set.
 */
package CELSIUS;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * One object receives three kinds of callbacks (LCDUI item state, component events and request
 * events), so every component built here points its listener at getInstance(); the constructor is
 * private and initialize creates the single instance.
 */
public final class Resources implements ItemStateListener, ItemListener, EventListener
{
    /**
     * Stays null until initialize runs, so getInstance() returns null before then and any
     * component built earlier would get a null listener.
     */
    private static Resources instance = null;
    /**
     * Used by resume to put the wait screen or the current page's screen back on display after a
     * pause.
     */
    public static Display disp = null;
    /**
     * Cast to CELSIUS_2 when action 61 is selected, so the value set here must be that MIDlet
     * subclass.
     */
    public static MIDlet midlet = null;
    /**
     * Compared in resume with the version that StorageManager reports as last stored, to choose
     * between the start page and the home page.
     */
    public static String version = "01.00.00";
    /**
     * Every visible label is fetched from here by a numeric key; the keys in this class are passed
     * through as they stand.
     */
    public static final UiStrings strings = new UiStrings();
    /**
     * Stays -1 until set elsewhere; loadImages, initialize and nearly every layout and request
     * size computed here read it, so it must be set before initialize.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    /**
     * Filled in by resume as the screen height minus the soft-key bar height of the home page,
     * i.e. the room left for page content.
     */
    public static int contentHeight = -1;
    /**
     * Holds PageForm objects with the shown page on top; after showHomePage the bottom entry is
     * null and stands for the home page, which popPages recreates when it is reached.
     */
    private Vector pageStack = new Vector();
    /**
     * The page on screen; for a PageList the focused content lives in its currentPage() inner
     * page, which several handlers read instead.
     */
    public PageForm currentPage = null;
    /**
     * Cached home page; pushPage clears it, so showHomePage and popPages build a fresh one when
     * the user returns home.
     */
    private PageForm homePage = null;
    public static Image menuBackground = null;
    public static Image menuBackgroundSelected = null;
    public static Image pageBackground = null;
    public static Image logoTitle = null;
    public static Image titleBackground = null;
    /**
     * Composed once in loadImages from the page background, title background and logo; the source
     * images are released afterwards.
     */
    public static Image titleImage = null;
    /**
     * Non-null while a request is in flight; resume shows it in preference to the current page and
     * handleEvent clears it once an answer is handled.
     */
    public static WaitScreen loader = null;
    /**
     * The six fonts share the default face and differ only in style and size; they are computed
     * once when the class loads.
     */
    public static final Font fontSmall = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font fontSmallBold = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font fontSmallItalic = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC, Font.SIZE_SMALL);
    public static final Font fontMedium = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontMediumBold = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font fontMediumItalic = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    /**
     * The three active fonts start at the small size and are switched to the medium size in
     * initialize on wide screens; component setup here reads these, not the fixed fonts.
     */
    public static Font font = fontSmall;
    public static Font italicFont = fontSmallItalic;
    public static Font boldFont = fontSmallBold;
    /**
     * Both borders use the same colour on all four sides; darkColors is the normal border of edits
     * and lightColors their focused border.
     */
    public static final Border lightColors = new Border(-4776050, -4776050, -4776050, -4776050);
    public static final Border darkColors = new Border(-5789268, -5789268, -5789268, -5789268);
    /**
     * Replaced by the logo image width in loadImages so the logo can be right-aligned in the title
     * image.
     */
    public static int logoWidth = 25;
    /**
     * Shared "also save this address" flag: toggled by component 90, copied into the check box
     * when a page is built, and reset to false once an address record has been stored.
     */
    private static boolean multiSelect = false;
    /**
     * When set, the next startRequest or sendRequest first runs a StorageManager on its own
     * thread, waits one second, and clears the flag.
     */
    public static boolean cleanupPending = false;
    /**
     * gapLarge is the left margin of the second tab button on pages 6 and 7; initialize picks it
     * from the width of the first tab label.
     */
    public static int gapLarge = 11;
    public static int gapSmall = 5;
    /**
     * Favorites list waiting for confirmation: set when an edited list is shorter than the stored
     * one, applied or dropped on page 30.
     */
    private static Vector pendingList = null;
    /**
     * Stack index to return to from a detail page: set to the top index when a request starts,
     * consumed by action 57.
     */
    public static int savedStackIndex = 0;

    private Resources()
    {
    }

    /**
     * Returns the single instance; null until initialize has run.
     */
    public static final Resources getInstance()
    {
        return instance;
    }

    /**
     * Builds the shared title image: the page background is tiled across its width, the title
     * background is drawn at (5,5) and the logo is drawn at the right edge. Its height is the
     * taller of logo and title background plus 10, so a 20 px logo and a 24 px background give 34
     * px. Any exception (a missing resource, or a screen width not yet set, which makes
     * createImage reject the size) ends the method early and leaves the remaining fields
     * unchanged.
     */
    public static final void loadImages()
    {
        try
        {
            menuBackground = Image.createImage("/menu_bg.png");
            menuBackgroundSelected = Image.createImage("/menu_bgs.png");
            pageBackground = Image.createImage("/page_bg.png");
            logoTitle = Image.createImage("/logo_title.png");
            titleBackground = Image.createImage("/title_bg.png");
            // createImage needs a positive width, so screenWidth must already hold the real screen
            // width here.
            titleImage = Image.createImage(screenWidth, Math.max(logoTitle.getHeight() + 10, titleBackground.getHeight() + 10));
            Graphics g = titleImage.getGraphics();
            logoWidth = logoTitle.getWidth();
            // Tiles the background in steps of its own width; with a 176 px screen and 50 px tiles
            // it draws at x = 0, 50, 100 and 150, and the last tile is cut off by the image edge.
            for(int i = 0; i < titleImage.getWidth(); i += pageBackground.getWidth())
                g.drawImage(pageBackground, i, 0, 0);
            g.drawImage(titleBackground, 5, 5, 0);
            // Right-aligns the logo 2 px from the edge: on a 176 px screen with a 25 px logo it is
            // drawn at x = 149.
            g.drawImage(logoTitle, screenWidth - logoWidth - 2, 5, 0);
            // Only the composed titleImage is kept; logoWidth was read beforehand, so later layout
            // still has the logo width after the image itself is released.
            logoTitle = null;
            titleBackground = null;
            System.gc();
        }
        catch(Exception ex)
        {
            new StringBuffer().append("Erreur de chargement des images : ").append(ex).toString();
        }
    }

    /**
     * Start-up sequence: create the instance first, because every page and component built later
     * takes getInstance() as its listener. Then choose the fonts and tab gap, initialise storage
     * and the request service, and load the images last.
     */
    public static final void initialize()
    {
        instance = new Resources();
        // Switches to the medium fonts when the small font is under 15 px tall and the screen is
        // at least 176 px wide; otherwise the small fonts set in the field initialisers stay.
        if((fontSmall.getHeight() < 15) && (screenWidth >= 176))
        {
            font = fontMedium;
            italicFont = fontMediumItalic;
            boldFont = fontMediumBold;
        }
        // Measures label key 37, the first tab button text, in the chosen font: up to 52 px keeps
        // an 11 px gap before the second tab, a wider label gets 7 px; gapSmall is 5 either way.
        int i = font.stringWidth(strings.get(37));
        if(i <= 52)
        {
            gapLarge = 11;
            gapSmall = 5;
        } else
        {
            gapLarge = 7;
            gapSmall = 5;
        }
        StorageManager.init();
        RequestService.initialize();
        loadImages();
    }

    /**
     * Called when the MIDlet starts or returns to the foreground. If MainCanvas reports it was
     * paused, the screen that was showing is restored: the wait screen if a request is still in
     * flight, else the current page, or the inner page of a PageList. Otherwise this is a first
     * start: the home page is built, contentHeight is derived from it, and the start or home page
     * is shown.
     */
    public final void resume()
    {
        MainCanvas.m_Instance.m_FrameSpeed = 5000000000000000000L;
        if(MainCanvas.m_Instance.m_Paused)
        {
            if(loader != null)
            {
                disp.setCurrent(loader);
            } else
            if(currentPage != null)
                if(currentPage instanceof PageList)
                    disp.setCurrent(((PageList)currentPage).currentPage().screen);
                else
                    disp.setCurrent(currentPage.screen);
        } else
        {
            // The home page must exist before contentHeight is computed, because its soft-key bar
            // height is subtracted from the screen height.
            instance.homePage = createPage(1);
            // For example a 220 px screen with a 20 px soft-key bar gives 200 px of content
            // height.
            contentHeight = screenHeight - instance.homePage.getDisplayScreen().getHeight();
            // The start page (type 60) is shown only when storage reports an upgrade as available
            // and the stored last version equals the version field; every other case goes straight
            // to the home page.
            if(StorageManager.appUpgradeAvailable && StorageManager.loadLastVersion().equals(version))
                showStartPage();
            else
                showHomePage();
        }
    }

    /**
     * Makes the given page current: the old page's completions are saved, the new page goes on top
     * of the stack, the old page is released and the new one shown. currentPage is dereferenced
     * without a check at release, so a page must already be current (resume or showHomePage sets
     * one) before the first push.
     */
    public final void pushPage(PageForm page)
    {
        new StringBuffer().append("NextPage --> CurrentPage = ").append(currentPage).toString();
        if(currentPage != null)
            currentPage.saveCompletions();
        new StringBuffer().append("NexPage = ").append(page.pageType).append(" m_PagesFilo=").append(pageStack.size()).toString();
        pageStack.addElement(page);
        currentPage.release();
        page.show();
        currentPage = page;
        // Dropping the cached home page means that returning home later rebuilds it from scratch
        // through createPage(1).
        if(homePage != null)
            homePage = null;
    }

    /**
     * Removes c pages from the top and shows the page that ends up on top, returning it. A request
     * that would empty the stack (c greater than size − 1) returns null and changes nothing, so
     * the bottom entry always stays. Example: stack [null, A, B, C] with c = 2 removes C and B and
     * shows A; with c = 3 only the null entry is left and a new home page is built.
     */
    public final PageForm popPages(int c)
    {
        new StringBuffer().append("Return filo size = ").append(pageStack.size()).toString();
        if(c > pageStack.size() - 1)
            return null;
        if(currentPage != null)
            currentPage.saveCompletions();
        // currentPage is cleared before pages are removed and is set again only once the new top
        // has been prepared.
        currentPage = null;
        for(int i = 0; i < c; i++)
            pageStack.removeElementAt(pageStack.size() - 1);

        PageForm previousPage = (PageForm)pageStack.elementAt(pageStack.size() - 1);
        // The null bottom entry pushed by showHomePage is turned back into a real home page here;
        // that page is not put on the stack.
        if(previousPage == null && pageStack.size() == 1)
        {
            homePage = createPage(1);
            previousPage = homePage;
        }
        // Detail pages (types 2 and 3) are rebuilt from their stored request: the row at index
        // counter is passed to fillPage, with category "0" for type 3 and "1" for type 2, and only
        // type 2 gets the answer image. This is the same mapping createFichePage uses in reverse.
        if(previousPage.pageType == 3 || previousPage.pageType == 2)
        {
            Image img = null;
            if(previousPage.pageType != 3)
                img = previousPage.pageInfo.getAnswerImage(0, previousPage.counter);
            fillPage(previousPage, previousPage.pageType == 3 ? "0" : "1", (String[])previousPage.pageInfo.getRows((byte)1, 2, 0).elementAt(previousPage.counter), img);
        }
        currentPage = previousPage;
        previousPage.show();
        new StringBuffer().append("new filo size=").append(pageStack.size()).toString();
        // Route pages refill their destination text (component 25): type 41 from answer cells 1 to
        // 3 of the chosen entry, type 56 from request texts 10, 11 and 8, matching how
        // onObjectUsed first filled them.
        if(previousPage.pageType == 41)
        {
            LabeledItem itm = (LabeledItem)previousPage.getItem(25);
            itm.setText(new StringBuffer().append(previousPage.pageInfo.getAnswerCell(1, previousPage.counter)).append(" ").append(previousPage.pageInfo.getAnswerCell(2, previousPage.counter)).append(" ").append(previousPage.pageInfo.getAnswerCell(3, previousPage.counter)).toString());
        }
        if(previousPage.pageType == 56)
        {
            LabeledItem itm = (LabeledItem)previousPage.getItem(25);
            itm.setText(new StringBuffer().append(previousPage.pageInfo.getText(10)).append(" ").append(previousPage.pageInfo.getText(11)).append(" ").append(previousPage.pageInfo.getText(8)).toString());
        }
        // Image pages (types 53 and 37) receive a new image label built from image 0 of their
        // request, and their title is set again from the stored title.
        if(previousPage.pageType == 53)
        {
            Image img = previousPage.pageInfo.getImage(0);
            ImageLabel imgLabel = new ImageLabel("", img, false);
            imgLabel.focusable = true;
            previousPage.setTitle(previousPage.title);
            previousPage.addItem(imgLabel);
        }
        if(previousPage.pageType == 37)
        {
            Image img = previousPage.pageInfo.getImage(0);
            ImageLabel imgLabel = new ImageLabel("", img, false);
            imgLabel.focusable = true;
            previousPage.setTitle(previousPage.title);
            previousPage.addItem(imgLabel);
        }
        return previousPage;
    }

    /**
     * Resets navigation to the home page: completions of the current page are saved, the whole
     * stack is emptied, and a single null entry is pushed to represent the home page. The cached
     * home page is reused when it exists, so popPages(1) from the next pushed page lands back on a
     * home page.
     */
    private final PageForm showHomePage()
    {
        if(currentPage != null)
            currentPage.saveCompletions();
        pageStack.removeAllElements();
        if(homePage == null)
            homePage = createPage(1);
        pageStack.addElement(null);
        homePage.show();
        currentPage = homePage;
        return homePage;
    }

    /**
     * Home is shown first so that the stack holds the home entry and currentPage is set before
     * pushPage; backing out of the start page (type 60) then returns home.
     */
    private final PageForm showStartPage()
    {
        showHomePage();
        PageForm startPage = createPage(60);
        pushPage(startPage);
        return startPage;
    }

    /**
     * Turns an action id into a menu node labelled by a string key; the second constructor
     * argument is the negation of readonly. The node's content id is set to the action, which is
     * what onSelected and onObjectUsed later switch on. Ids without a case return null. Actions 27
     * and 74 share label key 26.
     */
    public static final TreeNode createMenuItem(int action, boolean readonly)
    {
        TreeNode gc;
        switch(action)
        {
        case 0:
            gc = new TreeNode(strings.get(8), !readonly);
            break;

        case 1:
            gc = new TreeNode(strings.get(9), !readonly);
            break;

        case 27:
            gc = new TreeNode(strings.get(26), !readonly);
            break;

        case 33:
            gc = new TreeNode(strings.get(21), !readonly);
            break;

        case 38:
            gc = new TreeNode(strings.get(48), !readonly);
            break;

        case 40:
            gc = new TreeNode(strings.get(6), !readonly);
            break;

        case 45:
            gc = new TreeNode(strings.get(93), !readonly);
            break;

        case 50:
            gc = new TreeNode(strings.get(95), !readonly);
            break;

        case 51:
            gc = new TreeNode(strings.get(47), !readonly);
            break;

        case 52:
            gc = new TreeNode(strings.get(60), !readonly);
            break;

        case 53:
            gc = new TreeNode(strings.get(92), !readonly);
            break;

        case 54:
            gc = new TreeNode(strings.get(98), !readonly);
            break;

        case 55:
            gc = new TreeNode(strings.get(99), !readonly);
            break;

        case 56:
            gc = new TreeNode(strings.get(102), !readonly);
            break;

        case 57:
            gc = new TreeNode(strings.get(46), !readonly);
            break;

        case 58:
            gc = new TreeNode(strings.get(106), !readonly);
            break;

        case 60:
            gc = new TreeNode(strings.get(103), !readonly);
            break;

        case 61:
            gc = new TreeNode(strings.get(4), !readonly);
            break;

        case 62:
            gc = new TreeNode(strings.get(5), !readonly);
            break;

        case 63:
            gc = new TreeNode(strings.get(7), !readonly);
            break;

        case 64:
            gc = new TreeNode(strings.get(11), !readonly);
            break;

        case 65:
            gc = new TreeNode(strings.get(12), !readonly);
            break;

        case 66:
            gc = new TreeNode(strings.get(119), !readonly);
            break;

        case 67:
            gc = new TreeNode(strings.get(64), !readonly);
            break;

        case 68:
            gc = new TreeNode(strings.get(65), !readonly);
            break;

        case 69:
            gc = new TreeNode(strings.get(110), !readonly);
            break;

        case 70:
            gc = new TreeNode(strings.get(10), !readonly);
            break;

        case 72:
            gc = new TreeNode(strings.get(112), !readonly);
            break;

        case 73:
            gc = new TreeNode(strings.get(113), !readonly);
            break;

        case 74:
            gc = new TreeNode(strings.get(26), !readonly);
            break;

        case 75:
            gc = new TreeNode(strings.get(114), !readonly);
            break;

        case 76:
        {
            // Sub-menu with the keypad shortcuts 0, * and #
            gc = new TreeNode(strings.get(85), !readonly);
            TreeNode keyZero = new TreeNode(new StringBuffer().append("0 ").append(strings.get(88)).toString(), false);
            keyZero.content.id = 77;
            gc.addChild(keyZero);
            keyZero.content.setTextColor(0);
            // One Border object is shared by all three child entries, so a change to it shows on
            // every one of them.
            Border cw = new Border(-1, -1, -1, -1);
            cw.filled = true;
            cw.drawTop = false;
            cw.drawBottom = false;
            keyZero.content.setBorder(cw);
            keyZero.content.setFocusedBorder(cw);
            TreeNode keyStar = new TreeNode(new StringBuffer().append("* ").append(strings.get(86)).toString(), false);
            keyStar.content.id = 78;
            gc.addChild(keyStar);
            keyStar.content.setTextColor(0);
            keyStar.content.setBorder(cw);
            keyStar.content.setFocusedBorder(cw);
            TreeNode keyHash = new TreeNode(new StringBuffer().append("# ").append(strings.get(87)).toString(), false);
            keyHash.content.id = 79;
            gc.addChild(keyHash);
            keyHash.content.setTextColor(0);
            keyHash.content.setBorder(cw);
            keyHash.content.setFocusedBorder(cw);
            break;
        }

        case 81:
            gc = new TreeNode(strings.get(118), !readonly);
            break;

        case 91:
            gc = new TreeNode(strings.get(125), !readonly);
            break;

        case 92:
            gc = new TreeNode(strings.get(10017), !readonly);
            break;

        case 93:
            gc = new TreeNode(strings.get(10018), !readonly);
            break;

        case 94:
            gc = new TreeNode(strings.get(10019), !readonly);
            break;

        case 95:
            gc = new TreeNode(strings.get(10020), !readonly);
            break;

        default:
            return null;
        }
        // Set after the switch so every returned node carries its action id; the children of case
        // 76 keep the ids 77, 78 and 79 they were given above, which onSelected handles.
        gc.content.id = action;
        return gc;
    }

    /**
     * Creates the page object for a type and then runs buildPageComponents and buildPageMenu on
     * it. Types 17 and 19 to 24 read their content from a .dat resource, and 15, 34, 36, 43 and 44
     * are paged lists with their own page size and list type; the other listed types are plain
     * forms. Only the listed types give a page: any other value leaves page null when pageType is
     * assigned below.
     */
    public static final PageForm createPage(int ptype)
    {
        PageForm page = null;
        switch(ptype)
        {
        case 1:
            page = new PageForm(false);
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 18:
        case 25:
        case 26:
        case 30:
        case 31:
        case 37:
        case 41:
        case 48:
        case 50:
        case 53:
        case 54:
        case 56:
        case 57:
        case 58:
            page = new PageForm(true);
            break;

        case 15:
            page = new PageList(5, 6, strings.get(19));
            break;

        case 17:
            page = new PageForm("/infos.dat");
            break;

        case 19:
            page = new PageForm("/pji.dat");
            break;

        case 20:
            page = new PageForm("/maj.dat");
            break;

        case 21:
            page = new PageForm("/fav.dat");
            break;

        case 22:
            page = new PageForm("/hist.dat");
            break;

        case 23:
            page = new PageForm("/rep.dat");
            break;

        case 24:
            page = new PageForm("/plan.dat");
            break;

        case 34:
        case 43:
        case 44:
            page = new PageList(5, 0, "");
            break;

        case 36:
            page = new PageList(10, 7, "");
            break;

        case 60:
            page = new PageForm(true);
            break;

        default:
            break;
        }
        // The type is set before either builder runs because both of them switch on pageType.
        page.pageType = ptype;
        buildPageComponents(page);
        buildPageMenu(page);
        return page;
    }

    /**
     * Sets a page's soft-key items according to its type. Unless a case clears enableBack, the
     * back action 63, which onSelected turns into popPages(1), is added to the right-hand menu at
     * the end. onSelected and onCheckChanged also call this on the current page to restore its
     * menu after an edit, so the cases must work on an already built page.
     */
    public static final void buildPageMenu(PageForm page)
    {
        boolean enableBack = true;
        switch(page.pageType)
        {
        case 1:
            // The home page offers actions 61 (destroys the MIDlet), 65 (pushes page 17) and 64
            // (pushes page 18) and has no back entry, since nothing lies below it.
            page.getDisplayScreen().setLeftItem(new TreeNode(strings.get(3), true));
            page.getDisplayScreen().addRight(createMenuItem(61, true));
            page.getDisplayScreen().addRight(createMenuItem(65, true));
            page.getDisplayScreen().addRight(createMenuItem(64, true));
            enableBack = false;
            break;

        // Detail and plan page types get no back entry from here: detail pages receive theirs in
        // fillPage, and plan pages build their menu themselves.
        case 2:
        case 3:
        case 45:
        case 46:
        case 55:
            enableBack = false;
            break;

        case 4:
        case 5:
        case 8:
            // Action 0 as the right soft key makes onObjectUsed act on whichever component is
            // focused, not on the key itself.
            page.getDisplayScreen().setRightItem(createMenuItem(0, false));
            break;

        case 6:
        case 7:
        case 9:
        case 57:
            page.getDisplayScreen().setRightItem(createMenuItem(1, false));
            break;

        case 15:
            page.getDisplayScreen().addRight(createMenuItem(56, true));
            break;

        case 17:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 37:
        case 53:
            // Pages read from .dat resources and image pages get an empty left item and a single
            // back key on the right instead of the back menu entry.
            page.getDisplayScreen().setLeftItem(new TreeNode("", true));
            enableBack = false;
            page.getDisplayScreen().setRightItem(createMenuItem(63, false));
            break;

        case 18:
            page.getDisplayScreen().setLeftItem(new TreeNode(strings.get(3), true));
            page.getDisplayScreen().addRight(createMenuItem(62, true));
            break;

        case 25:
        case 26:
            page.getDisplayScreen().setRightItem(createMenuItem(50, false));
            break;

        // Pages 30 and 31 are confirmation pages: left action 54 confirms and right action 55
        // cancels, and onObjectUsed pops them in both cases.
        case 30:
        case 31:
            page.getDisplayScreen().setLeftItem(createMenuItem(54, false));
            page.getDisplayScreen().setRightItem(createMenuItem(55, false));
            enableBack = false;
            break;

        case 41:
        case 56:
            page.getDisplayScreen().setRightItem(createMenuItem(27, false));
            break;

        // The save-plan and SMS pages pair cancel (40, which pops the page) with their own confirm
        // action (0 and 58).
        case 48:
            page.getDisplayScreen().setLeftItem(createMenuItem(40, false));
            page.getDisplayScreen().setRightItem(createMenuItem(0, false));
            enableBack = false;
            break;

        case 50:
            page.getDisplayScreen().setLeftItem(createMenuItem(40, false));
            page.getDisplayScreen().setRightItem(createMenuItem(58, false));
            enableBack = false;
            break;

        case 54:
            page.getDisplayScreen().setRightItem(createMenuItem(72, false));
            break;

        case 60:
            // The start page lets the user leave the application (61) or go home (62), so it needs
            // no back entry.
            page.getDisplayScreen().setLeftItem(createMenuItem(61, false));
            enableBack = false;
            page.getDisplayScreen().setRightItem(createMenuItem(62, false));
            break;

        default:
            break;
        }
        if(enableBack)
            page.getDisplayScreen().addRight(createMenuItem(63, true));
    }

    /**
     * Adds a page's components according to its type, gives each actionable component the id that
     * onObjectUsed switches on, and sets the instance as listener where events are wanted. After
     * the switch the title items are built when a title is set, and the page collects its text
     * boxes. An exception anywhere, such as a missing image resource, ends building early and
     * leaves the page with the components added so far.
     */
    public static final void buildPageComponents(PageForm page)
    {
        new StringBuffer().append("page=").append(page).toString();
        try
        {
            switch(page.pageType)
            {
            // Home page: a title image, a rounded box with three entries (ids 2, 3 and 71) and a
            // row with two more (ids 4 and 5). onObjectUsed maps them to pages 4, 8, 54, 10 and
            // 15.
            case 1:
            {
                Image iconFav = Image.createImage("/accueil_fav.png");
                Image iconHist = Image.createImage("/accueil_hist.png");
                Image iconPj = Image.createImage("/accueil_pj.png");
                Image iconPb = Image.createImage("/accueil_pb.png");
                Image iconSit = Image.createImage("/accueil_sit.png");
                Image iconTitle = Image.createImage("/accueil_title.png");
                Component titleLabel = new ImageLabel("", iconTitle, false);
                titleLabel.focusable = false;
                titleLabel.setSelectable(true);
                titleLabel.setBackgroundColor(-69563);
                titleLabel.setMarginBottom(10);
                page.addItem(titleLabel);
                Container menuBox = new Container();
                menuBox.setBackgroundColor(-1);
                menuBox.setFocusedBackgroundColor(-1);
                // 150 px is the width threshold used throughout for the narrow layout, with
                // smaller margins and fixed widths.
                if(screenWidth > 150)
                {
                    menuBox.setMarginLeft(5);
                    menuBox.setMarginRight(5);
                } else
                {
                    menuBox.setMarginLeft(2);
                    menuBox.setMarginRight(2);
                }
                menuBox.focusable = true;
                menuBox.setSelectable(false);
                page.addItem(menuBox);
                menuBox.setShape(2);
                menuBox.setArcSize(10);
                menuBox.setBorder(darkColors);
                menuBox.setFocusedBorder(darkColors);
                HorizontalContainer searchRow = new HorizontalContainer();
                searchRow.setSelectable(true);
                searchRow.focusable = true;
                searchRow.setMarginTop(5);
                if(screenWidth > 150)
                {
                    searchRow.setMarginLeft(2);
                    searchRow.setMarginRight(2);
                }
                menuBox.addItem(searchRow);
                SelectField searchPj = new SelectField(strings.get(1), SelectField.MODE_HIGHLIGHT);
                searchPj.setLayoutMode(1);
                searchPj.setSelectable(true);
                searchPj.focusable = true;
                searchPj.setTextColor(-8947589);
                searchPj.setBackgroundColor(-1);
                searchPj.setFocusedTextColor(-1);
                searchPj.setFocusedBackgroundColor(-336860);
                searchPj.setFont(font);
                searchPj.setIcon(iconPj, 1);
                if(screenWidth > 150)
                    searchPj.setMarginRight(5);
                else
                    searchPj.setMarginLeft(-5);
                searchPj.id = 2;
                searchPj.listener = getInstance();
                searchPj.updateLayout();
                searchPj.setAutoSize(true);
                searchPj.scrolling = true;
                searchRow.addItem(searchPj);
                // The width is read after updateLayout so that on narrow screens the second entry
                // can be given the same width as the first.
                int itemWidth = searchPj.width;
                HorizontalContainer pbRow = new HorizontalContainer();
                pbRow.setSelectable(true);
                pbRow.setMarginTop(2);
                if(screenWidth > 150)
                {
                    pbRow.setMarginLeft(2);
                    pbRow.setMarginRight(2);
                }
                menuBox.addItem(pbRow);
                SelectField searchPb = new SelectField(strings.get(2), SelectField.MODE_HIGHLIGHT);
                searchPb.setLayoutMode(1);
                searchPb.setSelectable(true);
                searchPb.setTextColor(-8947589);
                searchPb.setBackgroundColor(-1);
                searchPb.setFocusedTextColor(-1);
                searchPb.setFocusedBackgroundColor(-6710887);
                searchPb.setFont(font);
                searchPb.setIcon(iconPb, 1);
                if(screenWidth > 150)
                    searchPb.setMarginRight(5);
                searchPb.id = 3;
                searchPb.listener = getInstance();
                searchPb.setAutoSize(true);
                searchPb.scrolling = true;
                // On narrow screens align this entry with the first one
                if(screenWidth <= 150)
                {
                    searchPb.setWidth(itemWidth);
                    searchPb.setMarginLeft(-5);
                }
                pbRow.addItem(searchPb);
                HorizontalContainer sitRow = new HorizontalContainer();
                sitRow.setSelectable(true);
                sitRow.setMarginTop(2);
                if(screenWidth > 150)
                {
                    sitRow.setMarginLeft(2);
                    sitRow.setMarginRight(2);
                }
                sitRow.setMarginBottom(5);
                menuBox.addItem(sitRow);
                SelectField searchSit = new SelectField(strings.get(111).toLowerCase(), SelectField.MODE_HIGHLIGHT);
                searchSit.setLayoutMode(1);
                searchSit.setSelectable(true);
                searchSit.setTextColor(-8947589);
                searchSit.setBackgroundColor(-1);
                searchSit.setFocusedTextColor(-1);
                searchSit.setFocusedBackgroundColor(-605638);
                searchSit.setFont(font);
                searchSit.setIcon(iconSit, 1);
                searchSit.id = 71;
                searchSit.listener = getInstance();
                if(screenWidth > 150)
                    searchSit.setMarginRight(5);
                searchSit.setAutoSize(true);
                searchSit.scrolling = true;
                sitRow.addItem(searchSit);
                new StringBuffer().append("page.getWidth()=").append(page.screen.getWidth()).toString();
                new StringBuffer().append("page.getHeight()=").append(page.getAvailableHeight()).toString();
                HorizontalContainer favRow = new HorizontalContainer();
                favRow.setMarginTop(5);
                page.addItem(favRow);
                SelectField favorites = new SelectField(strings.get(18).toLowerCase(), SelectField.MODE_HIGHLIGHT);
                favorites.setIcon(iconFav, 1);
                if(screenWidth > 150)
                    favorites.setMarginLeft(10);
                favorites.setTextColor(-8947589);
                favorites.setBackgroundColor(-1);
                favorites.setFocusedTextColor(-1);
                favorites.setFocusedBackgroundColor(-4776050);
                favorites.setLayoutMode(1);
                favorites.setSelectable(true);
                favorites.id = 4;
                favorites.listener = getInstance();
                favRow.addItem(favorites);
                SelectField history = new SelectField(strings.get(19).toLowerCase(), SelectField.MODE_HIGHLIGHT);
                history.setIcon(iconHist, 1);
                history.setTextColor(-8947589);
                history.setBackgroundColor(-1);
                history.setFocusedTextColor(-1);
                history.setFocusedBackgroundColor(-4776050);
                history.setSelectable(true);
                history.setLayoutMode(1);
                history.id = 5;
                history.listener = getInstance();
                favRow.addItem(history);
                break;
            }

            // Name entry for a search, with edit fields 12 and 13 and a hint label under each;
            // onObjectUsed validates those two ids and a later request reads them from this page
            // through the stack.
            case 4:
            case 57:
            {
                page.setTitle((new StringBuffer()).append(strings.get(27)).append(" > ").append(strings.get(36)).toString());
                page.headerItem.setFont(boldFont);
                page.bodyItem.setFont(font);
                LabeledItem lib = new LabeledItem(strings.get(28));
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component activityEdit = new EditItem();
                activityEdit.setBorder(darkColors);
                activityEdit.setFocusedBorder(lightColors);
                activityEdit.id = 12;
                page.addItem(activityEdit);
                lib = new LabeledItem(strings.get(30));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                page.addItem(lib);
                lib = new LabeledItem(strings.get(29));
                lib.setMarginTop(5);
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component nameEdit = new EditItem();
                nameEdit.setBorder(darkColors);
                nameEdit.setFocusedBorder(lightColors);
                nameEdit.id = 13;
                page.addItem(nameEdit);
                lib = new LabeledItem(strings.get(31));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                page.addItem(lib);
                break;
            }

            // Second step of the search, with a two-tab bar in the footer (buttons 15 and 16) and
            // the edit fields 89 and 18. Page 7 builds the same bar with the button images and
            // text colours swapped, so the bar shows which tab is active.
            case 6:
            {
                Image tabRes = Image.createImage("/tabs_1.png");
                Image barSelected = Image.createImage("/tabs_button_select.png");
                Image btNormal = Image.createImage("/tabs_button_normal.png");
                Image bar = Image.createImage("/tabs_button_bar.png");
                page.setTitle((new StringBuffer()).append(strings.get(27)).append(" > ").append(strings.get(36)).toString());
                page.headerItem.setFont(font);
                page.bodyItem.setFont(boldFont);
                page.footer.setSelectable(false);
                page.footer.focusable = true;
                page.mainBody.selectNextFrom(0);
                page.footer.backgroundImage = tabRes;
                ImageButton itm = new ImageButton(strings.get(37), barSelected, btNormal);
                itm.id = 15;
                itm.setFocused(false);
                itm.focusable = true;
                itm.setFocusedTextColor(-1);
                itm.setTextColor(-4776050);
                itm.setMarginLeft(1);
                itm.setMarginTop(1);
                itm.listener = getInstance();
                itm.setFont(font);
                page.footer.addItem(itm);
                ImageButton itm2 = new ImageButton(strings.get(38), barSelected, bar);
                itm2.id = 16;
                itm2.focusable = true;
                // gapLarge comes from initialize, so the second tab sits closer to the first when
                // the tab labels are wide.
                itm2.setMarginLeft(gapLarge);
                itm2.setMarginTop(1);
                itm2.setFocusedTextColor(-1);
                itm2.setTextColor(-9013642);
                itm2.listener = getInstance();
                itm2.setFont(font);
                page.footer.addItem(itm2);
                LabeledItem lib = new LabeledItem(strings.get(39));
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component localityEdit = new EditItem();
                localityEdit.setBorder(darkColors);
                localityEdit.setFocusedBorder(lightColors);
                localityEdit.id = 89;
                localityEdit.setMarginLeft(5);
                localityEdit.setMarginRight(5);
                page.addItem(localityEdit);
                lib = new LabeledItem(strings.get(40));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                lib.setTextColor(-9013642);
                page.addItem(lib);
                lib = new LabeledItem(strings.get(41));
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component ville = new EditItem();
                ville.setBorder(darkColors);
                ville.setFocusedBorder(lightColors);
                ville.id = 18;
                ville.setMarginLeft(5);
                ville.setMarginRight(5);
                page.addItem(ville);
                lib = new LabeledItem(strings.get(42));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                lib.setTextColor(-9013642);
                page.addItem(lib);
                break;
            }

            // Pages 7, 41, 54 and 56 share the favorites entry (86), the three address fields (87,
            // 88, 89) and the save-address check box (90). Page 7 also gets the tab bar, page 54
            // gets a title, and pages 41 and 56 get a route-choice selector (26) before, and a
            // destination text (25) after, the shared part.
            case 7:
            case 41:
            case 54:
            case 56:
            {
                Image iconFav = Image.createImage("/accueil_fav.png");
                if(page.pageType == 7)
                {
                    Image bg = Image.createImage("/tabs_2.png");
                    Image barSelected = Image.createImage("/tabs_button_select.png");
                    Image btNormal = Image.createImage("/tabs_button_normal.png");
                    Image bar = Image.createImage("/tabs_button_bar.png");
                    page.setTitle((new StringBuffer()).append(strings.get(27)).append(" > ").append(strings.get(36)).toString());
                    page.headerItem.setFont(font);
                    page.bodyItem.setFont(boldFont);
                    page.footer.setSelectable(false);
                    page.footer.focusable = true;
                    page.footer.backgroundImage = bg;
                    page.mainBody.selectNextFrom(0);
                    ImageButton itm = new ImageButton(strings.get(37), barSelected, bar);
                    itm.id = 15;
                    itm.setFocused(false);
                    itm.focusable = true;
                    itm.setFocusedTextColor(-1);
                    itm.setTextColor(-9013642);
                    itm.setMarginLeft(1);
                    itm.setMarginTop(1);
                    itm.listener = getInstance();
                    itm.setFont(font);
                    page.footer.addItem(itm);
                    ImageButton itm2 = new ImageButton(strings.get(38), barSelected, btNormal);
                    itm2.id = 16;
                    itm2.focusable = true;
                    itm2.setMarginLeft(gapLarge);
                    itm2.setMarginTop(1);
                    itm2.setFocusedTextColor(-1);
                    itm2.setTextColor(-4776050);
                    itm2.listener = getInstance();
                    itm2.setFont(font);
                    page.footer.addItem(itm2);
                } else
                if(page.pageType != 41 && page.pageType != 56)
                {
                    if(page.pageType == 54)
                        page.setTitle(strings.get(111));
                } else
                {
                    page.setTitle(strings.get(26));
                    Component selView;
                    // Wide screens get a SelectionMenu and narrow screens a SelectionList;
                    // onObjectUsed checks which class it finds when it reads the checked index.
                    if(screenWidth > 150)
                        selView = new SelectionMenu();
                    else
                        selView = new SelectionList();
                    selView.focusable = true;
                    selView.id = 26;
                    selView.setBackgroundColor(-1);
                    selView.setSelectable(false);
                    page.addItem(selView);
                    Cell cellName = new Cell(strings.get(50), true);
                    if(screenWidth > 150)
                    {
                        cellName.setMarginLeft(5);
                        cellName.setMarginRight(5);
                    }
                    cellName.focusable = true;
                    cellName.setTextColor(-4776050);
                    cellName.setBackgroundColor(-1);
                    cellName.setFocusedTextColor(-1);
                    cellName.setFocusedBackgroundColor(-4776050);
                    if(screenWidth <= 150)
                    {
                        cellName.setAutoSize(false);
                        cellName.setLayoutMode(1);
                    }
                    if(screenWidth > 150)
                        ((SelectionMenu)selView).setup(cellName);
                    else
                        ((SelectionList)selView).addItem(cellName);
                    Cell cellPhone = new Cell(strings.get(51), false);
                    if(screenWidth > 150)
                    {
                        cellPhone.setMarginLeft(5);
                        cellPhone.setMarginRight(5);
                    }
                    cellPhone.focusable = true;
                    cellPhone.setTextColor(-4776050);
                    cellPhone.setBackgroundColor(-1);
                    cellPhone.setFocusedTextColor(-1);
                    cellPhone.setFocusedBackgroundColor(-4776050);
                    if(screenWidth <= 150)
                    {
                        cellPhone.setAutoSize(false);
                        cellPhone.setLayoutMode(1);
                    }
                    if(screenWidth > 150)
                        ((SelectionMenu)selView).setup(cellPhone);
                    else
                        ((SelectionList)selView).addItem(cellPhone);
                    // page.nextId holds the choice made the previous time, which onObjectUsed
                    // stores before sending the route request, so a rebuilt page shows the same
                    // choice again.
                    if(screenWidth > 150)
                        ((SelectionMenu)selView).setFocus(page.nextId);
                    else
                        ((SelectionList)selView).selectItem(page.nextId);
                    LabeledItem lib = new LabeledItem(strings.get(53));
                    lib.setLayoutMode(1);
                    lib.focusable = false;
                    lib.setTextColor(-813565);
                    lib.setMarginTop(10);
                    lib.setBackgroundColor(-1);
                    lib.setFont(boldFont);
                    lib.setSelectable(false);
                    page.addItem(lib);
                }
                HorizontalContainer favRow = new HorizontalContainer();
                favRow.focusable = true;
                page.addItem(favRow);
                SelectField favList = new SelectField(strings.get(129), SelectField.MODE_HIGHLIGHT);
                favRow.addItem(favList);
                favList.setLayoutMode(1);
                favList.id = 86;
                favList.listener = getInstance();
                favList.setTextColor(-4776050);
                favList.setBackgroundColor(-1);
                favList.setFocusedTextColor(-1);
                favList.setFocusedBackgroundColor(-4776050);
                favList.focusable = true;
                favList.setIcon(iconFav, 1);
                // The ids passed become the number, street and locality edits read back by
                // onObjectUsed and filled in from stored favorites.
                addDetailFields(page, 87, 88, 89);
                CheckBox modeAdd = new CheckBox(strings.get(45));
                page.addItem(modeAdd);
                modeAdd.setTextColor(-4776050);
                modeAdd.setBackgroundColor(-1);
                modeAdd.setFocusedTextColor(-1);
                modeAdd.setFocusedBackgroundColor(-4776050);
                modeAdd.id = 90;
                // The check box starts from the shared multiSelect flag, and it can take focus
                // only once one of the address fields has been edited, which onCheckChanged
                // records in page.addressEdited.
                modeAdd.setChecked(multiSelect);
                modeAdd.focusable = page.addressEdited;
                modeAdd.listener = getInstance();
                // Only route pages go on to the destination part; the other pages end here.
                if(page.pageType != 56 && page.pageType != 41)
                    break;
                LabeledItem lib = new LabeledItem(strings.get(54));
                lib.focusable = false;
                lib.setMarginTop(10);
                lib.setLayoutMode(1);
                lib.setTextColor(-813565);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                WrappedTextView destination = new WrappedTextView("");
                destination.focusable = false;
                // Component 25 is created empty; its text is filled in by whoever opens the page
                // (onObjectUsed, or popPages when returning to it).
                destination.id = 25;
                destination.setLayoutMode(1);
                destination.setBackgroundColor(-1);
                page.addItem(destination);
                break;
            }

            // Name entry for the second kind of search: edit 34 is required by onObjectUsed before
            // page 9 opens, and 35 is optional.
            case 8:
            {
                page.setTitle((new StringBuffer()).append(strings.get(32)).append(" > ").append(strings.get(36)).toString());
                page.headerItem.setFont(boldFont);
                page.bodyItem.setFont(font);
                LabeledItem lib = new LabeledItem(strings.get(33));
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component nom = new EditItem();
                nom.setBorder(darkColors);
                nom.setFocusedBorder(lightColors);
                nom.id = 34;
                nom.setMarginLeft(5);
                nom.setMarginRight(5);
                page.addItem(nom);
                lib = new LabeledItem(strings.get(31));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                lib.setTextColor(-9013642);
                page.addItem(lib);
                lib = new LabeledItem(strings.get(34));
                lib.setMarginTop(5);
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component firstNameEdit = new EditItem();
                firstNameEdit.setBorder(darkColors);
                firstNameEdit.setFocusedBorder(lightColors);
                firstNameEdit.id = 35;
                firstNameEdit.setMarginLeft(5);
                firstNameEdit.setMarginRight(5);
                page.addItem(firstNameEdit);
                lib = new LabeledItem(strings.get(35));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                lib.setTextColor(-9013642);
                page.addItem(lib);
                break;
            }

            // Locality entry for that search: at least one of edits 89 and 37 must be filled, and
            // the request reads 34 and 35 from the page below.
            case 9:
            {
                page.setTitle((new StringBuffer()).append(strings.get(32)).append(" > ").append(strings.get(36)).toString());
                page.headerItem.setFont(font);
                page.bodyItem.setFont(boldFont);
                LabeledItem lib = new LabeledItem(strings.get(39));
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component localityEdit = new EditItem();
                localityEdit.setBorder(darkColors);
                localityEdit.setFocusedBorder(lightColors);
                localityEdit.id = 89;
                localityEdit.setMarginLeft(5);
                localityEdit.setMarginRight(5);
                page.addItem(localityEdit);
                lib = new LabeledItem(strings.get(40));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                lib.setTextColor(-9013642);
                page.addItem(lib);
                lib = new LabeledItem(strings.get(41));
                lib.setMarginTop(5);
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                Component ville = new EditItem();
                ville.setBorder(darkColors);
                ville.setFocusedBorder(lightColors);
                ville.id = 37;
                ville.setMarginLeft(5);
                ville.setMarginRight(5);
                page.addItem(ville);
                lib = new LabeledItem(strings.get(42));
                lib.setLayoutMode(1);
                lib.setTextColor(-9013642);
                lib.focusable = false;
                lib.setMarginLeft(5);
                lib.setMarginRight(5);
                lib.setBackgroundColor(-1);
                lib.setFont(italicFont);
                lib.setTextColor(-9013642);
                page.addItem(lib);
                break;
            }

            // Favorites menu with four icon rows whose entries (41 to 44) open the four favorite
            // lists through createFavoritesPage. Its own try block swallows image loading errors,
            // so a missing icon leaves this page with only the rows built so far.
            case 10:
                try
                {
                    Image addrImg = Image.createImage("/addresses_icon.png");
                    Image contactImg = Image.createImage("/contacts_icon.png");
                    Image planImg = Image.createImage("/plans_icon.png");
                    Image itiImg = Image.createImage("/iti_icon.png");
                    page.setTitle(strings.get(18));
                    HorizontalContainer addrRow = new HorizontalContainer();
                    addrRow.focusable = true;
                    addrRow.setMarginBottom(5);
                    addrRow.setMarginTop(5);
                    page.addItem(addrRow);
                    LabeledItem addrIcon = new LabeledItem("");
                    addrIcon.setIcon(addrImg, 1);
                    addrIcon.setLayoutMode(1);
                    addrIcon.focusable = false;
                    addrIcon.setAutoSize(false);
                    addrRow.addItem(addrIcon);
                    SelectField addrFav = new SelectField(strings.get(22).toLowerCase(), SelectField.MODE_HIDDEN);
                    addrFav.setLayoutMode(1);
                    addrFav.setSelectable(false);
                    addrFav.setTextColor(0);
                    addrFav.setBackgroundColor(-1);
                    addrFav.setFocusedBackgroundColor(-4776050);
                    addrFav.setFocusedTextColor(-1);
                    addrFav.setMarginBottom(5);
                    addrFav.id = 41;
                    addrFav.listener = getInstance();
                    addrFav.focusable = true;
                    addrFav.setAutoSize(true);
                    addrFav.scrolling = true;
                    addrRow.addItem(addrFav);
                    HorizontalContainer contactRow = new HorizontalContainer();
                    contactRow.focusable = true;
                    contactRow.setMarginBottom(5);
                    page.addItem(contactRow);
                    LabeledItem contactIcon = new LabeledItem("");
                    contactIcon.setIcon(contactImg, 1);
                    contactIcon.setLayoutMode(1);
                    contactIcon.focusable = false;
                    contactIcon.setAutoSize(false);
                    contactRow.addItem(contactIcon);
                    SelectField contactFav = new SelectField(strings.get(23).toLowerCase(), SelectField.MODE_HIDDEN);
                    contactFav.setLayoutMode(1);
                    contactFav.setSelectable(false);
                    contactFav.setTextColor(0);
                    contactFav.setBackgroundColor(-1);
                    contactFav.setFocusedBackgroundColor(-336860);
                    contactFav.setFocusedTextColor(-1);
                    contactFav.setMarginBottom(5);
                    contactFav.id = 42;
                    contactFav.listener = getInstance();
                    contactFav.focusable = true;
                    contactFav.setAutoSize(true);
                    contactFav.scrolling = true;
                    contactRow.addItem(contactFav);
                    HorizontalContainer planRow = new HorizontalContainer();
                    planRow.focusable = true;
                    planRow.setMarginBottom(5);
                    page.addItem(planRow);
                    LabeledItem planIcon = new LabeledItem("");
                    planIcon.setIcon(planImg, 1);
                    planIcon.setLayoutMode(1);
                    planIcon.focusable = false;
                    planIcon.setAutoSize(false);
                    planRow.addItem(planIcon);
                    SelectField planFav = new SelectField(strings.get(24).toLowerCase(), SelectField.MODE_HIDDEN);
                    planFav.setLayoutMode(1);
                    planFav.setSelectable(false);
                    planFav.setTextColor(0);
                    planFav.setBackgroundColor(-1);
                    planFav.setFocusedBackgroundColor(-605377);
                    planFav.setFocusedTextColor(-1);
                    planFav.setMarginBottom(5);
                    planFav.id = 43;
                    planFav.listener = getInstance();
                    planFav.focusable = true;
                    planFav.setAutoSize(true);
                    planFav.scrolling = true;
                    planRow.addItem(planFav);
                    HorizontalContainer itiRow = new HorizontalContainer();
                    itiRow.focusable = true;
                    itiRow.setMarginBottom(5);
                    page.addItem(itiRow);
                    LabeledItem itiIcon = new LabeledItem("");
                    itiIcon.setIcon(itiImg, 1);
                    itiIcon.setLayoutMode(1);
                    itiIcon.focusable = false;
                    itiIcon.setAutoSize(false);
                    itiRow.addItem(itiIcon);
                    SelectField itiFav = new SelectField(strings.get(25).toLowerCase(), SelectField.MODE_HIDDEN);
                    itiFav.setLayoutMode(1);
                    itiFav.setSelectable(false);
                    itiFav.setTextColor(0);
                    itiFav.setBackgroundColor(-1);
                    itiFav.setFocusedBackgroundColor(-3420978);
                    itiFav.setFocusedTextColor(-1);
                    itiFav.setMarginBottom(5);
                    itiFav.id = 44;
                    itiFav.listener = getInstance();
                    itiFav.focusable = true;
                    itiFav.setAutoSize(true);
                    itiFav.scrolling = true;
                    itiRow.addItem(itiFav);
                }
                catch(Exception e)
                {
                }
                break;

            // Pages 17 and 19 to 24 get their body from the .dat resource named in createPage;
            // only the title is set here.
            case 17:
                page.setTitle(strings.get(12));
                break;

            // Help menu: six entries, ids 6 to 11, which onObjectUsed maps to pages 19 to 24, all
            // using the same icon.
            case 18:
            {
                Image entryIcon = Image.createImage("/accueil_pj.png");
                page.setTitle(strings.get(13));
                HorizontalContainer firstRow = new HorizontalContainer();
                firstRow.focusable = true;
                page.addItem(firstRow);
                SelectField menuItem = new SelectField(strings.get(14), SelectField.MODE_HIGHLIGHT);
                menuItem.setLayoutMode(1);
                menuItem.setSelectable(true);
                menuItem.setTextColor(0);
                menuItem.setBackgroundColor(-1);
                menuItem.setFocusedBackgroundColor(-4776050);
                menuItem.setFocusedTextColor(-1);
                menuItem.id = 6;
                menuItem.listener = getInstance();
                menuItem.focusable = true;
                menuItem.setIcon(entryIcon, 1);
                menuItem.setAutoSize(true);
                menuItem.scrolling = true;
                if(screenWidth <= 150)
                {
                    // On narrow screens the first entry gets a fixed width: screen width less 23
                    // px and the icon width, e.g. 128 − 23 − 16 = 89 px; the following entries
                    // only move left by 7 px.
                    menuItem.setWidth(screenWidth - 23 - entryIcon.getWidth());
                    menuItem.setMarginLeft(-7);
                }
                firstRow.addItem(menuItem);
                firstRow.setMarginBottom(5);
                HorizontalContainer action = new HorizontalContainer();
                page.addItem(action);
                menuItem = new SelectField(strings.get(15), SelectField.MODE_HIGHLIGHT);
                menuItem.setLayoutMode(1);
                menuItem.setSelectable(true);
                menuItem.setTextColor(0);
                menuItem.setBackgroundColor(-1);
                menuItem.setFocusedBackgroundColor(-4776050);
                menuItem.setFocusedTextColor(-1);
                menuItem.id = 7;
                menuItem.listener = getInstance();
                menuItem.focusable = true;
                menuItem.setIcon(entryIcon, 1);
                menuItem.setAutoSize(true);
                menuItem.scrolling = true;
                if(screenWidth <= 150)
                    menuItem.setMarginLeft(-7);
                action.addItem(menuItem);
                action.setMarginBottom(5);
                action = new HorizontalContainer();
                page.addItem(action);
                menuItem = new SelectField(strings.get(18), SelectField.MODE_HIGHLIGHT);
                menuItem.setLayoutMode(1);
                menuItem.setSelectable(true);
                menuItem.setTextColor(0);
                menuItem.setBackgroundColor(-1);
                menuItem.setFocusedBackgroundColor(-4776050);
                menuItem.setFocusedTextColor(-1);
                menuItem.id = 8;
                menuItem.listener = getInstance();
                menuItem.focusable = true;
                menuItem.setIcon(entryIcon, 1);
                menuItem.setAutoSize(true);
                menuItem.scrolling = true;
                if(screenWidth <= 150)
                    menuItem.setMarginLeft(-7);
                action.addItem(menuItem);
                action.setMarginBottom(5);
                action = new HorizontalContainer();
                page.addItem(action);
                menuItem = new SelectField(strings.get(19), SelectField.MODE_HIGHLIGHT);
                menuItem.setLayoutMode(1);
                menuItem.setSelectable(true);
                menuItem.setTextColor(0);
                menuItem.setBackgroundColor(-1);
                menuItem.setFocusedBackgroundColor(-4776050);
                menuItem.setFocusedTextColor(-1);
                menuItem.id = 9;
                menuItem.listener = getInstance();
                menuItem.focusable = true;
                menuItem.setIcon(entryIcon, 1);
                menuItem.setAutoSize(true);
                menuItem.scrolling = true;
                if(screenWidth <= 150)
                    menuItem.setMarginLeft(-7);
                action.addItem(menuItem);
                action.setMarginBottom(5);
                action = new HorizontalContainer();
                page.addItem(action);
                menuItem = new SelectField(strings.get(20), SelectField.MODE_HIGHLIGHT);
                menuItem.setLayoutMode(1);
                menuItem.setSelectable(true);
                menuItem.setTextColor(0);
                menuItem.setBackgroundColor(-1);
                menuItem.setFocusedBackgroundColor(-4776050);
                menuItem.setFocusedTextColor(-1);
                menuItem.id = 10;
                menuItem.listener = getInstance();
                menuItem.focusable = true;
                menuItem.setIcon(entryIcon, 1);
                menuItem.setAutoSize(true);
                menuItem.scrolling = true;
                if(screenWidth <= 150)
                    menuItem.setMarginLeft(-7);
                action.addItem(menuItem);
                action.setMarginBottom(5);
                action = new HorizontalContainer();
                page.addItem(action);
                menuItem = new SelectField(strings.get(21), SelectField.MODE_HIGHLIGHT);
                menuItem.setLayoutMode(1);
                menuItem.setSelectable(true);
                menuItem.setTextColor(0);
                menuItem.setBackgroundColor(-1);
                menuItem.setFocusedBackgroundColor(-4776050);
                menuItem.setFocusedTextColor(-1);
                menuItem.id = 11;
                menuItem.listener = getInstance();
                menuItem.focusable = true;
                menuItem.setIcon(entryIcon, 1);
                menuItem.setAutoSize(true);
                menuItem.scrolling = true;
                if(screenWidth <= 150)
                    menuItem.setMarginLeft(-7);
                action.addItem(menuItem);
                action.setMarginBottom(5);
                break;
            }

            case 19:
                page.setTitle(strings.get(14));
                break;

            case 20:
                page.setTitle(strings.get(15));
                break;

            case 21:
                page.setTitle(strings.get(18));
                break;

            case 22:
                page.setTitle(strings.get(19));
                break;

            case 23:
                page.setTitle(strings.get(20));
                break;

            case 24:
                page.setTitle(strings.get(21));
                break;

            // Address favorite editor (25 for a new entry, 26 for an existing one): a phone-mode
            // edit 46 for the entry's label, then the address fields 87 to 89; action 50 saves it.
            case 25:
            case 26:
            {
                page.setTitle(strings.get(22));
                LabeledItem lib = new LabeledItem(strings.get(94));
                lib.setLayoutMode(1);
                lib.focusable = false;
                lib.setBackgroundColor(-1);
                lib.setFont(boldFont);
                page.addItem(lib);
                EditItem acEdit = new EditItem();
                acEdit.setInputMode(EditItem.MODE_PHONE, false);
                acEdit.id = 46;
                acEdit.setBorder(darkColors);
                acEdit.setFocusedBorder(lightColors);
                acEdit.focusable = true;
                acEdit.setLayoutMode(1);
                acEdit.maxChars = 0;
                page.addItem(acEdit);
                addDetailFields(page, 87, 88, 89);
                page.screen.setFocus(1);
                break;
            }

            // Confirmation text only; the confirm and cancel actions come from buildPageMenu and
            // are handled as page 30 in onObjectUsed.
            case 30:
            {
                WrappedTextView longText = new WrappedTextView(strings.get(100));
                longText.focusable = false;
                longText.setFont(boldFont);
                longText.setBackgroundColor(-1);
                page.addItem(longText);
                break;
            }

            case 31:
            {
                page.setTitle(strings.get(19));
                LabeledItem longText1 = new LabeledItem(strings.get(101));
                longText1.focusable = false;
                longText1.setFont(boldFont);
                longText1.setBackgroundColor(-1);
                page.addItem(longText1);
                break;
            }

            // Save-plan form: edit 39 takes the plan name and is prefilled with the plan's title
            // by the page that opens it.
            case 48:
            {
                page.setTitle(strings.get(21));
                LabeledItem lib3 = new LabeledItem(strings.get(108));
                lib3.setFont(boldFont);
                lib3.setLayoutMode(1);
                lib3.setMarginLeft(5);
                lib3.setMarginRight(5);
                lib3.setMarginBottom(10);
                lib3.focusable = false;
                lib3.setBackgroundColor(-1);
                page.addItem(lib3);
                LabeledItem pC = new LabeledItem(strings.get(109));
                pC.setLayoutMode(1);
                pC.setMarginLeft(5);
                pC.setMarginRight(5);
                pC.focusable = false;
                pC.setBackgroundColor(-1);
                page.addItem(pC);
                EditItem acEdit3 = new EditItem();
                acEdit3.setLayoutMode(1);
                acEdit3.setBorder(darkColors);
                acEdit3.setFocusedBorder(lightColors);
                acEdit3.setMarginRight(5);
                acEdit3.setMarginLeft(5);
                acEdit3.id = 39;
                page.addItem(acEdit3);
                break;
            }

            // SMS form: edit 59 takes the destination number, read by the thread started for
            // action 58.
            case 50:
            {
                page.setTitle(strings.get(103));
                LabeledItem pA = new LabeledItem(strings.get(104));
                pA.setLayoutMode(1);
                pA.focusable = false;
                pA.setTextColor(-813565);
                pA.setBackgroundColor(-1);
                pA.setFont(boldFont);
                page.addItem(pA);
                LabeledItem pB = new LabeledItem(strings.get(105));
                pB.setLayoutMode(1);
                pB.focusable = false;
                pB.setBackgroundColor(-1);
                pB.setFont(boldFont);
                page.addItem(pB);
                EditItem acEdit2 = new EditItem();
                acEdit2.setInputMode(EditItem.MODE_ALPHA, false);
                acEdit2.id = 59;
                acEdit2.setBorder(darkColors);
                acEdit2.setFocusedBorder(lightColors);
                acEdit2.focusable = true;
                acEdit2.setLayoutMode(1);
                acEdit2.maxChars = 0;
                page.addItem(acEdit2);
                break;
            }

            // Address and contact choice used while filling the address fields: entries 41 and 42
            // open the lists in select mode (pages 33 and 59).
            case 58:
                try
                {
                    Image addrImg = Image.createImage("/addresses_icon.png");
                    Image contactImg = Image.createImage("/contacts_icon.png");
                    page.setTitle(strings.get(18));
                    HorizontalContainer vCon = new HorizontalContainer();
                    vCon.focusable = true;
                    vCon.setMarginBottom(5);
                    vCon.setMarginTop(5);
                    page.addItem(vCon);
                    LabeledItem lib2 = new LabeledItem("");
                    lib2.setIcon(addrImg, 1);
                    lib2.setLayoutMode(1);
                    lib2.focusable = false;
                    lib2.setAutoSize(false);
                    vCon.addItem(lib2);
                    SelectField addrFav = new SelectField(strings.get(22).toLowerCase(), SelectField.MODE_HIDDEN);
                    addrFav.setLayoutMode(1);
                    addrFav.setSelectable(false);
                    addrFav.setTextColor(0);
                    addrFav.setBackgroundColor(-1);
                    addrFav.setFocusedBackgroundColor(-4776050);
                    addrFav.setFocusedTextColor(-1);
                    addrFav.setMarginBottom(5);
                    addrFav.id = 41;
                    addrFav.listener = getInstance();
                    addrFav.focusable = true;
                    vCon.addItem(addrFav);

                    vCon = new HorizontalContainer();
                    vCon.focusable = true;
                    vCon.setMarginBottom(5);
                    page.addItem(vCon);
                    lib2 = new LabeledItem("");
                    lib2.setIcon(contactImg, 1);
                    lib2.setLayoutMode(1);
                    lib2.focusable = false;
                    lib2.setAutoSize(false);
                    vCon.addItem(lib2);
                    SelectField contactFav = new SelectField(strings.get(23).toLowerCase(), SelectField.MODE_HIDDEN);
                    contactFav.setLayoutMode(1);
                    contactFav.setSelectable(false);
                    contactFav.setTextColor(0);
                    contactFav.setBackgroundColor(-1);
                    contactFav.setFocusedBackgroundColor(-336860);
                    contactFav.setFocusedTextColor(-1);
                    contactFav.setMarginBottom(5);
                    contactFav.id = 42;
                    contactFav.listener = getInstance();
                    contactFav.focusable = true;
                    vCon.addItem(contactFav);
                }
                catch(Exception e)
                {
                }
                break;

            // Start page shown after an upgrade: two text blocks, neither of them focusable.
            case 60:
            {
                page.setTitle(strings.get(15));
                WrappedTextView intro = new WrappedTextView(strings.get(16));
                intro.setBackgroundColor(-1);
                intro.setFont(boldFont);
                intro.setLayoutMode(0);
                intro.setMarginBottom(5);
                intro.setMarginTop(5);
                intro.focusable = false;
                page.addItem(intro);
                WrappedTextView details = new WrappedTextView(strings.get(17));
                details.setBackgroundColor(-1);
                details.setLayoutMode(1);
                details.setMarginBottom(5);
                details.setMarginTop(10);
                details.focusable = false;
                page.addItem(details);
                break;
            }

            default:
                break;
            }
            // Title items are built only for pages that were given a title; most pages without one
            // are info or confirmation pages.
            if(page.title.length() > 0)
                page.buildTitleItems();
            page.collectAllTextBoxes();
        }
        catch(Exception e)
        {
            new StringBuffer().append("error creating components for page ").append(page.pageType).toString();
        }
    }

    /**
     * Required by ItemStateListener; changes to LCDUI items are not acted on here.
     */
    public final void itemStateChanged(Item item)
    {
    }

    public final void onHighlightChanged(Component gc, int index)
    {
        new StringBuffer().append("Application.highlightedItemChanged(").append(gc).append(",").append(index).append(")").toString();
    }

    /**
     * Event entry point for a fired component. onObjectUsed gets the event first together with the
     * current page; only when it returns false are the component's own id and the global actions
     * below consulted, so an id handled on the current page never reaches this switch.
     */
    public final void onSelected(Component gc)
    {
        new StringBuffer().append("Application.itemFired(").append(gc).append(")").toString();
        if(!onObjectUsed(gc, currentPage))
            switch(gc.id)
            {
            case 33:
            case 66:
            case 81:
            {
                // Map request (type 8) built from the current page's request with index −1 and
                // sized to the free area below the page body; the zoom comes from text 2 of the
                // request and the mode is "D" for action 33, "P" for 66 and 81.
                MapRequest request = currentPage.pageInfo.withType(8, -1, this);
                // Map height is what remains of the screen from the body's top to the soft keys,
                // less 4 pixels.
                request.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                // Integer.parseInt throws NumberFormatException if text 2 is not a number; nothing
                // here catches it.
                request.setViewport("", -1, Integer.parseInt(currentPage.pageInfo.getText(2)), gc.id == 33 ? "D" : "P");
                sendRequest(request);
                return;
            }

            // Cancel: list pages opened for multiple selection (27, 38, 39, 40) are popped. Plan
            // pages keep their place and redraw their current image, and any other page has its
            // detail content rebuilt and is shown again. In the last two cases the wait screen is
            // dropped and the request queue is reset, so a request still in flight no longer leads
            // to a page.
            case 40:
                if(currentPage.pageType == 27 || currentPage.pageType == 38 || currentPage.pageType == 39 || currentPage.pageType == 40)
                    popPages(1);
                else
                if(currentPage.pageType == 46 || currentPage.pageType == 55)
                {
                    loader = null;
                    RequestService.resetQueue();
                    if(currentPage != null)
                    {
                        ((PagePlan)currentPage).setImage(((PagePlan)currentPage).image);
                        return;
                    }
                } else
                {
                    loader = null;
                    RequestService.resetQueue();
                    if(currentPage != null)
                    {
                        if(currentPage.pageType == 3 || currentPage.pageType == 2)
                        {
                            Image img = null;
                            if(currentPage.pageType != 3)
                                img = currentPage.pageInfo.getAnswerImage(0, currentPage.counter);
                            fillPage(currentPage, currentPage.pageType == 3 ? "0" : "1", (String[])currentPage.pageInfo.getRows((byte)1, 2, 0).elementAt(currentPage.counter), img);
                        }
                        currentPage.show();
                    }
                }
                return;

            // On a favorites list, the action opens a multiple-selection copy of it. On that copy,
            // pressed through its image button, the edited list is compared with the stored one:
            // if it did not shrink the copy is simply closed, otherwise it is kept in pendingList
            // and confirmation page 30 is pushed with the same title.
            case 53:
                try
                {
                    if(!(gc instanceof ImageButton))
                    {
                        pushPage(createFavoritesPage(currentPage.title, true, false));
                    } else
                    {
                        Vector newList = ((PageList)currentPage).getNewFavList();
                        new StringBuffer().append("newlist.size = ").append(newList.size()).toString();
                        new StringBuffer().append("Diff entre 2 liste = ").append(((PageList)currentPage).getFavSizeDelta(newList)).toString();
                        if(((PageList)currentPage).getFavSizeDelta(newList) >= 0)
                        {
                            popPages(1);
                        } else
                        {
                            pendingList = newList;
                            PageForm syncPage = createPage(30);
                            syncPage.setTitle(currentPage.title);
                            pushPage(syncPage);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return;

            // Returns a detail page to the stack level recorded when its request started. For
            // example with 6 pages on the stack and savedStackIndex 2 it pops 3, leaving the page
            // at index 2 on top, and resets the index to 0.
            case 57:
                switch(currentPage.pageType)
                {
                case 2:
                case 3:
                    popPages(pageStack.size() - 1 - savedStackIndex);
                    savedStackIndex = 0;
                    break;

                default:
                    break;
                }
                return;

            case 61:
                // The MIDlet's threads end once it is destroyed.
                ((CELSIUS_2) midlet).destroyApp(true);
                midlet.notifyDestroyed();
                return;

            case 62:
                showHomePage();
                return;

            // Back (63) and action 67 both remove only the top page.
            case 63:
            case 67:
                popPages(1);
                return;

            case 64:
                pushPage(createPage(18));
                return;

            case 65:
                pushPage(createPage(17));
                return;

            // OK on an info page: how far to pop depends on what lies underneath. For type 28
            // (address saved) everything above the first two entries is removed, so with a stack
            // [null, favorites menu, address list, editor, info] of size 5 it pops 2 and shows the
            // address list. Errors from the address editor or from page 36 and pages above save
            // forms pop further so that the form that failed is closed too; other cases pop only
            // the info page.
            case 68:
            {
                PageForm previous = (PageForm)pageStack.elementAt(pageStack.size() - 2);
                if(currentPage.pageType == 28)
                    popPages(pageStack.size() - 3);
                else
                if(currentPage.pageType == 35 && (previous.pageType == 26 || previous.pageType == 25))
                    popPages(1);
                else
                if(previous.pageType == 48 || previous.pageType == 50)
                    popPages(2);
                else
                if(currentPage.pageType == 35 && previous.pageType == 36)
                    popPages(2);
                else
                    popPages(1);
                return;
            }

            // Ends editing of the focused edit field: the text is committed, a new soft-key panel
            // with this instance as listener replaces the editing one, and buildPageMenu puts the
            // page's own items back. When the focused item is not an edit field nothing happens.
            case 69:
                if(currentPage.getCurrentItem() instanceof EditItem)
                {
                    EditItem editItem = (EditItem)currentPage.getCurrentItem();
                    editItem.commit();
                    editItem.editing = false;
                    currentPage.screen.setPanel(new Canvas2());
                    currentPage.screen.getPanel().listener = getInstance();
                    currentPage.screen.getPanel().layoutLeftItem(createMenuItem(64, true));
                    currentPage.screen.getPanel().addRight(createMenuItem(62, true));
                    buildPageMenu(currentPage);
                    return;
                }
                break;

            case 70:
                if(currentPage.getCurrentItem() instanceof EditItem)
                {
                    ((EditItem)currentPage.getCurrentItem()).erase();
                    return;
                }
                break;

            // Recentres the plan at its current zoom: a type 8 request with index −1, with the
            // plan's stored centre written into the first two info texts. The overlay is shown on
            // the plan page while it waits.
            case 77:
            {
                ((PagePlan)currentPage).setOverlay(true);
                MapRequest request = currentPage.pageInfo.withType(8, -1, getInstance());
                request.setViewport("", 0, ((PagePlan)currentPage).zoomLevel, "");
                request.getInfoTexts()[0] = ((PagePlan)currentPage).centreX;
                request.getInfoTexts()[1] = ((PagePlan)currentPage).centreY;
                sendRequest(request);
                break;
            }

            case 78:
                // Decreases zoomLevel by one but not below 1; at level 1 nothing is sent.
                if(((PagePlan)currentPage).zoomLevel > 1)
                {
                    ((PagePlan)currentPage).setOverlay(true);
                    MapRequest request = currentPage.pageInfo.withType(8, -1, getInstance());
                    request.setViewport("", 0, ((PagePlan)currentPage).zoomLevel - 1, "");
                    sendRequest(request);
                    return;
                }
                break;

            case 79:
                // Increases zoomLevel by one up to 7; at level 7 nothing is sent.
                if(((PagePlan)currentPage).zoomLevel < 7)
                {
                    ((PagePlan)currentPage).setOverlay(true);
                    MapRequest request = currentPage.pageInfo.withType(8, -1, getInstance());
                    request.setViewport("", 0, ((PagePlan)currentPage).zoomLevel + 1, "");
                    sendRequest(request);
                    return;
                }
                break;

            case 92:
                pushPage(createPage(20));
                return;

            // Actions 93 to 95 record a different upgrade state in storage; 93 and 95 then go home
            // while 94 opens page 20.
            case 93:
                StorageManager.setUpgradeState(1);
                showHomePage();
                return;

            case 94:
                StorageManager.setUpgradeState(3);
                pushPage(createPage(20));
                return;

            case 95:
                StorageManager.setUpgradeState(2);
                showHomePage();
                return;

            default:
                break;
            }
    }

    /**
     * On paged lists the soft keys turn pages: left moves to nextPage, right to previousPage, and
     * true reports the key as consumed. Components 82 and 83 and all other page types keep the
     * normal soft-key behaviour through the false result.
     */
    public final boolean onKeyPressed(Component gc, int keyCode)
    {
        new StringBuffer().append("unsupportedKeyPressed ==> gc=").append(gc).append(" keyCode=").append(keyCode).toString();
        if(currentPage instanceof PageList && gc.id != 82 && gc.id != 83)
        {
            if(keyCode == KeyMap.getInstance().leftSoftKey || keyCode == KeyMap.getInstance().leftSoftKeyAlt)
            {
                ((PageList)currentPage).nextPage();
                return true;
            }
            if(keyCode == KeyMap.getInstance().rightSoftKey || keyCode == KeyMap.getInstance().rightSoftKeyAlt)
            {
                ((PageList)currentPage).previousPage();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false so that released keys keep their normal handling.
     */
    public final boolean onKeyReleased(Component gc, int keyCode)
    {
        new StringBuffer().append("unsupportedKeyReleased ==> gc=").append(gc).append(" keyCode=").append(keyCode).toString();
        return false;
    }

    public final boolean onKeyRepeated(Component gc, int keyCode)
    {
        new StringBuffer().append("unsupportedKeyRepeated ==> gc=").append(gc).append(" keyCode=").append(keyCode).toString();
        return false;
    }

    public final void onTextChanged(Component gc, String value)
    {
        new StringBuffer().append("valueChanged ==> gc=").append(gc).append(" newValue=").append(value).toString();
    }

    public final void onToggled(Component gc, boolean value)
    {
        new StringBuffer().append("valueChanged ==> gc=").append(gc).append(" newValue=").append(value).toString();
    }

    public final void onIndexChanged(Component gc, int value)
    {
        new StringBuffer().append("valueChanged ==> gc=").append(gc).append(" newValue=").append(value).toString();
    }

    /**
     * The component argument is not read; the whole main container of the current page is marked
     * dirty and repainted.
     */
    public final void refreshCurrentItem(Component gc)
    {
        currentPage.mainContainer.dirty = true;
        currentPage.mainContainer.repaintIfDirty();
    }

    /**
     * Called when an edit field enters (true) or leaves (false) editing, so gc must be an
     * EditItem. Leaving commits the text and rebuilds the soft-key panel and page menu; entering
     * puts erase (70) on the left key and done (69) on the right. Editing the address fields also
     * unlocks the save check box.
     */
    public final void onCheckChanged(Component gc, boolean value)
    {
        EditItem editItem = (EditItem)gc;
        if(!value)
        {
            editItem.commit();
            editItem.editing = false;
            currentPage.screen.setPanel(new Canvas2());
            currentPage.screen.getPanel().listener = getInstance();
            currentPage.getDisplayScreen().layoutLeftItem(createMenuItem(64, true));
            currentPage.getDisplayScreen().addRight(createMenuItem(62, true));
            currentPage.getDisplayScreen().setRightItem(createMenuItem(73, false));
            buildPageMenu(currentPage);
        }
        if(value)
        {
            currentPage.screen.getPanel().setLeftItem(createMenuItem(70, false));
            currentPage.screen.getPanel().setRightItem(createMenuItem(69, false));
            editItem.editing = true;
        }
        Component saveBox;
        // Editing one of the address fields shows the "save address" check box
        if((gc.id == 87 || gc.id == 88 || gc.id == 89) && (saveBox = (CheckBox)currentPage.getItem(90)) != null)
        {
            currentPage.addressEdited = true;
            saveBox.focusable = currentPage.addressEdited;
        }
    }

    /**
     * Word-wraps text to a pixel width, breaking only at spaces and newlines. When a boundary is
     * reached and the line is too wide, trailing words are moved off one by one until it fits, the
     * fitting part is emitted and the moved words start the next line. A single word wider than
     * the width is emitted whole. Example, one character per pixel with width 10: "aaaa bbbb cccc
     * dddd" gives "aaaa bbbb" and "cccc dddd ".
     */
    public static final Vector splitText(String data, int width, Font fnt)
    {
        new StringBuffer().append("Text to split = [").append(data).append("]").toString();
        Vector lines = new Vector();
        String line = "";
        for(int cpt = 0; cpt < data.length(); cpt++)
        {
            char currentChar = data.charAt(cpt);
            // Width is checked only at word boundaries, so a line can grow past the width inside a
            // word until the next space or newline.
            if((currentChar == ' ' || currentChar == '\n') && fnt.stringWidth(line) > width)
            {
                Vector tempV = new Vector();
                int spaceBar = -1;
                // Each pass cuts the line at its last space and keeps the cut-off word in tempV;
                // inserting at index 0 keeps the carried words in their original order.
                for(; fnt.stringWidth(line) > width; line = line.substring(0, spaceBar))
                {
                    spaceBar = line.lastIndexOf(' ');
                    if(spaceBar == -1)
                        break;
                    tempV.insertElementAt(line.substring(spaceBar + 1), 0);
                }

                // The part that fits becomes a finished line, and the carried words, each followed
                // by a space, start the next one.
                lines.addElement(new String(line));
                line = "";
                for(int i = 0; i < tempV.size(); i++)
                    line = new StringBuffer().append(line).append(tempV.elementAt(i)).append(" ").toString();

                // A newline still ends the line of any carried words below.
                if(currentChar == ' ' || tempV.size() == 0)
                    continue;
            }
            // A newline that did not cause an overflow closes the current line as it is.
            if(currentChar == '\n')
            {
                lines.addElement(new String(line));
                line = "";
            } else
            {
                line = new StringBuffer().append(line).append(currentChar).toString();
            }
        }

        // The text left after the loop is wrapped the same way; its leading space is removed, and
        // carried words end up on one more line that keeps a trailing space.
        if(line.length() > 0)
        {
            Vector tempV = new Vector();
            int spaceBar = -1;
            for(; fnt.stringWidth(line) > width; line = line.substring(0, spaceBar))
            {
                spaceBar = line.lastIndexOf(' ');
                if(spaceBar == -1)
                    break;
                tempV.insertElementAt(line.substring(spaceBar + 1), 0);
            }

            if(line.startsWith(" "))
                line = line.substring(1, line.length());
            lines.addElement(new String(line));
            line = "";
            for(int i = 0; i < tempV.size(); i++)
                line = new StringBuffer().append(line).append(tempV.elementAt(i)).append(" ").toString();

            if(line.length() > 0)
                lines.addElement(new String(line));
        }
        return lines;
    }

    /**
     * Reads a count from the stream, then that many UTF strings. With multiline each string is
     * wrapped by splitText to the given width and font and its lines are appended; otherwise each
     * string is one entry. Any exception stops reading and returns the lines read so far.
     */
    public static final Vector readTextLines(DataInputStream din, boolean multiline, Font ft, int width)
    {
        new StringBuffer().append("din=").append(din).append(",multiline=").append(multiline).append(",ft=").append(ft).append(",width=").append(width).toString();
        Vector rVal = new Vector();
        try
        {
            int size = din.readInt();
            for(int i = 0; i < size; i++)
            {
                String currentLine = din.readUTF();
                if(multiline)
                {
                    Vector nLines = splitText(currentLine, width, ft);
                    for(int cpt = 0; cpt < nLines.size(); cpt++)
                        rVal.addElement(nLines.elementAt(cpt));

                } else
                {
                    rVal.addElement(currentLine);
                }
            }

            // The stream is closed only after every string has been read.
            din.close();
        }
        catch(Exception e1) { }
        new StringBuffer().append("").append(rVal).toString();
        return rVal;
    }

    /**
     * Page-specific event handling; returns true when the event was handled, so onSelected skips
     * its global actions. Soft-key actions 0 and 73 act on the focused component: its id is taken
     * from the main container, the inner page of a list, or the screen, in that order. Other
     * events use the component's own id. Every branch switches on the page type first and then on
     * that id.
     */
    public final boolean onObjectUsed(Component gc, final PageForm page)
    {
        new StringBuffer().append("component ").append(gc).append(" on Page ").append(page.pageType).append(" with gc.m_Id=").append(gc.id).toString();
        boolean r_Val = false;
        int idxSelected = -1;
        if(gc.id == 0 || gc.id == 73)
        {
            if(page.mainContainer != null)
                idxSelected = page.getCurrentItem().id;
            else
            if(page instanceof PageList)
                idxSelected = ((PageList)page).currentPage().getCurrentItem().id;
            else
                idxSelected = page.screen.getFocusedComponent().id;
        }
        new StringBuffer().append("Application.objectUsed [idSelectedGC = ").append(idxSelected).append("]").toString();
        int pageComponentId = idxSelected != -1 ? idxSelected : gc.id;
        // List entries carry ids starting at 10000 plus their row index
        switch(page.pageType)
        {
        // Home page entries open the first search step (4), the second search (8), the address
        // search (54), the favorites menu (10) and the history list (15).
        case 1:
            if(pageComponentId == 2)
            {
                pushPage(createPage(4));
                r_Val = true;
                break;
            }
            if(pageComponentId == 3)
            {
                pushPage(createPage(8));
                r_Val = true;
                break;
            }
            if(pageComponentId == 71)
            {
                pushPage(createPage(54));
                r_Val = true;
                break;
            }
            if(pageComponentId == 4)
            {
                pushPage(createPage(10));
                r_Val = true;
                break;
            }
            if(pageComponentId == 5)
            {
                pushPage(createPage(15));
                r_Val = true;
            }
            break;

        case 2:
        case 3:
        {
            // On detail pages counter is the row of the shown entry in its request, so every
            // action below works on that row.
            int idx_bullet = page.counter;
            switch(pageComponentId)
            {
            // Dials the entry's number: one usage statistic is counted, spaces are removed from
            // answer cell 4 ("01 23 45" becomes "012345") and a tel: URL is opened. If opening
            // fails the exception is caught and nothing more happens.
            case 21:
            {
                StorageManager.addStat(6, true, 1);
                String numTel = "";
                try
                {
                    for(int idx = 0; idx < page.pageInfo.getAnswerCell(4, idx_bullet).length(); idx++)
                    {
                        char currentChar = page.pageInfo.getAnswerCell(4, idx_bullet).charAt(idx);
                        if(currentChar != ' ')
                            numTel = new StringBuffer().append(numTel).append(currentChar).toString();
                    }

                    new StringBuffer().append("call number =").append(numTel).toString();
                    MainCanvas.openUrl((new StringBuffer()).append("tel:").append(numTel).toString());
                }
                catch(Exception e)
                {
                    new StringBuffer().append("Can't call this number =").append(numTel).toString();
                }
                r_Val = true;
                break;
            }

            // Map of the entry in mode "D" at zoom 1, sized to the area between the page body and
            // the soft keys.
            case 22:
            {
                MapRequest request = page.pageInfo.withType(8, idx_bullet, this);
                request.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                request.setViewport("", 0, 1, "D");
                sendRequest(request);
                r_Val = true;
                break;
            }

            // Route page 41 shares this page's request and row; its destination text is the
            // entry's address from answer cells 1 to 3.
            case 23:
            {
                PageForm favPage = createPage(41);
                favPage.pageInfo = page.pageInfo;
                favPage.counter = idx_bullet;
                LabeledItem itm = (LabeledItem)favPage.getItem(25);
                itm.setText(new StringBuffer().append(page.pageInfo.getAnswerCell(1, idx_bullet)).append(" ").append(page.pageInfo.getAnswerCell(2, idx_bullet)).append(" ").append(page.pageInfo.getAnswerCell(3, idx_bullet)).toString());
                pushPage(favPage);
                r_Val = true;
                break;
            }

            // Photo request (type 7) for the entry; flags 0 makes handleEvent show the result as
            // image page 37.
            case 24:
            {
                new StringBuffer().append("photo pour l'entreprise idx=").append(idx_bullet).toString();
                new StringBuffer().append("A.ObjectUsed: ").append(page.pageInfo.echo("avant clone")).toString();
                MapRequest req3 = page.pageInfo.withType(7, idx_bullet, this);
                new StringBuffer().append("A.ObjectUsed: ").append(page.pageInfo.echo("apres clone")).toString();
                req3.flags = 0;
                new StringBuffer().append("A.ObjectUsed: ").append(req3.echo("apres")).toString();
                sendRequest(req3);
                r_Val = true;
                break;
            }

            // Saves the entry as a contact favorite. The record starts as a copy of connection row
            // 0, then takes its label, address and coordinate fields from label row 2 + counter.
            // The request type (4 when the page's request was type 4, else 1) goes in the last
            // field and answer cell 9 in the one before. It is stored in record store 3, which
            // shows info page 29.
            case 51:
            {
                String connexionInfos[] = page.pageInfo.getRow((byte)0, 1);
                String favLabels[] = page.pageInfo.getRow((byte)1, 2 + page.counter);
                int typeFav = 4 == page.pageInfo.requestType ? 4 : 1;
                String recordFav[] = MapRequest.newTexts(typeFav, "", 2);
                System.arraycopy(connexionInfos, 0, recordFav, 0, connexionInfos.length);
                recordFav[0] = favLabels[0];
                recordFav[1] = favLabels[14];
                recordFav[3] = favLabels[3];
                recordFav[5] = " ";
                recordFav[6] = favLabels[1];
                recordFav[8] = favLabels[2];
                recordFav[recordFav.length - 1] = (new StringBuffer()).append("").append(typeFav).toString();
                recordFav[recordFav.length - 2] = page.pageInfo.getAnswerCell(9, page.counter);
                storeRecord(recordFav, (byte)3, strings.get(96), 29, -1);
                r_Val = true;
                break;
            }

            // SMS page 50 works on the same request and row.
            case 60:
            {
                PageForm choicePage = createPage(50);
                choicePage.pageInfo = page.pageInfo;
                choicePage.counter = idx_bullet;
                pushPage(choicePage);
                r_Val = true;
                break;
            }

            // Same map as action 22 but in mode "P".
            case 80:
            {
                MapRequest request = page.pageInfo.withType(8, idx_bullet, this);
                request.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                request.setViewport("", 0, 1, "P");
                sendRequest(request);
                r_Val = true;
                break;
            }

            // Opens the entry's web address from answer cell 13; a failure is caught and ignored.
            case 84:
            case 91:
                try
                {
                    MainCanvas.openUrl(page.pageInfo.getAnswerCell(13, idx_bullet));
                }
                catch(Exception e)
                {
                }
                break;

            default:
                break;
            }
            break;
        }

        // OK on the first search step needs at least one of edit fields 12 and 13; otherwise info
        // page 35 with message 66 is shown, which action 68 pops again.
        case 4:
            if(gc.id != 0 && gc.id != 73)
                break;
            if(page.getText(12).trim().length() == 0 && page.getText(13).trim().length() == 0)
            {
                PageForm pageErr = createInfoPage(strings.get(66));
                pageErr.pageType = 35;
                pushPage(pageErr);
            } else
            {
                pushPage(createPage(6));
            }
            r_Val = true;
            break;

        // Tab page: an explicit tab button opens page 6 or 7, and OK opens the page of whichever
        // tab is focused.
        case 5:
        {
            if(gc.id != 0 && gc.id != 73)
            {
                if(pageComponentId == 15)
                {
                    pushPage(createPage(6));
                    r_Val = true;
                    break;
                }
                if(pageComponentId == 16)
                {
                    pushPage(createPage(7));
                    r_Val = true;
                }
                break;
            }
            ImageButton firstTab = (ImageButton)page.getItem(15);
            if(firstTab.focused)
                pushPage(createPage(6));
            else
                pushPage(createPage(7));
            r_Val = true;
            break;
        }

        // Search submit (right-key action 1): at least one of edits 89 and 18 must be filled. The
        // request (type 1) takes its name fields from edits 12 and 13 of the previous page and its
        // locality from this page. startRequest also records it in the history.
        case 6:
            if(pageComponentId == 1)
            {
                if(page.getText(89).trim().length() == 0 && page.getText(18).trim().length() == 0)
                {
                    PageForm pageErr = createInfoPage(strings.get(67));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                {
                    PageForm pa = (PageForm)pageStack.elementAt(pageStack.size() - 2);
                    MapRequest request = MapRequest.create(1, this);
                    String requestHeader[] = request.getInfoTexts();
                    requestHeader[1] = pa.getText(12);
                    requestHeader[0] = pa.getText(13);
                    requestHeader[3] = page.getText(89);
                    requestHeader[8] = page.getText(18);
                    new StringBuffer().append("request[Info.RF_COM_PJWW_ACTL]=").append(requestHeader[1]).toString();
                    new StringBuffer().append("request[Info.RF_COM_PJWW_NAME]=").append(requestHeader[0]).toString();
                    new StringBuffer().append("request[Info.RF_COM_PJWW_LOCL]=").append(requestHeader[3]).toString();
                    new StringBuffer().append("request[Info.RF_COM_PJWW_STATL]=").append(requestHeader[8]).toString();
                    // The result height is the screen height less the title, 4 px and the soft-key
                    // bar, e.g. 220 − 30 − 4 − 20 = 166 px.
                    request.setSize(screenWidth - 20, screenHeight - currentPage.titleContainer.getHeight() - 4 - currentPage.getDisplayScreen().getHeight());
                    startRequest(request);
                }
                r_Val = true;
                break;
            }
            // Switching tabs swaps this page for the other one: the new page is created, this page
            // is popped and the new page pushed, so the stack depth stays the same.
            if(pageComponentId == 16)
            {
                PageForm nextPage = createPage(7);
                popPages(1);
                pushPage(nextPage);
                r_Val = true;
            }
            break;

        case 7:
            if(pageComponentId == 15)
            {
                PageForm nextPage = createPage(6);
                popPages(1);
                pushPage(nextPage);
                r_Val = true;
            }
            // falls through to the handling shared with page 57

        case 57:
            if(pageComponentId == 1)
            {
                // Page 57, opened from a plan, takes its name fields from its own edits and its
                // address from the plan's request texts 10, 11 and 8, not from the page below.
                if(page.pageType == 57)
                {
                    if(page.getText(12).trim().length() == 0 && page.getText(13).trim().length() == 0)
                    {
                        PageForm pageErr = createInfoPage(strings.get(66));
                        pageErr.pageType = 35;
                        pushPage(pageErr);
                    } else
                    {
                        MapRequest request = MapRequest.create(2, this);
                        String requestHeader[] = request.getInfoTexts();
                        requestHeader[1] = page.getText(12);
                        requestHeader[0] = page.getText(13);
                        requestHeader[5] = page.pageInfo.getText(10);
                        requestHeader[6] = page.pageInfo.getText(11);
                        requestHeader[3] = page.pageInfo.getText(8);
                        int table_w = screenWidth - 20;
                        // Map height leaves room for what is above the body, soft keys and two 25 pixel bars
                        // plus 10; screens 240 or wider take 10 more.
                        int mapHeight = screenHeight - currentPage.mainBody.y - 10 - currentPage.getDisplayScreen().getHeight() - 25 - 25;
                        int listHeight = screenHeight - currentPage.titleContainer.getHeight() - 4 - currentPage.getDisplayScreen().getHeight();
                        if(screenWidth >= 240)
                            mapHeight -= 10;
                        // The height text joins list height and map height with "|", e.g.
                        // "250|180" for a 250 px list and a 180 px map.
                        String hauteur = (new StringBuffer()).append(listHeight).append("|").append(mapHeight).toString();
                        request.setSizeText((new StringBuffer()).append("").append(table_w).toString(), hauteur);
                        startRequest(request);
                    }
                } else
                if(multiSelect && (page.getText(87).trim().length() == 0 || page.getText(88).trim().length() == 0 || page.getText(89).trim().length() == 0))
                {
                    PageForm pageErr = createInfoPage(strings.get(72));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                if(!multiSelect && page.getText(89).trim().length() == 0)
                {
                    PageForm pageErr = createInfoPage(strings.get(68));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                {
                    // The name fields come from the first search step, one level below this page
                    // on the stack.
                    PageForm pa = (PageForm)pageStack.elementAt(pageStack.size() - 2);
                    MapRequest request = MapRequest.create(2, this);
                    String requestHeader[] = request.getInfoTexts();
                    requestHeader[1] = pa.getText(12);
                    requestHeader[0] = pa.getText(13);
                    requestHeader[5] = page.getText(87);
                    requestHeader[6] = page.getText(88);
                    requestHeader[3] = page.getText(89);
                    int table_w = screenWidth - 20;
                    int mapHeight = screenHeight - currentPage.mainBody.y - 10 - currentPage.getDisplayScreen().getHeight() - 25 - 25;
                    int listHeight = screenHeight - currentPage.titleContainer.getHeight() - 4 - currentPage.getDisplayScreen().getHeight();
                    if(screenWidth >= 240)
                        mapHeight -= 10;
                    String hauteur = (new StringBuffer()).append(listHeight).append("|").append(mapHeight).toString();
                    request.setSizeText((new StringBuffer()).append("").append(table_w).toString(), hauteur);
                    startRequest(request);
                }
                r_Val = true;
            } else
            if(pageComponentId == 90)
            {
                multiSelect = !multiSelect;
                r_Val = true;
            } else
            if(pageComponentId == 86)
            {
                pushPage(createPage(58));
                r_Val = true;
            } else
            if(pageComponentId == 85)
            {
                // This request takes its name fields from the page two levels below the top.
                PageForm pa = (PageForm)pageStack.elementAt(pageStack.size() - 3);
                MapRequest rq = MapRequest.create(3, this);
                String requestHeader[] = rq.getInfoTexts();
                requestHeader[1] = pa.getText(12);
                requestHeader[0] = pa.getText(13);
                rq.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                startRequest(rq);
                r_Val = true;
            }
            break;

        // OK on the second search's name page requires edit 34; otherwise info page 35 with
        // message 69 is shown.
        case 8:
        {
            if(gc.id != 0 && gc.id != 73)
                break;
            EditItem editItem = (EditItem)page.getItem(34);
            if(editItem.getText().trim().length() == 0)
            {
                PageForm pageErr = createInfoPage(strings.get(69));
                pageErr.pageType = 35;
                pushPage(pageErr);
            } else
            {
                pushPage(createPage(9));
            }
            r_Val = true;
            break;
        }

        case 9:
            if(pageComponentId == 1)
            {
                EditItem localityEdit = (EditItem)page.getItem(89);
                EditItem regionEdit = (EditItem)page.getItem(37);
                if(localityEdit.getText().trim().length() == 0 && regionEdit.getText().trim().length() == 0)
                {
                    PageForm pageErr = createInfoPage(strings.get(67));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                {
                    // The request (type 4) takes its name fields 34 and 35 from the page below and
                    // its locality fields from this page.
                    int indexPageMax = pageStack.size();
                    PageForm pa = (PageForm)pageStack.elementAt(indexPageMax - 2);
                    MapRequest request = MapRequest.create(4, this);
                    String requestHeader[] = request.getInfoTexts();
                    requestHeader[0] = pa.getText(34);
                    requestHeader[1] = pa.getText(35);
                    requestHeader[3] = ((EditItem)page.getItem(89)).getText();
                    requestHeader[8] = ((EditItem)page.getItem(37)).getText();
                    startRequest(request);
                }
                r_Val = true;
            }
            break;

        // Favorites menu: each entry opens its favorite list by passing that list's title label,
        // which createFavoritesPage matches to choose the list.
        case 10:
            if(pageComponentId == 41)
            {
                pushPage(createFavoritesPage(strings.get(22), false, false));
                r_Val = true;
                break;
            }
            if(pageComponentId == 42)
            {
                pushPage(createFavoritesPage(strings.get(23), false, false));
                r_Val = true;
                break;
            }
            if(pageComponentId == 43)
            {
                pushPage(createFavoritesPage(strings.get(24), false, false));
                r_Val = true;
                break;
            }
            if(pageComponentId == 44)
            {
                pushPage(createFavoritesPage(strings.get(25), false, false));
                r_Val = true;
            }
            break;

        // Plan favorites: list entry ids are 10000 plus the row. The stored record's second and
        // third fields become the first two info texts of a map request in mode "D" at zoom 1,
        // with info text 4 set to "0".
        case 11:
            if(pageComponentId >= 10000)
            {
                int currentIndex = pageComponentId - 10000;
                new StringBuffer().append("index=").append(currentIndex).toString();
                String data[] = (String[])StorageManager.getRecords((byte)6).elementAt(currentIndex);
                new StringBuffer().append("data.length=").append(data.length).toString();
                new StringBuffer().append("data[0]=").append(data[0]).toString();
                new StringBuffer().append("data[1]=").append(data[1]).toString();
                new StringBuffer().append("data[2]=").append(data[2]).toString();
                MapRequest request = MapRequest.create(8, this);
                request.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                request.setViewport("", 0, 1, "D");
                String params[] = request.getInfoTexts();
                params[4] = "0";
                params[0] = data[1];
                params[1] = data[2];
                sendRequest(request);
                r_Val = true;
            }
            break;

        // Address favorites: action 45 opens an empty editor (25). A row opens editor 26 filled
        // from that record, whose fields are label, number, street and locality, and counter keeps
        // the row so that saving overwrites it.
        case 12:
            if(pageComponentId == 45)
            {
                pushPage(createPage(25));
                r_Val = true;
                break;
            }
            if(pageComponentId >= 10000)
            {
                int currentIndex = pageComponentId - 10000;
                PageForm nextPage = createPage(26);
                nextPage.counter = currentIndex;
                String data[] = (String[])StorageManager.getRecords((byte)4).elementAt(currentIndex);
                nextPage.setText(46, data[0]);
                nextPage.setText(87, data[1]);
                nextPage.setText(88, data[2]);
                nextPage.setText(89, data[3]);
                pushPage(nextPage);
                r_Val = true;
            }
            break;

        // Itinerary favorites: the stored record is the summary line followed by the request's
        // info texts, so copying from index 1 replays the original request.
        case 13:
            if(pageComponentId >= 10000)
            {
                String data[] = (String[])StorageManager.getRecords((byte)5).elementAt(pageComponentId - 10000);
                MapRequest request = MapRequest.create(5, this);
                String params[] = request.getInfoTexts();
                System.arraycopy(data, 1, params, 0, params.length);
                int table_w = screenWidth - 20;
                // The height starts from the screen less 6 px and the soft-key bar, then the title
                // container or, without one, the height of item 1 of the active container is taken
                // off.
                int table_h = screenHeight - 6 - currentPage.getDisplayScreen().getHeight();
                if(currentPage.titleContainer != null)
                    table_h -= currentPage.titleContainer.getHeight();
                else
                if(currentPage.screen != null && currentPage.getActiveContainer() != null && currentPage.getActiveContainer().getItemView(1) != null)
                    table_h -= currentPage.getActiveContainer().getItemView(1).height;
                request.setSize(table_w, table_h);
                sendRequest(request);
                r_Val = true;
            }
            break;

        // Contact favorites: the last field holds the request type to replay. For type 4 the first
        // field holds both names split at "|", so "A|B" becomes "A" and "B"; a first field without
        // "|" makes substring throw. One usage statistic is counted.
        case 14:
            if(pageComponentId >= 10000)
            {
                String data[] = (String[])StorageManager.getRecords((byte)3).elementAt(pageComponentId - 10000);
                int requestType = Integer.parseInt(data[data.length - 1]);
                new StringBuffer().append("objectUsed: PAGE_FAV_LIST_CONTACTS: data=").append(data).append("<#").append(data.length).append("> mType=").append(requestType).toString();
                MapRequest request = MapRequest.create(requestType, this);
                String params[] = request.getInfoTexts();
                System.arraycopy(data, 0, params, 0, params.length);
                if(requestType == 4)
                {
                    String names = params[0];
                    int idxSep = names.indexOf("|");
                    params[0] = names.substring(0, idxSep);
                    params[1] = names.substring(idxSep + 1);
                }
                StorageManager.addStat(7, true, 1);
                sendRequest(request);
                r_Val = true;
            }
            break;

        // History: action 56 opens the clear-history confirmation only when the history is not
        // empty. A row replays its request from the layout startRequest writes: the type in field
        // 0, the info texts after it, and width and height in the last two fields.
        case 15:
            if(pageComponentId == 56)
            {
                if(StorageManager.getRecords((byte)7).size() > 0)
                    pushPage(createPage(31));
                r_Val = true;
                break;
            }
            if(pageComponentId >= 10000)
            {
                int idx = pageComponentId - 10000;
                new StringBuffer().append("Req ").append(idx).append(" depuis l'histo").toString();
                String[] record = (String[])StorageManager.getRecords((byte)7).elementAt(idx);
                // Byte.parseByte throws on a malformed type field; nothing here catches it.
                MapRequest req1 = MapRequest.create(Byte.parseByte(record[0]), this);
                System.arraycopy(record, 1, req1.getInfoTexts(), 0, req1.getInfoTexts().length);
                req1.setSizeText(record[record.length - 2], record[record.length - 1]);
                sendRequest(req1);
                r_Val = true;
            }
            break;

        // Help menu entries 6 to 11 open the pages 19 to 24 that show the matching .dat resource.
        case 18:
            if(pageComponentId == 6)
            {
                pushPage(createPage(19));
                r_Val = true;
                break;
            }
            if(pageComponentId == 7)
            {
                pushPage(createPage(20));
                r_Val = true;
                break;
            }
            if(pageComponentId == 8)
            {
                pushPage(createPage(21));
                r_Val = true;
                break;
            }
            if(pageComponentId == 9)
            {
                pushPage(createPage(22));
                r_Val = true;
                break;
            }
            if(pageComponentId == 10)
            {
                pushPage(createPage(23));
                r_Val = true;
                break;
            }
            if(pageComponentId == 11)
            {
                pushPage(createPage(24));
                r_Val = true;
            }
            break;

        // Saves an address favorite: number and street must be non-blank and locality non-empty
        // (this check does not trim). The type 9 request carries the label, the address and, in
        // text 2, −1 for a new entry or the row being edited, which handleEvent passes to
        // storeRecord as the index.
        case 25:
        case 26:
            if(pageComponentId == 50)
            {
                if(page.getText(87).trim().length() != 0 && page.getText(88).trim().length() != 0 && page.getText(89).length() != 0)
                {
                    MapRequest request = MapRequest.create(9, this);
                    String requestHeader[] = request.getInfoTexts();
                    requestHeader[0] = page.getText(46).trim();
                    requestHeader[2] = (new StringBuffer()).append("").append(25 == page.pageType ? -1 : page.counter).toString();
                    requestHeader[3] = page.getText(89);
                    requestHeader[5] = page.getText(87);
                    requestHeader[6] = page.getText(88);
                    sendRequest(request);
                } else
                {
                    PageForm pageErr = createInfoPage(strings.get(72));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                }
                r_Val = true;
            }
            break;

        // Confirming the shorter favorites list puts pendingList into the list page two levels
        // below, and the confirmation and selection pages are popped whether or not the user
        // confirmed. pendingList is cleared only on confirm.
        case 30:
            if(pageComponentId == 54 && pendingList != null)
            {
                ((PageList)pageStack.elementAt(pageStack.size() - 3)).setFavList(pendingList);
                pendingList = null;
            }
            popPages(2);
            r_Val = true;
            break;

        // Confirming empties the history store and writes it; the confirmation page is popped
        // either way.
        case 31:
            if(pageComponentId == 54)
            {
                StorageManager.getRecords((byte)7).removeAllElements();
                StorageManager.flush((byte)7);
            }
            popPages(1);
            r_Val = true;
            break;

        // Picking an address copies its number, street and locality into the form that opened the
        // choice, two levels below the top, and pops both the list and the choice page. The copied
        // text is not an edit, so addressEdited and multiSelect are reset.
        case 33:
            if(pageComponentId >= 10000)
            {
                int currentIndex = pageComponentId - 10000;
                PageForm target = (PageForm)pageStack.elementAt(pageStack.size() - 3);
                String data[] = (String[])StorageManager.getRecords((byte)4).elementAt(currentIndex);
                target.setText(87, data[1]);
                target.setText(88, data[2]);
                target.setText(89, data[3]);
                target.addressEdited = false;
                multiSelect = false;
                popPages(2);
                r_Val = true;
            }
            break;

        case 34:
        case 43:
        case 44:
            if(pageComponentId >= 10000)
            {
                // List entry ids count across all pages of a PageList, so the index in the shown
                // inner page is taken modulo the page size: with page size 5, id 10007 is row 2 of
                // the current inner page.
                int currentIndex = (pageComponentId - 10000) % ((PageList)page).pageSize;
                PageForm pA = ((PageList)page).currentPage();
                new StringBuffer().append("Selected index = ").append(currentIndex).toString();
                String cat = pA.pageInfo.getAnswerCell(9, currentIndex);
                Image img = null;
                // Category "0" entries have no image, and createFichePage builds type 3 for them
                // and type 2 otherwise.
                if(!"0".equals(cat))
                    img = pA.pageInfo.getAnswerImage(0, currentIndex);
                PageForm nextPage = createFichePage(cat, (String[])pA.pageInfo.getRows((byte)1, 2, 0).elementAt(currentIndex), img);
                // The detail page gets a clone of the request so later requests built from it use
                // a separate copy, and counter is set to the selected row.
                nextPage.pageInfo = pA.pageInfo.cloneRequest(false);
                nextPage.counter = currentIndex;
                pushPage(nextPage);
                r_Val = true;
                break;
            }
            // Actions 33 and 83 request a plan of the results (type 7, flags 1), which handleEvent
            // turns into a PagePlan. The height leaves room for the body offset, 10 px, the soft
            // keys and two 25 px bars, and 10 px more on screens 240 px or wider.
            if(pageComponentId == 33)
            {
                MapRequest req1 = ((PageList)page).currentPage().pageInfo.withType(7, -1, this);
                req1.flags = 1;
                int table_w = screenWidth - 20;
                int table_h = screenHeight - currentPage.mainBody.y - 10 - currentPage.getDisplayScreen().getHeight() - 25 - 25;
                if(screenWidth >= 240)
                    table_h -= 10;
                req1.setSize(table_w, table_h);
                sendRequest(req1);
                r_Val = true;
                break;
            }
            if(pageComponentId == 83)
            {
                MapRequest req1 = ((PageList)page).currentPage().pageInfo.withType(7, -1, this);
                req1.flags = 1;
                int table_w = screenWidth - 20;
                int table_h = screenHeight - currentPage.mainBody.y - 10 - currentPage.getDisplayScreen().getHeight() - 25 - 25;
                if(screenWidth >= 240)
                    table_h -= 10;
                req1.setSize(table_w, table_h);
                sendRequest(req1);
                r_Val = true;
            }
            break;

        // Disambiguation list: the chosen row is sent back as a type 0 request with that row as
        // index.
        case 36:
            if(pageComponentId >= 10000)
            {
                int currentIndex = pageComponentId - 10000;
                new StringBuffer().append("Selection de l'ambiguit\u00e9 = ").append(currentIndex).toString();
                sendRequest(((PageList)page).currentPage().pageInfo.withType(0, currentIndex, this));
                r_Val = true;
            }
            break;

        // Route request (type 5): the checked route option is sent as "0" for the first choice and
        // "1" otherwise and is kept in nextId for a rebuilt page. The start comes from the address
        // fields and the destination from the request, either its answer texts (page 56) or the
        // cells of the chosen row (page 41). It is sent only when the same validation as page 7
        // passes.
        case 41:
        case 56:
            switch(pageComponentId)
            {
            case 27:
            {
                multiSelect = ((CheckBox)page.getItem(90)).checked;
                int fav_Id;
                if(page.getItem(26) instanceof SelectionList)
                    fav_Id = ((SelectionList)page.getItem(26)).checkedIndex;
                else
                    fav_Id = ((SelectionMenu)page.getItem(26)).checkedIndex;
                MapRequest request = MapRequest.create(5, this);
                String requestHeader[] = request.getInfoTexts();
                requestHeader[2] = 0 == fav_Id ? "0" : "1";
                page.nextId = fav_Id;
                requestHeader[5] = ((EditItem)page.getItem(87)).getText();
                requestHeader[6] = ((EditItem)page.getItem(88)).getText();
                requestHeader[3] = ((EditItem)page.getItem(89)).getText();
                if(page.pageType == 56)
                {
                    requestHeader[0] = page.pageInfo.getAnswerText(2);
                    requestHeader[1] = page.pageInfo.getAnswerText(3);
                } else
                {
                    requestHeader[0] = page.pageInfo.getAnswerCell(10, page.counter);
                    requestHeader[1] = page.pageInfo.getAnswerCell(11, page.counter);
                }
                request.setSize(screenWidth - 20, screenHeight - currentPage.titleContainer.getHeight() - 6 - currentPage.getDisplayScreen().getHeight());
                new StringBuffer().append("request[Info.RF_COM_PJITI_GOBY]=").append(requestHeader[2]).toString();
                new StringBuffer().append("request[Info.RF_COM_PJITI_WNUM]=").append(requestHeader[5]).toString();
                new StringBuffer().append("request[Info.RF_COM_PJITI_WNAM]=").append(requestHeader[6]).toString();
                new StringBuffer().append("request[Info.RF_COM_PJITI_LOCL]=").append(requestHeader[3]).toString();
                new StringBuffer().append("request[Info.RF_COM_PJITI_DLONG]=").append(requestHeader[0]).toString();
                if(multiSelect && (page.getText(87).trim().length() == 0 || page.getText(88).trim().length() == 0 || page.getText(89).trim().length() == 0))
                {
                    PageForm pageErr = createInfoPage(strings.get(72));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                if(!multiSelect && page.getText(89).trim().length() == 0)
                {
                    PageForm pageErr = createInfoPage(strings.get(68));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                {
                    sendRequest(request);
                }
                r_Val = true;
                break;
            }

            case 86:
                pushPage(createPage(58));
                r_Val = true;
                break;

            case 90:
                multiSelect = !multiSelect;
                r_Val = true;
                break;

            default:
                break;
            }
            break;

        // Itinerary page: action 52 saves it as a favorite whose first field is a two-line summary
        // from labels 55 and 56 with the start and end lines, followed by the request's info
        // texts, in store 5 (info page 49). Action 33 asks for its plan (type 7, flags 2), which
        // handleEvent shows as page 53.
        case 42:
            if(pageComponentId == 52)
            {
                String data[] = new String[page.pageInfo.getInfoTexts().length + 1];
                String from = ((PageList)page).summaryLines[0];
                String to = ((PageList)page).summaryLines[1];
                new StringBuffer().append("from=").append(from).toString();
                new StringBuffer().append("to=").append(from).toString();
                data[0] = new StringBuffer().append(strings.get(55)).append(from).append("\n").append(strings.get(56)).append(to).toString();
                new StringBuffer().append("page_iti.m_Info.getRequestHeader()").append(page.pageInfo.getInfoTexts()).toString();
                System.arraycopy(page.pageInfo.getInfoTexts(), 0, data, 1, page.pageInfo.getInfoTexts().length);
                storeRecord(data, (byte)5, strings.get(97), 49, -1);
                r_Val = true;
                break;
            }
            if(pageComponentId == 33)
            {
                new StringBuffer().append("A.ObjectUsed: ").append(page.pageInfo.echo("PLAN ITI")).toString();
                MapRequest req1 = page.pageInfo.withType(7, -1, this);
                req1.flags = 2;
                req1.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                sendRequest(req1);
                r_Val = true;
            }
            break;

        // Plan of results: action 73 opens the detail page of the selected entry with category "1"
        // and a cloned request; action 82 closes the plan.
        case 45:
            if(pageComponentId == 73)
            {
                PagePlan plan = (PagePlan)page;
                Image img = plan.pageInfo.getAnswerImage(0, plan.selected);
                PageForm nextPage = getInstance().createFichePage("1", (String[])plan.pageInfo.getRows((byte)1, 2, 0).elementAt(plan.selected), img);
                nextPage.pageInfo = plan.pageInfo.cloneRequest(false);
                nextPage.counter = plan.selected;
                getInstance().pushPage(nextPage);
                r_Val = true;
            }
            if(pageComponentId == 82)
            {
                popPages(1);
                r_Val = true;
            }
            break;

        // Map page actions: 38 opens the save-plan form with the plan's title prefilled, 74 the
        // route page with the mapped address as destination, 75 page 57 on the same request.
        case 46:
        case 55:
            if(pageComponentId == 38)
            {
                PageForm nextPage = createPage(48);
                nextPage.pageInfo = page.pageInfo;
                ((EditItem)nextPage.getItem(39)).setText(page.title);
                pushPage(nextPage);
                r_Val = true;
                break;
            }
            if(pageComponentId == 74)
            {
                PageForm nextPage = createPage(56);
                nextPage.pageInfo = page.pageInfo;
                LabeledItem itm = (LabeledItem)nextPage.getItem(25);
                if(itm != null)
                    itm.setText(new StringBuffer().append(page.pageInfo.getText(10)).append(" ").append(page.pageInfo.getText(11)).append(" ").append(page.pageInfo.getText(8)).toString());
                pushPage(nextPage);
                r_Val = true;
                break;
            }
            if(pageComponentId == 75)
            {
                PageForm nextPage = createPage(57);
                nextPage.pageInfo = page.pageInfo;
                pushPage(nextPage);
                r_Val = true;
            }
            break;

        // Saves a plan favorite as [name, answer text 0, answer text 1] in store 6, which shows
        // info page 29; an empty name shows message 69 instead. Cancel (40) pops the form.
        case 48:
        {
            if(gc.id != 0 && gc.id != 73)
            {
                if(pageComponentId == 40)
                {
                    popPages(1);
                    r_Val = true;
                }
                break;
            }
            String data[] = new String[3];
            data[0] = ((EditItem)page.getItem(39)).getText();
            data[1] = page.pageInfo.getAnswerText(0);
            data[2] = page.pageInfo.getAnswerText(1);
            new StringBuffer().append("Plan data[0]=").append(data[0]).toString();
            new StringBuffer().append("Plan data[1]=").append(data[1]).toString();
            new StringBuffer().append("Plan data[2]=").append(data[2]).toString();
            if(data[0].trim().length() == 0)
            {
                PageForm pageErr = createInfoPage(strings.get(69));
                pageErr.pageType = 35;
                pushPage(pageErr);
            } else
            {
                storeRecord(data, (byte)6, strings.get(90), 29, -1);
            }
            r_Val = true;
            break;
        }

        // The SMS is built and sent on a new thread; the result page is pushed from that thread
        // once sending has finished or failed. With an empty number nothing is sent and no page is
        // pushed.
        case 50:
            if(pageComponentId == 58)
            {
                // Sends the card by SMS outside the UI thread
                (new Thread()
                {
                    public final void run()
                    {
                        String number = ((EditItem)page.getItem(59)).getText();
                        int cbx = page.counter;
                        String name = page.pageInfo.getAnswerCell(0, cbx).replace('|', ' ');
                        String address = (new StringBuffer()).append(page.pageInfo.getAnswerCell(1, cbx)).append(" ").append(page.pageInfo.getAnswerCell(2, cbx)).append(" ").append(page.pageInfo.getAnswerCell(3, cbx)).toString();
                        String phone = page.pageInfo.getAnswerCell(4, cbx);
                        String from = strings.get(107);
                        String SMS = (new StringBuffer()).append(name).append(" - ").append(phone).toString();
                        // The message starts as "name - phone" and is kept within 160 characters.
                        // The address is added when it fits, and the signature only when both fit:
                        // a 30-character start and a 40-character address give 30 ≤ 117, so the
                        // address is added (73 characters), and the signature follows if 73 ≤ 157
                        // − its length.
                        if(SMS.length() <= 160 - address.length() - 3 && (SMS = (new StringBuffer()).append(SMS).append(" - ").append(address).toString()).length() <= 160 - from.length() - 3)
                            SMS = (new StringBuffer()).append(SMS).append(" - ").append(from).toString();
                        if(number.length() > 0)
                        {
                            String result = strings.get(74);
                            new StringBuffer().append("SMS SEND = ").append(SMS).toString();
                            try
                            {
                                if(!MainCanvas.sendRequest(number, SMS))
                                    result = strings.get(81);
                            }
                            catch(Exception abc)
                            {
                                result = strings.get(81);
                            }
                            PageForm nextPage = createInfoPage(result);
                            // Type 51 falls through to popPages(1) when action 68 closes the page,
                            // returning to the SMS form.
                            nextPage.pageType = 51;
                            pushPage(nextPage);
                        }
                    }
                }).start();
                r_Val = true;
                break;
            }
            if(pageComponentId == 40)
            {
                popPages(1);
                r_Val = true;
            }
            break;

        // Address map search: the same validation as page 7, then a type 8 request with the
        // locality, number and street trimmed into info texts 8, 10 and 11, in mode "D" at zoom 1.
        case 54:
            if(pageComponentId == 72)
            {
                if(multiSelect && (page.getText(87).trim().length() == 0 || page.getText(88).trim().length() == 0 || page.getText(89).trim().length() == 0))
                {
                    PageForm pageErr = createInfoPage(strings.get(72));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                if(!multiSelect && page.getText(89).trim().length() == 0)
                {
                    PageForm pageErr = createInfoPage(strings.get(68));
                    pageErr.pageType = 35;
                    pushPage(pageErr);
                } else
                {
                    MapRequest rq = MapRequest.create(8, this);
                    String requestHeader1[] = rq.getInfoTexts();
                    requestHeader1[8] = page.getText(89).trim();
                    requestHeader1[10] = page.getText(87).trim();
                    requestHeader1[11] = page.getText(88).trim();
                    rq.setSize(screenWidth - 20, screenHeight - currentPage.mainBody.y - 4 - currentPage.getDisplayScreen().getHeight());
                    rq.setViewport("", 0, 1, "D");
                    sendRequest(rq);
                }
                r_Val = true;
                break;
            }
            if(pageComponentId == 90)
            {
                multiSelect = !multiSelect;
                r_Val = true;
                break;
            }
            if(pageComponentId == 86)
            {
                pushPage(createPage(58));
                r_Val = true;
            }
            break;

        // Choice from the address fields: opens the address or contact list in select mode.
        case 58:
            if(pageComponentId == 41)
            {
                pushPage(createFavoritesPage(strings.get(22), false, true));
                r_Val = true;
                break;
            }
            if(pageComponentId == 42)
            {
                pushPage(createFavoritesPage(strings.get(23), false, true));
                r_Val = true;
            }
            break;

        // Picking a contact copies its fields 5, 6 and 3 into the form two levels below as number,
        // street and locality, the same way page 33 does with addresses.
        case 59:
            if(pageComponentId >= 10000)
            {
                int currentIndex = pageComponentId - 10000;
                PageForm target = (PageForm)pageStack.elementAt(pageStack.size() - 3);
                String data[] = (String[])StorageManager.getRecords((byte)3).elementAt(currentIndex);
                target.setText(87, data[5]);
                target.setText(88, data[6]);
                target.setText(89, data[3]);
                target.addressEdited = false;
                multiSelect = false;
                popPages(2);
                r_Val = true;
            }
            break;

        default:
            break;
        }
        return r_Val;
    }

    /**
     * Handles the answer to a request. Status 0 builds the page for the request type; statuses 1
     * to 4 show the disambiguation list (36) under the current title; any other status shows an
     * error page, except for type 10 requests. Once a status has been handled the wait screen is
     * dropped. Any exception is caught, which leaves the current page in place.
     */
    public final void handleEvent(MapRequest req)
    {
        new StringBuffer().append("A.recievedRequestEvent: ").append(req.echo("")).toString();
        try
        {
            switch(req.status)
            {
            case 0:
                switch(req.requestType)
                {
                case 1:
                case 2:
                case 3:
                case 4:
                {
                    // Search results: the title is the two name texts, and for types 1 and 4 a
                    // second line with locality text 3, or text 8 when text 3 is empty. Type 4
                    // reverses the name order. Type 1 and 4 results go to list page 34, type 2 to
                    // 43 and type 3 to 44.
                    String title = (new StringBuffer()).append(req.getText(1)).append(" ").append(req.getText(0)).toString();
                    int page_id = 44;
                    switch(req.requestType)
                    {
                    case 1:
                    case 4:
                        if(req.requestType == 4)
                            title = (new StringBuffer()).append(req.getText(0)).append(" ").append(req.getText(1)).toString();
                        title = (new StringBuffer()).append(title).append("\n").append(req.getText(3)).append(" ").append(req.getText(3).length() == 0 ? req.getText(8) : "").toString();
                        page_id = 34;
                        break;

                    case 2:
                        title = (new StringBuffer()).append(title).append("\n").append(strings.get(38)).toString();
                        page_id = 43;
                        // A type 2 search made with the save-address flag set stores its address
                        // (number, street, locality and a label joined from them) in store 4 with
                        // no info page, then clears the flag.
                        if(multiSelect)
                        {
                            String setup[] = new String[4];
                            setup[1] = req.getInfoTexts()[5];
                            setup[2] = req.getInfoTexts()[6];
                            setup[3] = req.getInfoTexts()[3];
                            setup[0] = (new StringBuffer()).append(setup[1]).append(" ").append(setup[2]).append(" ").append(setup[3]).toString();
                            storeRecord(setup, (byte)4, strings.get(73), -1, -1);
                            multiSelect = false;
                        }
                        break;

                    default:
                        break;
                    }
                    PageForm nextPage = createPage(page_id);
                    nextPage.setTitle(title);
                    nextPage.pageInfo = req;
                    // Result lists for types 2 and 3 use action 73 as their right soft key, which
                    // onObjectUsed treats like OK.
                    if(req.requestType == 3 || req.requestType == 2)
                        nextPage.getDisplayScreen().setRightItem(createMenuItem(73, false));
                    pushPage(nextPage);
                    break;
                }

                // Route answers become an itinerary page. Its two summary lines join answer texts
                // 0–2 and 5–7, and its steps come from row block 1; the save-address flag is
                // honoured as for type 2.
                case 5:
                case 6:
                {
                    String title_row0 = (new StringBuffer()).append(req.getAnswerText(0)).append(" ").append(req.getAnswerText(1)).append(" ").append(req.getAnswerText(2)).toString();
                    String title_row1 = (new StringBuffer()).append(req.getAnswerText(5)).append(" ").append(req.getAnswerText(6)).append(" ").append(req.getAnswerText(7)).toString();
                    String from = req.getAnswerText(10);
                    String to = req.getAnswerText(11);
                    Vector steps = req.getRows((byte)1, 2, 0);
                    new StringBuffer().append("Make Iti ").append(title_row0).append(" ").append(title_row1).toString();
                    PageForm iti = createFicheItinerary(title_row0, title_row1, from, to, steps);
                    iti.pageInfo = req;
                    if(multiSelect)
                    {
                        String setup[] = new String[4];
                        setup[1] = req.getInfoTexts()[5];
                        setup[2] = req.getInfoTexts()[6];
                        setup[3] = req.getInfoTexts()[3];
                        setup[0] = (new StringBuffer()).append(setup[1]).append(" ").append(setup[2]).append(" ").append(setup[3]).toString();
                        storeRecord(setup, (byte)4, strings.get(73), -1, -1);
                        multiSelect = false;
                    }
                    pushPage(iti);
                    break;
                }

                // Image answers: flags 0 shows a photo page (37), flags 1 a PagePlan (45) over the
                // results of the current list, flags 2 an itinerary plan page (53). A failed image
                // read leaves bg null, and the page is still built.
                case 7:
                {
                    Image bg = null;
                    try
                    {
                        bg = req.getImage(0);
                    }
                    catch(Exception e)
                    {
                        new StringBuffer().append("error in drawing image :").append(e).toString();
                    }
                    switch(req.flags)
                    {
                    case 0:
                    {
                        PageForm nextPage = createPage(37);
                        nextPage.pageInfo = req;
                        ImageLabel iml = new ImageLabel("", bg, false);
                        iml.focusable = true;
                        nextPage.setTitle(currentPage.title);
                        nextPage.addItem(iml);
                        pushPage(nextPage);
                        break;
                    }

                    case 1:
                    {
                        PagePlan plan = new PagePlan(true, bg, false);
                        new StringBuffer().append("Page created = ").append(plan).toString();
                        plan.pageType = 45;
                        plan.pageInfo = ((PageList)currentPage).currentPage().pageInfo;
                        new StringBuffer().append("A.recievedRequestEvent: ").append(plan.pageInfo.echo("")).toString();
                        plan.setTitle(currentPage.title);
                        plan.buildMenu();
                        // The plan reuses the list's bullet images when the current page is a
                        // PageList and loads them from resources otherwise.
                        if(currentPage instanceof PageList)
                        {
                            plan.iconTwo = ((PageList)currentPage).annotationBullet;
                            plan.iconOne = ((PageList)currentPage).entityBullet;
                            plan.iconZero = ((PageList)currentPage).partialBullet;
                            plan.iconNone = ((PageList)currentPage).selectBullet;
                        } else
                        {
                            try
                            {
                                plan.iconTwo = Image.createImage("/bullet_ann.png");
                                plan.iconOne = Image.createImage("/bullet_ent.png");
                                plan.iconZero = Image.createImage("/bullet_part.png");
                                plan.iconNone = Image.createImage("/bullet_select.png");
                            }
                            catch(Exception e)
                            {
                                new StringBuffer().append("Error loading bullet image for a PagePlan :").append(e).toString();
                            }
                        }
                        pushPage(plan);
                        break;
                    }

                    case 2:
                    {
                        PageForm nextPage = createPage(53);
                        nextPage.pageInfo = req;
                        ImageLabel iml = new ImageLabel("", bg, false);
                        iml.focusable = true;
                        nextPage.setTitle(currentPage.title);
                        nextPage.addItem(iml);
                        pushPage(nextPage);
                        break;
                    }

                    default:
                        break;
                    }
                    break;
                }

                case 8:
                {
                    new StringBuffer().append("A.recievedRequestEvent: ").append(req.echo("")).toString();
                    // A map answer opens a new PagePlan unless a plan is already showing. If one
                    // is, that plan keeps its place and only its image, zoom level and menu are
                    // updated.
                    if(currentPage.pageType != 46 && currentPage.pageType != 55)
                    {
                        Image img = req.getImage(0);
                        boolean canFlag = true;
                        // Maps opened from the plan favorites list (type 11) are created with
                        // canFlag false.
                        if(((PageForm)pageStack.elementAt(pageStack.size() - 1)).pageType == 11)
                            canFlag = false;
                        PagePlan nextPage = new PagePlan(false, img, canFlag);
                        nextPage.pageInfo = req;
                        nextPage.centreX = req.getText(0);
                        nextPage.centreY = req.getText(1);
                        nextPage.setOverlay(false);
                        // A non-blank locality in text 8 marks an address search: the plan becomes
                        // type 55, titled with the address, and may store that address when the
                        // save flag is set. Other maps become type 46 and keep the current title.
                        if(req.getText(8).trim().length() > 0)
                        {
                            nextPage.pageType = 55;
                            nextPage.setTitle(new StringBuffer().append(req.getText(10)).append(" ").append(req.getText(11)).append(" ").append(req.getText(8)).toString());
                            if(multiSelect)
                            {
                                String setup[] = new String[4];
                                setup[1] = req.getInfoTexts()[10];
                                setup[2] = req.getInfoTexts()[11];
                                setup[3] = req.getInfoTexts()[8];
                                setup[0] = (new StringBuffer()).append(setup[1]).append(" ").append(setup[2]).append(" ").append(setup[3]).toString();
                                storeRecord(setup, (byte)4, strings.get(73), -1, -1);
                                multiSelect = false;
                            }
                        } else
                        {
                            nextPage.pageType = 46;
                            nextPage.setTitle(currentPage.title);
                        }
                        nextPage.buildMenu();
                        pushPage(nextPage);
                        break;
                    }
                    currentPage.pageInfo = req;
                    Image img = req.getImage(0);
                    ((PagePlan)currentPage).setImage(img);
                    ((PagePlan)currentPage).zoomLevel = Integer.valueOf(req.getText(2)).intValue();
                    new StringBuffer().append("Zoomlevel = ").append(((PagePlan)currentPage).zoomLevel).toString();
                    // flagged tracks which map mode the menu was built for. When answer text 4 is
                    // "D" and the menu was built for the other mode (and the reverse), the menu is
                    // rebuilt: on type 55 only the right item swaps between 66 and 33, on type 46
                    // the whole menu is rebuilt.
                    if(currentPage.pageType == 55)
                    {
                        if("D".equals(req.getAnswerText(4)))
                        {
                            if(((PagePlan)currentPage).flagged)
                            {
                                currentPage.getDisplayScreen().setRightItem(createMenuItem(66, false));
                                ((PagePlan)currentPage).flagged = false;
                            }
                        } else
                        if(!((PagePlan)currentPage).flagged)
                        {
                            currentPage.getDisplayScreen().setRightItem(createMenuItem(33, false));
                            ((PagePlan)currentPage).flagged = true;
                        }
                    } else
                    if("D".equals(req.getAnswerText(4)))
                    {
                        if(((PagePlan)currentPage).flagged)
                            ((PagePlan)currentPage).buildMenu();
                    } else
                    if(!((PagePlan)currentPage).flagged)
                        ((PagePlan)currentPage).buildMenu();
                    currentPage.show();
                    break;
                }

                // Address favorite saved: the record is [label, number, street, locality], with a
                // label joined from the address when none was typed. Text 2 is the row to
                // overwrite (−1 for a new one), and info page 28 follows, which action 68 pops
                // back to the address list.
                case 9:
                {
                    String data[] = req.getInfoTexts();
                    String[] setup = new String[] {data[0], data[5], data[6], data[3]};
                    if(setup[0].length() == 0)
                        setup[0] = (new StringBuffer()).append(setup[1]).append(" ").append(setup[2]).append(" ").append(setup[3]).toString();
                    storeRecord(setup, (byte)4, strings.get(73), 28, Integer.parseInt(data[2]));
                    break;
                }

                case 10:
                    break;

                default:
                {
                    PageForm nextPage = createInfoPage(strings.get(71));
                    nextPage.pageType = 35;
                    pushPage(nextPage);
                    break;
                }
                }
                break;

            case 1:
            case 3:
            case 4:
            {
                PageForm newList = createPage(36);
                newList.setTitle(currentPage.title);
                if(newList.headerItem != null)
                    newList.headerItem.setFont(font);
                if(newList.bodyItem != null)
                    newList.bodyItem.setFont(boldFont);
                newList.pageInfo = req;
                pushPage(newList);
                break;
            }

            case 2:
            {
                PageForm child = createPage(36);
                child.setTitle(currentPage.title);
                if(child.headerItem != null)
                    child.headerItem.setFont(font);
                if(child.bodyItem != null)
                    child.bodyItem.setFont(boldFont);
                child.pageInfo = req;
                pushPage(child);
                break;
            }

            default:
                // Type 10 requests produce no page on failure, and failures of type 9 are always
                // reported with the message for −1004, whatever status came back.
                if(req.requestType != 10)
                {
                    if(9 == req.requestType)
                        req.status = -1004;
                    PageForm nextPage = createInfoPage(getErrorMessage(req.status));
                    nextPage.pageType = 35;
                    pushPage(nextPage);
                }
                break;
            }
            // Clearing the wait screen here means resume shows the result page and not the wait
            // screen after a pause.
            if(loader != null)
            {
                loader = null;
                System.gc();
            }
        }
        catch(Exception e)
        {
            new StringBuffer().append("Application::recievedRequestEvent error :").append(e).toString();
        }
    }

    /**
     * Starts a request that is also recorded in the history: the wait screen is shown and the
     * request is written at the front of store 7 before submission. It also records the current
     * top of the stack in savedStackIndex, which action 57 returns to.
     */
    private final void startRequest(MapRequest request)
    {
        loader = new WaitScreen(false);
        loader.show();
        try
        {
            Thread.sleep(10L);
        }
        catch(Exception e) { }
        Vector v = StorageManager.getRecords((byte)7);
        // A history record is [type, info texts…, width text, height text]; with 12 info texts
        // that makes 15 fields, the layout page 15 reads back in onObjectUsed.
        String record[] = new String[request.getInfoTexts().length + 3];
        record[0] = (new StringBuffer()).append("").append(request.requestType).toString();
        int i;
        for(i = 0; i < request.getInfoTexts().length; i++)
            record[i + 1] = request.getInfoTexts()[i];

        record[i + 1] = request.getWidthText();
        record[i + 2] = request.getHeightText();
        v.insertElementAt(record, 0);
        // Drop the oldest history entries until the store accepts the list
        for(; -1 == StorageManager.flush((byte)7) && 0 < v.size(); v.removeElementAt(v.size() - 1))
            new StringBuffer().append("A.checkSizeLeft: remove last in history.size=").append(v.size()).toString();

        System.gc();
        if(cleanupPending)
        {
            // Pending storage work runs on its own thread before the request; the one-second sleep
            // gives it time before the submission continues.
            StorageManager manager = new StorageManager();
            Thread thread = new Thread(manager);
            thread.start();
            try
            {
                Thread.sleep(1000L);
            }
            catch(Exception exc)
            {
            }
            cleanupPending = false;
        }
        savedStackIndex = pageStack.size() - 1;
        RequestService.submit(request);
    }

    /**
     * Sends a request without recording it in the history. On plan pages (46 and 55) the plan's
     * overlay is shown; on other pages a wait screen is shown, with a different constructor for
     * map requests. savedStackIndex is updated only from the history list (15) and contact
     * favorites (14).
     */
    public static final void sendRequest(MapRequest request)
    {
        new StringBuffer().append("RequestData: ").append(request.echo("")).toString();
        switch(request.requestType)
        {
        case 8:
            if(getInstance().currentPage.pageType != 46 && getInstance().currentPage.pageType != 55)
                loader = new WaitScreen(false, true);
            else
                loader = new WaitScreen(true);
            break;

        default:
            loader = new WaitScreen(false);
            break;
        }
        if(getInstance().currentPage.pageType != 46 && getInstance().currentPage.pageType != 55)
            loader.show();
        else
            ((PagePlan)getInstance().currentPage).setOverlay(true);
        try
        {
            Thread.sleep(10L);
        }
        catch(Exception e) { }
        if(cleanupPending)
        {
            StorageManager manager = new StorageManager();
            Thread thread = new Thread(manager);
            thread.start();
            try
            {
                Thread.sleep(1000L);
            }
            catch(Exception e) { }
            cleanupPending = false;
        }
        if(getInstance().currentPage.pageType == 15 || getInstance().currentPage.pageType == 14)
            savedStackIndex = getInstance().pageStack.size() - 1;
        RequestService.submit(request);
    }

    /**
     * Adds an entry's detail components to a page; fields of the data row are read by index.
     * Category "0" uses only the basic fields (title, locality, phone, the two labelled values and
     * coordinates); other categories also use address 8, photo 12, web 13, description 14 and a
     * note, which is field 19 when the row has 20 fields and field 16 otherwise. Each block is
     * added only when its text is present, and any exception (a short row, a missing icon) stops
     * adding and leaves what was built.
     */
    public final void fillPage(PageForm page, String cat, String data[], Image image)
    {
        try
        {
            // Pages rebuilt from the stack may have released their screen, so it is created again
            // first.
            if(page.screen == null)
                page.init();
            String ADR = "";
            String DESC = "";
            String PHOTO = "";
            String NOTE = "";
            String WWW = "";
            if(!"0".equals(cat))
            {
                ADR = data[8];
                PHOTO = data[12];
                DESC = data[14];
                NOTE = data.length == 20 ? data[19] : data[16];
                WWW = data[13];
            }
            String title = new String(data[0]);
            // In category "0" titles the "|" between the parts of the name is shown as a space.
            if("0".equals(cat))
                title = title.replace('|', ' ');
            page.setTitle(title);
            if(image != null)
            {
                LabeledItem t_image = new LabeledItem("");
                t_image.setIcon(image, 1);
                t_image.setLayoutMode(1);
                t_image.focusable = false;
                page.addItem(t_image);
            }
            if(ADR.trim().length() > 0)
            {
                WrappedTextView ItemAdr = new WrappedTextView(ADR);
                ItemAdr.setTextColor(-813565);
                ItemAdr.setBackgroundColor(-1);
                ItemAdr.setLayoutMode(1);
                ItemAdr.setMarginBottom(10);
                ItemAdr.focusable = false;
                page.addItem(ItemAdr);
            }
            if(WWW.trim().length() > 0)
            {
                SelectField ItemWww = new SelectField(strings.get(122), SelectField.MODE_HIGHLIGHT);
                ItemWww.setLayoutMode(1);
                ItemWww.id = 84;
                ItemWww.setTextColor(-4776050);
                ItemWww.setBackgroundColor(-1);
                ItemWww.setFocusedTextColor(-1);
                ItemWww.setFocusedBackgroundColor(-4776050);
                ItemWww.listener = getInstance();
                ItemWww.focusable = true;
                ItemWww.updateLayout();
                page.addItem(ItemWww);
            }
            if(data[4].trim().length() > 0)
            {
                HorizontalContainer sQuan = new HorizontalContainer();
                sQuan.focusable = true;
                page.addItem(sQuan);
                LabeledItem ItemTheme = new LabeledItem(strings.get(105));
                ItemTheme.setLayoutMode(1);
                ItemTheme.setTextColor(-9013642);
                ItemTheme.focusable = false;
                ItemTheme.setFont(font);
                ItemTheme.setBackgroundColor(-1);
                ItemTheme.setAutoSize(false);
                // Each value label is as wide as label key 115 plus 7 px, so the phone, field 6
                // and field 7 rows line up.
                ItemTheme.setWidth(font.stringWidth(strings.get(115)) + 7);
                sQuan.addItem(ItemTheme);
                SelectField phoneField = new SelectField(data[4], SelectField.MODE_HIGHLIGHT);
                phoneField.id = 21;
                phoneField.setTextColor(-4776050);
                phoneField.setBackgroundColor(-1);
                phoneField.setFocusedTextColor(-1);
                phoneField.setFocusedBackgroundColor(-4776050);
                phoneField.setLayoutMode(1);
                phoneField.listener = getInstance();
                phoneField.focusable = true;
                sQuan.addItem(phoneField);
            }
            if(data[6].trim().length() > 0)
            {
                HorizontalContainer sQuan = new HorizontalContainer();
                sQuan.focusable = false;
                page.addItem(sQuan);
                LabeledItem ItemTheme = new LabeledItem(strings.get(116));
                ItemTheme.focusable = false;
                ItemTheme.setLayoutMode(1);
                ItemTheme.setBackgroundColor(-1);
                ItemTheme.setTextColor(-9013642);
                ItemTheme.setAutoSize(false);
                ItemTheme.setWidth(font.stringWidth(strings.get(115)) + 7);
                sQuan.addItem(ItemTheme);
                ItemTheme = new LabeledItem(data[6]);
                ItemTheme.focusable = false;
                ItemTheme.setLayoutMode(1);
                ItemTheme.setBackgroundColor(-1);
                sQuan.addItem(ItemTheme);
            }
            if(data[7].length() > 0)
            {
                HorizontalContainer sQuan = new HorizontalContainer();
                sQuan.focusable = false;
                page.addItem(sQuan);
                LabeledItem ItemTheme = new LabeledItem(strings.get(115));
                ItemTheme.focusable = false;
                ItemTheme.setLayoutMode(1);
                ItemTheme.setBackgroundColor(-1);
                ItemTheme.setTextColor(-9013642);
                ItemTheme.setAutoSize(false);
                ItemTheme.setWidth(font.stringWidth(strings.get(115)) + 7);
                sQuan.addItem(ItemTheme);
                ItemTheme = new LabeledItem(data[7]);
                ItemTheme.focusable = false;
                ItemTheme.setLayoutMode(1);
                ItemTheme.setBackgroundColor(-1);
                sQuan.addItem(ItemTheme);
            }
            WrappedTextView cityText = new WrappedTextView((new StringBuffer()).append(data[1]).append(" ").append(data[2]).append(" ").append(data[3]).toString());
            cityText.setBackgroundColor(-1);
            cityText.setLayoutMode(1);
            cityText.setMarginBottom(10);
            cityText.setMarginTop(10);
            cityText.focusable = false;
            page.addItem(cityText);
            // Map, route and itinerary links need valid coordinates
            if(data[11].trim().length() > 0 && !data[11].trim().equals("0") && data[10].trim().length() > 0 && !data[10].trim().equals("0"))
            {
                Image mapIcon = Image.createImage("/icon_plan.png");
                Image aerialIcon = Image.createImage("/icon_avion.png");
                Image itineraryIcon = Image.createImage("/icon_iti.png");
                HorizontalContainer hc = new HorizontalContainer();
                page.addItem(hc);
                LabeledItem t_image = new LabeledItem("");
                t_image.setLayoutMode(1);
                t_image.setIcon(mapIcon, 1);
                t_image.focusable = false;
                t_image.setAutoSize(false);
                hc.addItem(t_image);
                SelectField addressField = new SelectField(strings.get(21), SelectField.MODE_HIGHLIGHT);
                addressField.setLayoutMode(1);
                addressField.id = 22;
                addressField.setTextColor(-4776050);
                addressField.setBackgroundColor(-1);
                addressField.setFocusedTextColor(-1);
                addressField.setFocusedBackgroundColor(-4776050);
                addressField.listener = getInstance();
                hc.addItem(addressField);

                hc = new HorizontalContainer();
                page.addItem(hc);
                t_image = new LabeledItem("");
                t_image.setLayoutMode(1);
                t_image.setIcon(aerialIcon, 1);
                t_image.focusable = false;
                t_image.setAutoSize(false);
                hc.addItem(t_image);
                addressField = new SelectField(strings.get(118), SelectField.MODE_HIGHLIGHT);
                addressField.setLayoutMode(1);
                addressField.id = 80;
                addressField.setTextColor(-4776050);
                addressField.setBackgroundColor(-1);
                addressField.setFocusedTextColor(-1);
                addressField.setFocusedBackgroundColor(-4776050);
                addressField.listener = getInstance();
                hc.addItem(addressField);

                hc = new HorizontalContainer();
                page.addItem(hc);
                t_image = new LabeledItem("");
                t_image.setLayoutMode(1);
                t_image.setIcon(itineraryIcon, 1);
                t_image.focusable = false;
                t_image.setAutoSize(false);
                hc.addItem(t_image);
                addressField = new SelectField(strings.get(26), SelectField.MODE_HIGHLIGHT);
                addressField.setLayoutMode(1);
                addressField.id = 23;
                addressField.setTextColor(-4776050);
                addressField.setBackgroundColor(-1);
                addressField.setFocusedTextColor(-1);
                addressField.setFocusedBackgroundColor(-4776050);
                addressField.listener = getInstance();
                hc.addItem(addressField);
            }
            if(PHOTO.trim().length() > 0)
            {
                Image photoIcon = Image.createImage("/icon_photo.png");
                HorizontalContainer hc = new HorizontalContainer();
                page.addItem(hc);
                LabeledItem t_image = new LabeledItem("");
                t_image.setLayoutMode(1);
                t_image.setIcon(photoIcon, 1);
                t_image.focusable = false;
                t_image.setAutoSize(false);
                hc.addItem(t_image);
                SelectField photoField = new SelectField(strings.get(117), SelectField.MODE_HIGHLIGHT);
                photoField.setLayoutMode(1);
                photoField.id = 24;
                photoField.setTextColor(-4776050);
                photoField.setBackgroundColor(-1);
                photoField.setFocusedTextColor(-1);
                photoField.setFocusedBackgroundColor(-4776050);
                photoField.listener = getInstance();
                hc.addItem(photoField);
            }
            if(DESC.trim().length() > 0)
            {
                LabeledItem t_image = new LabeledItem((new StringBuffer()).append(strings.get(28)).append(" :").toString());
                t_image.setLayoutMode(1);
                t_image.focusable = false;
                t_image.setAutoSize(false);
                t_image.setTextColor(-9013642);
                t_image.setMarginTop(10);
                page.addItem(t_image);
                WrappedTextView ItemDesc = new WrappedTextView(DESC);
                ItemDesc.setBackgroundColor(-1);
                ItemDesc.setLayoutMode(1);
                ItemDesc.setMarginBottom(10);
                ItemDesc.focusable = false;
                page.addItem(ItemDesc);
            }
            if(NOTE.trim().length() > 0)
            {
                Image noteIcon = Image.createImage("/mog_icon.png");
                WrappedTextView ItemNote = new WrappedTextView(NOTE);
                ItemNote.setBackgroundColor(-1);
                ItemNote.setLayoutMode(1);
                ItemNote.setMarginBottom(10);
                ItemNote.focusable = false;
                ItemNote.setIcon(noteIcon, 1);
                page.addItem(ItemNote);
            }
            // Contact detail pages (14) do not get the save-contact action 51; every detail page
            // gets actions 57, 60 and back.
            if(page.pageType != 14)
                page.getDisplayScreen().addRight(createMenuItem(51, true));
            page.getDisplayScreen().addRight(createMenuItem(57, true));
            page.getDisplayScreen().addRight(createMenuItem(60, true));
            page.getDisplayScreen().addRight(createMenuItem(63, true));
        }
        catch(Exception e)
        {
            new StringBuffer().append("Erreur lors de la cr\u00e9ation d'une fiche :").append(e).toString();
        }
    }

    /**
     * Category "0" maps to page type 3 and anything else to type 2; popPages relies on the same
     * mapping when it refills a detail page.
     */
    public final PageForm createFichePage(String cat, String data[], Image image)
    {
        PageForm nextPage;
        if("0".equals(cat))
            nextPage = createPage(3);
        else
            nextPage = createPage(2);
        fillPage(nextPage, cat, data, image);
        return nextPage;
    }

    /**
     * Builds the itinerary as a paged list of 10 rows: the first step shows its first field only,
     * and later steps append label 59 and their second field. The save action 52 is left out when
     * the current page is the itinerary favorites list (13). The four summary lines are kept for
     * the save action on page 42.
     */
    private final PageForm createFicheItinerary(String title_row0, String title_row1, String from, String to, Vector steps)
    {
        PageList iti = new PageList(10, 8, strings.get(26));
        iti.pageType = 42;
        if(currentPage.pageType != 13)
            iti.getDisplayScreen().addRight(createMenuItem(52, true));
        iti.getDisplayScreen().addRight(createMenuItem(63, true));
        iti.getDisplayScreen().setRightItem(createMenuItem(33, false));
        Vector v = new Vector();
        for(int i = 0; i < steps.size(); i++)
        {
            String details[] = (String[])steps.elementAt(i);
            String line[] = new String[1];
            String curLine = details[0];
            if(i > 0)
                curLine = (new StringBuffer()).append(curLine).append(strings.get(59)).append(details[1]).toString();
            line[0] = curLine;
            v.addElement(line);
        }

        iti.setFavList(v);
        iti.summaryLines = new String[4];
        iti.summaryLines[0] = title_row0;
        iti.summaryLines[1] = title_row1;
        iti.summaryLines[2] = from;
        iti.summaryLines[3] = to;
        return iti;
    }

    /**
     * Every message page is built the same way: the wrapped text and an OK key (action 68) with an
     * empty left key. Callers set pageType afterwards, and that type decides how far action 68
     * pops.
     */
    public static final PageForm createInfoPage(String s)
    {
        PageForm nextPage = new PageForm(false);
        nextPage.screen.setBackground(pageBackground, true, false);
        WrappedTextView theme = new WrappedTextView(s);
        theme.setSelectable(true);
        theme.setLayoutMode(0);
        theme.setMarginTop(30);
        theme.setMarginLeft(10);
        theme.setMarginRight(10);
        nextPage.addItem(theme);
        nextPage.getDisplayScreen().setLeftItem(new TreeNode("", true));
        nextPage.getDisplayScreen().setRightItem(createMenuItem(68, false));
        return nextPage;
    }

    /**
     * Maps the negative status codes −3000, −2000 and −1004 to −1000 to their own message keys;
     * any other status gets the generic message key 80.
     */
    public static final String getErrorMessage(int status)
    {
        new StringBuffer().append("Error status = ").append(status).toString();
        String message;
        switch(status)
        {
        case -3000:
            message = strings.get(132);
            break;

        case -2000:
            message = strings.get(131);
            break;

        case -1004:
            message = strings.get(79);
            break;

        case -1003:
            message = strings.get(78);
            break;

        case -1002:
            message = strings.get(77);
            break;

        case -1001:
            message = strings.get(76);
            break;

        case -1000:
            message = strings.get(75);
            break;

        default:
            message = strings.get(80);
            break;
        }
        return message;
    }

    private final void storeRecord(String data[], byte type, String msg, int next, int idx)
    {
        // Records are kept sorted by their first field
        if(idx < 0)
        {
            // Without an index the list is searched by first field: an equal first field means
            // that record is overwritten, and otherwise the new record is inserted before the
            // first greater one. For example "b" goes into ["a", "c"] at index 1; with no greater
            // record it is appended.
            for(int i = 0; i < StorageManager.getRecords(type).size(); i++)
            {
                if(((String[])StorageManager.getRecords(type).elementAt(i))[0].compareTo(data[0]) == 0)
                {
                    idx = i;
                    break;
                }
                if(((String[])StorageManager.getRecords(type).elementAt(i))[0].compareTo(data[0]) > 0)
                {
                    StorageManager.getRecords(type).insertElementAt(data, i);
                    idx = i;
                    break;
                }
            }

        }
        // Copies over the existing record's length, so data must be at least as long as the record
        // it replaces; after an insert this copies the new record onto itself.
        if(idx > -1)
        {
            String existing[] = (String[])StorageManager.getRecords(type).elementAt(idx);
            System.arraycopy(data, 0, existing, 0, existing.length);
        } else
        {
            StorageManager.getRecords(type).addElement(data);
        }
        PageForm nextPage;
        // flush returns 0 on success, which shows the given message; any other result shows
        // message 89.
        if(StorageManager.flush(type) == 0)
            nextPage = createInfoPage(msg);
        else
            nextPage = createInfoPage(strings.get(89));
        nextPage.pageType = next;
        // A negative next builds the info page but does not show it, so saves made as a side
        // effect of another answer stay silent.
        if(next > -1)
            pushPage(nextPage);
    }

    /**
     * Picks the list type and page type from the title label and the mode. The address list (22)
     * has normal, multiple-selection and select modes, contacts (23) the same three, plans (24)
     * and itineraries (25) only normal and multiple selection, and itinerary lists show 5 rows
     * instead of 10. A title that matches none of the four labels gives list type 0 and page type
     * 0.
     */
    private final PageList createFavoritesPage(String title, boolean isMulti, boolean isSelect)
    {
        int typeList = 0;
        int pageType = 0;
        int listSize = 10;
        if(title.equals(strings.get(22)))
        {
            if(isSelect)
            {
                typeList = 1;
                pageType = 33;
            } else
            if(isMulti)
            {
                pageType = 27;
                typeList = 11;
            } else
            {
                pageType = 12;
                typeList = 2;
            }
        } else
        if(title.equals(strings.get(23)))
        {
            if(isSelect)
            {
                typeList = 3;
                pageType = 59;
            } else
            if(isMulti)
            {
                pageType = 38;
                typeList = 12;
            } else
            {
                typeList = 3;
                pageType = 14;
            }
        } else
        if(title.equals(strings.get(24)))
        {
            if(isMulti)
            {
                pageType = 39;
                typeList = 13;
            } else
            {
                typeList = 4;
                pageType = 11;
            }
        } else
        if(title.equals(strings.get(25)))
        {
            listSize = 5;
            if(isMulti)
            {
                pageType = 40;
                typeList = 14;
            } else
            {
                typeList = 5;
                pageType = 13;
            }
        }
        PageList favPage = new PageList(listSize, typeList, title);
        new StringBuffer().append("FavPage = ").append(pageType).toString();
        new StringBuffer().append("type list = ").append(typeList).toString();
        favPage.pageType = pageType;
        favPage.setTitle(title);
        // Normal lists get the multiple-selection action 53 and back (the address list also gets
        // action 45, new address); multiple-selection lists get 53 as confirm with cancel on the
        // left; select lists get only back on the left.
        switch(pageType)
        {
        case 11:
        case 13:
        case 14:
            favPage.getDisplayScreen().addRight(createMenuItem(53, true));
            favPage.getDisplayScreen().addRight(createMenuItem(63, true));
            break;

        case 12:
            favPage.getDisplayScreen().addRight(createMenuItem(53, true));
            favPage.getDisplayScreen().addRight(createMenuItem(45, true));
            favPage.getDisplayScreen().addRight(createMenuItem(63, true));
            break;

        case 27:
        case 38:
        case 39:
        case 40:
            favPage.getDisplayScreen().setRightItem(createMenuItem(53, false));
            favPage.getDisplayScreen().setLeftItem(createMenuItem(40, false));
            break;

        case 33:
        case 59:
            favPage.getDisplayScreen().setLeftItem(createMenuItem(63, false));
            break;

        default:
            break;
        }
        return favPage;
    }

    // Draws a frame by tiling the corner, edge and centre parts of one skin cell
    public static final void drawBorderFrame(Graphics g, Image img, int type, int nbType, int posX, int posY, int width, int height, int borderSize)
    {
        // The image holds nbType cells side by side, and type picks one. Example: a 60 px image
        // with 3 cells, type 1 and a 4 px border gives 20 px cells starting at x = 20, a centre at
        // x = 24 that is 12 px wide, and the right edge at x = 36.
        int partWidth = img.getWidth() / nbType;
        int partHeight = img.getHeight();
        int partX = type * partWidth;
        int centerX = partX + borderSize;
        int centerWidth = partWidth - (borderSize << 1);
        int centerHeight = partHeight - (borderSize << 1);
        int bottomPartY = borderSize + centerHeight;
        int rightPartX = centerX + centerWidth;
        int bottom = posY + height;
        int right = posX + width;
        // Corners are drawn with anchors from Graphics: 0 as top-left, 36 as bottom-left, 24 as
        // top-right and 40 as bottom-right, so posX + width and posY + height are the outer right
        // and bottom edges.
        g.drawRegion(img, partX, 0, borderSize, borderSize, 0, posX, posY, 0);
        g.drawRegion(img, partX, bottomPartY, borderSize, borderSize, 0, posX, bottom, 36);
        g.drawRegion(img, rightPartX, 0, borderSize, borderSize, 0, right, posY, 24);
        g.drawRegion(img, rightPartX, bottomPartY, borderSize, borderSize, 0, right, bottom, 40);
        int innerLeft = borderSize + posX;
        int innerRight = right - borderSize;
        // The top and bottom edges are repeated in steps of the centre width; the last piece may
        // run past the inner right edge.
        for(int x = innerLeft; x < innerRight; x += centerWidth)
        {
            g.drawRegion(img, centerX, 0, centerWidth, borderSize, 0, x, posY, 0);
            g.drawRegion(img, centerX, bottomPartY, centerWidth, borderSize, 0, x, bottom, 36);
        }

        int innerTop = posY + borderSize;
        int innerBottom = bottom - borderSize;
        // For each band of centre height the left and right edges are drawn, and the centre piece
        // is repeated across the band.
        for(int y = innerTop; y < innerBottom; y += centerHeight)
        {
            g.drawRegion(img, partX, borderSize, borderSize, centerHeight, 0, posX, y, 0);
            g.drawRegion(img, rightPartX, borderSize, borderSize, centerHeight, 0, right, y, 24);
            for(int x = innerLeft; x < innerRight; x += centerWidth)
                g.drawRegion(img, centerX, borderSize, centerWidth, centerHeight, 0, x, y, 0);

        }

        // The clip is set to the whole screen once the frame is drawn.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Adds the number, street and locality label/edit pairs with the given ids. The number pair is
     * fixed at 30 px wide and uses alpha input. Each edit has this instance as listener, which is
     * what lets onCheckChanged unlock the save check box when an address field is edited.
     */
    private static void addDetailFields(PageForm page, int numberId, int streetId, int localityId)
    {
        LabeledItem lib = new LabeledItem(strings.get(43));
        lib.setLayoutMode(1);
        lib.focusable = false;
        lib.setBackgroundColor(-1);
        lib.setFont(boldFont);
        lib.setAutoSize(false);
        lib.setWidth(30);
        page.addItem(lib);
        EditItem nom = new EditItem();
        nom.setInputMode(EditItem.MODE_ALPHA, false);
        nom.id = numberId;
        nom.setBorder(darkColors);
        nom.setFocusedBorder(lightColors);
        nom.setLayoutMode(1);
        nom.listener = getInstance();
        nom.setAutoSize(false);
        nom.setWidth(30);
        page.addItem(nom);

        lib = new LabeledItem(strings.get(44));
        lib.setLayoutMode(1);
        lib.focusable = false;
        lib.setBackgroundColor(-1);
        lib.setFont(boldFont);
        page.addItem(lib);
        Component ac = new EditItem();
        ac.id = streetId;
        ac.setBorder(darkColors);
        ac.setFocusedBorder(lightColors);
        ac.listener = getInstance();
        page.addItem(ac);

        lib = new LabeledItem(strings.get(39));
        lib.setLayoutMode(1);
        lib.focusable = false;
        lib.setBackgroundColor(-1);
        lib.setFont(boldFont);
        page.addItem(lib);
        Component loc = new EditItem();
        loc.setBorder(darkColors);
        loc.setFocusedBorder(lightColors);
        loc.id = localityId;
        loc.setMarginBottom(5);
        loc.listener = getInstance();
        page.addItem(loc);
    }

}
