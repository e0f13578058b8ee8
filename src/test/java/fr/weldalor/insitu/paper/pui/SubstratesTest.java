package fr.weldalor.insitu.paper.pui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.selector.PSelectorCurve;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.TriggerManager;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;
import fr.weldalor.insitu.paper.pui.substrates.PCheckBox;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpc;
import fr.weldalor.insitu.paper.pui.substrates.PMaquette;
import fr.weldalor.insitu.paper.pui.substrates.PScoreHandWritten;
import fr.weldalor.insitu.paper.pui.substrates.PSelectionPlayer;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.paper.pui.substrates.PSliderKnob;
import fr.weldalor.insitu.paper.pui.substrates.old.PMouse;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.PMouseLiveFrame;

/**
 * The toolbox substrates live: pen strokes and taps through the live dispatcher, answered over
 * OSC (127.0.0.1:1234, and the Player on 127.0.0.1:6666).
 */
public class SubstratesTest {

	@ClassRule
	public static final OSCCapture out = OSCCapture.apps();
	private static OSCCapture player;
	private PDocument doc;
	private PPage page;

	@BeforeClass
	public static void listen() throws Exception {
		player = new OSCCapture(6666);
	}

	@AfterClass
	public static void close() {
		player.close();
	}

	@Before
	public void setUp() {
		doc = new PDocument();
		page = doc.getPage(0);
	}

	private void goLive() throws InterruptedException {
		LivePen.live(doc);
		out.drain(100);
		player.drain(0);
	}

	@Test
	public void sliderSendsTheValueUnderThePen() throws Exception {
		PSlider slider = LivePen.place(page, new PSlider(), 20, 20, 100, 20);
		goLive();
		LivePen.stroke(30, 35, 60, 35, 95, 35);
		OSCMessage m = out.next(slider.getAddress() + " value", 2000);
		assertNotNull("no value sent", m);
		List<String> rest = out.drain(200);
		String last = rest.isEmpty() ? OSCCapture.toString(m) : rest.get(rest.size() - 1);
		// 75 mm along a 100 mm slider ranging 0..127
		assertEquals(95.25, Double.parseDouble(last.substring(last.lastIndexOf(' ') + 1)), 0.5);
	}

	/** The triggers of the "OSC & Triggers" tab: only those turned on are sent. */
	@Test
	public void tapTriggerIsSentAtTheSubstrateAndAtItsName() throws Exception {
		PSlider slider = LivePen.place(page, new PSlider(), 20, 20, 100, 20);
		TriggerManager triggers = slider.getTriggerManager();
		triggers.triggerTapB = true;
		triggers.triggerTap = "play";
		triggers.triggerDown = "start";
		goLive();
		LivePen.tap(40, 30);
		assertNotNull(out.next(slider.getAddress() + " play", 2000));
		assertNotNull(out.next("/paperserver/play trigger", 2000));
		assertFalse(out.drain(200).stream().anyMatch(m -> m.contains("start")));
	}

	@Test
	public void verticalSliderAnnouncesItsYRange() throws Exception {
		PSlider slider = LivePen.place(page, new PSlider(), 20, 20, 20, 100);
		// the Scale tab sets the range of the axis the slider moves on
		slider.getScaleDrawer().setMinY(10);
		slider.getScaleDrawer().setMaxY(20);
		out.drain(0);
		LivePen.live(doc);
		assertNotNull(out.next(slider.getAddress() + " setrange 10.0 20.0", 2000));
	}

	/** Knobs are counted apart from sliders, so their numbers must not make slider addresses. */
	@Test
	public void knobDoesNotTakeASliderAddress() {
		PSliderKnob knob = LivePen.place(page, new PSliderKnob(), 20, 20, 30, 30);
		assertFalse(knob.getAddress(), knob.getAddress().startsWith("/slider"));
	}

	@Test
	public void mouseSubstrateOpensItsTranslucentFrameWhenLive() throws Exception {
		LivePen.place(page, new PMouse(), 20, 20, 60, 40);
		try {
			goLive();
		} finally {
			for (Window w : Window.getWindows())
				if (w instanceof PMouseLiveFrame)
					w.dispose();
		}
	}

	@Test
	public void checkboxChecksThenUnchecksOnACrossingStroke() throws Exception {
		PCheckBox box = LivePen.place(page, new PCheckBox(), 20, 20, 30, 30);
		goLive();
		LivePen.stroke(25, 25, 27, 35, 33, 41, 45, 44);
		assertNotNull(out.next(box.getAddress() + " state true", 2000));
		LivePen.stroke(25, 44, 30, 35, 37, 29, 45, 27);
		assertNotNull(out.next(box.getAddress() + " state false", 2000));
	}

	@Test
	public void graphSendsTheDrawnCurve() throws Exception {
		PGraphBpc graph = LivePen.place(page, new PGraphBpc(), 20, 20, 100, 50);
		goLive();
		LivePen.stroke(30, 60, 50, 40, 70, 50, 100, 30);
		assertNotNull(out.next(graph.getOSCAddress() + " setrange", 2000));
		assertNotNull(out.next(graph.getOSCAddress() + " addpoint", 2000));
	}

	@Test
	public void maquetteExportsAStrokeAndPlaysOnTap() throws Exception {
		PMaquette maquette = LivePen.place(page, new PMaquette(), 20, 20, 100, 50);
		goLive();
		LivePen.stroke(30, 30, 50, 40, 70, 35);
		assertNotNull(out.next(maquette.getAddress() + " new_stroke stroke_0", 2000));
		assertNotNull(out.next(maquette.getAddress() + " strokepoints stroke_0", 2000));
		LivePen.tap(100, 60);
		assertNotNull(out.next(maquette.getAddress() + " play 0 1000", 2000));
	}

