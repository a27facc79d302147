package CELSIUS;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Quitter ends the MIDlet, so this test runs in a JVM of its own (see pom.xml).
 */
public class QuitTest
{
	@Test
	public void quitterEndsTheMidlet() throws Exception
	{
		Phone.start();
		Phone.home();
		Thread ticker = Phone.ticker();
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForLauncher();
		ticker.join(1000);
		assertFalse("the home page still ticks", ticker.isAlive());
	}
}
