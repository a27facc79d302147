package CELSIUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void splashLeadsToTheHomePageOnItsOwnScreen() throws Exception
	{
		Phone.waitForPage(1);
		assertEquals("GameCanvas2", Phone.current().getClass().getSimpleName());
		Object page = Phone.page();
		assertTrue(Phone.current() == Phone.get(page, "screen"));
	}
}