	/** A round stroke one interline wide, centred on (x, y), coming back near its start, as a note head is drawn. */
	private double[] noteHead(PScoreHandWritten score, double x, double y) {
		double r = UnitConverter.fromPixelsToMM(score.getInterline()) / 2;
		double[] mm = new double[2 * 24];
		for (int i = 0; i < 24; i++) {
			mm[2 * i] = x + r * Math.cos(i * Math.PI / 12);
			mm[2 * i + 1] = y + r * Math.sin(i * Math.PI / 12);
		}
		return mm;
	}

	@Test
	public void scoreNoteFromAStrokeIsPlayedByATapOnTheSymbolArea() throws Exception {
		PScoreHandWritten score = LivePen.place(page, new PScoreHandWritten(), 40, 20, 120, 60);
		goLive();
		LivePen.stroke(noteHead(score, 100, 50));
		assertEquals(1, score.getNotes().size());
		int pitch = score.getNotes().get(0).getPitch();
		assertNotNull("note not played", player.next("/paperserver/player note " + pitch, 2000));
		// the note has made the score's data: the Player's sequence must still follow the notes
		assertNotNull("sequence not sent to the Player", player.next("sequence addnote " + pitch, 2000));
		LivePen.tap(35, 50);
		assertNotNull(out.next(score.getAddress() + " play", 2000));
		assertNotNull(player.next("/paperserver/player sequence play", 2000));
	}

	/** A score whose data is the chord sequence, named "seq", put live. */
	private PScoreHandWritten liveScoreBoundTo(PChordSeq seq) throws InterruptedException {
		PScoreHandWritten score = LivePen.place(page, new PScoreHandWritten(), 40, 20, 120, 60);
		seq.setId("seq");
		score.setPData(seq);
		goLive();
		return score;
	}

	/** A note head drawn on the level of a note that the data made, just left of it, is a symbol of that note. */
	@Test
	public void scoreStrokeOnTheLevelOfANoteFromDataGoesToThatNote() throws Exception {
		PChordSeq seq = new PChordSeq();
		PScoreHandWritten score = liveScoreBoundTo(seq);
		LivePen.stroke(noteHead(score, 100, 50));
		int pitch = score.getNotes().get(0).getPitch();
		seq.processOSCMessage(null, new OSCMessage("", new Object[] { "clear" }), null);
		seq.processOSCMessage(null, new OSCMessage("", new Object[] { "addnote", pitch, 1000, 250 }), null);
		double[] head = noteHead(score, score.getNotes().get(0).getBoundsInMM().getMinX() - 1, 50);
		// drawn from its left side, so that it begins outside the note
		double[] fromLeft = new double[head.length];
		for (int i = 0; i < head.length; i++)
			fromLeft[i] = head[(i + head.length / 2) % head.length];
		LivePen.stroke(fromLeft);
		assertEquals(1, score.getNotes().size());
	}

	@Test
	public void scoreKeepsAnAlteredPitchThroughEdits() throws Exception {
		PChordSeq seq = new PChordSeq();
		PScoreHandWritten score = liveScoreBoundTo(seq);
		// a sharp (4500 + 100), a half sharp (4700 + 50) and a flat (3600 - 100) arrive as data
		for (int pitch : new int[] { 4600, 4750, 3500 }) {
			OSCMessage m = new OSCMessage("", new Object[] { "addnote", pitch, 1000, 250 });
			seq.processOSCMessage(null, m, null);
		}
		// a pen edit republishes the notes, twice
		LivePen.stroke(150, 25, 152, 27);
		LivePen.stroke(150, 25, 152, 27);
		List<String> sent = out.drain(300);
		String last = null;
		for (String s : sent)
			if (s.startsWith("/paperserver/seq addnotes"))
				last = s;
		assertNotNull("no notes published", last);
		assertTrue(last, last.contains("4600 1000 250"));
		assertTrue(last, last.contains("4750 1000 250"));
		assertTrue(last, last.contains("3500 1000 250"));
	}

	@Test
	public void selectionPlayerJustDroppedPlaysASelection() throws Exception {
		// dropped from the palette and not resized, as PageNode.createNewSubstrate does
		PSubstrate player0 = new PSubstrateTool((Class) PSelectionPlayer.class).createInstance(300, 200);
		player0.setParent(page);
		page.addChild(player0);
		PSelectionPlayer sp = (PSelectionPlayer) player0;
		goLive();
		double y = sp.getCenterYInMM(), x0 = sp.getMinXInMM();
		LivePen.stroke(x0 + 10, y - 5, x0 + 20, y, x0 + 30, y - 5);
		int curves = 0; // the central curve and the selection
		for (Object c : sp.getChildren())
			if (c instanceof PSelectorCurve)
				curves++;
		assertEquals("no selection made", 2, curves);
		LivePen.tap(x0 + 20, y);
		assertNotNull(out.next(sp.getOSCAddress() + " play", 2000));
		assertNotNull(player.next("sequence playselection", 2000));
	}

	@Test
	public void colourThemeIsKept() {
		PSlider slider = new PSlider();
		slider.setColorTheme(7);
		// duplicated (Alt+drag) as PageNode.duplicateWidget does
		PSlider copy = new PSlider();
		copy.copyParametersFromExisting(slider);
		assertEquals(slider.getColorManager().SCALE_COLOR, copy.getColorManager().SCALE_COLOR);
	}
}
