/*
 * setUp builds an L-shaped PenStroke from millimetre points converted to paper coordinates, wraps
 * it in a PStroke on page 0, and stores it through SessionStorageManager. A listener on the stroke
 * records the millimetre position of each penDown it receives. The tests send pen down and up
 * pairs to the shared event manager and count those records. tearDown empties the regions so that
 * one test's stroke cannot answer the pen in the next test.
 */
package fr.weldalor.insitu.paper.regions;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.input.Pen;

/**
 * A stroke of the session kept in the live regions (R-tree) of its page, found again by the pen.
 */
public class RTreePRegionMemoryManagerTest {

	private final PMultiplePensEventManager pens = PMultiplePensEventManager.getEventManager();
	private final Pen pen = new Pen("testpen", "test");
	/**
	 * Only penDown adds to this list; the other listener methods ignore their events.
	 */
	private final List<Point2D> downs = new ArrayList<Point2D>();
	private PPage page;
	private PStroke stroke;

	@Before
	public void setUp() {
		page = new PDocument().getPage(0);
		// an L: down from (50,50) to (50,100) mm, then right to (100,100)
		PenStroke ps = new PenStroke();
		long t = 0;
		// The first loop adds 51 points, 1 mm apart, going down x=50. The second adds 50 points
		// going right along y=100. Time stamps step by 10, starting at 10.
		for (int i = 0; i <= 50; i++)
			ps.addPoint(t += 10, UnitConverter.fromMMToPaperCoords(new Point2D.Double(50, 50 + i)), 100);
		for (int i = 1; i <= 50; i++)
			ps.addPoint(t += 10, UnitConverter.fromMMToPaperCoords(new Point2D.Double(50 + i, 100)), 100);
		stroke = new PStroke(page, ps);
		stroke.addPEventListener(new PEventListener() {
			public void penDown(PEvent e) {
				downs.add(e.getPositionInMM());
			}

			public void penUp(PEvent e) {
			}

			public void penTapped(PEvent e) {
			}

			public void penDoubleTapped(PEvent e) {
			}
		});
		SessionStorageManager.getInstance().storeStroke(stroke);
	}

	@After
	public void tearDown() {
		RTreePRegionMemoryManager.getInstance(true).removeAllNodes();
	}

	private void penDown(double x, double y) {
		Point2D p = UnitConverter.fromMMToPaperCoords(new Point2D.Double(x, y));
		// Every call reuses the time stamps 1000 and 1050; each call is a down immediately
		// followed by an up at the same point.
		pens.penDown(new PenEvent(pen, PenEvent.PEN_DOWN, 1000, page.getSourcePageID(), p.getX(), p.getY(), 0, 100));
		pens.penUp(new PenEvent(pen, PenEvent.PEN_UP, 1050, page.getSourcePageID(), p.getX(), p.getY(), 0, 100));
	}

	@Test
	public void penOnTheStrokeFindsItAndBesideItDoesNot() {
		// (50,75) lies on the vertical leg and (75,100) on the horizontal one, so each should
		// reach the listener.
		penDown(50, 75);
		penDown(75, 100);
		assertEquals(2, downs.size());
		// inside the stroke's bounds but outside its shape, then away from it
		penDown(80, 60);
		penDown(150, 150);
		assertEquals(2, downs.size());
	}

	@Test
	public void aRemovedStrokeIsNoLongerFound() {
		RTreePRegionMemoryManager regions = RTreePRegionMemoryManager.getInstance(true);
		// The regions are queried per page, so the page is set before asking which nodes contain a
		// point given in paper coordinates.
		regions.setPage(page.getSourcePageID());
		ArrayList<PRegionNode> found = regions.getContainerNodes(UnitConverter.fromMMToPaperCoords(new Point2D.Double(50, 75)));
		// Only the stored stroke contains this point, so exactly one node is found.
		assertEquals(1, found.size());
		regions.removeNode(found.get(0));
		penDown(50, 75);
		// With its node removed, the stroke no longer receives the pen, even at a point on it.
		assertEquals(0, downs.size());
	}
}
