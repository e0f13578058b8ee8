/*
 * Drops a PTonnetz on a fresh document page and drives it with pen events through the shared
 * PMultiplePensEventManager, checking the text of the OSC messages caught on the Player port. Each
 * test builds the page in setUp, then goLive opens the capture before the document is loaded, so
 * no message sent while loading is missed. Event times come from the field time, which the tests
 * advance by hand; they do not come from the clock. tearDown empties the shared region index so
 * that nodes from one test do not answer pens in the next.
 */
package fr.weldalor.insitu.paper.pui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.live.server.OSCLivePaper;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PEdge;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;

/**
 * A PTonnetz dropped on a page: its grid of notes, and live, the Player messages (OSC on
 * 127.0.0.1:6666) its nodes, edges and paths send.
 */
public class PTonnetzTest {

	/**
	 * The capture is bound to this port, so only one test at a time can hold it; tearDown frees
	 * it.
	 */
	private static final int PLAYER_PORT = 6666;

	private PDocument doc;
	private PPage page;
	private PTonnetz tonnetz;
	private OSCCapture player;
	private final Pen pen = new Pen("testpen", "test");
	/**
	 * The timestamp for the next pen event, in ms; expected durations are worked out from it.
	 */
	private long time = 1000;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Before
	public void setUp() {
		// as the paper server and LivePaper.main do
		OSCManager.setOSCPrefix("/paperserver");
		doc = new PDocument();
		page = doc.getPage(0);
		// as the composer does when a tool is dropped on a page
		tonnetz = (PTonnetz) new PSubstrateTool((Class) PTonnetz.class).createInstance(300, 300);
		tonnetz.setParent(page);
		page.addChild(tonnetz);
	}

	@After
	public void tearDown() {
		if (player != null)
			player.close();
		// The region index is a singleton, so regions registered by this test would stay for the
		// next one without this step.
		RTreePRegionMemoryManager.getInstance(true).removeAllNodes();
	}

	private List<PNode> nodes() {
		List<PNode> nodes = new ArrayList<PNode>();
		for (PComponent c : tonnetz.getChildren())
			if (c instanceof PNode)
				nodes.add((PNode) c);
		return nodes;
	}

	private static Point2D centre(PComponent c) {
		return new Point2D.Double(c.getBoundsInMM().getCenterX(), c.getBoundsInMM().getCenterY());
	}

	/** The nodes by distance from the point, nearest first. */
	private List<PNode> nodesNear(final Point2D p) {
		List<PNode> nodes = nodes();
		Collections.sort(nodes, new Comparator<PNode>() {
			@Override
			public int compare(PNode a, PNode b) {
				return Double.compare(centre(a).distance(p), centre(b).distance(p));
			}
		});
		return nodes;
	}

	/**
	 * The capture must exist before loadPDoc, because loading the document may send messages at
	 * once.
	 */
	private void goLive() throws Exception {
		player = new OSCCapture(PLAYER_PORT);
		new OSCLivePaper().loadPDoc(doc);
		// a repaint of the page, as the composer does while live
		BufferedImage img = new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		tonnetz.paintOnScreen(g);
		g.dispose();
	}

	private PenEvent pen(int type, Point2D mm) {
		Point2D p = UnitConverter.fromMMToPaperCoords(mm);
		return new PenEvent(pen, type, time, page.getSourcePageID(), p.getX(), p.getY(), 0, 100);
	}

	/**
	 * The expected message text: the node's MIDI note times 100, then 100; on pen up the last
	 * value is 0.
	 */
	private String noteOf(PNode n) {
		return "noteevent " + 100 * n.getMidiNote() + " 100";
	}

	@Test
	public void penDownOnANodeSendsItsNote() throws Exception {
		goLive();
		// The test uses the third-nearest node to the grid's centre.
		PNode node = nodesNear(centre(tonnetz)).get(2);
		PMultiplePensEventManager.getEventManager().penDown(pen(PenEvent.PEN_DOWN, centre(node)));
		assertNotNull(player.next(noteOf(node), 2000));
		PMultiplePensEventManager.getEventManager().penUp(pen(PenEvent.PEN_UP, centre(node)));
		assertNotNull(player.next("noteevent " + 100 * node.getMidiNote() + " 0", 2000));
	}

