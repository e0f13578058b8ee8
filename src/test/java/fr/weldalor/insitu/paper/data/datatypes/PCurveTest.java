package fr.weldalor.insitu.paper.data.datatypes;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;

/**
 * The range of a PCurve, as the graphs draw it, from the points and ranges its clients send.
 */
public class PCurveTest {

	private final PCurve curve = new PCurve();

	private void send(Object... args) {
		curve.processOSCMessage(new Date(), new OSCMessage("", args), OSCApplication.getDefaultApplication());
	}

	private String range() {
		return curve.getMinX() + " " + curve.getMaxX() + " " + curve.getMinY() + " " + curve.getMaxY();
	}

	@Test
	public void rangeIsThePointsExtentUntilOneIsSet() {
		send("addpoint", 2f, 5f);
		send("addpoint", 4f, -1f);
		assertEquals("2.0 4.0 -1.0 5.0", range());

		send("setrange", 0f, 10f, -2f, 2f);
		send("addpoint", 20f, 20f);
		assertEquals("0.0 10.0 -2.0 2.0", range());
		// a graph redrawn by the pen clears its points in place: the range stays
		curve.clearPoints();
		assertEquals("0.0 10.0 -2.0 2.0", range());
	}

	@Test
	public void rangeNeverCollapses() {
		assertEquals("0.0 1.0 0.0 1.0", range());
		send("addpoint", 3f, 7f);
		assertEquals("3.0 4.0 7.0 8.0", range());
	}
}
