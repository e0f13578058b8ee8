package fr.weldalor.insitu.paper.strokes.recognition;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

import dollar.p.PointCloud;
import dollar.p.PointCloudLibrary;
import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;

/**
 * Digits drawn with the pen, recognised against a library of examples built as NumberApp builds
 * it.
 */
public class NumberRecognizerTest {

	/** One stroke through the corners (mm), a point every half millimetre. */
	private static MultiStroke drawn(double... corners) {
		PenStroke ps = new PenStroke();
		long t = 0;
		for (int c = 0; c + 3 < corners.length; c += 2) {
			Point2D a = new Point2D.Double(corners[c], corners[c + 1]), b = new Point2D.Double(corners[c + 2], corners[c + 3]);
			int n = (int) (a.distance(b) / 0.5);
			for (int i = 0; i < n; i++)
				ps.addPoint(t += 10, UnitConverter.fromMMToPaperCoords(new Point2D.Double(a.getX() + (b.getX() - a.getX()) * i / n,
						a.getY() + (b.getY() - a.getY()) * i / n)), 100);
		}
		return new MultiStroke(ps);
	}

	private static PointCloud example(int digit, MultiStroke ms) {
		return new PointCloud(String.valueOf(digit), NumberRecognizer.MultiStroke2PointCloudPoints(ms));
	}

	@Test
	public void drawnDigitsAreTheirNearestExamples() {
		PointCloudLibrary lib = new PointCloudLibrary();
		lib.addPointCloud(example(1, drawn(50, 50, 50, 90)));
		lib.addPointCloud(example(7, drawn(50, 50, 75, 50, 58, 90)));
		NumberRecognizer.setLib(lib);
		NumberRecognizer recognizer = NumberRecognizer.getInstance();

		// smaller, slanted, written elsewhere on the page
		assertEquals(1, recognizer.process(drawn(122, 30, 120, 55)));
		assertEquals(7, recognizer.process(drawn(120, 32, 140, 30, 128, 62)));
	}
}
