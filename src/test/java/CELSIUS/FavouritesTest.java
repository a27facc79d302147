package CELSIUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import listings.ListingServer;

/**
 * Favourites (addresses, contacts, plans, itineraries) and the search history: the lists of the
 * favourites hub, adding, checking, opening and deleting entries, filling a form from them, the
 * history page, and the record store behind them. Each test sets the lists it reads itself.
 */
public class FavouritesTest
{
	private static final String STREET = "rue de Fontenay";

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	// ------------------------------------------------------------------ helpers

	/** The cached list of records of a type, as StorageManager hands it to its callers. */
	private static Vector records(int type) throws Exception
	{
		return (Vector) Phone.call(Phone.midletClass("StorageManager"), null, "getRecords", Byte.valueOf((byte) type));
	}

	private static int flush(int type) throws Exception
	{
		return ((Integer) Phone.call(Phone.midletClass("StorageManager"), null, "flush", Byte.valueOf((byte) type))).intValue();
	}

	/** Replaces the stored list of a type with these records. */
	private static void seed(int type, String[]... rows) throws Exception
	{
		Vector v = records(type);
		v.removeAllElements();
		for (String[] row : rows) v.addElement(row);
		// A failing write fails the test here rather than in a later read.
		assertEquals(0, flush(type));
	}

	/** Drops StorageManager's cached lists, as a new start of the MIDlet has none: they are read again from the record store. */
	private static void forgetCachedLists() throws Exception
	{
		Field f = Phone.midletClass("StorageManager").getDeclaredField("records");
		f.setAccessible(true);
		Object[] cache = (Object[]) f.get(null);
		// Only the cache is cleared; the next getRecords reads the store again.
		for (int i = 0; i < cache.length; i++) cache[i] = null;
	}

	private static String cells(Vector v, int i)
	{
		return String.join("|", (String[]) v.elementAt(i));
	}

	/** The item that has the focus on the screen shown now, or null. */
	private static Object focused() throws Exception
	{
		Object f = Phone.get(Phone.current(), "currentMenu");
		for (int n = 0; n < 10 && f != null; n++)
		{
			String field = null;
			// A ScrollablePanel is stepped through to its content; any item that is not a
			// container is the focused leaf. At most 10 levels are walked.
			if (Phone.midletClass("ScrollablePanel").isInstance(f)) { f = Phone.get(f, "content"); continue; }
			if (Phone.midletClass("Container").isInstance(f)) field = "selectedIndex";
			else if (Phone.midletClass("HorizontalContainer").isInstance(f)) field = "focusIndex";
			else return f;
			int i = ((Integer) Phone.get(f, field)).intValue();
			if (i < 0) return null;
			f = Phone.call(f.getClass(), f, "getItemView", Integer.valueOf(i));
		}
		return f;
	}

	/** Moves the focus down (or up) to the item of this id. */
	private static void focus(int id) throws Exception
	{
		for (int n = 0; n < 30; n++)
		{
			Object f = focused();
			int at = f == null ? -1 : ((Integer) Phone.get(f, "id")).intValue();
			if (at == id) return;
			// Rows have ids from 10000 (10000 plus the row's index in the whole list). From a row
			// above the target id it moves up, otherwise down; after 30 presses it fails.
			Phone.press(at >= 10000 && at > id ? Phone.UP : Phone.DOWN);
		}
		throw new AssertionError("item " + id + " not reached:\n" + Phone.screenText());
	}

	/** Opens the favourites hub from home, then its entry (0 addresses, 1 contacts, 2 plans, 3 itineraries). */
	private static void openList(int entry, int pageType) throws Exception
	{
		Phone.start();
		Phone.home();
		// The favourites hub is the fourth entry of home.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(10);
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(pageType);
	}

