/*
 * Checks start-up and moving around the application by pressing emulator keys and reading, by
 * reflection, the canvas, its soft-key panel and the focused items. Most tests restart through
 * Phone.start() and go to the home page. They then compare menu entry titles, soft-key captions,
 * page types and focus ids. setField writes private fields up the class chain and also takes a
 * Class for static fields. pixels reads the emulator's display image to tell whether a tick drew
 * anything. The upgrade test changes stored state and puts it back in a finally block.
 */
package CELSIUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Start-up and navigation: splash, home page and its Menu, the soft-key menus, focus and scrolling,
 * Accueil/Retour/Suite, help, service info, the upgrade notice, pause and resume.
 */
public class NavigationTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	private static Object panel() throws Exception
	{
		return Phone.call(Phone.current().getClass(), Phone.current(), "getPanel");
	}

	/** The entries of the open left soft-key menu, one per line. */
	private static String menuEntries() throws Exception
	{
		// Each title ends with a newline, so three entries give a string such as "Quitter\nInfos
		// service\nAide\n".
		Object left = Phone.get(panel(), "leftItem");
		StringBuffer sb = new StringBuffer();
		int count = ((Integer) Phone.call(left.getClass(), left, "getItemCount")).intValue();
		for (int i = 0; i < count; i++) sb.append(Phone.get(Phone.call(left.getClass(), left, "getChild", new Integer(i)), "title")).append('\n');
		return sb.toString();
	}

	private static String caption(String side) throws Exception
	{
		// side is "leftItem" or "rightItem"; the caption is the text of that side's content.
		return (String) Phone.get(Phone.get(Phone.get(panel(), side), "content"), "text");
	}

	private static int focusedId() throws Exception
	{
		// Goes down from currentMenu: a ScrollablePanel through its content, and a Container with
		// a selection through its selected child. The walk ends on the first item with neither,
		// and that item's id is returned, even for a Container whose selectedIndex is -1.
		Object item = Phone.get(Phone.screen(), "currentMenu");
		while (true)
		{
			if (Phone.midletClass("ScrollablePanel").isInstance(item)) item = Phone.get(item, "content");
			else if (Phone.midletClass("Container").isInstance(item) && ((Integer) Phone.get(item, "selectedIndex")).intValue() > -1)
				item = Phone.call(item.getClass(), item, "getChildView", Phone.get(item, "selectedIndex"));
			else return ((Integer) Phone.get(item, "id")).intValue();
		}
	}

	/** Picks an entry of the home Menu (1 Infos service, 2 Aide) and waits for its page. */
	private static void homeMenu(int entry, int pageType) throws Exception
	{
		Phone.press(Phone.SOFT_LEFT);
		// The Menu opens on Quitter, so entry 1 reaches Infos service and entry 2 reaches Aide.
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(pageType);
	}

	private static Class storage() throws Exception
	{
		return Phone.midletClass("StorageManager");
	}

	@Test
	public void splashIsLeftForTheHomePageOnAKey() throws Exception
	{
		// Phone.start() pressed '1' on the splash and waited for the home page; left alone, the
		// splash would have spelled out its logo (11 letters) before going on by itself
		Phone.start();
		Object canvas = Phone.stat("MainCanvas", "m_Instance");
		// Phase 2 is the phase the canvas shows after the key press, and a logo count below 11
		// shows that the splash was cut short.
		assertEquals(2, ((Integer) Phone.get(canvas, "m_phase")).intValue());
		assertTrue("the splash ran its course", ((Integer) Phone.get(canvas, "m_logo_scrolling")).intValue() < 11);
	}

	@Test
	public void homeMenuOpensOnTheLeftSoftKeyWithQuitterInfosServiceAndAide() throws Exception
	{
		Phone.start();
		Phone.home();
		assertEquals("Menu", caption("leftItem"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("Quitter\nInfos service\nAide\n", menuEntries());
		// While the menu is open, the soft keys read Sortir and Sélect.; a second SOFT_LEFT closes
		// it, sets activeSide back to -1 and keeps page 1.
		assertEquals("Sortir", caption("leftItem"));
		assertEquals("Sélect.", caption("rightItem"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(-1, ((Integer) Phone.get(panel(), "activeSide")).intValue());
		assertEquals("Menu", caption("leftItem"));
		assertEquals(1, Phone.pageType());
	}

	@Test
	public void menuEntryIsMovedToWithTheArrowsAndFiredWithSelect() throws Exception
	{
		Phone.start();
		Phone.home();
		Phone.press(Phone.SOFT_LEFT);
		// DOWN twice then UP lands on Infos service, and SOFT_RIGHT fires it as SELECT would,
		// opening page 17.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(17);
	}

	@Test
	public void arrowsMoveTheFocusAndScrollTheHelpContents() throws Exception
	{
		Phone.start();
		Phone.home();
		// The home focus starts on id 2 and one DOWN press moves it to 3.
		assertEquals(2, focusedId());
		Phone.press(Phone.DOWN);
		assertEquals(3, focusedId());
		homeMenu(2, 18);
		Object panel = Phone.get(Phone.page(), "form");
		assertEquals(0, ((Integer) Phone.get(panel, "scrollOffset")).intValue());
		Phone.press(Phone.DOWN, 4);
		assertEquals(10, focusedId());
		assertEquals(0, ((Integer) Phone.get(panel, "scrollOffset")).intValue());
		// On the help page, the first four presses keep scrollOffset at 0; the next two move the
		// focus only from 10 to 11 and scroll the form to a negative offset.
		Phone.press(Phone.DOWN, 2);
		assertEquals(11, focusedId());
		assertTrue(((Integer) Phone.get(panel, "scrollOffset")).intValue() < 0);
	}

	/** The screen as drawn once the canvas has painted what the last push made dirty. */
	private static int[] pixels(Object canvas) throws Exception
	{
		// serviceRepaints makes the canvas paint what is pending before the display image is read.
		Phone.call(canvas.getClass(), canvas, "serviceRepaints");
		EmulatorContext context = (EmulatorContext) Phone.get(MIDletBridge.getMicroEmulator(), "emulatorContext");
		BufferedImage image = (BufferedImage) ((J2SEMutableImage) ((NoUiDisplayComponent) context.getDisplayComponent()).getDisplayImage()).getImage();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void focusedScrollingLabelMovesOnEachTickUnlessItsTextFitsAndTheTicksEndWithTheScreen() throws Exception
	{
		Phone.start();
		Phone.home();
		Thread ticker = Phone.ticker();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		// join waits up to one second for the home page's ticker thread to stop once page 4
		// replaces it.
		ticker.join(1000);
		assertFalse("the hidden home page still ticks", ticker.isAlive());
		Phone.home();
		Object canvas = Phone.current();
		// The ticks below are the test's own: the screen's thread ends once it is no longer the ticker
		ticker = Phone.ticker();
		// Clearing the ticker field ends the screen's thread, so only the explicit tick calls
		// below change the drawing.
		setField(canvas, "ticker", null);
		ticker.join(1000);
		// "un nom, une personne" is wider than its column
		Phone.press(Phone.DOWN);
		int[] before = pixels(canvas);
		Phone.call(canvas.getClass(), canvas, "tick");
		assertFalse(java.util.Arrays.equals(before, pixels(canvas)));
		// "les professionnels" fits
		Phone.press(Phone.UP);
		before = pixels(canvas);
		Phone.call(canvas.getClass(), canvas, "tick");
		assertTrue(java.util.Arrays.equals(before, pixels(canvas)));
		Phone.call(canvas.getClass(), canvas, "showNotify");
	}

	@Test
	public void accueilRetourAndSuiteMoveBetweenPages() throws Exception
	{
		Phone.start();
		Phone.home();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		// SOFT_RIGHT moves from page 4 to page 35, and again from 35 back to 4.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(35);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(4);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("Aide\nAccueil\nRetour\n", menuEntries());
		// Retour, two entries down, returns to page 1; Accueil, one entry down, also leads to page
		// 1.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(1);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(1);
	}

	@Test
	public void aideOpensTheHelpContentsWhoseEntriesOpenTheirPages() throws Exception
	{
		Phone.start();
		Phone.home();
		homeMenu(2, 18);
		String contents = Phone.screenText();
		assertTrue(contents, contents.indexOf("Mise à jour\nFavoris\nHistorique\nListe réponse\nPlan") >= 0);
		// Four DOWN presses from the top of the contents, then SELECT, open the Liste réponse
		// page, type 23.
		Phone.press(Phone.DOWN, 4);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(23);
		String shown = Phone.screenText();
		assertTrue(shown, shown.indexOf("Liste réponse") >= 0 && shown.indexOf("La liste réponse montre") >= 0);
		assertEquals("Retour", caption("rightItem"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(18);
	}

	@Test
	public void infosServiceShowsTheServiceText() throws Exception
	{
		Phone.start();
		Phone.home();
		homeMenu(1, 17);
		String shown = Phone.screenText();
		assertTrue(shown, shown.indexOf("Infos service") >= 0 && shown.indexOf("Ce service vous permet") >= 0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(1);
	}

	@Test
	public void upgradeNoticeShowsAtStartWhenAnUpgradeWasPutOffInThisVersion() throws Exception
	{
		Phone.start();
		Phone.home();
		// The upgrade state and the pause flag are kept so that the finally block can restore them
		// for the tests that follow.
		Object state = Phone.stat("StorageManager", "upgradeState");
		Object canvas = Phone.stat("MainCanvas", "m_Instance");
		Object paused = Phone.get(canvas, "m_Paused");
		try
		{
			// setUpgradeState(1) writes the put-off upgrade to the store; the static fields are
			// then reset so that init sees only what the store holds.
			Phone.call(storage(), null, "setUpgradeState", new Integer(1));
			// a new start knows only what the store kept
			setField(storage(), "upgradeState", new Integer(0));
			setField(storage(), "lastVersion", "");
			Phone.call(storage(), null, "init");
			// The canvas is marked as not paused so that resume goes on and shows the notice page,
			// type 60.
			setField(canvas, "m_Paused", Boolean.FALSE);
			Phone.call(Phone.midletClass("Resources"), Phone.resources(), "resume");
			Phone.waitForPage(60);
			String shown = Phone.screenText();
			assertTrue(shown, shown.indexOf("Une nouvelle version") >= 0);
			assertEquals("Quitter", caption("leftItem"));
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitForPage(1);
		}
		finally
		{
			setField(canvas, "m_Paused", paused);
			Phone.call(storage(), null, "setUpgradeState", state);
		}
	}

	@Test
	public void pauseAndResumeBringBackThePageLastShown() throws Exception
	{
		Phone.start();
		Phone.home();
		homeMenu(1, 17);
		Object screen = Phone.screen();
		// Pausing and starting through the MIDlet bridge must bring back the very same screen
		// object, not a rebuilt one.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Phone.waitForPage(17);
		assertTrue(Phone.current() == screen);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(1);
	}

	private static void setField(Object o, String name, Object value) throws Exception
	{
		// A Class argument selects a static field and a null target; otherwise the search starts
		// at the object's class and goes up to its superclasses, setting the first declared match
		// and throwing NoSuchFieldException when no class declares the name.
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(o instanceof Class ? null : o, value);
				return;
			}
			catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(name);
	}
}
