/*
 * Builds closed polygons from point lists and finds where a line, or a second shape's outline,
 * crosses a shape's outline. Each shape is copied to an Area and flattened into straight segments.
 * The segments are walked while keeping the previous vertex and the first vertex of the current
 * subpath. The shape-to-shape overloads pass each of their segments to the shape-to-line
 * overloads.
 */
package fr.weldalor.insitu.paper.strokes;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class ShapeUtilities {
	private final static double FLATNESS = 0.1;
	/**
	 * Maximum number of recursive subdivisions FlatteningPathIterator applies to any one curve
	 * segment.
	 */
	private final static int LIMIT = 3;

	/**
	 * Returns null for fewer than two points; otherwise links the points in list order and closes
	 * the path back to the first one.
	 */
	public static Shape createClosedShapeFromPoints(ArrayList<Point2D> points) {
		if (points.size() < 2)
			return null;
		GeneralPath gp = new GeneralPath();
		gp.moveTo(points.get(0).getX(), points.get(0).getY());
		for (int i = 1; i < points.size(); i++) {
			gp.lineTo(points.get(i).getX(), points.get(i).getY());
		}
		gp.closePath();
		return gp;
	}

	public static ArrayList<Point2D> getIntersections(Shape shape, Line2D l,
			double flatness) {
		ArrayList<Point2D> inter = new ArrayList<Point2D>();
		// A null shape, or a line that misses the shape's integer bounding rectangle, returns an
		// empty list without walking the outline.
		if (shape == null || !shape.getBounds().intersectsLine(l))
			return inter;

		double[] coords = new double[6];
		Point2D origine = null;
		Point2D p1 = null;
		Point2D p2 = null;
		Shape s;
		// The copy is taken while holding the shape's monitor, so code that locks on the same
		// shape cannot change it mid-copy.
		synchronized (shape) {
			s = new Area(shape);
		}
		FlatteningPathIterator pi = new FlatteningPathIterator(s
				.getPathIterator(null), flatness, LIMIT);
		while (!pi.isDone()) {
			int type = pi.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				origine = new Point2D.Double(coords[0], coords[1]);
			} else if (type == PathIterator.SEG_LINETO && p1 != null) {
				p2 = new Point2D.Double(coords[0], coords[1]);
				Line2D l2 = new Line2D.Double(p1, p2);
				// computeIntersection works on infinite lines, so it is called only after the two
				// segments are known to cross.
				if (l.intersectsLine(l2))
					inter.add(StrokeGeometryUtils.computeIntersection(l, l2));
			} else if (type == PathIterator.SEG_CLOSE && p1 != null) {
				Line2D l2 = new Line2D.Double(p1, origine);
				if (l.intersectsLine(l2))
					inter.add(StrokeGeometryUtils.computeIntersection(l, l2));
			}
			p1 = new Point2D.Double(coords[0], coords[1]);
			pi.next();
		}
		return inter;

	}

	public static ArrayList<Point2D> getIntersections(Shape s, Line2D l) {
		return getIntersections(s, l, FLATNESS);
	}

	public static ArrayList<Point2D> getIntersections(Shape shape, Shape s2,
			double flatness) {
		ArrayList<Point2D> res = new ArrayList<Point2D>();
		double[] coords = new double[6];
		Point2D origine = null;
		Point2D p1 = null;
		Point2D p2 = null;
		Shape s;
		synchronized (shape) {
			s = new Area(shape);
		}
		FlatteningPathIterator pi = new FlatteningPathIterator(s
				.getPathIterator(null), flatness, LIMIT);
		while (!pi.isDone()) {
			int type = pi.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				origine = new Point2D.Double(coords[0], coords[1]);
			} else if (type == PathIterator.SEG_LINETO && p1 != null) {
				p2 = new Point2D.Double(coords[0], coords[1]);
				Line2D l2 = new Line2D.Double(p1, p2);
				// s2 is flattened by the line overload with the default FLATNESS, not with this
				// method's flatness argument.
				res.addAll(getIntersections(s2, l2));
			} else if (type == PathIterator.SEG_CLOSE && p1 != null) {
				Line2D l2 = new Line2D.Double(p1, origine);
				res.addAll(getIntersections(s2, l2));
			}
			p1 = new Point2D.Double(coords[0], coords[1]);
			pi.next();
		}
		return res;

	}

	public static ArrayList<Point2D> getIntersections(Shape s, Shape s2) {
		return getIntersections(s, s2, FLATNESS);

	}

}
