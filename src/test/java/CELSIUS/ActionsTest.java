/*
 * Drives the emulated phone through a hotel search to a result's detail page and checks each
 * action there. A listener added once per JVM collects the URLs the emulator reports for
 * platformRequest into handled; tests remove the URL they expect first, then wait for it to
 * appear. Statistics counters are read by reflection from StorageManager's private stats array.
 * The menu and focus helpers press DOWN until a title or id matches, within a fixed number of
 * presses.
 */
package CELSIUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import listings.ListingServer;

/** The actions on a result's detail page (page 2): call, web page, photo, SMS, contact, modify the search; statistics. */
public class ActionsTest
{
	/** What the emulator said it was asked to handle (platformRequest), newest last. */
	static final Vector<String> handled = new Vector<String>();
	/**
	 * Set once the listener is added, so a second run of start in the same JVM adds no second
	 * listener.
	 */
	static boolean listening;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		if (listening) return;
		listening = true;
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable t)
			{
				// Keeps the text after the first colon, trimmed: "handle the following URL:
				// tel:0143747070" gives "tel:0143747070", as long as no colon comes before the
				// phrase.
				if (text != null && text.indexOf("handle the following URL:") >= 0) handled.add(text.substring(text.indexOf(':') + 1).trim());
			}
		});
	}

	/** Searches "hot" in "vinc" (hotels in Vincennes) and opens the first result (Hôtel du Bois) on page 2. */
	static void openDetail() throws Exception
	{
		Phone.searchProfessionals("hot", "vinc");
		Phone.press(Phone.SELECT);
		Phone.waitForPage(2);
		assertTrue(Phone.screenText(), Phone.screenText().indexOf("reservation@hoteldubois.example") >= 0);
	}

	/** A word wider than its view, such as a web address, is cut over several lines, hyphen by hyphen. */
	@Test
	public void aLongWebAddressIsHyphenatedOverTheLinesOfANarrowView() throws Exception
	{
		String address = "www.hoteldubois.vincennes.example";
		Object view = Phone.midletClass("WrappedTextView").getConstructor(String.class).newInstance(address);
		Phone.call(view.getClass(), view, "setWidth", Integer.valueOf(60));
		Phone.call(view.getClass(), view, "layoutLines");
		String[] lines = (String[]) Phone.get(view, "lines");
		assertTrue(lines.length > 3);
		// The address has no hyphen of its own, so removing every hyphen from the joined lines
		// must give it back whole: the wrap only adds hyphens and drops no character.
		assertEquals(address, String.join("", lines).replace("-", ""));
	}

	/** Opens the page's menu, moves down to the entry of that label and selects it. */
	static void menu(String label) throws Exception
	{
		Phone.press(Phone.SOFT_LEFT);
		Object node = Phone.get(Phone.call(Phone.page().getClass(), Phone.page(), "getDisplayScreen"), "leftItem");
		// Compares the title of the child at selectedIndex with label, at most 10 DOWN presses;
		// SELECT is pressed even when no title matched, so a missing label selects whatever entry
		// the loop stopped on.
		for (int i = 0; i < 10 && !label.equals(Phone.get(Phone.call(node.getClass(), node, "getChild", Phone.get(node, "selectedIndex")), "title")); i++)
		{
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
	}

	/** Moves the focus down to the item of that id and selects it. */
	static void select(int id) throws Exception
	{
		// Stops after 20 presses whether or not the item of that id was reached.
		for (int i = 0; i < 20 && ((Integer) Phone.get(Phone.call(Phone.page().getClass(), Phone.page(), "getCurrentItem"), "id")).intValue() != id; i++)
		{
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
	}

	static void waitForHandled(final String url) throws Exception
	{
		Phone.waitFor(new Phone.Check() { public boolean ok() { return handled.contains(url); } });
	}

	static int stat(int id) throws Exception
	{
		// The array is fetched again on each call because sendStats replaces stats with a new
		// array, so a kept reference would show stale counts.
		java.lang.reflect.Field stats = Phone.midletClass("StorageManager").getDeclaredField("stats");
		stats.setAccessible(true);
		return ((int[]) stats.get(null))[id];
	}

	@Test
	public void callHandsTheNumberToThePhoneAndCountsTheCall() throws Exception
	{
		openDetail();
		// Without this removal a URL left over from an earlier test would let waitForHandled pass
		// at once.
		handled.remove("tel:0143747070");
		int calls = stat(6);
		select(21);
		waitForHandled("tel:0143747070");
		assertEquals(calls + 1, stat(6));
	}

	@Test
	public void enSavoirPlusHandsTheWebAddressToThePhone() throws Exception
	{
		openDetail();
		handled.remove("http://www.hoteldubois.example");
		select(84);
		waitForHandled("http://www.hoteldubois.example");
	}

	@Test
	public void photoShowsThePictureOnPage37() throws Exception
	{
		openDetail();
		select(24);
		Phone.waitForPage(37);
		assertNotNull(Phone.get(Phone.call(Phone.page().getClass(), Phone.page(), "getCurrentItem"), "imageItem"));
	}

	@Test
	public void smsSendsTheResultToTheTypedNumber() throws Exception
	{
		openDetail();
		menu("Envoyer par SMS");
		Phone.waitForPage(50);
		org.microemu.cldc.sms.Connection.clearSent();
		Phone.typeText("06");
		Phone.press(Phone.SOFT_RIGHT);
		// The first SOFT_RIGHT ends editing the number, as FavouritesTest's field helper does; the
		// second sends the message.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(51);
		assertTrue(Phone.screenText(), Phone.screenText().indexOf("SMS Envoy\u00e9 !") >= 0);
		List<TextMessage> sent = org.microemu.cldc.sms.Connection.sent();
		assertEquals(1, sent.size());
		assertEquals("sms://06", sent.get(0).getAddress());
		String text = sent.get(0).getPayloadText();
		// 160 characters is the length of one SMS text.
		assertTrue(text, text.startsWith("H\u00f4tel du Bois - 01 43 74 70 70 - 70 rue de Fontenay 94300 Vincennes - ") && text.length() <= 160);
	}

	@Test
	public void smsWithoutANumberSendsNothing() throws Exception
	{
		openDetail();
		menu("Envoyer par SMS");
		Phone.waitForPage(50);
		org.microemu.cldc.sms.Connection.clearSent();
		Phone.press(Phone.SOFT_RIGHT);
		// Nothing is expected to change, so a fixed pause stands in for a wait; the page must
		// still be 50 and no message sent.
		Thread.sleep(500);
		assertEquals(50, Phone.pageType());
		assertEquals(0, org.microemu.cldc.sms.Connection.sent().size());
	}

	@Test
	public void ajoutContactStoresTheResultInTheContactFavourites() throws Exception
	{
		openDetail();
		Vector contacts = (Vector) Phone.call(Phone.midletClass("StorageManager"), null, "getRecords", new Byte((byte) 3));
		// Earlier entries of the same name are dropped so that the one found below was stored by
		// this test.
		for (int i = contacts.size() - 1; i >= 0; i--) if ("H\u00f4tel du Bois".equals(((String[]) contacts.elementAt(i))[0])) contacts.removeElementAt(i);
		menu("Ajout contact");
		Phone.waitForPage(29);
		String[] stored = null;
		for (int i = 0; i < contacts.size(); i++) if ("H\u00f4tel du Bois".equals(((String[]) contacts.elementAt(i))[0])) stored = (String[]) contacts.elementAt(i);
		assertNotNull(stored);
		assertEquals("1", stored[stored.length - 1]);
	}

	@Test
	public void modifierLaRechercheGoesBackToTheSearchForm() throws Exception
	{
		openDetail();
		menu("Modifier la recherche");
		Phone.waitForPage(6);
		assertTrue(Phone.screenText(), Phone.screenText().indexOf("vinc") >= 0);
	}

	@Test
	public void countersGoToTheServerAfterAnAnsweredRequest() throws Exception
	{
		openDetail();
		select(21);
		// The second SELECT on the same item makes a second call, so counter 6 holds at least 2.
		Phone.press(Phone.SELECT);
		int calls = stat(6);
		assertTrue(calls >= 2);
		select(24);
		Phone.waitForPage(37);
		final String sent = String.valueOf(calls);
		// Opening the photo sends a request; after it is answered the counters go out, and cell 6
		// of the stats the server received must equal the count read before.
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return ListingServer.lastStats() != null && sent.equals(ListingServer.lastStats()[6]); } });
		assertEquals(0, stat(6));
	}
}
