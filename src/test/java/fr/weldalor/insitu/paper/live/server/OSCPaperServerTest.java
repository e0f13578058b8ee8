/*
 * Drives the running paper server end to end over loopback OSC, the Swing toolbar, the pen and the
 * mouse. start creates the singleton server on the Swing thread and opens captures for the client
 * (45432), the apps (1234) and the synth (6666). It also opens a sender to the server's port and
 * registers TestApp, whose replies land in the client capture. Every test shares that one server
 * and registration; the @After hook deactivates it so that a test which activates it does not
 * affect the next. Replies are found with OSCCapture.next, which discards each message that
 * doesn't match, so the order in which a test waits for replies matters.
 */
package fr.weldalor.insitu.paper.live.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PNode;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PTimedRegion;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpc;
import fr.weldalor.insitu.paper.pui.substrates.PImage;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.nodes.PageNode;
import fr.weldalor.insitu.pen.client.SimpleJavaPenEventManager;
import fr.weldalor.insitu.pen.input.Pen;

/**
 * The paper server (OSCPaperServer) as its users reach it: an OSC client on 127.0.0.1 talking to
 * UDP 4321, the live toolbar, the pen and the mouse on the page shown; what goes out to the
 * client apps (127.0.0.1:1234) and to the synth patch (127.0.0.1:6666).
 */
public class OSCPaperServerTest {

	/**
	 * Port of the test's client application, used both for registration and for the client
	 * capture.
	 */
	private static final int CLIENT = 45432;
	/**
	 * Address prefix for messages to TestApp; the designer and data routes hang below it.
	 */
	private static final String APP = "/paperserver/TestApp";

	private static OSCPaperServer server;
	private static OSCCapture client, apps, synth;
	private static OSCPortOut out;

	@BeforeClass
	public static void start() throws Exception {
		// The server is built on the Swing event thread, and start waits until it exists.
		SwingUtilities.invokeAndWait(() -> server = OSCPaperServer.getInstance());
		client = new OSCCapture(CLIENT);
		apps = new OSCCapture(1234);
		synth = new OSCCapture(6666);
		out = new OSCPortOut(InetAddress.getLoopbackAddress(), server.getPAPERSERVER_PORT());
		// If no confirmation arrives within 5 s, the class fails before any test runs.
		send("/paperserver", "register", "127.0.0.1", CLIENT, "TestApp");
		assertEquals("/paperserver register TestApp", reply("register"));
	}

	@AfterClass
	public static void stop() {
		out.close();
		client.close();
		apps.close();
		synth.close();
	}

	@After
	public void deactivate() throws Exception {
		// Deactivation also runs on the event thread, and only when a test left the server active.
		if (server.isActivated())
			SwingUtilities.invokeAndWait(() -> server.deactivate());
	}

	private static void send(String address, Object... args) throws Exception {
		out.send(new OSCMessage(address, args));
	}

	/** The next reply to the client containing the text, as "address arg arg…". */
	private static String reply(String text) throws InterruptedException {
		OSCMessage m = client.next(text, 5000);
		return m == null ? null : OSCCapture.toString(m);
	}

	private static void show(PDocument doc) throws Exception {
		SwingUtilities.invokeAndWait(() -> OSCPaperServer.getOscPaperComposer().setDocument(doc));
	}