	@Test
	public void pathAcrossThreeNodesIsSentAsASequenceOfItsTimes() throws Exception {
		goLive();
		List<PNode> near = nodesNear(centre(tonnetz));
		PNode a = near.get(0), b = near.get(1);
		Point2D pa = centre(a), pb = centre(b);
		// The point pc is a reflected through b, so the straight line from a passes through b and
		// runs on for the same length to a third node, c.
		Point2D pc = new Point2D.Double(2 * pb.getX() - pa.getX(), 2 * pb.getY() - pa.getY());
		PNode c = nodesNear(pc).get(0);
		PNode[] crossed = { a, b, c };

		// down on a, straight to c in 0.5 mm steps every 20 ms; the expected time spent in
		// each node runs from the first sample inside it to the first one outside
		PMultiplePensEventManager manager = PMultiplePensEventManager.getEventManager();
		manager.penDown(pen(PenEvent.PEN_DOWN, pa));
		long[] in = { time, -1, -1 }, out = { -1, -1, -1 };
		// The number of whole 0.5 mm steps, rounded down; the last step lands exactly on pc.
		int steps = (int) (pa.distance(pc) / 0.5);
		Point2D p = pa;
		for (int i = 1; i <= steps; i++) {
			time += 20;
			p = new Point2D.Double(pa.getX() + (pc.getX() - pa.getX()) * i / steps,
					pa.getY() + (pc.getY() - pa.getY()) * i / steps);
			manager.penMoved(pen(PenEvent.PEN_MOVED, p));
			for (int k = 0; k < 3; k++) {
				boolean inside = crossed[k].getShapeOnPaper().contains(UnitConverter.fromMMToPaperCoords(p));
				if (inside && in[k] < 0)
					in[k] = time;
				if (!inside && in[k] >= 0 && out[k] < 0)
					out[k] = time;
			}
		}
		time += 20;
		// The pen up comes 20 ms after the last move and closes the time spent in c.
		out[2] = time;
		manager.penUp(pen(PenEvent.PEN_UP, p));

		assertNotNull(player.next("sequence clear", 2000));
		// The duration runs from pen down to pen up. Each note then gives its start relative to
		// in[0] and its own length out[k] - in[k].
		assertNotNull(player.next("sequence duration " + (out[2] - in[0]), 500));
		for (int k = 0; k < 3; k++)
			assertNotNull("note " + k, player.next(100 * crossed[k].getMidiNote() + " " + (in[k] - in[0]) + " "
					+ (out[k] - in[k]) + " 100", 500));

		// a tap on the path plays it again
		Thread.sleep(400);
		// A pen down and up on b with no move between them is a tap on the drawn path.
		manager.penDown(pen(PenEvent.PEN_DOWN, pb));
		manager.penUp(pen(PenEvent.PEN_UP, pb));
		assertNotNull(player.next("sequence addnote", 2000));
		assertNotNull(player.next("sequence play", 500));
	}

	@Test
	public void strokeEndingInTheNodeItBeganInIsSentAsASequenceOfThatNote() throws Exception {
		goLive();
		PNode node = nodesNear(centre(tonnetz)).get(0);
		Point2D c = centre(node);
		// Five steps of 1/20 of the node's width end a quarter of the width right of the centre,
		// still inside the node.
		double step = node.getBoundsInMM().getWidth() / 20;
		PMultiplePensEventManager manager = PMultiplePensEventManager.getEventManager();
		manager.penDown(pen(PenEvent.PEN_DOWN, c));
		for (int i = 1; i <= 5; i++) {
			time += 20;
			manager.penMoved(pen(PenEvent.PEN_MOVED, new Point2D.Double(c.getX() + step * i, c.getY())));
		}
		// held past the tap delay, so this is a stroke
		Thread.sleep(400);
		time += 20;
		// With pen down at 1000, five moves of 20 ms and this pen up 20 ms later, the stroke spans
		// 120 ms of event time; the sleep does not count. This gives the expected start 0 and
		// length 120.
		manager.penUp(pen(PenEvent.PEN_UP, new Point2D.Double(c.getX() + step * 5, c.getY())));

		assertNotNull(player.next("sequence clear", 2000));
		assertNotNull(player.next(100 * node.getMidiNote() + " 0 120 100", 500));
	}

	@Test
	public void penOnAnEdgeSoundsItsTwoNodes() throws Exception {
		// Hexagon mode is turned off before going live, and the assertion below checks that the
		// grid then has edges.
		tonnetz.setHexagonMode(false);
		goLive();
		List<PNode> near = nodesNear(centre(tonnetz));
		PNode a = near.get(0), b = near.get(1);
		// The midpoint of the two nearest nodes is taken to lie on the edge that joins them.
		Point2D middle = new Point2D.Double((centre(a).getX() + centre(b).getX()) / 2,
				(centre(a).getY() + centre(b).getY()) / 2);
		assertTrue(tonnetz.getChildren().stream().anyMatch(e -> e instanceof PEdge));
		PMultiplePensEventManager.getEventManager().penDown(pen(PenEvent.PEN_DOWN, middle));
		// All messages are collected for 500 ms, since the two notes may arrive in either order.
		List<String> sent = player.drain(500);
		// an edge plays on channel 1
		assertTrue(sent.toString(), sent.contains("/paperserver/player " + noteOf(a) + " 1"));
		assertTrue(sent.toString(), sent.contains("/paperserver/player " + noteOf(b) + " 1"));
	}
}
