/*
 * Draws a neume live on a PMachaut placed on a fresh document, then reads what it sends through a
 * shared OSC capture. The same messages are compared with the JSON that export() writes and with
 * the shape's private hull. drawNeume draws a fixed closed stroke and collects messages until the
 * shape's "type" feature arrives. sent() pulls the numbers out of one "/component <feature>"
 * message. setUp drains the capture first, so each test sees only its own neume's messages.
 */
package fr.weldalor.insitu.project.leroux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.project.leroux.substrates.PMachaut;

/**
 * The Leroux app's neumes (job A2): strokes drawn on a PMachaut become shapes whose features go
 * out over OSC (127.0.0.1:1234) and to machaut/neumes.json.
 */
public class MachautTest {

	/**
	 * Written by machaut.export() and deleted once all tests have run.
	 */
	private static final File JSON = new File(ConfigurationLeroux.JSON_EXPORT_FILE);
	/**
	 * A single capture is shared by every test; messages left over from an earlier test are
	 * drained in setUp.
	 */
	@ClassRule
	public static final OSCCapture out = OSCCapture.apps();
	private PMachaut machaut;

	@AfterClass
	public static void close() {
		JSON.delete();
	}

	@Before
	public void setUp() throws Exception {
		PDocument doc = new PDocument();
		// The substrate spans 40..160 by 40..120 mm, so the neume drawn around (80, 80) lies
		// inside it.
		machaut = LivePen.place(doc.getPage(0), new PMachaut(), 40, 40, 120, 80);
		LivePen.live(doc);
		// Discards whatever was sent while the document went live.
		out.drain(100);
	}

	/**
	 * A small oblong neume around (80, 80), so that its messages fit the capture's 1536 bytes:
	 * what is sent until its features are.
	 */
	private static List<String> drawNeume() throws InterruptedException {
		// Five points trace a closed rectangle 16 by 6 around (80, 80), ending near where it
		// began.
		LivePen.stroke(72, 77, 88, 77, 88, 83, 72, 83, 72, 78);
		List<String> messages = new ArrayList<String>();
		// Up to 30 drains of 100 ms each, about 3 s. Collection stops after the batch holding the
		// "type" feature, so features sent later are not collected.
		for (int i = 0; i < 30 && messages.stream().noneMatch(m -> m.contains("/component type ")); i++)
			messages.addAll(out.drain(100));
		return messages;
	}

	/** The values of the feature message, or null if it was not sent. */
	private static List<Double> sent(List<String> messages, String feature) {
		// The first matching message wins. For example, "/paperserver/machaut0/component centroid
		// 80.0 80.0" gives [80.0, 80.0].
		for (String m : messages)
			if (m.startsWith("/paperserver/machaut0/component " + feature + " ")) {
				List<Double> values = new ArrayList<Double>();
				for (String v : m.substring(m.indexOf(feature) + feature.length() + 1).split(" "))
					values.add(Double.valueOf(v));
				return values;
			}
		return null;
	}

	@Test
	public void neumeSendsItsFeaturesAndExportsToJson() throws Exception {
		List<String> messages = drawNeume();
		assertNotNull("no features sent", sent(messages, "type"));
		// Takes the last "centroids" message. If none came, the empty string splits into one
		// element, so the length check fails instead of throwing.
		String centroids = messages.stream().filter(m -> m.startsWith("/paperserver/machaut0 centroids ")).reduce((a, b) -> b).orElse("");
		// x, y, duration, onset, pitch, area and type of the one shape
		String[] values = centroids.split(" ");
		// Address and "centroids" come first, then the seven values, so the type sits at index 8.
		assertEquals(2 + 7, values.length);

		machaut.export();
		// The export's top-level object is keyed by shape index as a string; "0" is the only shape
		// drawn.
		JSONObject shape = (JSONObject) ((JSONObject) JSONValue.parse(new FileReader(JSON))).get("0");
		assertEquals(values[8], shape.get("type"));
	}

