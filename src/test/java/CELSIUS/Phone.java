package CELSIUS;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import listings.ListingServer;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator without a window, against the listings
 * stand-in and the SMS stand-in, presses its keys and reads its state. The MIDlet's classes are
 * loaded by the emulator's own class loader, so its state is read by reflection through the
 * objects that the display hands out.
 */
final class Phone
{
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

	private static final String[] KEYPAD = { " 0", ".,-'@/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	static ListingServer listings;

	private Phone() { }

	/** Starts the listings stand-in and the MIDlet, and leaves the splash with a key as soon as it shows. */
	static synchronized void start() throws Exception
	{
		if (listings != null) return;
		launch();
		press('1');
		waitForPage(1);
	}

	/** Starts the listings stand-in and the MIDlet, up to its splash. */
	static void launch() throws Exception
	{
		listings = ListingServer.start(0, "target/stats.log");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(listings.port()));
		System.setProperty("sms.log", "target/sms.log");
		org.microemu.app.Headless.main(new String[] { "CELSIUS.CELSIUS_2" });
		waitFor(new Check() { public boolean ok() throws Exception { return current() != null; } });
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Object current()
	{
		return display().getCurrent();
	}

	static void press(int key) throws InterruptedException
	{
		display().keyPressed(key);
		display().keyReleased(key);
		Thread.sleep(150);
	}

	static void press(int key, int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++) press(key);
	}

	/** Types a text with the phone keys in the focused box's alpha mode, waiting out a key's letter before reusing it. */
	static void typeText(String text) throws InterruptedException
	{
		int last = -1;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = Character.toLowerCase(text.charAt(i));
			for (int k = 0; k < KEYPAD.length; k++)
			{
				int n = KEYPAD[k].indexOf(ch);
				if (n < 0) continue;
				if (k == last) Thread.sleep(1200);
				press('0' + k, n + 1);
				last = k;
				break;
			}
		}
		Thread.sleep(1200);
	}

	/** Searches professionals by activity or name in a locality from the home page, up to the result list. */
	static void searchProfessionals(String what, String where) throws Exception
	{
		home();
		press(SELECT);
		waitForPage(4);
		typeText(what);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitForPage(6);
		press(DOWN);
		typeText(where);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitForPage(34);
	}

	/** A class of the MIDlet as the emulator loaded it. */
	static Class midletClass(String name) throws Exception
	{
		return Class.forName("CELSIUS." + name, true, current().getClass().getClassLoader());
	}

	/** A static field of a class of the MIDlet. */
	static Object stat(String className, String name) throws Exception
	{
		Field f = midletClass(className).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Waits for the emulator's own launcher, which it shows once the MIDlet is destroyed. */
	static void waitForLauncher() throws Exception
	{
		waitFor(new Check() { public boolean ok() throws Exception { return !current().getClass().getName().startsWith("CELSIUS."); } });
	}

	static Object resources() throws Exception
	{
		return call(midletClass("Resources"), null, "getInstance");
	}

	/** Shows the home page, as the Accueil entry does. */
	static void home() throws Exception
	{
		call(midletClass("Resources"), resources(), "showHomePage");
		waitForPage(1);
	}

	/** The thread that ticks the scrolling labels of the screen shown now, once it runs. */
	static Thread ticker() throws Exception
	{
		waitFor(new Check() { public boolean ok() throws Exception { Thread t = (Thread) get(current(), "ticker"); return t != null && t.isAlive(); } });
		return (Thread) get(current(), "ticker");
	}

	/** The page Resources shows now, or null. */
	static Object page() throws Exception
	{
		return get(resources(), "currentPage");
	}

	/** The screen of the page Resources shows now: a list shows the screen of its current part. */
	static Object screen() throws Exception
	{
		Object page = page();
		if (midletClass("PageList").isInstance(page)) page = call(page.getClass(), page, "currentPage");
		return page == null ? null : get(page, "screen");
	}

	static int pageType() throws Exception
	{
		Object page = page();
		return page == null ? -1 : ((Integer) get(page, "pageType")).intValue();
	}

	/** The texts of the items on the screen shown now, in item order. */
	static Vector texts() throws Exception
	{
		Vector texts = new Vector();
		collect(get(current(), "currentMenu"), texts);
		return texts;
	}

	static String screenText() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		Vector texts = texts();
		for (int i = 0; i < texts.size(); i++) sb.append(texts.elementAt(i)).append('\n');
		return sb.toString();
	}

	private static void collect(Object item, Vector texts) throws Exception
	{
		String text = (String) get(item, "text");
		if (text != null && text.length() > 0) texts.addElement(text);
		if (midletClass("ItemContainer").isInstance(item))
		{
			int count = ((Integer) call(item.getClass(), item, "getItemCount")).intValue();
			for (int i = 0; i < count; i++) collect(call(item.getClass(), item, "getItemView", new Integer(i)), texts);
		}
		else if (midletClass("ScrollablePanel").isInstance(item))
		{
			collect(get(item, "content"), texts);
		}
	}

	static Object get(Object o, String name) throws Exception
	{
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method by name on o (null for a static one), found on c or its superclasses. */
	static Object call(Class c, Object o, String name, Object... args) throws Exception
	{
		for (; c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				{
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	interface Check { boolean ok() throws Exception; }

	static void waitFor(Check check) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	static void waitForPage(final int type) throws Exception
	{
		try
		{
			waitFor(new Check() { public boolean ok() throws Exception { return pageType() == type && current() == screen(); } });
		}
		catch (AssertionError e)
		{
			throw new AssertionError("page " + type + " expected, page " + pageType() + " shown:\n" + screenText());
		}
	}
}
