package fr.weldalor.insitu.paper.pui.components.stroke;

import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.junit.Test;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;

/**
 * A multi-stroke grows stroke by stroke, whatever shape its first strokes gave it.
 */
public class PMultiStrokeTest {

	private static PenStroke stroke(double... mm) {
		PenStroke s = new PenStroke();
		for (int i = 0; i + 1 < mm.length; i += 2)
			s.addPoint(1000 + i, UnitConverter.fromMMToPaperCoords(new Point2D.Double(mm[i], mm[i + 1])), 100);
		return s;
	}

	@Test
	public void strokesAddUpWhateverTheShape() {
		PPage page = new PDocument().getPage(0);
		ArrayList<PStroke> first = new ArrayList<PStroke>();
		// a flat stroke, whose shape is a rectangle
		first.add(new PStroke(page, stroke(10, 30, 20, 30, 40, 30)));
		// made of strokes, the multi-stroke's shape is an Area
		PMultiStroke multi = new PMultiStroke(page, first);
		multi.addPenStroke(stroke(30, 10, 35, 20, 40, 12));
		assertTrue(multi.getShapeInMM().getBounds2D().contains(35, 15));
		assertTrue(multi.getConnectedShapeInMM().getBounds2D().contains(35, 25));
	}
}