	@Test
	public void sentCentroidIsTheOneInCentroids() throws Exception {
		List<String> messages = drawNeume();
		List<Double> centroid = sent(messages, "centroid");
		String[] centroids = messages.stream().filter(m -> m.startsWith("/paperserver/machaut0 centroids ")).reduce((a, b) -> b).orElse("").split(" ");
		// Indexes 2 and 3 are x and y, after the address and the word "centroids".
		assertEquals(Double.parseDouble(centroids[2]), centroid.get(0), 1e-9);
		assertEquals(Double.parseDouble(centroids[3]), centroid.get(1), 1e-9);
	}

	@Test
	public void sentAxisAndTimedPerimeterAreThoseExported() throws Exception {
		List<String> messages = drawNeume();
		machaut.export();
		JSONObject shape = (JSONObject) ((JSONObject) JSONValue.parse(new FileReader(JSON))).get("0");

		List<Double> axis = sent(messages, "relative_axis");
		JSONArray exported = (JSONArray) shape.get("relative_axis");
		assertEquals(4, axis.size());
		for (int i = 0; i < 4; i++)
			assertEquals((Double) exported.get(i), axis.get(i), 1e-4);

		List<Double> perimeter = sent(messages, "timedperimeter");
		JSONObject timed = (JSONObject) shape.get("timed_perimeter");
		JSONArray x = (JSONArray) timed.get("x"), y = (JSONArray) timed.get("y"), t = (JSONArray) timed.get("t");
		// The sent perimeter interleaves x, y and t, three numbers for each exported point.
		assertEquals(3 * x.size(), perimeter.size());
		for (int i = 0; i < x.size(); i++) {
			assertEquals((Double) x.get(i), perimeter.get(3 * i), 1e-4);
			assertEquals((Double) y.get(i), perimeter.get(3 * i + 1), 1e-4);
			// Times are compared exactly, with zero delta.
			assertEquals(((Number) t.get(i)).doubleValue(), perimeter.get(3 * i + 2), 0);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void timedPerimeterHoldsEveryHullPointOnce() throws Exception {
		List<Double> perimeter = sent(drawNeume(), "timedperimeter");
		// The shapes are read through reflection from PMachaut's private "elements" list.
		Field elements = PMachaut.class.getDeclaredField("elements");
		elements.setAccessible(true);
		PMachautShape shape = ((List<PMachautShape>) elements.get(machaut)).get(0);
		// A set of positions, so a hull point listed twice counts once.
		Set<Point2D> hull = new HashSet<Point2D>();
		for (StrokePoint sp : shape.featuresExtractor.getConcaveHullPoints())
			hull.add(sp.getPosition());
		// each hull point, then the first again to close the perimeter
		assertEquals(3 * (hull.size() + 1), perimeter.size());
		// Only (x, y) of the first hull.size() triples go in. If the set's size matches, no point
		// was sent twice among them.
		Set<List<Double>> sentPoints = new HashSet<List<Double>>();
		for (int i = 0; i < hull.size(); i++)
			sentPoints.add(perimeter.subList(3 * i, 3 * i + 2));
		assertEquals(hull.size(), sentPoints.size());
	}

	@Test
	public void holdOnANeumeSendsTheChordOnce() throws Exception {
		drawNeume();
		// Drops anything still arriving from the drawing, so that only the hold's messages are
		// counted.
		out.drain(200);
		LivePen.hold(80, 80);
		int chords = 0;
		for (String m : out.drain(300))
			if (m.startsWith("/paperserver/machaut0 chord "))
				chords++;
		assertEquals(1, chords);
	}

	@Test
	public void envelopeSamplesSetInTheParametersPanelAreUsed() throws Exception {
		Container panel = (Container) machaut.getParametersPanel();
		// The value is restored in finally, so the following tests draw with the 64-sample
		// envelope.
		setSamples(panel, "16");
		try {
			List<Double> envelope = sent(drawNeume(), "enveloppe");
			assertEquals(16, envelope.size());
		} finally {
			setSamples(panel, "64");
		}
	}

	private static void setSamples(Container panel, String samples) {
		// Uses the first text field and the first button found in the panel.
		find(panel, JFormattedTextField.class).setText(samples);
		find(panel, JButton.class).doClick();
	}

	/**
	 * Searches depth first and returns the first component of the type; on a match in a nested
	 * container, the search runs twice. Returns null when there is none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}
}
