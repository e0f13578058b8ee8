package fr.weldalor.insitu.paper.pui.components.stroke;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.strokes.PenStroke;

/**
 * A multi-stroke grows stroke by stroke, whatever shape its first strokes gave it.
 */
public class PMultiStrokeTest {

	@Test
	public void strokesAddUpWhateverTheShape() {
		PPage page = new PDocument().getPage(0);
		ArrayList<PStroke> first = new ArrayList<PStroke>();
		// a flat stroke, whose shape is a rectangle
		first.add(new PStroke(page, LivePen.penStroke(10, 30, 20, 30, 40, 30)));
		// made of strokes, the multi-stroke's shape is an Area
		PMultiStroke multi = new PMultiStroke(page, first);
		multi.addPenStroke(LivePen.penStroke(30, 10, 35, 20, 40, 12));
		assertTrue(multi.getShapeInMM().getBounds2D().contains(35, 15));
		assertTrue(multi.getConnectedShapeInMM().getBounds2D().contains(35, 25));
	}
}
