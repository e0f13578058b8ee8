package fr.weldalor.insitu.project.phonotonic;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PDocument;

/**
 * A control sheet's slider announces its range over OSC (127.0.0.1:1234) when it goes live.
 */
public class PPhonoSliderTest {

	@Test
	public void verticalSliderAnnouncesItsYRange() throws Exception {
		OSCManager.setOSCPrefix("/paperserver");
		try (OSCCapture out = new OSCCapture(1234)) {
			PDocument doc = new PDocument();
			PPhonoSlider slider = LivePen.place(doc.getPage(0), new PPhonoSlider(), 20, 20, 20, 100);
			// the Scale tab sets the range of the axis the slider moves on
			slider.getScaleDrawer().setMinY(10);
			slider.getScaleDrawer().setMaxY(20);
			LivePen.live(doc);
			assertNotNull(out.next(slider.getAddress() + " setrange 10.0 20.0", 2000));
		}
	}
}
