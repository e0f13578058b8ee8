/*
 * Each test places substrates on page 0 of a fresh document, puts the document live, draws pen
 * strokes in page millimetres through LivePen, and then waits for a given OSC message text in the
 * capture shared by the class. The order matters: substrates are placed before going live, and
 * going live comes before any stroke. goLive also empties the capture, so later next calls only
 * meet messages caused by the test's own strokes. The linked helper builds the expected link text
 * from the addresses of the two substrates.
 */
package fr.weldalor.insitu.paper.pui.components.link;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpc;
import fr.weldalor.insitu.paper.pui.substrates.PMaquette;
import fr.weldalor.insitu.paper.pui.substrates.PScoreHandWritten;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

/**
 * Links drawn live from one substrate's link zone to another's: the attachable side announces the
 * link over OSC (127.0.0.1:1234), keeps it through a save and reload, and a crossing stroke erases
 * it.
 */
public class PLinkTest {

	/**
	 * One capture serves every test in the class, so messages left over from an earlier test can
	 * still be waiting in it; goLive drains them.
	 */
	@ClassRule
	public static final OSCCapture out = OSCCapture.apps();
	private PDocument doc;
	private PPage page;

	/**
	 * A new document and page are made for each test, so substrates placed by one test never
	 * appear in another.
	 */
	@Before
	public void setUp() {
		doc = new PDocument();
		page = doc.getPage(0);
	}

	private void goLive(PDocument d) throws InterruptedException {
		LivePen.live(d);
		out.drain(100);
	}

	/**
	 * The text is the prefix, the attachable's address, " link ", then the parent's address. In
	 * every test the graph is the attachable, even when the stroke starts on the slider.
	 */
	private String linked(PSubstrate attachable, PSubstrate parent) {
		return "/paperserver" + attachable.getAddress() + " link " + parent.getAddress();
	}

	@Test
	public void strokeFromAGraphToASliderLinksThem() throws Exception {
		PGraphBpc graph = LivePen.place(page, new PGraphBpc(), 20, 20, 100, 50);
		PSlider slider = LivePen.place(page, new PSlider(), 20, 100, 100, 20);
		goLive(doc);
		// Taking place as x, y, width, height, the stroke runs down x=70 from y=60, in the lower
		// part of the graph (y 20 to 70), to y=110, inside the slider (y 100 to 120).
		LivePen.stroke(70, 60, 70, 75, 70, 105, 70, 110);
		assertNotNull("no link sent", out.next(linked(graph, slider), 2000));
		assertNotNull(out.next("/paperserver" + graph.getAddress() + " move", 2000));
	}

	@Test
	public void strokeFromASliderToAGraphLinksThem() throws Exception {
		PSlider slider = LivePen.place(page, new PSlider(), 20, 20, 100, 20);
		PGraphBpc graph = LivePen.place(page, new PGraphBpc(), 20, 60, 100, 50);
		goLive(doc);
		// Here the stroke runs the other way, from the slider (y 20 to 40) into the graph (y 60 to
		// 110), yet the expected message still names the graph first.
		LivePen.stroke(70, 35, 70, 45, 70, 70, 70, 80);
		assertNotNull("no link sent", out.next(linked(graph, slider), 2000));
	}

	@Test
	public void linkKeptThroughSaveAndReloadIsErasedByACrossingStroke() throws Exception {
		LivePen.place(page, new PGraphBpc(), 20, 20, 100, 50);
		LivePen.place(page, new PSlider(), 20, 100, 100, 20);
		goLive(doc);
		// a curve on the graph, then the link
		LivePen.stroke(30, 50, 50, 30, 80, 40);
		LivePen.stroke(70, 60, 70, 75, 70, 105, 70, 110);

		// saved and opened again, as the composer does (the page size aside: writing a
		// javax.print MediaSize needs an --add-opens of java.desktop that this JVM may lack)
		XStream xstream = new XStream();
		PaperComposer.setAliases(xstream);
		xstream.omitField(PDocument.class, "defaultPageSize");
		xstream.omitField(PPage.class, "pageSize");
		// The round trip happens in memory and builds a new object graph, so the graph and slider
		// must be looked up again among the reloaded page's children.
		PDocument reloaded = (PDocument) xstream.fromXML(xstream.toXML(doc));
		PSubstrate graph = null, slider = null;
		for (Object c : reloaded.getPage(0).getChildren()) {
			if (c instanceof PGraphBpc) graph = (PSubstrate) c;
			if (c instanceof PSlider) slider = (PSubstrate) c;
		}
		// There is no drain here, because the link is expected to be announced when the reloaded
		// document goes live.
		LivePen.live(reloaded);
		assertNotNull("link not announced after reload", out.next(linked(graph, slider), 2000));

		// This stroke runs across at y≈65 from x=60 to x=80, crossing the link stroke, which ran
		// down x=70 from y=60 to y=110.
		LivePen.stroke(60, 65, 70, 66, 80, 65);
		assertNotNull("link not erased", out.next("/paperserver" + graph.getAddress() + " unlink " + slider.getAddress(), 2000));
		assertNotNull(out.next("/paperserver deletewidget " + graph.getAddress(), 2000));
	}

	@Test
	public void maquetteAndScoreTakeLinks() throws Exception {
		PGraphBpc graph1 = LivePen.place(page, new PGraphBpc(), 20, 20, 80, 40);
		PMaquette maquette = LivePen.place(page, new PMaquette(), 20, 80, 80, 40);
		PGraphBpc graph2 = LivePen.place(page, new PGraphBpc(), 120, 20, 70, 40);
		PScoreHandWritten score = LivePen.place(page, new PScoreHandWritten(), 120, 80, 70, 60);
		// One score gets a chord sequence; the other gets one and then has it cleared. This checks
		// that a score takes a link both with data and after its data has been cleared.
		score.setPData(new PChordSeq());
		PGraphBpc graph3 = LivePen.place(page, new PGraphBpc(), 30, 160, 70, 40);
		PScoreHandWritten cleared = LivePen.place(page, new PScoreHandWritten(), 30, 220, 70, 50);
		cleared.setPData(new PChordSeq());
		// key C in the composer
		cleared.clearPData();
		goLive(doc);
		// Each stroke starts near the bottom of a graph and ends inside the substrate below it.
		// Graph1 spans y 20–60 and the maquette y 80–120; graph2 spans y 20–60 and the score y
		// 80–140; graph3 spans y 160–200 and the cleared score y 220–270.
		LivePen.stroke(60, 50, 60, 65, 60, 90, 60, 95);
		assertNotNull("maquette not linked", out.next(linked(graph1, maquette), 2000));
		LivePen.stroke(150, 50, 150, 65, 150, 100, 150, 105);
		assertNotNull("score not linked", out.next(linked(graph2, score), 2000));
		LivePen.stroke(60, 190, 60, 205, 60, 225, 60, 230);
		assertNotNull("cleared score not linked", out.next(linked(graph3, cleared), 2000));
	}
}
