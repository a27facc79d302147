/*
 * Shows a map image with numbered item markers and lets keys pan it, zoom it or pick an item.
 * Panning, refresh and zoom keys turn on the loader overlay and send a MapRequest (type 8) through
 * Resources. setImage takes the new image, puts the offsets back to zero and restores the menu
 * panel. In tab mode, the up and down keys switch between the footer tabs and the item list. Left
 * and right keys move the selection, and fire opens a detail page for the selected item. show must
 * run before the first paint, because it creates the screen, menu and tabs, and paint reads the
 * item positions from pageInfo on its first tab-mode pass.
 */
package CELSIUS;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ecran de visualisation du plan, propose une liste des elements
 * avec des onglets si tabMode.
 */
final public class PagePlan extends PageForm 
{
    /**
     * Set only by the constructor; chooses between the panning key layout and the tab and
     * item-list layout in paint and handleKey.
     */
    private boolean tabMode = false;
    /**
     * When true, buildMenu adds menu item 38 to the right-hand list.
     */
    private boolean showExtra = true;
    /**
     * Set by buildMenu for page types 55 and 46: false when pageInfo text 7 is "D", true for any
     * other value, including null.
     */
    public boolean flagged = false;
    
    /**
     * The map currently drawn; replaced through setImage, which show also calls with the image
     * passed to the constructor.
     */
    public Image image = null;
    /**
     * The horizontal pan offset, added to the drawing origin in paint; each left or right key
     * changes it by stepX, and setImage puts it back to zero.
     */
    public int offsetX = 0;
    /**
     * The vertical pan offset, changed by stepY for each up or down key and put back to zero by
     * setImage.
     */
    public int offsetY = 0;
   //Choix du zoom du plan du réseau
    public int zoomLevel = 1;

    /**
     * While true, handleKey consumes every key and paint draws the loader and repaints again after
     * 50 ms, which keeps the animation running until setOverlay(false).
     */
    private boolean animating = false; //affiche overlay
    /**
     * Step sent with a pan request; sendMove sets it, and it keeps its previous value when both
     * offsets are zero.
     */
    private int moveStep = 0 ; // 1/4 ecran
    /**
     * Letter of the last pan direction, one of N, S, W or E, passed to setViewport by sendMove.
     */
    private String direction="";

    // Textes d'information renvoyes avec la requete de rafraichissement
    public String centreX, centreY;

    /**
     * Taille d'un pas de glissement avec la croix
     */
    public final static int stepX = Resources.screenWidth * 25 / 100 ;
    /**
     * Not final: it starts as the full screen height, and each constructor overwrites it with 25
     * percent of the available height, so a body 200 pixels high gives 50 for every page.
     */
    public static int stepY =  Resources.screenHeight ;

	
    /**
     * tabbed picks the mode, img is the first map to show, and _showExtra adds menu item 38.
     */
    public PagePlan( boolean tabbed, Image img, boolean _showExtra)
    {
	super(true);
	tabMode = tabbed;
	image = img;
        showExtra = _showExtra;
	stepY = getAvailableHeight() * 25 / 100;
    }

    /**
     * Vrai quand les touches font defiler la liste des elements
     * plutot que les onglets (voir paint et handleKey)
     */
    private boolean selecting = false;

    /**
     * Index du canard a surligner
     */
    public int selected = 0;
    /**
     * Position des canards dans le plan
     */
    private int[] itemX=null;
    /**
     * Together with itemX, holds the positions relative to the map origin; itemX stays null until
     * the first tab-mode paint fills both arrays.
     */
    private int[] itemY=null;
    /**
     * Number of answer blocks read on that first paint; the arrays have this length.
     */
    private int itemCount;
    /**
     * Icones des canards selon leur niveau
     */
    public Image iconTwo=null, iconOne=null, iconZero=null, iconNone=null;

     /**
      * The soft-key panel that setOverlay(false) puts back in place of the loader panel.
      */
     public Canvas2 menu; // no "= null": buildMenu sets it while the PageForm constructor runs
     
