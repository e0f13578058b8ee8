/*
 * Replacement for the flanagan library's polyline simplification, written for this project:
 * Douglas-Peucker.
 */
package flanagan.interpolation;

import java.awt.geom.Line2D;
import java.util.ArrayList;

import flanagan.math.Point;

public class PolylineSimplification {

	private final Point[] points;

	public PolylineSimplification(Point[] points) {
		this.points = points;
	}

	/**
	 * Keeps the first and last points and, between two kept points, the point farthest from the
	 * segment joining them while it is farther than tolerance. Returns the kept points in order
	 * (the same objects).
	 */
	public Point[] douglasPeucker(double tolerance) {
		boolean[] keep = new boolean[points.length];
		keep[0] = true;
		keep[points.length - 1] = true;
		simplify(0, points.length - 1, tolerance, keep);
		ArrayList<Point> result = new ArrayList<Point>();
		for (int i = 0; i < points.length; i++) {
			if (keep[i]) {
				result.add(points[i]);
			}
		}
		return result.toArray(new Point[0]);
	}

	private void simplify(int first, int last, double tolerance, boolean[] keep) {
		double[] a = points[first].getPointCoordinates();
		double[] b = points[last].getPointCoordinates();
		Line2D segment = new Line2D.Double(a[0], a[1], b[0], b[1]);
		int farthest = -1;
		double dmax = tolerance;
		for (int i = first + 1; i < last; i++) {
			double[] p = points[i].getPointCoordinates();
			double d = segment.ptSegDist(p[0], p[1]);
			if (d > dmax) {
				dmax = d;
				farthest = i;
			}
		}
		if (farthest != -1) {
			keep[farthest] = true;
			simplify(first, farthest, tolerance, keep);
			simplify(farthest, last, tolerance, keep);
		}
	}
}
