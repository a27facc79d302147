package CELSIUS;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator without a window, presses its keys and reads
 * its state. The MIDlet's classes are loaded by the emulator's own class loader, so its state is
 * read by reflection through the objects the display hands out.
 */
final class Phone
{
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

	private static boolean started = false;

	private Phone() { }

	/** Starts the MIDlet and skips its splash. */
	static synchronized void start() throws Exception
	{
		if (started) return;
		started = true;
		org.microemu.app.Headless.main(new String[] { "CELSIUS.CELSIUS_2" });
		waitFor(new Check() { public boolean ok() throws Exception { return current() != null; } });
		press('1');
		waitFor(new Check() { public boolean ok() throws Exception { return page() != null; } });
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

	/** Presses the digit keys of a text as a phone's keypad would type it in phone mode. */
	static void type(String digits) throws InterruptedException
	{
		for (int i = 0; i < digits.length(); i++) press(digits.charAt(i));
	}

	/** A class of the MIDlet as the emulator loaded it. */
	static Class midletClass(String name) throws Exception
	{
		return Class.forName("CELSIUS." + name, true, current().getClass().getClassLoader());
	}

	static Object resources() throws Exception
	{
		Method m = midletClass("Resources").getMethod("getInstance");
		return m.invoke(null);
	}

	/** The page Resources shows now, or null. */
	static Object page() throws Exception
	{
		return get(resources(), "currentPage");
	}

	static int pageType() throws Exception
	{
		Object page = page();
		return page == null ? -1 : ((Integer) get(page, "pageType")).intValue();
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
		waitFor(new Check() { public boolean ok() throws Exception { return pageType() == type; } });
	}
}
