package fr.weldalor.insitu.paper.strokes;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Static geometric helpers on points: convex hull, minimum-area enclosing
 * rectangle, middle and nearness tests. Distances are in the points' unit
 * (millimeters for the callers).
 */
public class PointUtilities {

	/**
	 * Distance below which isNear treats two points as the same place.
	 */
	private static final double NEAR_DISTANCE = 5;

	/**
	 * Returns a copy of the bounds where a zero width or height is replaced by
	 * epsilon, centred on the former edge. Null bounds give null.
	 */
	public static Rectangle2D getSafeBounds(Rectangle2D bounds, double epsilon) {
		if (bounds == null)
			return null;
		double x = bounds.getX(), y = bounds.getY();
		double width = bounds.getWidth(), height = bounds.getHeight();
		if (width == 0) {
			width = epsilon;
			x -= epsilon / 2.0;
		}
		if (height == 0) {
			height = epsilon;
			y -= epsilon / 2.0;
		}
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Returns the minimum-area rectangle enclosing the points, as a closed ring
	 * of five points: the four corners in order around the rectangle, then the
	 * first corner again. Corners i and i+1 share a side, so the sides 3→2 and
	 * 3→0 are the two axes of the rectangle. firstCorner (taken modulo 4) is
	 * the index, in the natural order of the computation, of the corner the
	 * ring starts at; 0 keeps that order. No points give an empty array.
	 */
	public static Point2D[] minimalEnclosingRectangle(Vector<Point2D> points, int firstCorner) {
		return minimalEnclosingRectangleFromHull(convexHull2(points.toArray(new Point2D[0])), firstCorner);
	}

	/**
	 * Same as minimalEnclosingRectangle, for points that already are a convex
	 * hull, in order around it (as convexHull2 returns them). The rectangle has
	 * a side along one of the hull's edges (rotating calipers).
	 */
	public static Point2D[] minimalEnclosingRectangleFromHull(Vector<Point2D> hull, int firstCorner) {
		int n = hull.size();
		if (n == 0)
			return new Point2D[0];

		// Without any edge of non-zero length, the rectangle is the point itself, along X.
		double bestArea = Double.MAX_VALUE;
		double[] best = { 1, 0, hull.get(0).getX(), hull.get(0).getX(), hull.get(0).getY(), hull.get(0).getY() };
		for (int i = 0; i < n; i++) {
			Point2D a = hull.get(i);
			Point2D b = hull.get((i + 1) % n);
			double length = a.distance(b);
			if (length == 0)
				continue;
			// u along the edge, v normal to it
			double ux = (b.getX() - a.getX()) / length;
			double uy = (b.getY() - a.getY()) / length;
			double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE;
			double minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
			for (Point2D p : hull) {
				double u = p.getX() * ux + p.getY() * uy;
				double v = -p.getX() * uy + p.getY() * ux;
				minU = Math.min(minU, u);
				maxU = Math.max(maxU, u);
				minV = Math.min(minV, v);
				maxV = Math.max(maxV, v);
			}
			double area = (maxU - minU) * (maxV - minV);
			if (area < bestArea) {
				bestArea = area;
				best = new double[] { ux, uy, minU, maxU, minV, maxV };
			}
		}

		double ux = best[0], uy = best[1];
		double[][] uv = { { best[2], best[4] }, { best[3], best[4] }, { best[3], best[5] }, { best[2], best[5] } };
		Point2D[] corners = new Point2D[5];
		for (int i = 0; i < 4; i++) {
			double[] c = uv[(i + firstCorner % 4 + 4) % 4];
			// back from (u, v) to (x, y)
			corners[i] = new Point2D.Double(c[0] * ux - c[1] * uy, c[0] * uy + c[1] * ux);
		}
		corners[4] = corners[0];
		return corners;
	}

	/**
	 * Returns the convex hull of the points (monotone chain), in order around
	 * it, without repeating the first point. The hull's points are the given
	 * objects. Collinear points give the two ends, a single point itself.
	 */
	public static Vector<Point2D> convexHull2(Point2D[] points) {
		Point2D[] sorted = points.clone();
		Arrays.sort(sorted, new Comparator<Point2D>() {
			@Override
			public int compare(Point2D p1, Point2D p2) {
				int c = Double.compare(p1.getX(), p2.getX());
				return c != 0 ? c : Double.compare(p1.getY(), p2.getY());
			}
		});
		int n = sorted.length;
		Vector<Point2D> hull = new Vector<Point2D>();
		if (n < 3) {
			for (Point2D p : sorted) {
				if (hull.isEmpty() || !hull.lastElement().equals(p))
					hull.add(p);
			}
			return hull;
		}
		Point2D[] chain = new Point2D[2 * n];
		int k = 0;
		// lower chain
		for (int i = 0; i < n; i++) {
			while (k >= 2 && cross(chain[k - 2], chain[k - 1], sorted[i]) <= 0)
				k--;
			chain[k++] = sorted[i];
		}
		// upper chain
		for (int i = n - 2, lower = k + 1; i >= 0; i--) {
			while (k >= lower && cross(chain[k - 2], chain[k - 1], sorted[i]) <= 0)
				k--;
			chain[k++] = sorted[i];
		}
		// the last point is the first one again
		for (int i = 0; i < k - 1; i++)
			hull.add(chain[i]);
		return hull;
	}

	/**
	 * Cross product of o→a and o→b: positive when o, a, b turn counter-clockwise
	 * (in a Y-up frame).
	 */
	private static double cross(Point2D o, Point2D a, Point2D b) {
		return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
	}

	public static Point2D getMiddle(Point2D p1, Point2D p2) {
		return new Point2D.Double((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
	}

	/**
	 * True when the points are closer than NEAR_DISTANCE.
	 */
	public static boolean isNear(Point2D p1, Point2D p2) {
		return p1.distance(p2) < NEAR_DISTANCE;
	}

	/**
	 * True when the points are closer than tolerance along X.
	 */
	public static boolean isNearInX(Point2D p1, Point2D p2, double tolerance) {
		return Math.abs(p1.getX() - p2.getX()) < tolerance;
	}

	/**
	 * True when the points are closer than tolerance along Y.
	 */
	public static boolean isNearInY(Point2D p1, Point2D p2, double tolerance) {
		return Math.abs(p1.getY() - p2.getY()) < tolerance;
	}
}
