package CELSIUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The searches: text entry, completions, professionals by locality, département and near an
 * address, people, the empty-field checks and server errors, ambiguity lists, result pages and
 * detail pages, and cancelling a request on the wait screen.
 */
public class SearchTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/** Label n of the MIDlet's strings. */
	static String label(int n) throws Exception
	{
		Object strings = Phone.midletClass("Resources").getField("strings").get(null);
		return (String) Phone.call(strings.getClass(), strings, "get", new Integer(n));
	}

	/** The focused item of the page shown now (a list: of its current part). */
	static Object focused() throws Exception
	{
		Object page = Phone.page();
		if (Phone.midletClass("PageList").isInstance(page)) page = Phone.call(page.getClass(), page, "currentPage");
		return Phone.call(page.getClass(), page, "getCurrentItem");
	}

	static Vector records(int type) throws Exception
	{
		return (Vector) Phone.call(Phone.midletClass("StorageManager"), null, "getRecords", new Byte((byte) type));
	}

	/** Types text in the focused box and commits it with OK. */
	static void enter(String text) throws Exception
	{
		Phone.typeText(text);
		Phone.press(Phone.SOFT_RIGHT);
	}

	/** Home, "les professionnels", activity and name, Valider: page 6. */
	static void whatWho(String activity, String name) throws Exception
	{
		Phone.home();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		if (activity.length() > 0) enter(activity);
		Phone.press(Phone.DOWN);
		if (name.length() > 0) enter(name);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(6);
	}

	/** Page 6: locality or département, Trouver. */
	static void where(String locality, String dept) throws Exception
	{
		Phone.press(Phone.DOWN);
		if (locality.length() > 0) enter(locality);
		Phone.press(Phone.DOWN);
		if (dept.length() > 0) enter(dept);
		Phone.press(Phone.SOFT_RIGHT);
	}

	/** Ticks the focused save box (it keeps the state of the last address form). */
	static void tick() throws Exception
	{
		if (Boolean.FALSE.equals(Phone.get(focused(), "checked"))) Phone.press(Phone.SELECT);
		assertEquals(Boolean.TRUE, Phone.get(focused(), "checked"));
	}

	interface Peer { void answer(Socket s) throws Exception; }

	/** Sends the search "hot" in "vinc" to a socket of the test's own in place of the listings stand-in, which the peer answers. */
	static void searchAnsweredBy(Peer peer) throws Exception
	{
		whatWho("hot", "");
		ServerSocket server = new ServerSocket(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		try
		{
			where("vinc", "");
			peer.answer(server.accept());
		}
		finally
		{
			System.setProperty("http.proxyPort", port);
			server.close();
		}
	}

	static void assertShown(String text) throws Exception
	{
		String shown = Phone.screenText();
		assertTrue(text + " not in:\n" + shown, shown.indexOf(text) >= 0);
	}

	@Test
	public void textIsTypedErasedWithEffacerAndCommittedWithOk() throws Exception
	{
		Phone.home();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		Phone.typeText("hotelz");
		Object box = focused();
		assertEquals(Boolean.TRUE, Phone.get(box, "editing"));
		Object panel = Phone.get(Phone.screen(), "panel");
		assertEquals(label(10), Phone.get(Phone.get(panel, "leftItem"), "title"));
		assertEquals(label(110), Phone.get(Phone.get(panel, "rightItem"), "title"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("hotel", Phone.get(box, "text"));
		Phone.press('#');
		Phone.press('4');
		Phone.press('2');
		assertEquals("hotel42", Phone.get(box, "text"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(Boolean.FALSE, Phone.get(box, "editing"));
		assertShown("hotel42");
	}

	@Test
	public void typedTextsAreOfferedAgainInTheirBox() throws Exception
	{
		whatWho("plomb", "");
		Phone.home();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		Phone.typeText("plo");
		Object box = focused();
		assertTrue(String.valueOf(Phone.get(box, "matches")), ((Vector) Phone.get(box, "matches")).contains("plomb"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("plomb", Phone.get(box, "text"));
	}

	@Test
	public void completionsAreSortedOnLoadAndSavedNewestFirstWithoutDuplicates() throws Exception
	{
		Vector records = records(8);
		for (int i = records.size() - 1; i >= 0; i--) if ("13".equals(((String[]) records.elementAt(i))[0])) records.removeElementAt(i);
		records.addElement(new String[] { "13", "zeta", "Alpha", "mid" });
		Phone.home();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Object box = focused();
		assertEquals("[Alpha, mid, zeta]", String.valueOf(Phone.get(box, "matches")));
		enter("alpha");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(6);
		String[] saved = null;
		records = records(8);
		for (int i = 0; i < records.size(); i++) if ("13".equals(((String[]) records.elementAt(i))[0])) saved = (String[]) records.elementAt(i);
		assertEquals("[13, alpha, zeta, mid]", java.util.Arrays.asList(saved).toString());
	}

	@Test
	public void professionalsByNameInADepartement() throws Exception
	{
		whatWho("", "d");
		where("", "93");
		Phone.waitForPage(34);
		assertShown("Rep.1 à 5 / 7");
		assertShown("12 avenue Victor Hugo 93100 Montreuil");
	}

	@Test
	public void professionalsNearAnAddressShowTheirDistanceAndTheAddressIsSaved() throws Exception
	{
		whatWho("hot", "");
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(7);
		Phone.press(Phone.DOWN, 2);
		enter("15");
		Phone.press(Phone.DOWN);
		enter("fontenay");
		Phone.press(Phone.DOWN);
		enter("vinc");
		Phone.press(Phone.DOWN, 2);
		assertEquals(new Integer(90), Phone.get(focused(), "id"));
		tick();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(43);
		assertShown("[510 m]");
		boolean saved = false;
		Vector addresses = records(4);
		for (int i = 0; i < addresses.size(); i++)
		{
			String[] a = (String[]) addresses.elementAt(i);
			saved |= "15".equals(a[1]) && "fontenay".equals(a[2]) && "vinc".equals(a[3]);
		}
		assertTrue(saved);
	}

	@Test
	public void peopleByNameInALocality() throws Exception
	{
		Phone.home();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(8);
		enter("mar");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(9);
		enter("paris");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(34);
		assertShown("18 rue de la Roquette 75011 Paris");
		assertShown("1 / 1");
	}

	@Test
	public void emptyFieldsGiveTheirMessages() throws Exception
	{
		Phone.home();
		Phone.press(Phone.SELECT);
		Phone.waitForPage(4);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(35);
		assertShown(label(66));

		whatWho("hot", "");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(35);
		assertShown(label(67));

		whatWho("hot", "");
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(7);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(35);
		assertShown(label(68));

		whatWho("hot", "");
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(7);
		Phone.press(Phone.DOWN, 4);
		enter("vinc");
		Phone.press(Phone.DOWN, 2);
		tick();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(35);
		assertShown(label(72));

		Phone.home();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(8);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForPage(35);
		assertShown(label(69));
	}

	@Test
	public void aServerErrorIsShownAsItsMessage() throws Exception
	{
		whatWho("", "zz");
		where("paris", "");
		Phone.waitForPage(35);
		assertShown("pas trouvé de réponses");
	}

	@Test
	public void anHttpErrorClosesTheConnectionAndIsShownAsAFailure() throws Exception
	{
		searchAnsweredBy(new Peer() { public void answer(Socket s) throws Exception
		{
			Thread.sleep(500);
			s.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes("ISO-8859-1"));
			s.setSoTimeout(5000);
			// the phone reads no further and closes its end
			while (s.getInputStream().read() >= 0) { }
			s.close();
		} });
		Phone.waitForPage(35);
	}

	@Test
	public void anAmbiguousLocalityIsChosenFromAListAndTheSearchResent() throws Exception
	{
		whatWho("hot", "");
		where("montr", "");
		Phone.waitForPage(36);
		assertShown("1.  Montreuil 62170");
		assertShown("2.  Montreuil 93100");
		Phone.press(Phone.SELECT);
		Phone.waitForPage(34);
		assertShown("3 place Darnétal 62170 Montreuil");
	}

	@Test
	public void resultPagesAreFetchedWithTheirOffset() throws Exception
	{
		whatWho("", "d");
		where("", "93");
		Phone.waitForPage(34);
		Phone.press(Phone.DOWN);
		Phone.press('*');
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return Phone.screenText().indexOf("Rep.6 à 7 / 7") >= 0; } });
		assertShown("10 rue de la République 93200 Saint-Denis");
		Object page = Phone.page();
		Object shown = Phone.call(page.getClass(), page, "currentPage");
		String[][] texts = (String[][]) Phone.get(Phone.get(shown, "pageInfo"), "texts");
		assertEquals("5", texts[0][3]);
		Phone.press(Phone.DOWN);
		Phone.press('#');
		Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return Phone.screenText().indexOf("Rep.1 à 5 / 7") >= 0; } });
	}

	@Test
	public void aRowOpensItsDetailPage() throws Exception
	{
		whatWho("hot", "");
		where("vinc", "");
		Phone.waitForPage(34);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForPage(2);
		// the name stands in the title band, shown whole from the top of the screen
		assertShown("H\u00f4tel du Bois");
		assertEquals(0, ((Integer) Phone.get(Phone.current(), "scrollOffset")).intValue());
		assertShown("01 43 74 70 70");
		assertShown("reservation@hoteldubois.example");
		assertShown("À deux pas du château");
	}

	@Test
	public void annulerOnTheWaitScreenCancelsTheRequest() throws Exception
	{
		searchAnsweredBy(new Peer() { public void answer(Socket s) throws Exception
		{
			Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return Phone.midletClass("WaitScreen").isInstance(Phone.current()); } });
			Phone.press(Phone.SOFT_LEFT);
			Phone.waitForPage(6);
			s.close();
		} });
		Thread.sleep(500);
		assertEquals(6, Phone.pageType());
		assertTrue(Phone.current() == Phone.screen());
	}

	@Test
	public void aCancelBetweenTwoRequestsLeavesTheNextOneItsAnswer() throws Exception
	{
		Class service = Phone.midletClass("RequestService");
		Class request = Phone.midletClass("MapRequest");
		Class counters = Phone.midletClass("StorageManager");
		final Vector answered = new Vector();
		Object listener = Proxy.newProxyInstance(service.getClassLoader(), new Class[] { Phone.midletClass("EventListener") }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) { answered.addElement(args[0]); return null; }
		});
		// no counters are left to send after the first answer
		Phone.call(counters, null, "sendStats");
		final Object first = Phone.call(request, null, "create", new Integer(3), listener);
		synchronized (counters)
		{
			Phone.call(service, null, "submit", first);
			// the first answer is handed over, and the service thread waits to send the counters
			final Thread t = (Thread) Phone.stat("RequestService", "sServiceThread");
			Phone.waitFor(new Phone.Check() { public boolean ok() { return answered.contains(first) && t.getState() == Thread.State.BLOCKED; } });
			// as Annuler does
			Phone.call(service, null, "resetQueue");
		}
		final Object second = Phone.call(request, null, "create", new Integer(3), listener);
		Phone.call(service, null, "submit", second);
		Phone.waitFor(new Phone.Check() { public boolean ok() { return answered.contains(second); } });
	}
}