    /*
      Creation des onglets vides
    */
    public void buildTabs()
    {
		// Does nothing outside tab mode; if an image fails to load, it and the later ones stay
		// null and the tabs are still built.
		Image imgTab = null;
		Image sel=null, on=null, off=null;
		if (tabMode)
		{
	    	try 
	    	{   
				imgTab = Image.createImage("/tabs_2.png");
                                sel = Image.createImage("/tabs_button_select.png");
                                on = Image.createImage("/tabs_button_normal.png");
                                off = Image.createImage("/tabs_button_bar.png");
	    	}
			catch (Exception e) { }

			// The footer can take focus but is not selectable, and the body selects its first
			// selectable item starting from index 0.
			footer.setSelectable(false);
			footer.focusable = true;
			mainBody.selectNextFrom(0);
			footer.backgroundImage = imgTab;

                        // First tab, id 82, drawn with the bar image; it gets focus only when the
                        // item list is not active.
                        ImageButton img = new ImageButton(Resources.strings.get(64), sel, off);
                        img.id = 82;
			img.setFocused(false);
			img.focusable = true;
			img.setBackgroundColor(-1);
			img.setTextColor(0);
                        img.setMarginLeft(1);
                        img.setMarginTop(1);
                        img.listener = Resources.getInstance();
                        img.setFont(Resources.font);
			footer.addItem(img);
                        img.setDelegated(true);
			if (!selecting) img.onFocus();

                        // Second tab, id 83, drawn with the normal image; when the list is active
                        // the whole footer is blurred, so neither tab shows focus.
                        img = new ImageButton(Resources.strings.get(21), sel, on);
                        img.id = 83;
                        img.focusable = true;
			img.setFocused(false);
			img.setMarginLeft(Resources.gapSmall);
                        img.setMarginTop(1);
			img.setBackgroundColor(-1);
			img.setTextColor(-4776050);
                        img.listener = Resources.getInstance();
                        img.setFont(Resources.font);
			footer.addItem(img);
                        img.setDelegated(true);
			if (selecting) footer.onBlur();
                        footer.setDelegated(true);
		}
    }
    
    
    /**
     * Lie l'ecran au moteur de rendu, on peut s'en servir pour redonner
     * le focus a la fenetre ou forcer le rafraichissement
     */
    public void show()
    {
	    // A null screen marks the first call, so init, the components, the menu and the restore of
	    // saved texts run once.
	    if (screen == null) // premier appel
	    {
		    init();

		    Resources.buildPageComponents(this);
		    Resources.buildPageMenu(this);

		    // Puts back the text of each edit box, keyed by its id, and then drops savedTexts so
		    // the restore is not repeated.
		    if (savedTexts != null && textBoxes != null)
		    {
		        for (int i = 0; i < textBoxes.size(); i++)
		        {
		            EditItem box = (EditItem) textBoxes.elementAt(i);
		            box.setText((String) savedTexts.get(new Integer(box.id)));
		        }
		        savedTexts = null;
		    }
	    }
	    loadCompletions();

	    buildTabs();
		
	    // setImage runs after setCurrent; with a non-null image it clears the offsets and swaps
	    // the loader panel back to the menu.
	    Resources.disp.setCurrent(screen); //c'est partie
            setImage(image);


    }

    public void release()
    {
	    super.release();
    }

    public void createScreen()
    {
	    // The overlay screen draws this page and hosts the menu or loader panel.
	    screen = new OverlayScreen(this);
    }

    public void init()
    {
	    super.init();

	    // buildMenu ends with screen.setPanel, so the screen must already exist when this call is
	    // made.
	    buildMenu();
    }

    public void buildMenu()
    {
	// Item 64 goes on the left and 62 on the right; 38 and 76 are added when showExtra is set or
	// the page type is not 45.
	menu = new Canvas2();
        menu.listener = Resources.getInstance();

	menu.layoutLeftItem(Resources.createMenuItem(64, true));
        menu.addRight(Resources.createMenuItem(62, true));
        if(showExtra)
            menu.addRight(Resources.createMenuItem(38, true));
        if(super.pageType != 45)
           menu.addRight(Resources.createMenuItem(76,true));

        // Default right soft key: 63 for type 46 and 73 otherwise; the pageInfo branches below may
        // replace it.
        if(super.pageType == 46)
            menu.setRightItem(Resources.createMenuItem(63, false));
        else
            menu.setRightItem(Resources.createMenuItem(73, false));

	// For example, with type 55 and text 7 equal to "D", the right key becomes 66, flagged is
	// false, and items 74 and 75 are appended.
	if (super.pageInfo != null)
	{

            if (super.pageType  == 45)
            {
                menu.setRightItem(Resources.createMenuItem(73, false));
            }
            else if (super.pageType == 55)
            {
                if ("D".equals(super.pageInfo.getText(7)))
                {
                    flagged = false;
                    menu.setRightItem(Resources.createMenuItem(66, false));
                }
                else
                {
                    flagged = true;
                    menu.setRightItem(Resources.createMenuItem(33, false));
                }
                menu.addRight(Resources.createMenuItem(74, true));
                menu.addRight(Resources.createMenuItem(75, true));
            }
            else if (super.pageType == 46)
            {
                if ("D".equals(super.pageInfo.getText(7)))
                {
                    flagged = false;
                    menu.addRight(Resources.createMenuItem(81, true));
                }
                else
                {
                    flagged = true;
                    menu.addRight(Resources.createMenuItem(33, true));
                }
            }
	}

	    // Item 63 is appended last whatever the page type.
	    menu.addRight(Resources.createMenuItem(63, true));
	    screen.setPanel(menu);
    }

