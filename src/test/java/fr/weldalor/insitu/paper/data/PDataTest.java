/*
 * Checks that edits sent as OSC data messages reach the data objects, their change listeners and
 * the substrates bound to them. Each test builds an OSCDataManager or a data object and feeds it
 * processOSCMessage with an address that has "/data" already taken off. Where a substrate is
 * involved, the test places it with LivePen, binds it with setPData, and either plays strokes or
 * reads the substrate's state back. The class rule sets the "/paperserver" prefix and collects
 * what goes out to port 1234. LivePen keeps its time and page in static fields, so every test here
 * shares them.
 */
package fr.weldalor.insitu.paper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.datatypes.P2DValue;
import fr.weldalor.insitu.paper.data.datatypes.PCurveList;
import fr.weldalor.insitu.paper.data.datatypes.PMusicXMLScore;
import fr.weldalor.insitu.paper.data.datatypes.PSequence;
import fr.weldalor.insitu.paper.data.datatypes.PTrigger;
import fr.weldalor.insitu.paper.data.datatypes.PValue;
import fr.weldalor.insitu.paper.live.server.OSCDataManager;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpcLib;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;

/**
 * Data edited over the data protocol (/data ...) reach the substrates bound to them.
 */
public class PDataTest {

	@ClassRule
	public static final OSCCapture out = OSCCapture.apps();
	/**
	 * The sending application for every edit, at the same address and port as the class rule's
	 * capture.
	 */
	private static final OSCApplication CLIENT = new OSCApplication("client", "127.0.0.1", 1234);

	/** A message as OSCPaperServer hands it on once "/data" is taken off its address. */
	private static OSCMessage mess(String address, Object... args) {
		return new OSCMessage(address, args);
	}

	@Test
	public void setrangeOverOSCMovesABoundSlider() throws Exception {
		// Adding "v1" makes it the manager's first data, so get(0) below is that PValue.
		OSCDataManager manager = new OSCDataManager();
		manager.processOSCMessage(null, mess("", "add", "PValue", "v1"), CLIENT);
		PData value = manager.getDatas().get(0);
		PDocument doc = new PDocument();
		PSlider slider = LivePen.place(doc.getPage(0), new PSlider(), 20, 20, 100, 20);
		slider.setPData(value);
		LivePen.live(doc);

		manager.processOSCMessage(null, mess("/v1", "setrange", 10f, 50f), CLIENT);
		// Throws away everything sent so far, such as any reaction to setrange, so the next drain
		// holds only what the stroke sends.
		out.drain(100);
		// The slider spans x 20..120 and y 20..40 mm, so this stroke stays inside it and ends 1 mm
		// short of its right edge.
		LivePen.stroke(100, 35, 119, 35);
		List<String> sent = out.drain(300);
		String last = sent.get(sent.size() - 1);
		// At 99 mm along the slider the value is 10 + 0.99 × 40 = 49.6, and at 96 mm it is 48.4,
		// so a delta of 1 accepts either.
		assertEquals("/paperserver/v1 value", last.substring(0, last.lastIndexOf(' ')));
		// near the end of a 100 mm slider ranging 10..50 (a value is sent every 3 mm)
		assertEquals(49, Double.parseDouble(last.substring(last.lastIndexOf(' ') + 1)), 1);
	}

	@Test
	public void everyEditOverOSCTellsTheListeners() {
		final List<String> changed = new ArrayList<String>();
		// datas and edits pair up by index. The last data has a listener but no edit, so it must
		// not appear in the expected list.
		PData[] datas = { new PValue(), new PValue(), new P2DValue(), new P2DValue(), new PTrigger(), new PMusicXMLScore(),
				new PData(null, "made by an application") { } };
		OSCMessage[] edits = { mess("", "setvalue", 3f), mess("", "setrange", 0f, 10f), mess("", "setvalue", 1f, 2f),
				mess("", "setrange", 0f, 1f, 0f, 1f), mess("", "settrigger", "go"), mess("", "setfile", new File("src/test/resources/musicxml/two-measures.xml").getPath()),
				null };
		for (int i = 0; i < datas.length; i++) {
			final String name = datas[i].getDescription() + i;
			// The listener is added before the edit is sent, so the edit's notification is seen.
			datas[i].AddDataChangeListener(() -> changed.add(name));
			if (edits[i] != null)
				datas[i].processOSCMessage(null, edits[i], CLIENT);
		}
		assertEquals("[Value0, Value1, 2DValue2, 2DValue3, Trigger4, MusicXmlScore5]", changed.toString());
	}

	@Test
	public void allNegativeCurvesSetTheGraphRange() {
		PDocument doc = new PDocument();
		PPage page = doc.getPage(0);
		PGraphBpcLib graph = LivePen.place(page, new PGraphBpcLib(), 20, 20, 100, 50);
		PCurveList curves = new PCurveList();
		graph.setPData(curves);
		// The asserts fit the arguments read as (x, y) pairs: the y values -3 and -1 span the
		// graph, with -1 at its minimum Y in mm and -3 at its maximum.
		curves.processOSCMessage(null, mess("", "addcurve", -5f, -3f, -2f, -1f), CLIENT);
		assertNotNull(graph.getYTransform());
		assertEquals(-1, graph.getYTransform().getValueFromPosition(graph.getMinYInMM()), 1e-6);
		assertEquals(-3, graph.getYTransform().getValueFromPosition(graph.getMaxYInMM()), 1e-6);
	}

	@Test
	public void clearedGraphKeepsOnlyTheCurvesDrawnAfter() {
		PDocument doc = new PDocument();
		PGraphBpcLib graph = LivePen.place(doc.getPage(0), new PGraphBpcLib(), 20, 20, 100, 50);
		LivePen.live(doc);
		// Every point of both strokes lies inside the graph's 20..120 by 20..70 mm area.
		LivePen.stroke(30, 50, 50, 30, 80, 40);
		graph.clearPData();
		LivePen.stroke(30, 40, 50, 60, 80, 30);
		assertEquals(1, graph.getCurveList().getCurves().size());
	}

	@Test
	public void sequenceWidensToAnEditedElementAndAnEndDropsTheOnesNotResent() {
		PSequence seq = new PSequence();
		List<String> changed = new ArrayList<String>();
		seq.AddDataChangeListener(() -> changed.add("changed"));
		seq.processOSCMessage(null, mess("", "addelement", "a", 0f, 1f, 100f, 1f, "synth"), CLIENT);
		seq.processOSCMessage(null, mess("", "addelement", "b", 100f, 1f, 100f, 1f, "synth"), CLIENT);
		// Sending "a" again edits it rather than adding a third element, and the end time follows
		// its 5000.
		seq.processOSCMessage(null, mess("", "addelement", "a", 0f, 1f, 5000f, 1f, "synth"), CLIENT);
		assertEquals(5000, seq.getEndTime(), 1e-6);

		seq.processOSCMessage(null, mess("", "start"), CLIENT);
		seq.processOSCMessage(null, mess("", "addelement", "a", 0f, 1f, 5000f, 1f, "synth"), CLIENT);
		// Cleared just before "end", so the assert below shows that end alone fires exactly one
		// notification.
		changed.clear();
		seq.processOSCMessage(null, mess("", "end"), CLIENT);
		// Between start and end only "a" is sent again, so "b" is dropped.
		assertEquals(1, seq.getElements().size());
		assertEquals("[changed]", changed.toString());
	}
}
