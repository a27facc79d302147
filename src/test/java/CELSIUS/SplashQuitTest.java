package CELSIUS;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The exit key on the splash ends the MIDlet, so this test runs in a JVM of its own (see pom.xml).
 */
public class SplashQuitTest
{
	@Test
	public void exitKeyOnTheSplashEndsTheMidletAsDestroyed() throws Exception
	{
		Phone.launch();
		Object midlet = Phone.get(Phone.current(), "m_Midlet");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForLauncher();
		// state 0 is what ends the MIDlet's loops
		assertEquals(0, ((Byte) Phone.get(midlet, "state")).intValue());
	}
}
