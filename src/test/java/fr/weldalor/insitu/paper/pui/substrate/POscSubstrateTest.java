/*
 * A POscSubstrate is made by sending an "add" message with x, y, width and height to page 0; the
 * new substrate is then taken as the page's last child. Zones are added with further messages sent
 * to the substrate, and the add helper returns the child that appeared. The pen is then driven
 * through LivePen, and each check waits for the zone's or substrate's address followed by the
 * event name.
 */
package fr.weldalor.insitu.paper.pui.substrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.geom.Rectangle2D;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;

/**
 * An OSC substrate and its hot zones, made over OSC by a client, report the pen over OSC
 * (127.0.0.1:1234).
 */
public class POscSubstrateTest {

	@ClassRule
	public static final OSCCapture out = OSCCapture.apps();
	private static final OSCApplication CLIENT = new OSCApplication("client", "127.0.0.1", 1234);
	private PDocument doc;
	private POscSubstrate widget;

	/** A substrate made on page 1 by "add 20 20 100 50", as the designer protocol reaches the page. */
	@Before
	public void setUp() {
		doc = new PDocument();
		PPage page = doc.getPage(0);
		page.processOSCMessage(null, new OSCMessage("", new Object[] { "add", 20f, 20f, 100f, 50f }), CLIENT);
		// This lookup relies on the page appending the new substrate as its last child.
		widget = (POscSubstrate) page.getChildAt(page.getChildrenCount() - 1);
	}

	private PComponent add(Object... args) {
		// The copy fixes the child list as it was before the message. The helper returns the first
		// child not found in it, or null if the message added none.
		ArrayList<PComponent> before = new ArrayList<PComponent>(widget.getChildren());
		widget.processOSCMessage(null, new OSCMessage("", args), CLIENT);
		for (PComponent c : widget.getChildren())
			if (!before.contains(c))
				return c;
		return null;
	}

	private String zone(PComponent c) {
		// A zone reports on the substrate's address plus "/" and the zone's ID.
		return "/paperserver" + widget.getAddress() + "/" + c.getID();
	}

	@Test
	public void substrateReportsAStrokeLeavingIt() throws Exception {
		LivePen.live(doc);
		// The substrate spans x 20 to 120, so this stroke at y=40 leaves it on its way to x=130.
		LivePen.stroke(100, 40, 115, 40, 130, 40);
		assertNotNull(out.next("/paperserver" + widget.getAddress() + " pendown", 2000));
		assertNotNull(out.next("/paperserver" + widget.getAddress() + " strokeescaped", 2000));
	}

	@Test
	public void polygonZonesReportThePen() throws Exception {
		// relative mm, fractions of the substrate's size, then mm on the page
		PComponent relative = add("addrelative", 5f, 5f, 25f, 5f, 25f, 25f, 5f, 25f);
		// The fractions apply to the substrate's 100 × 50 size: x 50–70 and y 5–45, which is x
		// 70–90 and y 25–65 on the page, so the tap at (80,45) falls inside. The relative polygon,
		// 5–25 from the corner at (20,20), covers 25–45 and takes the tap at (35,35).
		PComponent scalable = add("addscalable", 0.5f, 0.1f, 0.7f, 0.1f, 0.7f, 0.9f, 0.5f, 0.9f);
		PComponent polygon = add("add", 100f, 30f, 115f, 30f, 115f, 60f, 100f, 60f);
		LivePen.live(doc);
		LivePen.tap(35, 35);
		assertNotNull("relative polygon deaf", out.next(zone(relative) + " pendown", 2000));
		LivePen.tap(80, 45);
		assertNotNull("scalable polygon deaf", out.next(zone(scalable) + " pendown", 2000));
		LivePen.tap(110, 45);
		assertNotNull("polygon deaf", out.next(zone(polygon) + " pendown", 2000));
	}

	@Test
	public void zoneAddedWhileLiveReportsThePen() throws Exception {
		LivePen.live(doc);
		// The zone is added after the page went live; the tap at (70,35) lies in the rectangle x
		// 60–80 by y 25–45.
		PComponent zone = add("add", 60f, 25f, 20f, 20f);
		LivePen.tap(70, 35);
		assertNotNull(out.next(zone(zone) + " pendown", 2000));
	}

	@Test
	public void zoneMovedWithANewSizeTakesTheGivenBounds() {
		PComponent zone = add("addrelative", 5f, 5f, 20f, 40f);
		widget.processOSCMessage(null, new OSCMessage("", new Object[] { "move", zone.getID(), 35f, 20f, 10f, 10f }), CLIENT);
		// After the move, the zone's bounds are exactly the position and size given in the move
		// message.
		assertEquals(new Rectangle2D.Double(35, 20, 10, 10), zone.getRelativeShapeinMM().getBounds2D());
	}
}
