package fr.weldalor.insitu.paper.strokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

/**
 * Pen strokes keep their geometry through a save and reload and through repeated reads.
 */
public class PenStrokeTest {

	private static PenStroke stroke(double... mm) {
		PenStroke s = new PenStroke();
		for (int i = 0; i + 1 < mm.length; i += 2)
			s.addPoint(1000 + i, UnitConverter.fromMMToPaperCoords(new Point2D.Double(mm[i], mm[i + 1])), 100);
		return s;
	}

	@Test
	public void reloadedStraightStrokeIsALine() {
		XStream xstream = new XStream();
		PaperComposer.setAliases(xstream);
		PenStroke reloaded = (PenStroke) xstream.fromXML(xstream.toXML(stroke(10, 10, 20, 10.2, 30, 10, 40, 10.1)));
		assertTrue(reloaded.isLine());
	}

	@Test
	public void safeBoundsLeaveTheStrokeInPlace() {
		PenStroke vertical = stroke(10, 10, 10, 20, 10, 30);
		Rectangle2D first = vertical.getSafeBoundsInMM(4);
		assertEquals(first, vertical.getSafeBoundsInMM(4));
		assertEquals(vertical.getBoundsInMM().getMinX(), first.getCenterX(), 1e-9);
	}
}
