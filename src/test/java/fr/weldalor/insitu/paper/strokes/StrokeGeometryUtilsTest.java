/*
 * Builds a zigzag whose points fill a known rectangle turned by 30 degrees, then checks that the
 * minimal rectangle found from those points has that rectangle's corners and area, and that the
 * feature extractor's two axes have its side lengths and direction. Points are worked out in
 * millimetres and converted to paper coordinates when added to the stroke.
 */
package fr.weldalor.insitu.paper.strokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.junit.Test;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;

/**
 * Geometry of known strokes: minimum rectangle and axes.
 */
public class StrokeGeometryUtilsTest {

	/** Centre of the tilted rectangle, its half sides along and across, its angle. */
	private static final double CX = 100, CY = 100, HL = 15, HW = 3, ANGLE = Math.toRadians(30);

	/**
	 * Maps (u, v) in the rectangle's own frame, u along and v across, to page millimetres by
	 * rotating by ANGLE about (CX, CY); tilted(15, 3) is one corner.
	 */
	private static Point2D tilted(double u, double v) {
		return new Point2D.Double(CX + u * Math.cos(ANGLE) - v * Math.sin(ANGLE), CY + u * Math.sin(ANGLE) + v * Math.cos(ANGLE));
	}

	/** A zigzag filling a 30 x 6 mm rectangle turned by 30 degrees. */
	private static PenStroke tiltedStroke() {
		PenStroke ps = new PenStroke();
		long t = 0;
		// u runs from -15 to 15, 31 points 10 ms apart; even u goes to one long side and odd u to
		// the other (for u = -15, u % 2 is -1), so both edges and both ends are reached.
		for (int u = (int) -HL; u <= HL; u++)
			ps.addPoint(t += 10, UnitConverter.fromMMToPaperCoords(tilted(u, u % 2 == 0 ? -HW : HW)), 100);
		return ps;
	}

	@Test
	public void minimalRectangleOfATiltedStroke() {
		PenStroke ps = tiltedStroke();
		ArrayList<Point2D> rect = StrokeGeometryUtils.getMininalRectangle(ps.getPointsInMM());
		// a closed ring: four corners, then the first again
		assertEquals(5, rect.size());
		assertEquals(rect.get(0), rect.get(4));
		for (Point2D corner : new Point2D[] { tilted(-HL, -HW), tilted(HL, -HW), tilted(HL, HW), tilted(-HL, HW) }) {
			double d = Double.MAX_VALUE;
			for (Point2D p : rect)
				d = Math.min(d, p.distance(corner));
			assertEquals("corner " + corner, 0, d, 0.1);
		}
		Shape box = StrokeGeometryUtils.getMinimalRectangleShape(ps.getPointsInMM());
		assertTrue(box.contains(tilted(HL - 0.5, HW - 0.5)));
		// inside the upright bounds, outside the turned rectangle
		assertFalse(box.contains(tilted(0, HW + 2)));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void featuresAxesFollowTheRectangleSides() {
		PSubstrate widget = new PSubstrateTool((Class) PSlider.class).createInstance(300, 300);
		widget.setParent(new PDocument().getPage(0));
		StrokeFeaturesExtractor features = new StrokeFeaturesExtractor(widget, tiltedStroke());
		Line2D dominant = features.getDominantAxisInMM(), other = features.getNonDominantAxisInMM();
		assertEquals(2 * HL, dominant.getP1().distance(dominant.getP2()), 0.1);
		assertEquals(2 * HW, other.getP1().distance(other.getP2()), 0.1);
		double angle = Math.atan2(dominant.getY2() - dominant.getY1(), dominant.getX2() - dominant.getX1());
		// Compares sines, not angles, so a dominant axis drawn either way, at 30 or 210 degrees,
		// passes.
		assertEquals(0, Math.sin(angle - ANGLE), 0.01);
	}
}
