package fr.weldalor.insitu;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.live.LivePaper;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.input.Pen;

/**
 * Test helper: places substrates on a page as the composer does, puts the document live as
 * LivePaper and OSCPaperServer do, and plays pen strokes (in mm, on page 1 unless onPage says
 * otherwise) through the live dispatcher PMultiplePensEventManager, as the pen server's events
 * reach it.
 */
public class LivePen {

	private static final Pen PEN = new Pen("testpen", "test");
	private static long time = 1000;
	private static int page = 0;
	private static boolean landscape = false;

	/**
	 * Adds the substrate to the page with the given bounds in mm, as PageNode.createNewSubstrate
	 * does, and paints it once, as the composer shows it.
	 */
	public static <T extends PSubstrate> T place(PPage page, T substrate, double x, double y, double w, double h) {
		substrate.setShapeInMM(new Rectangle2D.Double(x, y, w, h));
		substrate.setParent(page);
		page.addChild(substrate);
		substrate.paintOnScreen(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).createGraphics());
		return substrate;
	}

	/**
	 * Puts the document live (its components indexed for the pen), as OSCPaperServer.activate
	 * does, in place of any document put live before.
	 */
	public static LivePaper live(PDocument doc) {
		RTreePRegionMemoryManager.getInstance(true).removeAllNodes();
		LivePaper live = new LivePaper();
		live.loadPDoc(doc);
		return live;
	}

	/**
	 * A stroke through the given points (x0, y0, x1, y1, ... in mm): pen down, moves sampled
	 * about every millimetre as a pen does, pen up.
	 */
	public static void stroke(double... mm) {
		PMultiplePensEventManager m = PMultiplePensEventManager.getEventManager();
		m.penDown(event(PenEvent.PEN_DOWN, mm[0], mm[1]));
		for (int i = 2; i + 1 < mm.length; i += 2) {
			double dx = mm[i] - mm[i - 2], dy = mm[i + 1] - mm[i - 1];
			int n = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy)));
			for (int k = 1; k <= n; k++)
				m.penMoved(event(PenEvent.PEN_MOVED, mm[i - 2] + dx * k / n, mm[i - 1] + dy * k / n));
		}
		m.penUp(event(PenEvent.PEN_UP, mm[mm.length - 2], mm[mm.length - 1]));
	}

	/** A pen stroke through the points (x0, y0, x1, y1, ... in mm), one sample a point, not sent. */
	public static PenStroke penStroke(double... mm) {
		PenStroke s = new PenStroke();
		for (int i = 0; i + 1 < mm.length; i += 2)
			s.addPoint(1000 + i, UnitConverter.fromMMToPaperCoords(new Point2D.Double(mm[i], mm[i + 1])), 100);
		return s;
	}

	/** A tap: pen down and up at once on the same point. */
	public static void tap(double x, double y) {
		stroke(x, y);
	}

	/** A hold: pen down, kept still past the hold delay (550 ms), then up. */
	public static void hold(double x, double y) throws InterruptedException {
		PMultiplePensEventManager m = PMultiplePensEventManager.getEventManager();
		m.penDown(event(PenEvent.PEN_DOWN, x, y));
		Thread.sleep(700);
		m.penUp(event(PenEvent.PEN_UP, x, y));
	}

	/**
	 * The page (1 = first) the following strokes, taps and holds are on. On a landscape page the
	 * pen reports the pattern's portrait coordinates, which the live dispatcher turns back.
	 */
	public static void onPage(int number, boolean portrait) {
		page = number - 1;
		landscape = !portrait;
	}

	private static PenEvent event(int id, double x, double y) {
		Point2D p = UnitConverter.fromMMToPaperCoords(new Point2D.Double(x, y));
		if (landscape) {
			Point2D o = UnitConverter.getLandscapePaperCoordinates(new Point2D.Double());
			p = new Point2D.Double(o.getY() - p.getY(), p.getX() - o.getX());
		}
		time += 20;
		return new PenEvent(PEN, id, time, page, p.getX(), p.getY(), 0f, 100);
	}
}
