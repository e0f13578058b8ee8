package fr.weldalor.insitu.paper.strokes.rendering;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A uniform Catmull-Rom spline through a list of points, drawn as cubic
 * Bezier segments. The spline goes through every point; at the ends of an
 * open spline the end point stands for the missing neighbour.
 */
public class CatmullRomSpline {

	private ArrayList<Point2D> points = new ArrayList<Point2D>();

	public void setPoints(ArrayList<Point2D> points) {
		this.points = points;
	}

	/**
	 * Returns the open spline from the first point to the last one. No point
	 * gives an empty path, one point a path made of that point.
	 */
	public Path2D getShape() {
		return createPath(false);
	}

	/**
	 * Returns the closed spline, going on from the last point back to the
	 * first one.
	 */
	public Path2D getClosedShape() {
		return createPath(true);
	}

	/**
	 * Returns the polyline through the points.
	 */
	public Path2D getLineShape() {
		Path2D path = new Path2D.Double();
		for (int i = 0; i < points.size(); i++) {
			Point2D p = points.get(i);
			if (i == 0)
				path.moveTo(p.getX(), p.getY());
			else
				path.lineTo(p.getX(), p.getY());
		}
		return path;
	}

	private Path2D createPath(boolean closed) {
		Path2D path = new Path2D.Double();
		int n = points.size();
		if (n == 0)
			return path;
		path.moveTo(points.get(0).getX(), points.get(0).getY());
		int segments = closed ? n : n - 1;
		for (int i = 0; i < segments; i++) {
			Point2D p0 = get(i - 1, closed);
			Point2D p1 = get(i, closed);
			Point2D p2 = get(i + 1, closed);
			Point2D p3 = get(i + 2, closed);
			// Bezier control points of the Catmull-Rom segment p1 -> p2
			path.curveTo(p1.getX() + (p2.getX() - p0.getX()) / 6.0, p1.getY() + (p2.getY() - p0.getY()) / 6.0,
					p2.getX() - (p3.getX() - p1.getX()) / 6.0, p2.getY() - (p3.getY() - p1.getY()) / 6.0,
					p2.getX(), p2.getY());
		}
		if (closed)
			path.closePath();
		return path;
	}

	/**
	 * Returns the point at index i, wrapped around when closed, else clamped to
	 * the first and last points.
	 */
	private Point2D get(int i, boolean closed) {
		int n = points.size();
		if (closed)
			return points.get(((i % n) + n) % n);
		return points.get(Math.max(0, Math.min(n - 1, i)));
	}
}
