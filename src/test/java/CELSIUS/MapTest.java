/*
 * Drives the running application through the Phone helper to check maps, address lookup, pan and
 * zoom, the aerial view, stored maps and itineraries. Phone presses keys, and the tests read
 * pages, fields and request objects by reflection. Each test first reaches a starting page through
 * a helper such as locateBagnolet or openHotelDetail. It then presses keys and waits for a page
 * type or a field value, since answers come in on another thread. request() reads the map page's
 * pageInfo anew on each call, so info and answer look at the request in place at that moment.
 * Stored maps and itineraries are checked through StorageManager.getRecords.
 */
package CELSIUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Maps and itineraries: the map of a result or of a typed address, pan, zoom, recentre, aerial
 * view, memorised maps, the plan of the results near an address, itineraries and their maps.
 */
public class MapTest
{
	/**
	 * Runs once for the whole class, so the tests share one started application and each one
	 * reaches its own page from there.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void planAndAerialViewOfAResultShowItsMap() throws Exception
	{
		openHotelDetail();
		focus(22);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(46);
		assertNotNull(Phone.get(Phone.page(), "image"));
		// On page 46, request cell 7 reads "D" and the answer from the aerial link reads "P" in
		// cell 4: the same pair of letters that the Vue/Plan soft key switches between.
		assertEquals("659500", info(0));
		assertEquals("D", info(7));
		// SOFT_RIGHT leaves the map for detail page 2, where item 80 leads to the other view of
		// the same result.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(2);
		focus(80);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(46);
		assertEquals("P", answer(4));
		assertEquals("H\u00f4tel du Bois", Phone.get(Phone.page(), "title"));
	}

	@Test
	public void seReprerShowsTheAddressMapAndSearchesNextToIt() throws Exception
	{
		locateBagnolet();
		// The screen text is the assertion message, so a failure shows what was drawn.
		assertTrue(Phone.screenText(), Phone.screenText().indexOf("bagnolet") >= 0);
		assertEquals("658355", answer(0));
		searchPharmaciesNextToTheMap();
		String shown = Phone.screenText();
		// Each listed pharmacy must show its name and text ending in " m]".
		assertTrue(shown, shown.indexOf("Pharmacie") >= 0 && shown.indexOf(" m]") >= 0);
	}

	@Test
	public void arrowsZoomKeysAndNaviguerAskForTheNewViewInPlace() throws Exception
	{
		locateBagnolet();
		Object plan = Phone.page();
		// The request is kept before the key press because waitForAnswer only detects the new
		// request by its identity changing.
		Object before = request();
		Phone.press(Phone.RIGHT);
		waitForAnswer(plan, before);
		assertEquals("E", info(3));
		assertEquals("44", info(4));
		// The pan moves the centre by 88: if request cell 0 reads 658355, the new answer's cell 0
		// must read 658443.
		assertEquals(Integer.parseInt(info(0)) + 88, Integer.parseInt(answer(0)));
		// The zoom keys change zoomLevel one step at a time, so the test waits on that field
		// rather than on a new request.
		Phone.press('#');
		waitForZoom(2);
		Phone.press('*');
		waitForZoom(1);
		menu("Naviguer", "# Zoom");
		waitForZoom(2);
		before = request();
		// Recentrer sends a new request on the same page object: centreX is emptied, the centre
		// returns to the first answer and cell 4 returns to "0".
		menu("Naviguer", "0 Recentrer");
		waitForAnswer(plan, before);
		assertEquals("", Phone.get(plan, "centreX"));
		assertEquals("658355", answer(0));
		assertEquals("0", info(4));
		assertTrue(plan == Phone.page());
	}

	@Test
	public void vueAndPlanSwitchBetweenTheAerialAndTheDrawnView() throws Exception
	{
		locateBagnolet();
		// Each SOFT_RIGHT flips answer cell 4, and the page's flagged field follows it: TRUE with
		// "P", FALSE with "D".
		Phone.press(Phone.SOFT_RIGHT);
		waitForAnswerCell(4, "P");
		waitForFlagged(Boolean.TRUE);
		Phone.press(Phone.SOFT_RIGHT);
		waitForAnswerCell(4, "D");
		waitForFlagged(Boolean.FALSE);
	}

	@Test
	public void memoriserPlanStoresTheNamedMap() throws Exception
	{
		locateBagnolet();
		// The centre is kept so that field 1 of the stored record can be compared with it.
		String centre = answer(0);
		menu("M\u00e9moriser plan");
		Phone.waitForPage(48);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(29);
		// The map is stored as record type 6 under the place name with two leading spaces, and it
		// is looked up by that exact string.
		String[] saved = record(6, "  bagnolet");
		assertNotNull(saved);
		assertEquals(centre, saved[1]);
	}

	@Test
	public void planTabShowsTheResultsMarkersAndOpensTheirDetails() throws Exception
	{
		locateBagnolet();
		searchPharmaciesNextToTheMap();
		// UP then RIGHT moves to the plan tab of the results list, and SELECT opens its map page
		// 45.
		Phone.press(Phone.UP);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(45);
		assertNotNull(Phone.get(Phone.page(), "image"));
		// DOWN then RIGHT moves the marker selection from index 0 to index 1 of the three markers.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals(new Integer(1), Phone.get(Phone.page(), "selected"));
		assertEquals(new Integer(3), Phone.get(Phone.page(), "itemCount"));
		Phone.press(Phone.SELECT);
		Phone.waitForPage(2);
		assertTrue(Phone.screenText(), Phone.screenText().indexOf("20 avenue de Paris 94300 Vincennes") >= 0);
		// Retour in the left menu of the detail page returns to the same map page 45, and UP then
		// SELECT goes back to list page 43.
		Phone.press(Phone.SOFT_LEFT);
		menuPick("Retour");
		Phone.waitForPage(45);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(43);
	}

	@Test
	public void itineraryFromADetailShowsItsStepsItsMapAndIsMemorised() throws Exception
	{
		openHotelDetail();
		// Item 23 of the detail page opens the address form, page 41; after the form is filled,
		// SOFT_RIGHT shows the itinerary on page 42.
		focus(23);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(41);
		fillAddress("10", "avenue gambetta", "bagnolet");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(42);
		String shown = Phone.screenText();
		assertTrue(shown, shown.indexOf("10 avenue Gambetta Bagnolet") >= 0 && shown.indexOf("4 min") >= 0
			&& shown.indexOf("Prendre \u00e0 droite direction sud jusqu'\u00e0 l'arriv\u00e9e sur 2,6 km") >= 0
			&& shown.indexOf("Etapes 1 \u00e0 3 / 3") >= 0);
		// getInfoTexts is called on the request's own class; the joined check uses cells 0 to 3, 5
		// and 6 and leaves out cell 4, and cell 2 reads "0" for this car itinerary.
		String[] car = (String[]) Phone.call(request().getClass(), request(), "getInfoTexts");
		assertEquals("659500 6861400 0 bagnolet 10 avenue gambetta", car[0] + " " + car[1] + " " + car[2] + " " + car[3] + " " + car[5] + " " + car[6]);
		// SOFT_RIGHT opens the itinerary map, page 53, and a second SOFT_RIGHT returns to the
		// steps.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(53);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(42);
		menu("M\u00e9moriser itin");
		Phone.waitForPage(49);
		// The itinerary is stored as record type 5, named by the two capitalised addresses joined
		// with a newline.
		assertNotNull(record(5, "De :10 avenue Gambetta Bagnolet\nA :70 rue de Fontenay Vincennes"));
	}

	@Test
	public void itineraryOnFootFromTheAddressMapSavesTheTickedStartAddress() throws Exception
	{
		locateBagnolet();
		menu("Itin\u00e9raire");
		Phone.waitForPage(56);
		// RIGHT then SELECT ticks the second transport mode before the address is typed.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		fillAddress("15", "rue de fontenay", "vincennes");
		// the focus has left the car/foot row: "A pied" keeps its tick
		Object modes = Phone.call(Phone.page().getClass(), Phone.page(), "getItem", new Integer(26));
		// The two views of item 26 are read through getItemView; only the second must keep the
		// tick.
		assertEquals(Boolean.FALSE, Phone.get(Phone.call(modes.getClass(), modes, "getItemView", new Integer(0)), "checked"));
		assertEquals(Boolean.TRUE, Phone.get(Phone.call(modes.getClass(), modes, "getItemView", new Integer(1)), "checked"));
		focus(90);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(42);
		// Cell 2 reads "1" on foot, where the car itinerary above read "0"; the start, cell 0, is
		// the Bagnolet centre 658355.
		assertEquals("1", info(2));
		assertEquals("658355", info(0));
		assertTrue(Phone.screenText(), Phone.screenText().indexOf("min") >= 0);
		// The start address is stored as record type 4 in the lower case it was typed in.
		assertNotNull(record(4, "15 rue de fontenay vincennes"));
	}

	@Test
	public void mapRequestCellsFromAResultAndFromAMap() throws Exception
	{
		Object list = hotelList();
		Object req = Phone.call(list.getClass(), list, "withType", new Integer(8), new Integer(0), Phone.resources());
		String[] cells = (String[]) Phone.call(req.getClass(), req, "getInfoTexts");
		// the result's place is the centre (cell 0 is seen on its map, cell 1) and the marker (cells 5, 6)
		assertEquals("6861400 659500 6861400", cells[1] + " " + cells[5] + " " + cells[6]);
		// empty texts and numbers out of range leave their cells: a zoom or a view switch keeps the rest
		Phone.call(req.getClass(), req, "setViewport", "N", new Integer(25), new Integer(3), "P");
		// An empty direction, -1, 0 and an empty view change nothing, so the cells set just before
		// must stay: cells 3 and 4 give N25, cell 2 gives 3 and cell 7 gives P.
		Phone.call(req.getClass(), req, "setViewport", "", new Integer(-1), new Integer(0), "");
		assertEquals("N25 3P", cells[3] + cells[4] + " " + cells[2] + cells[7]);
	}

	@Test
	public void anUnknownRequestTypeIsSentAsTypeZeroAndAHeaderOnlyAnswerHasNoInfoTextOrImage() throws Exception
	{
		Class type = Phone.midletClass("MapRequest");
		Object req = Phone.call(type, null, "create", new Integer(11), null);
		// Type 11 is not a known request type, so the request is created with requestType 0.
		assertEquals(0, ((Integer) Phone.get(req, "requestType")).intValue());
		// status 0, one row of one text and no blob
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(1);
		out.writeUTF("ok");
		out.writeInt(0);
		// readFrom gets false as its second argument, and the assertions only check that no answer
		// text and no image come out.
		Phone.call(type, req, "readFrom", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), Boolean.FALSE);
		assertNull(Phone.call(type, req, "getAnswerText", new Integer(0)));
		assertNull(Phone.call(type, req, "getImage", new Integer(0)));
	}

	@Test
	public void zoomStaysWithinItsBounds() throws Exception
	{
		locateBagnolet();
		Object plan = Phone.page();
		Object before = Phone.get(plan, "pageInfo");
		menu("Naviguer", "* Zoom");
		// Nothing new can be waited for when the key is ignored, so the test sleeps and then
		// checks that pageInfo is still the same object, which means no request was sent.
		Thread.sleep(800);
		assertTrue("no zoom below 1", before == Phone.get(plan, "pageInfo"));
		Phone.call(plan.getClass(), plan, "setImage", Phone.get(plan, "image"));
		// zoomLevel is set directly to reach the top bound without sending requests.
		setZoom(plan, 8);
		Phone.press('#');
		Thread.sleep(800);
		assertTrue("no zoom above 8", before == Phone.get(plan, "pageInfo"));
		setZoom(plan, 7);
		// At zoom 7 the menu zoom sends nothing, while the '#' key just below still goes on to 8:
		// the key allows 8, the menu entry does not.
		menu("Naviguer", "# Zoom");
		Thread.sleep(800);
		assertTrue("menu zoom stays below 8", before == Phone.get(plan, "pageInfo"));
		Phone.press('#');
		waitForZoom(8);
	}

	// ---------------------------------------------------------------- helpers

	private static void setZoom(Object plan, int zoom) throws Exception
	{
		// getField only finds public fields, so zoomLevel must be public on the page class or one
		// of its superclasses.
		java.lang.reflect.Field f = plan.getClass().getField("zoomLevel");
		f.setInt(plan, zoom);
	}

	/** The list of hotels in Vincennes (page 34). */
	private static Object hotelList() throws Exception
	{
		Phone.searchProfessionals("hotel", "vincennes");
		// The results page shows one part at a time; the pageInfo of its current part is the hotel
		// list request.
		Object part = Phone.call(Phone.page().getClass(), Phone.page(), "currentPage");
		return Phone.get(part, "pageInfo");
	}

