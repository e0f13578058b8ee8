package fr.weldalor.insitu.project.phonotonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;

/**
 * The Phonotonic control sheets (job A4) live: buttons, 2-D sliders and sliders answer with
 * "/<pen>/<param>" messages on 127.0.0.1:1234.
 */
public class PHonoDocTest {

	private static final File SHEET = new File("sheets/stylotonic.pdoc");
	private static boolean sheetExisted;
	private static OSCCapture out;
	private PHonoDoc doc;

	@BeforeClass
	public static void listen() throws Exception {
		sheetExisted = SHEET.exists();
		OSCManager.setOSCPrefix("/paperserver");
		out = new OSCCapture(1234);
	}

	@AfterClass
	public static void close() {
		out.close();
		if (!sheetExisted)
			SHEET.delete();
	}

	@Before
	public void goLive() throws Exception {
		doc = new PHonoDoc();
		// the composer shows the first page: a slider takes its orientation when painted
		for (PComponent c : doc.getPage(0).getChildren())
			c.paintOnScreen(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).createGraphics());
		LivePen.live(doc);
	}

	@Test
	public void buttonsAndTwoDSlidersSendThePenParameters() throws Exception {
		out.drain(200);
		// clip button 1, then a drag on the "filtre" 2-D slider (10, 40, 80 x 80 mm)
		LivePen.tap(20, 15);
		assertEquals("/paperserver/pen0/clip 1", OSCCapture.toString(out.next("/pen0/clip", 1000)));
		LivePen.stroke(30, 60, 70, 100);
		List<String> drag = out.drain(200);
		String last = drag.get(drag.size() - 1);
		String[] xy = last.substring("/paperserver/pen0/filtre param ".length()).split(" ");
		assertEquals(0.75, Double.parseDouble(xy[0]), 0.01);
		assertEquals(0.25, Double.parseDouble(xy[1]), 0.01);

		// a tap on the kept stroke replays it, to its last point
		LivePen.tap(50, 80);
		assertNotNull("replay did not reach the stroke's end", out.next(last, 3000));
	}

	@Test
	public void slidersAnswerUnderTheirOwnAddress() throws Exception {
		List<String> announced = out.drain(300);
		assertTrue(announced.contains("/paperserver/disto setrange 0.0 1.0"));
		assertFalse(announced.stream().anyMatch(m -> m.startsWith("/paperserverdisto")));
		for (PComponent c : doc.getPage(0).getChildren())
			if (c instanceof PPhonoSlider)
				assertTrue(c.getID(), c.getID().equals("disto") || c.getID().equals("volume"));

		// along the "disto" slider (10, 240, 80 x 30 mm), live on its lower half
		LivePen.stroke(30, 262, 50, 262);
		assertNotNull(out.next("/paperserver/pen0/disto param", 1000));
	}
}
