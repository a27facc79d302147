package CELSIUS;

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
	public void splashLeadsToTheHomePageWithItsFiveEntries() throws Exception
	{
		Phone.home();
		String shown = Phone.screenText();
		assertTrue(shown, shown.indexOf("les professionnels") >= 0 && shown.indexOf("favoris") >= 0 && shown.indexOf("historique") >= 0);
	}

	@Test
	public void searchOfProfessionalsReachesTheListingsServer() throws Exception
	{
		Phone.searchProfessionals("hotel", "vincennes");
		String shown = Phone.screenText();
		assertTrue(shown, shown.indexOf("rue de Fontenay 94300 Vincennes") >= 0);
	}
}