	/** Picks an entry of the menu of the left soft key: 0 Aide, 1 Accueil, then the page's own entries. */
	private static void menu(int entry) throws Exception
	{
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.SELECT);
	}

	/** Supprimer from a list's menu: ticks the row of that id, asks, and answers Oui (left) or Non (right). */
	private static void supprimer(int id, int answer) throws Exception
	{
		menu(2);
		Phone.waitForPage(39);
		focus(id);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(30);
		assertShows("Confirmer la suppression ?");
		// SOFT_LEFT answers Oui and SOFT_RIGHT answers Non; both return to page 11.
		Phone.press(answer);
		Phone.waitForPage(11);
	}

	/** Types into the focused box, ends the edit with OK and goes to the next box. */
	private static void field(String text) throws Exception
	{
		Phone.typeText(text);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
	}

	private static void openHistory() throws Exception
	{
		Phone.start();
		Phone.home();
		Phone.press(Phone.DOWN, 3);
		// The history entry sits to the right of the favourites entry.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(15);
	}

	private static void assertShows(String text) throws Exception
	{
		String shown = Phone.screenText();
		assertTrue(text + " expected on page " + Phone.pageType() + ":\n" + shown, shown.indexOf(text) >= 0);
	}

	private static String[] address(String label, String number)
	{
		return new String[] {label, number, STREET, "Vincennes"};
	}

	/** A history record of a professionals search by locality, as startRequest writes it. */
	private static String[] historyRecord(String what, String where)
	{
		return new String[] {"1", "", what, "", where, "", "", "", "", "", "", "220", "200"};
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void favouritesHubOpensTheFourListsAndAnEmptyListSaysListeVide() throws Exception
	{
		seed(4, address("maison", "70"));
		seed(3);
		seed(6, new String[] {"Bois", "659500", "6861400"});
		seed(5, new String[] {"De :A\nA :B", "659500", "6861400", "0", "Vincennes", "", "20", "avenue de Paris", ""});
		openList(0, 12);
		assertShows("1.  maison");
		openList(1, 14);
		assertShows("Liste vide");
		openList(2, 11);
		assertShows("1.  Bois");
		openList(3, 13);
		assertShows("1.  De :A");
	}

	@Test
	public void listsShowTenRowsAPageAndItinerariesFiveWithTheirPager() throws Exception
	{
		String[][] many = new String[12][];
		for (int i = 0; i < many.length; i++) many[i] = address("adr" + (char) ('a' + i), "" + i);
		seed(4, many);
		String[][] itis = new String[6][];
		for (int i = 0; i < itis.length; i++) itis[i] = new String[] {"De :" + i + "\nA :x", "", "", "", "", "", "", "", ""};
		seed(5, itis);
		openList(0, 12);
		assertShows("Adresses 1 à 10 / 12");
		assertShows("10.  adrj");
		assertTrue(Phone.screenText().indexOf("adrk") < 0);
		// 19 is the pager item that opens the next page of rows.
		focus(19);
		Phone.press(Phone.SELECT);
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return Phone.screenText().indexOf("Adresses 11 à 12 / 12") >= 0; } });
		assertShows("12.  adrl");
		openList(3, 13);
		assertShows("Itinéraires 1 à 5 / 6");
	}

	@Test
	public void addressIsCheckedThenStoredInLabelOrder() throws Exception
	{
		seed(4, address("b", "1"), address("d", "2"));
		openList(0, 12);
		menu(3);
		Phone.waitForPage(25);
		Phone.press(Phone.SELECT);
		Phone.press('#');
		field("c");
		field("9");
		field(STREET);
		field("vincennes");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(28);
		assertShows("Adresse ajoutée aux favoris");
		assertEquals(3, records(4).size());
		// Row index 1: "c" is inserted between "b" and "d".
		assertEquals("c|9|" + STREET.toLowerCase() + "|vincennes", cells(records(4), 1));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(12);
		assertShows("2.  c");
	}

	@Test
	public void addressEditedFromItsRowOverwritesItsRecord() throws Exception
	{
		seed(4, address("bureau", "10"), address("maison", "2"));
		openList(0, 12);
		focus(10001);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(26);
		assertShows("maison");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.CLEAR);
		Phone.typeText("40");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(28);
		assertEquals(2, records(4).size());
		assertEquals("maison|40|" + STREET + "|Vincennes", cells(records(4), 1));
	}

	@Test
	public void ambiguousAddressOffersItsChoicesAndUnknownOneSaysSo() throws Exception
	{
		seed(4);
		openList(0, 12);
		menu(3);
		Phone.waitForPage(25);
		Phone.press(Phone.DOWN);
		field("1");
		field("x");
		field("montreuil");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(36);
		assertShows("Montreuil 93100");
		// The second choice (row 10001) is one the server does not know, so nothing is stored.
		focus(10001);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(35);
		assertShows("L'adresse est inconnue");
		assertEquals(0, records(4).size());
	}

	@Test
	public void contactRowRunsItsSearchAgainAndCountsIt() throws Exception
	{
		seed(3, new String[] {"Hôtel du Bois", "Hôtel", "", "Vincennes", "", " ", "70 " + STREET, "", "94300", "", "1", "1"});
		final String[] before = ListingServer.lastStats();
		openList(1, 14);
		assertShows("1.  Hôtel du Bois");
		Phone.press(Phone.SELECT);
		Phone.waitForPage(34);
		assertShows("70 " + STREET + " 94300 Vincennes");
		// Waits for a new counter array, compared by reference, whose cell 7 is non-zero.
		Phone.waitFor(new Phone.Check() { public boolean ok() { return ListingServer.lastStats() != before && !"0".equals(ListingServer.lastStats()[7]); } });
	}

	@Test
	public void planRowOpensItsMap() throws Exception
	{
		seed(6, new String[] {"Bois", "659500", "6861400"});
		openList(2, 11);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(46);
		Object request = Phone.get(Phone.page(), "pageInfo");
		String[] info = (String[]) Phone.call(request.getClass(), request, "getInfoTexts");
		assertEquals("659500", info[0]);
		assertEquals("6861400", info[1]);
	}

	@Test
	public void itineraryRowComputesTheRouteAgain() throws Exception
	{
		seed(5, new String[] {"De :20 avenue de Paris Vincennes\nA :70 rue de Fontenay Vincennes", "659500", "6861400", "0", "vincennes", "", "20", "avenue de paris", ""});
		openList(3, 13);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(42);
		assertShows("20 avenue de Paris Vincennes");
		assertShows("70 rue de Fontenay Vincennes");
	}

	@Test
	public void supprimerDeletesTheTickedRowsOnOuiAndKeepsThemOnNon() throws Exception
	{
		seed(6, new String[] {"p1", "1", "1"}, new String[] {"p2", "2", "2"}, new String[] {"p3", "3", "3"});
		openList(2, 11);
		// Non first: nothing is deleted and all three rows remain.
		supprimer(10001, Phone.SOFT_RIGHT);
		assertShows("2.  p2");
		assertEquals(3, records(6).size());
		supprimer(10001, Phone.SOFT_LEFT);
		assertShows("2.  p3");
		// Reads the store again to check that the deletion was written, not only cached.
		forgetCachedLists();
		assertEquals(2, records(6).size());
		assertEquals("p3|3|3", cells(records(6), 1));
		// a person among the contacts is named as in their list
		seed(3, new String[] {"DUPONT|Jean", "", "", "Paris", "", " ", "90 boulevard Voltaire", "", "75011", "", "0", "0"});
		openList(1, 14);
		menu(2);
		Phone.waitForPage(38);
		assertShows("DUPONT Jean");
		// the only row of the second page deleted: the list shows again on the page it has left
		String[][] many = new String[11][];
		for (int i = 0; i < many.length; i++) many[i] = new String[] {"plan" + (char) ('a' + i), "" + i, "" + i};
		seed(6, many);
		openList(2, 11);
		focus(19);
		Phone.press(Phone.SELECT);
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return Phone.screenText().indexOf("plank") >= 0; } });
		// Row 10000 is the first row of the whole list; on the second page only "plank" should
		// remain.
		supprimer(10000, Phone.SOFT_LEFT);
		assertShows("plank");
		assertEquals(10, records(6).size());
	}

	@Test
	public void useFavouritesFillsTheAddressFormFromAnAddressOrAContact() throws Exception
	{
		seed(4, address("maison", "70"));
		seed(3, new String[] {"Kyoto", "Restaurant japonais", "", "Vincennes", "", " ", "15 " + STREET, "", "94300", "", "1", "1"});
		Phone.home();
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(54);
		focus(86);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(58);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(33);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(54);
		Object form = Phone.page();
		assertEquals("70", Phone.call(form.getClass(), form, "getText", Integer.valueOf(87)));
		assertEquals(STREET, Phone.call(form.getClass(), form, "getText", Integer.valueOf(88)));
		assertEquals("Vincennes", Phone.call(form.getClass(), form, "getText", Integer.valueOf(89)));
		focus(86);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(58);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(59);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(54);
		assertEquals("15 " + STREET, Phone.call(form.getClass(), form, "getText", Integer.valueOf(88)));
		assertEquals("Vincennes", Phone.call(form.getClass(), form, "getText", Integer.valueOf(89)));
	}

	@Test
	public void searchFromAFormIsRecordedFirstInHistory() throws Exception
	{
		seed(7, historyRecord("pharmacie", "paris"));
		Phone.searchProfessionals("hotel", "vincennes");
		forgetCachedLists();
		Vector history = records(7);
		assertEquals(2, history.size());
		assertTrue(cells(history, 0), cells(history, 0).startsWith("1||hotel||vincennes|"));
		assertTrue(cells(history, 1), cells(history, 1).startsWith("1||pharmacie||paris|"));
	}

	@Test
	public void historyRowRunsItsSearchAgain() throws Exception
	{
		seed(7, historyRecord("hotel", "vincennes"), historyRecord("pharmacie", "paris"));
		openHistory();
		assertShows("hotel - vincennes");
		assertShows("pharmacie - paris");
		focus(10000);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(34);
		assertShows("70 " + STREET + " 94300 Vincennes");
		assertEquals(2, records(7).size());
	}

	@Test
	public void purgerEmptiesTheHistoryOnOuiOnly() throws Exception
	{
		seed(7, historyRecord("hotel", "vincennes"));
		openHistory();
		menu(2);
		Phone.waitForPage(31);
		assertShows("Confirmer la purge de l'historique ?");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(15);
		assertEquals(1, records(7).size());
		menu(2);
		Phone.waitForPage(31);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForPage(15);
		assertShows("Liste vide");
		forgetCachedLists();
		assertEquals(0, records(7).size());
	}

	@Test
	public void recordsAreReadBackFromTheStoreAfterARestart() throws Exception
	{
		seed(4, address("maison", "70"));
		seed(7, historyRecord("hotel", "vincennes"));
		forgetCachedLists();
		openList(0, 12);
		assertShows("1.  maison");
		openHistory();
		assertShows("hotel - vincennes");
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void storeRecordInsertsInOrderOfTheFirstFieldAndOverwrites() throws Exception
	{
		// an insert between two records is addressIsCheckedThenStoredInLabelOrder's
		seed(4, address("c", "2"), address("m", "1"));
		// storeRecord takes the record, its type, a string, an int and, last, the index to
		// overwrite or -1.
		Object r = Phone.resources();
		// a first field after all the others goes last
		Phone.call(r.getClass(), r, "storeRecord", (Object) address("x", "3"), Byte.valueOf((byte) 4), "", Integer.valueOf(-1), Integer.valueOf(-1));
		// an equal first field overwrites that record
		Phone.call(r.getClass(), r, "storeRecord", (Object) address("m", "9"), Byte.valueOf((byte) 4), "", Integer.valueOf(-1), Integer.valueOf(-1));
		// an index overwrites the record there, whatever its first field (an edited label)
		Phone.call(r.getClass(), r, "storeRecord", (Object) address("a", "5"), Byte.valueOf((byte) 4), "", Integer.valueOf(-1), Integer.valueOf(2));
		// and every change is in the store
		forgetCachedLists();
		Vector v = records(4);
		assertEquals(3, v.size());
		// "a" keeps index 2, where "x" was: an overwrite by index does not reorder the list.
		assertEquals("c|2 m|9 a|5", cells(v, 0).substring(0, 3) + " " + cells(v, 1).substring(0, 3) + " " + cells(v, 2).substring(0, 3));
	}

	@Test
	public void tickBoxListKeepsTheUntickedRowsOfEveryPage() throws Exception
	{
		String[][] many = new String[12][];
		for (int i = 0; i < many.length; i++) many[i] = new String[] {"plan" + (char) ('a' + i), "" + i, "" + i};
		seed(6, many);
		openList(2, 11);
		// nothing ticked: Supprimer goes straight back to the list
		menu(2);
		Phone.waitForPage(39);
		// With nothing ticked, the right soft key leaves without asking.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(11);
		assertEquals(12, records(6).size());
		// a row ticked on the second page: the rows of the page left before are kept
		menu(2);
		Phone.waitForPage(39);
		focus(19);
		Phone.press(Phone.SELECT);
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return Phone.screenText().indexOf("planl") >= 0; } });
		focus(10011);
		Phone.press(Phone.SELECT);
		Object list = Phone.page();
		Vector kept = (Vector) Phone.call(list.getClass(), list, "getNewFavList");
		assertEquals(11, kept.size());
		assertEquals("plana", ((String[]) kept.elementAt(0))[0]);
		assertEquals("plank", ((String[]) kept.elementAt(10))[0]);
		// One ticked row makes the list one shorter.
		assertEquals(-1, ((Integer) Phone.call(list.getClass(), list, "getFavSizeDelta", kept)).intValue());
		// The left soft key goes back without changing the store.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForPage(11);
		assertEquals(12, records(6).size());
		// the tick list keeps what it is given in the store of its rows
		Phone.call(list.getClass(), list, "setFavList", kept);
		// setFavList has written the kept rows; reading the store again shows 11.
		forgetCachedLists();
		assertEquals(11, records(6).size());
	}

	@Test
	public void historyDropsItsOldestEntriesUntilTheStoreTakesTheList() throws Exception
	{
		// an entry the store cannot take (a text over 64 KB) at the oldest end of the history
		StringBuffer huge = new StringBuffer();
		while (huge.length() < 70000) huge.append("x");
		// The seeded record is written before the huge one is added to the cache only, so the
		// store holds a valid list.
		seed(7, historyRecord("pharmacie", "paris"));
		// 70000 one-byte characters exceed writeUTF's 65535-byte limit, so every flush fails while
		// this entry is present.
		records(7).addElement(historyRecord(huge.toString(), "paris"));
		Object r = Phone.resources();
		Object request = Phone.call(Phone.midletClass("MapRequest"), null, "create", Integer.valueOf(1), r);
		String[] info = (String[]) Phone.call(request.getClass(), request, "getInfoTexts");
		info[1] = "hotel";
		info[3] = "vincennes";
		// The new search goes first; the huge entry, being the oldest, must be the one dropped.
		Phone.call(r.getClass(), r, "startRequest", request);
		Phone.waitForPage(34);
		Vector history = records(7);
		assertEquals(2, history.size());
		assertTrue(cells(history, 0), cells(history, 0).startsWith("1||hotel||vincennes|"));
		assertTrue(cells(history, 1), cells(history, 1).startsWith("1||pharmacie||paris|"));
		// The list of two must also have been written to the store.
		forgetCachedLists();
		assertEquals(2, records(7).size());
	}
}