	private static AbstractButton button(Container c, String text) {
		// Searches the component tree depth first and returns the first button with this exact
		// text, or null if there is none.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void click(Container c, String text) throws Exception {
		AbstractButton b = button(c, text);
		assertNotNull(text, b);
		// The click runs on the event thread, and the test waits for it, so any state it changes
		// can be read right after.
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	// O1 -------------------------------------------------------------------------------------

	@Test
	public void clientsRegisterAndUnregister() throws Exception {
		// "Other" registers with the client's own port, so its replies also reach the client
		// capture.
		send("/paperserver", "register", "127.0.0.1", CLIENT, "Other");
		assertEquals("/paperserver register Other", reply("register Other"));
		send("/paperserver", "application", "127.0.0.1", CLIENT);
		// The application list names the registered apps in order of registration.
		assertEquals("/paperserver application TestApp Other", reply("application"));
		send("/paperserver", "unregister", "Other");
		assertEquals("/paperserver unregister Other", reply("unregister"));
	}

	// O2 -------------------------------------------------------------------------------------

	@Test
	public void designerBuildsDocumentAndOscWidget() throws Exception {
		// The document is saved under ./sheets; finally deletes it even when an assert fails.
		File file = new File("sheets/LiveTest.pdoc");
		try {
			send(APP + "/designer", "add", "LiveTest.pdoc", 1, 0, 1, 1, 1);
			assertEquals("/paperserver add LiveTest.pdoc", reply(" add "));
			assertTrue("saved in ./sheets", file.length() > 0);

			String page = APP + "/designer/LiveTest.pdoc/1";
			send(page, "add", 20f, 30f, 100f, 60f);
			// The new widget's name is whatever the reply holds after the known page prefix.
			String widget = reply(" add ").replace("/paperserver/LiveTest.pdoc/1 add ", "");
			assertTrue(widget, widget.startsWith("oscWidget"));

			send(page + "/" + widget, "addscalable", 0.5f, 0.5f, 0.25f, 0.25f);
			assertEquals("/paperserver/LiveTest.pdoc/1/" + widget + " add 2", reply(" add "));
			send(page, "move", widget, 40f, 50f, 100f, 60f);
			assertEquals("/paperserver/LiveTest.pdoc/1 move " + widget + " moved", reply(" move "));
			PComponent zone = OSCPaperServer.getOscPaperComposer().getActivePDoc().loadPage(1).loadWidget(widget).loadPComp("2");
			// The zone scales with its widget: after the move to (40, 50, 100, 60) its bounds are
			// 40 + 0.5 × 100 = 90, 50 + 0.5 × 60 = 80, 0.25 × 100 = 25 and 0.25 × 60 = 15.
			assertEquals(new Rectangle2D.Double(90, 80, 25, 15), zone.getBoundsInMM());

			send(page, "delete", widget);
			assertEquals("/paperserver/LiveTest.pdoc/1 delete " + widget + " removed", reply(" delete "));
			send(page, "info");
			// After the delete, the page's info reply lists no widgets.
			assertEquals("/paperserver/LiveTest.pdoc/1 info", reply(" info"));
		} finally {
			file.delete();
		}
	}

	/** Widget lookups on a page holding an image, and the addresses components answer at. */
	@Test
	public void componentsAnswerAtTheirOwnAddress() throws Exception {
		File file = new File("sheets/Slips.pdoc");
		try {
			send(APP + "/designer", "add", "Slips.pdoc", 1, 0, 1, 1, 1);
			assertEquals("/paperserver add Slips.pdoc", reply(" add "));
			PPage p1 = OSCPaperServer.getOscPaperComposer().getActivePDoc().loadPage(1);
			// The image is added straight to the page on the event thread, not over OSC.
			SwingUtilities.invokeAndWait(() -> LivePen.place(p1, new PImage(), 150, 200, 40, 40));

			String page = APP + "/designer/Slips.pdoc/1";
			send(page, "add", 20f, 30f, 100f, 60f);
			String widget = reply(" add ").replace("/paperserver/Slips.pdoc/1 add ", "");
			send(page + "/" + widget, "add", 70f, 60f, 25f, 15f);
			String zone = reply(" add ").replace("/paperserver/Slips.pdoc/1/" + widget + " add ", "");

			send(page + "/" + widget + "/" + zone, "info");
			assertTrue(reply("PComponent").startsWith("/paperserver/Slips.pdoc/1/" + widget + "/" + zone + " "));
			send(page + "/" + widget, "setImage", "no/such/image.png");
			// A bad image path is answered with an error at the widget's address.
			assertTrue(reply("setImage").startsWith("/paperserver/Slips.pdoc/1/" + widget + " setImage error"));

			PSubstrate w = p1.loadWidget(widget);
			assertNotNull(w);
			assertEquals(new Rectangle2D.Double(0.5, 0.5, 0.25, 0.25), w.loadPComp(zone).getScalableShapeinMM().getBounds2D());
		} finally {
			file.delete();
		}
	}

	@Test
	public void designerOpensSheetWithPageGaps() throws Exception {
		File file = new File("sheets/Gaps.json");
		try (FileWriter w = new FileWriter(file)) {
			// The sheet defines pages 1 and 3 only, with one button on page 3 at "/gapbutton"
			// carrying the slot key "volume".
			w.write("{\"orientation\":\"portrait\",\"client\":{\"id\":\"TestApp\",\"ip\":\"127.0.0.1\",\"port\":" + CLIENT + "},"
					+ "\"page\":[{\"num\":1,\"widget\":[]},"
					+ "{\"num\":3,\"widget\":[{\"type\":\"PButton\",\"address\":\"/gapbutton\",\"bounds\":[30,100,40,25],\"slot\":\"volume\"}]}]}");
		}
		try {
			send(APP + "/designer", "open", "Gaps.json");
			// a key with a plain value is sent with that value
			assertEquals("/paperserver/gapbutton slots added", reply(" slots "));
			// The slots reply is awaited first: waiting for " open " first would discard the slots
			// message on the way.
			assertEquals("/paperserver open Gaps.json Opened", reply(" open "));
			// The widget is looked up by its address without the leading slash.
			assertNotNull(OSCPaperServer.getOscPaperComposer().getActivePDoc().loadPage(3).loadWidget("gapbutton"));
		} finally {
			file.delete();
		}
	}

	/** A document's pages added and deleted over OSC, as the composer's "+" and page "delete" do. */
	@Test
	public void designerAddsAndDeletesPages() throws Exception {
		File file = new File("sheets/Pages.pdoc");
		try {
			send(APP + "/designer", "add", "Pages.pdoc", 1, 0, 1, 2, 0);
			assertEquals("/paperserver add Pages.pdoc", reply(" add "));
			String doc = APP + "/designer/Pages.pdoc";
			send(doc, "add");
			// The added page gets number 3, after the two existing ones.
			assertEquals("/paperserver/Pages.pdoc add 3", reply(" add "));
			send(doc, "delete", "1");
			assertEquals("/paperserver/Pages.pdoc delete 1", reply(" delete "));
			send(doc, "delete", "9");
			// Deleting a page number that doesn't exist is answered with an error, and no page is
			// removed.
			assertEquals("/paperserver/Pages.pdoc delete error: page ID does not exists", reply(" delete "));

			send(doc, "info");
			assertEquals("/paperserver/Pages.pdoc info 2 3", reply(" info "));
			// a message with no arguments, at the designer and at the document
			send(APP + "/designer");
			assertEquals("/paperserver error: Message: [] not accepted", reply("error: Message: []"));
			send(doc);
			assertEquals("/paperserver/Pages.pdoc error: Message: /Pages.pdoc[] not accepted", reply("Pages.pdoc[]"));
			OSCPaperComposer composer = OSCPaperServer.getOscPaperComposer();
			assertEquals(2, composer.getPageList().getListModel().size());
			// With page 1 deleted, the composer lists two pages and shows page 2.
			assertEquals(2, composer.getPageContainer().getCurrentPageNode().getPage().getNumber());
		} finally {
			file.delete();
		}
	}

	// O3 -------------------------------------------------------------------------------------

	@Test
	public void dataEditsReachBoundGraph() throws Exception {
		send(APP + "/data", "add", "PCurve", "c1");
		assertEquals("/paperserver/data add c1", reply(" add "));
		PCurve curve = null;
		// The new curve is found by its id among the server's data.
		for (Object d : OSCPaperServer.getOscDataManager().getDatas())
			if (d instanceof PCurve && ((PCurve) d).getId().equals("c1"))
				curve = (PCurve) d;
		assertNotNull(curve);
		// The graph sits in a fresh document that is neither shown nor live; only setPData binds
		// it to the data.
		PGraphBpc bpc = LivePen.place(new PDocument().loadPage(1), new PGraphBpc(), 30, 40, 100, 50);
		bpc.setPData(curve);

		// The server handles incoming OSC on its own thread, so the loop below polls every 20 ms
		// for up to 5 s.
		send(APP + "/data/c1", "addpoint", 1, 2);
		long end = System.currentTimeMillis() + 5000;
		while (curve.getPointsList().getPoints().size() == 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(1, curve.getPointsList().getPoints().size());
		// The point's y of 2 must fall inside the graph's range.
		assertTrue("graph range follows the data", bpc.getYTransform().getMaximumValue() >= 2);
		// Reads the private field "curve" by reflection, so renaming that field breaks this test.
		Field drawn = PGraphBpc.class.getDeclaredField("curve");
		drawn.setAccessible(true);
		assertEquals("the drawn curve follows the data", 1, ((PStroke) drawn.get(bpc)).getStroke().getStrokePoints().size());
	}

	// O4 -------------------------------------------------------------------------------------

	@Test
	public void clientCallsServerMethods() throws Exception {
		show(new PDocument());
		send(APP, "activate");
		// Activation over OSC announces the page to the apps.
		assertNotNull(apps.next("/paperserver newpage", 5000));
		assertTrue(server.isActivated());
	}

	// O5 -------------------------------------------------------------------------------------

	@Test
	public void logsAreSavedToTheLogFolder() throws Exception {
		send("/paperserver", "about", "127.0.0.1", CLIENT);
		assertNotNull(reply("about"));
		// An empty task waits until work already queued on the event thread has run, before the
		// log windows are used.
		SwingUtilities.invokeAndWait(() -> { });
		File sent = new File("log/Sent Logs.log");
		File outLog = new File("log/OSC_OUT_LOG.log"), inLog = new File("log/OSC_IN_LOG.log");
		try {
			click(OSCManager.OutLogger.getContentPane(), "Save text");
			assertTrue(new String(Files.readAllBytes(sent.toPath())).contains("OSCMessage sent to : 127.0.0.1 " + CLIENT));

			OSCPaperComposer composer = OSCPaperServer.getOscPaperComposer();
			// Ctrl+R through the server's key dispatcher must leave the incoming "about" message
			// in the in-log file.
			new OSCPaperServerKeyEventDispatcher(server).dispatchKeyEvent(new KeyEvent(composer, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, KeyEvent.CHAR_UNDEFINED));
			assertTrue(new String(Files.readAllBytes(inLog.toPath())).contains("/paperserver | arg0: about"));
			assertTrue(outLog.exists());
		} finally {
			// The three log files are deleted even when an assert fails.
			sent.delete();
			outLog.delete();
			inLog.delete();
		}
	}

	// L1 -------------------------------------------------------------------------------------

	@Test
	public void activateAnnouncesWidgetsPrefixedWithFloats() throws Exception {
		PDocument doc = new PDocument();
		PSlider slider = LivePen.place(doc.loadPage(1), new PSlider(), 30, 40, 100, 20);
		show(doc);
		click(OSCPaperServer.getOscPaperComposer().getContentPane(), "Activate");
		assertTrue(server.isActivated());
		String widget = "addwidget " + slider.getAddress() + " 30.0 40.0 100.0 20.0";
		for (OSCCapture to : new OSCCapture[] { apps, client }) {
			// The widget's bounds in mm (30, 40, 100, 20) are announced to both the apps and the
			// client.
			OSCMessage m = to.next(widget, 5000);
			assertNotNull(widget, m);
			assertEquals("/paperserver", m.getAddress());
			// The third argument is the first coordinate, which must go out as a Float.
			assertTrue(m.getArguments()[2] instanceof Float);
		}
	}

	@Test
	public void messagesLeaveWithFloatsWithoutPrefix() {
		OSCManager.setOSCPrefix(null);
		try {
			// With no prefix, the address stays "/x" while the double 1.5 still leaves as a float.
			OSCMessage m = OSCManager.updateMessPrefixAndArguments(new OSCMessage("/x", new Object[] { 1.5d }));
			assertEquals("/x", m.getAddress());
			assertEquals(1.5f, m.getArguments()[0]);
		} finally {
			// The prefix is restored because every other test expects "/paperserver".
			OSCManager.setOSCPrefix("/paperserver");
		}
	}

	// L2 -------------------------------------------------------------------------------------

	@Test
	public void mouseModeDragsSlider() throws Exception {
		PDocument doc = new PDocument();
		PSlider slider = LivePen.place(doc.loadPage(1), new PSlider(), 30, 40, 100, 20);
		show(doc);
		// "Mouse Mode" both activates the server and turns mouse mode on, which the next line
		// checks.
		click(OSCPaperServer.getOscPaperComposer().getContentPane(), "Mouse Mode");
		assertTrue(server.isActivated() && server.isMouseMode());

		PageNode node = OSCPaperServer.getOscPaperComposer().getPageContainer().getCurrentPageNode();
		// y = 55 mm lies inside the slider's 40..60 mm; the drag then runs from 50 to 110 mm in 10
		// mm steps.
		int y = (int) UnitConverter.fromMMToPixels(55.0);
		mouse(node, MouseEvent.MOUSE_PRESSED, 50, y);
		for (int mm = 60; mm <= 110; mm += 10)
			mouse(node, MouseEvent.MOUSE_DRAGGED, mm, y);
		mouse(node, MouseEvent.MOUSE_RELEASED, 110, y);
		assertNotNull(apps.next("/paperserver" + slider.getAddress() + " value", 5000));
	}

	private static void mouse(PageNode node, int id, int xmm, int y) throws Exception {
		int x = (int) UnitConverter.fromMMToPixels((double) xmm);
		SwingUtilities.invokeAndWait(() -> {
			// getLocationOnScreen needs the page node to be showing, so the composer window must
			// be on screen.
			Point p = node.getLocationOnScreen();
			node.dispatchEvent(new MouseEvent(node, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y,
					p.x + x, p.y + y, 1, false, MouseEvent.BUTTON1));
		});
	}

	// L3 -------------------------------------------------------------------------------------

	@Test
	public void penTapReachesButton() throws Exception {
		PDocument doc = new PDocument();
		PButton button = LivePen.place(doc.loadPage(1), new PButton(), 30, 100, 40, 25);
		show(doc);
		SwingUtilities.invokeAndWait(() -> server.activate());
		// (50, 112) lies inside the button's 30..70 by 100..125 mm area.
		LivePen.tap(50, 112);
		assertNotNull(apps.next("/paperserver" + button.getAddress() + " trigger", 5000));
	}

	/** Auto mode (pen connection activates live) can be turned off; live logging turned on. */
	@Test
	public void toolbarTurnsAutoModeOffAndLoggingOn() throws Exception {
		PDocument doc = new PDocument();
		PButton button = LivePen.place(doc.loadPage(1), new PButton(), 30, 100, 40, 25);
		show(doc);
		Container bar = OSCPaperServer.getOscPaperComposer().getContentPane();
		Pen pen = new Pen("autopen", "test");
		// The first click turns auto mode off; the click in finally turns it back on for later
		// tests.
		click(bar, "Auto Mode");
		try {
			// With auto mode off, a pen connecting must leave the server inactive; finally
			// disconnects the pen again.
			SimpleJavaPenEventManager.getInstance().firePenConnectedEvent("test", pen, 0);
			assertFalse(server.isActivated());
		} finally {
			SimpleJavaPenEventManager.getInstance().firePenDisconnectedEvent("test", pen, 0);
			click(bar, "Auto Mode");
		}

		click(bar, "Log");
		try {
			click(bar, "Activate");
			LivePen.tap(50, 112);
			// The second click on "Activate" deactivates the server before the logs are read.
			click(bar, "Activate");
			String logged = "";
			for (File f : new File("log").listFiles())
				if (f.getName().endsWith("pdoc.log"))
					logged += new String(Files.readAllBytes(f.toPath()));
			// Each file in ./log ending in "pdoc.log" is read, and the joined text must record the
			// button.
			assertTrue(logged, logged.contains("new " + button.getAddress()));
		} finally {
			// Logging is turned off and the log files removed, so later tests start without them.
			click(bar, "Log");
			for (File f : new File("log").listFiles())
				if (f.getName().endsWith("pdoc.log"))
					f.delete();
		}
	}

	// L7 -------------------------------------------------------------------------------------

	@Test
	public void playerSequenceCarriesItsChannel() throws Exception {
		PComponent tonnetz = new PComponent();
		tonnetz.setShapeInMM(new Rectangle2D.Double(0, 0, 100, 100));
		PTimedRegion region = new PTimedRegion(new PNode(tonnetz, new Rectangle2D.Double(10, 10, 5, 5), "C4", 60), 1000);
		region.setT_out(1500);
		ArrayList<PTimedRegion> regions = new ArrayList<PTimedRegion>();
		regions.add(region);
		Player.sendTimedPathASSequence(regions, 3);
		assertNotNull(synth.next("/paperserver/player sequence clear 3", 5000));
		// The note's 500 is the region's t_out 1500 minus its 1000, and the sequence's channel 3
		// comes after "addnote".
		assertNotNull(synth.next("/paperserver/player sequence addnote 3 6000 0 500 100", 5000));
	}

	@Test
	public void connectedPatchIsNotAskedForStatus() throws Exception {
		send("/paperserver/player", "connected");
		// Gives the server time to handle "connected" before connect is called.
		Thread.sleep(300);
		Player.connect();
		// A patch already known as connected must not be asked for its status within 500 ms.
		assertNull(synth.next("/paperserver/player status", 500));
	}
}
