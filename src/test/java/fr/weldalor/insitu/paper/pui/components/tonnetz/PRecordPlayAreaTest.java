/*
 * The test sends made-up PenEvents straight to the shared PMultiplePensEventManager, converting
 * each millimetre position to paper coordinates first. With them it strokes and taps a PTonnetz
 * and the record areas of a PTonnetzSequencer dropped on the same page, then counts the OSC
 * messages caught on port 6666. The time field only grows, so the events stay in time order, and
 * each gesture sleeps after pen up before the next one starts. tearDown closes the capture and
 * empties the R-tree regions, which are kept outside this test instance.
 */
package fr.weldalor.insitu.paper.pui.components.tonnetz;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.live.server.OSCLivePaper;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetzSequencer;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.input.Pen;

/**
 * The record areas of a PTonnetzSequencer collecting the paths tapped on a PTonnetz of the same
 * page, with the pen.
 */
public class PRecordPlayAreaTest {

	private final PMultiplePensEventManager pens = PMultiplePensEventManager.getEventManager();
	private final Pen pen = new Pen("testpen", "test");
	private PPage page;
	/**
	 * The clock starts at 1000. A stroke advances it by 21 × 20 = 420 (twenty moves and the pen
	 * up), and a tap advances it by 50.
	 */
	private long time = 1000;
	private OSCCapture player;

	@After
	public void tearDown() {
		if (player != null)
			player.close();
		// The regions registered for this page are global, so without this line they would stay
		// behind for later tests.
		RTreePRegionMemoryManager.getInstance(true).removeAllNodes();
	}

	/**
	 * The substrate is created by the composer's tool at (x, y) and then linked both ways: the
	 * substrate gets its parent page, and the page gets the substrate as a child.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private PSubstrate drop(Class c, int x, int y) {
		PSubstrate s = new PSubstrateTool(c).createInstance(x, y);
		s.setParent(page);
		page.addChild(s);
		return s;
	}

	private PenEvent pen(int type, Point2D mm) {
		Point2D p = UnitConverter.fromMMToPaperCoords(mm);
		return new PenEvent(pen, type, time, page.getSourcePageID(), p.getX(), p.getY(), 0, 100);
	}

	private void stroke(Point2D from, Point2D to) throws InterruptedException {
		pens.penDown(pen(PenEvent.PEN_DOWN, from));
		// Move i lands at from + (to − from) × i / 20, so the twentieth move is exactly on to. For
		// example, a stroke from (100,50) to (120,50) advances 1 mm per move.
		for (int i = 1; i <= 20; i++) {
			time += 20;
			pens.penMoved(pen(PenEvent.PEN_MOVED, new Point2D.Double(from.getX() + (to.getX() - from.getX()) * i / 20,
					from.getY() + (to.getY() - from.getY()) * i / 20)));
		}
		time += 20;
		pens.penUp(pen(PenEvent.PEN_UP, to));
		// Thread.sleep takes milliseconds, so each stroke ends with a 350 ms pause before the next
		// gesture.
		Thread.sleep(350);
	}

	private void tap(Point2D p) throws InterruptedException {
		pens.penDown(pen(PenEvent.PEN_DOWN, p));
		time += 50;
		pens.penUp(pen(PenEvent.PEN_UP, p));
		Thread.sleep(350);
	}

	private static Point2D centre(PComponent c) {
		return new Point2D.Double(c.getBoundsInMM().getCenterX(), c.getBoundsInMM().getCenterY());
	}

	/**
	 * Counts the messages that contain the text anywhere, not only those equal to it.
	 */
	private static int count(List<String> sent, String text) {
		int n = 0;
		for (String s : sent)
			if (s.contains(text))
				n++;
		return n;
	}

	@Test
	public void tapEndingARecordingStopsTheAreaCollectingPaths() throws Exception {
		// The prefix and the capture are set up before loadPDoc puts the page live.
		OSCManager.setOSCPrefix("/paperserver");
		page = new PDocument().getPage(0);
		PTonnetz tonnetz = (PTonnetz) drop(PTonnetz.class, 300, 300);
		PTonnetzSequencer sequencer = (PTonnetzSequencer) drop(PTonnetzSequencer.class, 300, 600);
		player = new OSCCapture(6666);
		new OSCLivePaper().loadPDoc(page.getDocument());

		List<PRecordPlayArea> areas = new ArrayList<PRecordPlayArea>();
		// Areas are collected in the sequencer's child order; the test needs at least two of them.
		for (PComponent c : sequencer.getChildren())
			if (c instanceof PRecordPlayArea)
				areas.add((PRecordPlayArea) c);
		Rectangle2D a = areas.get(0).getBoundsInMM(), b = areas.get(1).getBoundsInMM();

		// a path on the Tonnetz, from its centre to the right
		Point2D start = centre(tonnetz);
		Point2D end = new Point2D.Double(start.getX() + 20, start.getY());
		stroke(start, end);
		// The first path recorded on the Tonnetz is the one drawn just above.
		PTimedPath path = tonnetz.getPaths().get(0);

		// area a records, a tap on it ends the recording; then area b records
		stroke(new Point2D.Double(a.getMinX() + 1, a.getCenterY()), new Point2D.Double(a.getMaxX() - 1, a.getCenterY()));
		tap(centre(areas.get(0)));
		stroke(new Point2D.Double(b.getMinX() + 1, b.getCenterY()), new Point2D.Double(b.getMaxX() - 1, b.getCenterY()));
		// This drain throws away the messages caused by the setup gestures, so the count below
		// only sees what the last tap causes.
		player.drain(100);

		// the path tapped while b records reaches b alone, which sends its roll
		tap(centre(path));
		// Exactly one match is required: a second "sequence clear" would mean that area a, whose
		// recording was ended, also received the path.
		assertEquals(1, count(player.drain(300), "sequence clear"));
	}
}