    /**
     * The loader panel replaces the menu only if a loader exists; without a loader, animating can
     * be true while the menu stays shown.
     */
    public void setOverlay(boolean animation)
    {
	    animating = animation;
	    if (animation && Resources.loader != null)
	    {
	    	screen.setPanel( Resources.loader.getPanel() );
            }
	    else
	    {
	    	screen.setPanel(menu);
            }

	    screen.repaint();
    }


    /**
     * A non-null image is drawn from the base origin again and ends the overlay; null only clears
     * the image and leaves the overlay as it is.
     */
    public void setImage(Image img)
    {
        if (img != null)
        {
            image = img;
            offsetX = 0;
            offsetY = 0;
            setOverlay(false);
        }
        // Vidage
        else
        {
            image = null;
        }
    }

    public void paint (Graphics g)
    {
        try
        {
	        // The plan origin sits at the body's top and moves with the scroll offsets. Tab mode
	        // adds 25 pixels for the tab bar, and 10 more on screens 240 or more pixels wide.
	        int y = mainBody.y + 2 + offsetY;
	        // With offsetX 0 and tab mode on a screen 240 pixels wide, the map starts at x 10 and
	        // y mainBody.y + 37.
	        int x = 10 + offsetX;
	        if (tabMode)
	        {
		        y += 25;
		        if (Resources.screenWidth >= 240)
                        {
                            y += 10;
                        }
	        }

	        if (image != null)
	        {
		        // Positionnement/clip
		        if (tabMode)
		        {
			        g.setClip(x, y, image.getWidth(), image.getHeight());
                        }
		        else
		        {
			        // Outside tab mode the clip stays at the base origin while the image moves by
			        // the offsets, so a panned map is cut to its unpanned frame.
			        g.setClip(10, mainBody.y + 2,
				    image.getWidth(), image.getHeight());
		        }

		        // Affichage du plan
		        g.drawImage(image, x, y, 0);
                }

	        // The full-screen clip lets markers and indicators draw outside the map area.
	        g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);

	        // Positionnement
	        if (tabMode )
	        {
                    // Canards
                    if (itemX != null)
                    {
                        // Both passes run from the last item to the first, so lower numbers land
                        // on top, and level-2 items are painted over every other level.
                        int i;
                        // Canards de niveau autre que 2
                        for (i = itemCount - 1; i >= 0; i--)
                        {
                            if(!"2".equals(super.pageInfo.getAnswerCell(9, i)))
                                drawItem(g, i + 1, 0, -4825,
                                itemX[i] + x, itemY[i] + y, super.pageInfo.getAnswerCell(9, i));
                        }
                        // Canards de niveau 2, dessines par-dessus
                        for (i = itemCount - 1; i >= 0; i--)
                        {
                            if("2".equals(super.pageInfo.getAnswerCell(9, i)))
                                drawItem(g, i + 1, -1, -26368,
                                itemX[i] + x, itemY[i] + y, super.pageInfo.getAnswerCell(9, i));
                        }
                        // Canard selectionne
                        if (selecting)
                        {
                           // The selected item is drawn last with level "U", which matches no
                           // level, so it always shows iconNone in the selection colour.
                           drawItem(g, selected + 1, -1, -4776050,
                                itemX[selected] + x, itemY[selected] + y, "U");
                        }
                        // The selected item's band is drawn under the map whether or not the list
                        // is active.
                        drawRow(g, x, y, super.pageInfo.getAnswerCell(9, selected));
                    }
                    // Premier affichage : lecture des positions
                    else
                    {
                        // On the first pass the positions are only read and nothing is drawn, so
                        // the markers appear from the next paint.
                        itemCount = super.pageInfo.getBlockCount();
                        new StringBuffer().append("A.paint: ").append(super.pageInfo.echo("m_List.getAnswerLength()=" + itemCount)).toString();
                        itemX = new int[itemCount];
                        itemY = new int[itemCount];
                        for (int i = 0; i < itemCount; i++)
                        {
                            itemX[i] = Integer.parseInt(super.pageInfo.getAnswerCell(16, i));
                            itemY[i] = Integer.parseInt(super.pageInfo.getAnswerCell(17, i));
                            // decale les canards superposes
                            for (int j = 0; j < i; j++)
                            {
                                // Each earlier item at the same spot moves this one by one pixel,
                                // to the left past screenWidth minus 10 and to the right
                                // otherwise: three items at (50,40) end at 50, 51 and 52.
                                if (itemX[j] == itemX[i] && itemY[j] == itemY[i])
                                {
                                    itemX[i] += itemX[i] > Resources.screenWidth - 10 ? -1 : +1;
                                }
                            }
                        }
                    }
	        }

	        // The loader hides every arrow, panning mode shows the four direction arrows, and the
	        // list shows arrows for its selected index.
	        if (animating)
	        {
		        getDisplayScreen().drawIndicator(false, false, false, false, false);
                }
                else if (!tabMode)
	        {
		        getDisplayScreen().drawIndicator(false, true, true, true, true);
                }
	        else if (selecting)
	        {
                    // Indicator arrows depend on the selected index, with 0 and 4 as the end cases;
                    // any other index, including values above 4, takes the middle pattern.
                    if (selected == 0)
			        getDisplayScreen().drawIndicator(true, true, false, false, true);
		    else if (selected == 4)
			        getDisplayScreen().drawIndicator(true, true, false, true, false);
		    else
			        getDisplayScreen().drawIndicator(true, true, false, true, true);
            }            

                // The soft-key bar is drawn with this paint's graphics, as the plan itself.
                getDisplayScreen().setGraphics(g);
                // Marking the bar dirty forces repaintIfDirty to redraw it on every paint, even
                // when no indicator arrow was altered.
                getDisplayScreen().dirty = true;
                getDisplayScreen().repaintIfDirty();
        }
        catch (Exception ex)
	{
	        new StringBuffer().append("Error in PagePlan::paint :").append(ex).toString();
	}
        // Runs after the try so the loader is drawn over everything; the sleep and repaint make
        // the next paint of the animation.
        if (animating && Resources.loader != null)
        {
            Resources.loader.paint(g);
            try { Thread.sleep(50); screen.repaint(); } catch (Exception e) { }
	    }
    }

    /**
     * Dessine sous le plan le bandeau de l'element selectionne :
     * icone du niveau, numero et libelle
     * 
     * @param g
     * @param x position horizontale du plan
     * @param y position verticale du plan
     * @param niveau niveau de l'element selectionne
     */
    private final void drawRow(Graphics g, int x, int y, String niveau)
    {
        // position dans la liste
        y += image.getHeight() + 2;
        // The band is 25 pixels high and sits 2 pixels below the map, at the map's width; the clip
        // keeps the label inside it.
        g.setClip(x, y, image.getWidth(), 25);

        g.setColor(-1315603);
        g.fillRoundRect(x, y, image.getWidth(), 25, 5, 5);
        x += 5;

        // Any level text other than "0", "1" or "2", null included, gives -1, which picks
        // iconNone.
        int level = -1;
        if ("0".equals(niveau))
            level = 0;
        else
        if ("1".equals(niveau))
            level = 1;
        else
        if ("2".equals(niveau))
            level = 2;

        switch (level)
        {
            case -1:

                // x moves to the icon centre, which is also where the number is centred; the label
                // starts 10 pixels to its right.
                x += iconNone.getWidth() >> 1;
                g.drawImage(iconNone, x, y+12, Graphics.HCENTER | Graphics.VCENTER);
            break;
            case 0:
                x += iconZero.getWidth() >> 1;
                g.drawImage(iconZero, x, y+12, Graphics.HCENTER | Graphics.VCENTER);
            break;

            case 1:
                x += iconOne.getWidth() >> 1;
                g.drawImage(iconOne, x, y+12, Graphics.HCENTER | Graphics.VCENTER);
            break;

            case 2:
                x += iconTwo.getWidth() >> 1;
                g.drawImage(iconTwo, x, y+12, Graphics.HCENTER | Graphics.VCENTER);
            break;
        }

	g.setFont(Resources.italicFont);
        // The label is cell 0 of the selected row.
        String libelle = super.pageInfo.getAnswerCell(0,selected);
        // numero de l'element
        g.setColor(0);
        // With the bottom anchor at y + 12 plus half the font height, the text is centred on the
        // band's middle line.
        g.drawString("" + ((selected)+1), x, y+12+(Resources.italicFont.getHeight() >> 1) , Graphics.BOTTOM | Graphics.HCENTER);
        // libelle de l'element
	g.drawString(libelle, x+10, y+12+(Resources.italicFont.getHeight() >> 1) , Graphics.BOTTOM | Graphics.LEFT);
	g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
        
    }

    /**
     * Dessine l'icone d'un canard avec son numero
     * 
     * @param g
     * @param i numero affiche
     * @param fontColor
     * @param bgColor
     * @param x centre de l'icone
     * @param y idem
     */
    private final void drawItem(Graphics g, int i, int fontColor, int bgColor, int x, int y, String niveau)
    {
        // Uses the same level-to-icon mapping as drawRow; the number shown is the 1-based index
        // passed by paint.
        String txt = "" + i;
        Image icon = null;

        int level = -1;
        if ("0".equals(niveau))
            level = 0;
        else
        if ("1".equals(niveau))
            level = 1;
        else
        if ("2".equals(niveau))
            level = 2;

        switch (level)
        {
            case -1: icon = iconNone; break;
            case 0: icon = iconZero; break;
            case 1: icon = iconOne; break;
            case 2: icon = iconTwo; break;

        }


       
        g.drawImage(icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        // seulement le numero, sur le canard directement
        g.setColor(fontColor);
        g.setFont(Resources.font);
        // A bottom anchor half a font height below y centres the number on the icon centre.
        g.drawString(txt, x, y + (g.getFont().getHeight() >> 1) , Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Plusieurs modes :
     * - Standard : les touches de direction deplacent le plan
     * - TabMode : haut/bas passent des onglets a la liste, gauche/droite
     *      changent l'element selectionne, feu ouvre la fiche de l'element
     */
    public boolean handleKey(int c)
    {
        // Keys are ignored while a request is loading.
        if (animating)
        {
            return true;
        }

        int a = -1;
        try
        {
            // getGameAction throws for keys with no game action; a then stays -1.
            a = screen.getGameAction(c);
        } catch (IllegalArgumentException e) { }
        boolean done = false;
        if (screen.menuOpen)
        {
            // An open menu gets the key first, and the page handles it only if the menu did not
            // use it.
            done = getDisplayScreen().onKeyUp(c, a);
        }
        if (!screen.menuOpen || !done)
        {
            // deplacement plan
            if (c == KeyMap.getInstance().upKey || c == KeyMap.getInstance().upAltKey)
            {
                // In tab mode, up only acts while the list is active: focus goes back to tab 82;
                // otherwise the key is still consumed.
                if (tabMode)
                {
                    if (selecting)
                    {
                        // get out of tabs
                        selecting = false;
                        footer.onFocus();
                        Component o = footer.getComponentById(82);
                        if (o != null) o.onFocus();

                        screen.repaint();
                        return true;
                    }

                }

                else
                {
                    // A larger offsetY moves the map down; the reload request carries "N" with the
                    // step.
                    offsetY += stepY; // vers le N
                    direction = "N" ;
                    screen.repaint();
                    sendMove();
                }
                return true;
            }

            if (c == KeyMap.getInstance().downKey || c == KeyMap.getInstance().downAltKey)
            {
                if (tabMode)
                {
                    // Down activates the list, taking focus from both tabs and from the footer.
                    if (!selecting)
                    {
                        // select tabs and deselect
                        // from image grid
                        selecting = true;
                        Component o = footer.getComponentById(82);
                        if (o != null) o.onBlur();
                        o = footer.getComponentById(83);
                        if (o != null) o.onBlur();

                        footer.onBlur();
                        screen.repaint();
                        return true;
                    }

                }

                else
                {
                    offsetY -= stepY ; //vers le  S
                    direction = "S" ;
                    screen.repaint();
                    sendMove();
                }
                return true;
            }

            if (c == KeyMap.getInstance().leftKey || c == KeyMap.getInstance().leftAltKey)
            {
                if (tabMode)
                {
                    if (selecting)
                    {
                        // For example, with selected 0 the index -1 is clamped back to 0.
                        selected = clampSelection(-1, 0);
                        screen.repaint();
                        return true;
                    }
                    // Left and right with the list inactive are not consumed, so they stay with
                    // the tabs.
                    return false;
                }
                else
                {
                    offsetX += stepX; // vers l'O
                    direction = "W" ;
                    screen.repaint();
                    sendMove();
                    return true;
                }
            }

            if (c == KeyMap.getInstance().rightKey || c == KeyMap.getInstance().rightAltKey)
            {
                if (tabMode)
                {
                    if (selecting)
                    {
                        selected = clampSelection(1, 0);
                        screen.repaint();
                        return true;
                    }
                    return false;
                }
                else
                {
                    offsetX -= stepX; // vers l'E
                    direction = "E" ;
                    screen.repaint();
                    sendMove();
                    return true;
                }
            }
       
            if (c == KeyMap.getInstance().fireKey || c == KeyMap.getInstance().fireAltKey)
            {
                // voir les details
                if (tabMode && selecting)
                {
                    // image d'origine
                    Image img = super.pageInfo.getAnswerImage(0, selected);
                    // Opens a detail page for the selected row, with that row's image, a copy of
                    // the request and the selected index as its counter.
                    PageForm page = Resources.getInstance().createFichePage("1", 
                            (String[])super.pageInfo.getRows((byte)1, 2,0).elementAt(selected), img);
                    page.pageInfo = super.pageInfo.cloneRequest(false);
                    page.counter = selected;

                    Resources.getInstance().pushPage(page);
                    return true;
                }
                else
                {
                    return false;
                }
            }
            
             // Refresh and zoom keys work on every page type except 45.
             if (super.pageType != 45)
             {
                // Rafraichir
                if(c == KeyMap.getInstance().refreshKey)
                {
                    setOverlay(true);

                    MapRequest r;
                    // The refresh request has an empty direction and a step of 0, keeps the
                    // current zoom, and carries centreX and centreY as its info texts.
                    r = super.pageInfo.withType(8,-1,Resources.getInstance());
                    r.setViewport("",0,zoomLevel,"");
                    r.getInfoTexts()[0] = centreX;
                    r.getInfoTexts()[1] = centreY;

                    screen.repaint();
                    Resources.sendRequest(r);
                    return true;
                }
                // Zoom +
                else if(c == KeyMap.getInstance().zoomInKey)
                {
                    // The zoom level is limited to 1..8. zoomLevel itself is not changed here;
                    // only the requested value is one higher or lower.
                    if(zoomLevel < 8)
                    {
                        setOverlay(true);
                        MapRequest r;
                        r = super.pageInfo.withType(8,-1,Resources.getInstance());
                        r.setViewport("",0,zoomLevel + 1,"");
                        screen.repaint();
                        Resources.sendRequest(r);
                    }
                    return true;
                }
                // Zoom -
                else if(c == KeyMap.getInstance().zoomOutKey)
                {
                    if(zoomLevel > 1)
                    {
                        setOverlay(true);
                        MapRequest r;
                        r = super.pageInfo.withType(8,-1,Resources.getInstance());
                        r.setViewport("",0,zoomLevel - 1,"");
                        screen.repaint();
                        Resources.sendRequest(r);
                    }
                    return true;
                }
            }
        }
        // False when the menu is closed and no key above matched.
        return done;
    }

    /*
     * Changer la position dans le plan
     */
    private void sendMove()
    {
        new StringBuffer().append("Mouvement du plan = (").append(offsetX).append(",").append(offsetY).append(")").toString();
        // offsetX takes priority: after a left press (offsetX equal to stepX) followed by an up
        // press, the step sent is stepX with direction "N".
        if (offsetX != 0)
	    {
		    moveStep = stepX;
	    }
	    else if(offsetY != 0)
	    {
		    moveStep = stepY;
	    }

        // The overlay goes on before the request is sent, so keys are blocked until setImage
        // delivers the new map.
        setOverlay(true);
                        

        // Rechargement du plan        
        MapRequest r = super.pageInfo.withType(8,-1,Resources.getInstance());
	r.setViewport(direction, moveStep , zoomLevel,"");
        new StringBuffer().append("A.paint: ").append(r.echo("After reuse+moveinplan")).toString();
        Resources.sendRequest(r);
    }

    /**
     * Borne l'index selectionne decale de incr dans la liste des canards
     */
    private final int clampSelection(int incr, int total)
    {
        // Keeps selected plus incr inside 0 to itemX.length - 1; with 5 items, selected 4 and incr
        // +1, the 5 is clamped to 4.
        int i = selected + incr;
        if (i < 0)
        {
	        i = 0;
        }
        if (i >= itemX.length)
        {
	        i = itemX.length - 1;
        }
        return i;
    }
}