	private static void openHotelDetail() throws Exception
	{
		hotelList();
		// SELECT opens the detail page of the focused result.
		Phone.press(Phone.SELECT);
		Phone.waitForPage(2);
	}

	/** Se repérer: Bagnolet, on the address map (page 55). */
	private static void locateBagnolet() throws Exception
	{
		Phone.home();
		// Two DOWN presses from the home page reach the Se repérer entry.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(54);
		focus(89);
		Phone.typeText("bagnolet");
		// As in fillAddress, the first SOFT_RIGHT closes the text entry and the second sends the
		// form.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(55);
	}

	/** Chercher on the address map: the pharmacies next to it, up to their list (page 43). */
	private static void searchPharmaciesNextToTheMap() throws Exception
	{
		menu("Chercher");
		Phone.waitForPage(57);
		Phone.typeText("pharmacie");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(43);
	}

	private static void fillAddress(String number, String street, String locality) throws Exception
	{
		// Ids 87, 88 and 89 are the number, street and locality fields; each text is closed with
		// SOFT_RIGHT before the focus moves on.
		focus(87);
		Phone.typeText(number);
		Phone.press(Phone.SOFT_RIGHT);
		focus(88);
		Phone.typeText(street);
		Phone.press(Phone.SOFT_RIGHT);
		focus(89);
		Phone.typeText(locality);
		Phone.press(Phone.SOFT_RIGHT);
	}

	private static Object request() throws Exception
	{
		return Phone.get(Phone.page(), "pageInfo");
	}

	private static String info(int i) throws Exception
	{
		Object r = request();
		return (String) Phone.call(r.getClass(), r, "getText", new Integer(i));
	}

	private static String answer(int i) throws Exception
	{
		Object r = request();
		return (String) Phone.call(r.getClass(), r, "getAnswerText", new Integer(i));
	}

	/** Waits until the map page's request was replaced by the answer of a new one. */
	private static void waitForAnswer(final Object plan, final Object before) throws Exception
	{
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception {
			// Both conditions are needed: a new request that is still animating could be read
			// before its view has settled.
			return Phone.get(plan, "pageInfo") != before && !((Boolean) Phone.get(plan, "animating")).booleanValue(); } });
	}

	private static void waitForAnswerCell(final int i, final String value) throws Exception
	{
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return value.equals(answer(i)); } });
	}

	private static void waitForZoom(final int zoom) throws Exception
	{
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception {
			return ((Integer) Phone.get(Phone.page(), "zoomLevel")).intValue() == zoom; } });
	}

	/** A stored record of the type whose first field is name, or null. */
	private static String[] record(int type, String name) throws Exception
	{
		// getRecords is static and takes the record type as a Byte; field 0 of each record is its
		// name.
		Vector records = (Vector) Phone.call(Phone.midletClass("StorageManager"), null, "getRecords", new Byte((byte) type));
		for (int i = 0; i < records.size(); i++)
		{
			String[] r = (String[]) records.elementAt(i);
			if (r.length > 0 && name.equals(r[0])) return r;
		}
		return null;
	}

	/** Presses down until the page's focused item has the id. */
	private static void focus(int id) throws Exception
	{
		// After 20 presses the search gives up, and the error names the page type so a missing id
		// is easy to trace.
		for (int i = 0; i < 20; i++)
		{
			Object it = Phone.call(Phone.page().getClass(), Phone.page(), "getCurrentItem");
			if (it != null && ((Integer) Phone.get(it, "id")).intValue() == id) return;
			Phone.press(Phone.DOWN);
		}
		throw new AssertionError("no item " + id + " on page " + Phone.pageType());
	}

	/** Opens the left soft-key menu and picks the entries whose labels start with the texts. */
	private static void menu(String... labels) throws Exception
	{
		Phone.press(Phone.SOFT_LEFT);
		menuPick(labels);
	}

	/** Picks entries of the open left soft-key menu. */
	private static void menuPick(String... labels) throws Exception
	{
		// The walk starts from the root of the left soft-key menu, held in the panel of the
		// current GameCanvas2.
		Object panel = Phone.call(Phone.midletClass("GameCanvas2"), Phone.current(), "getPanel");
		Object node = Phone.get(panel, "leftItem");
		for (String label : labels)
		{
			// For each label, the first child whose title starts with it becomes the node; DOWN is
			// pressed k times from the top entry and SELECT opens it. For example,
			// menu("Naviguer", "# Zoom") opens Naviguer and then picks its zoom entry.
			int n = ((Integer) Phone.call(node.getClass(), node, "getItemCount")).intValue(), k = 0;
			for (; k < n; k++)
			{
				Object child = Phone.call(node.getClass(), node, "getChild", new Integer(k));
				if (((String) Phone.get(child, "title")).startsWith(label)) { node = child; break; }
			}
			if (k == n) throw new AssertionError("no menu entry " + label);
			Phone.press(Phone.DOWN, k);
			Phone.press(Phone.SELECT);
		}
	}

	private static void waitForFlagged(final Boolean flagged) throws Exception
	{
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return flagged.equals(Phone.get(Phone.page(), "flagged")); } });
	}
}
