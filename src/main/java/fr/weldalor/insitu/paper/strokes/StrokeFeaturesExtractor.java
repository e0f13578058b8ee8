/*
 * Derives shape features of one pen stroke for a substrate widget: a bounding box and centroid in
 * the widget's value space, the long and short sides of the stroke's minimal enclosing rectangle,
 * and width profiles sampled along either side. The constructor computes that rectangle once and
 * builds a millimeter-to-value transform. The axis getters read the stored rectangle, and both
 * profile methods call them, then cut the stroke with scan lines through the stroke's own
 * intersection method. getNormalizedStroke builds a new stroke instead of changing the wrapped
 * one.
 */
package fr.weldalor.insitu.paper.strokes;

import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class StrokeFeaturesExtractor {
	PSubstrate widget;

	PenStroke stroke;

	AffineTransform transform;

	/**
	 * Points of the stroke's minimal enclosing rectangle in millimeters, computed once in the
	 * constructor; both axis getters read it instead of recomputing.
	 */
	ArrayList<Point2D> minimalBounds;

	double tolerance = 20;

	public StrokeFeaturesExtractor(PSubstrate widget, PenStroke stroke) {
		this.widget = widget;
		this.stroke = stroke;
		minimalBounds = StrokeGeometryUtils.getMininalRectangle(stroke
				.getPointsInMM());
		transform = new AffineTransform();
		// Maps millimeters on the widget to its value space, with the Y axis flipped
		transform.scale(1.0 / widget.getXTransform().getValueToPositionScale(),
				1.0 / widget.getYTransform().getValueToPositionScale());
		// AffineTransform concatenates, so a point goes through these steps from the last one up:
		// shift by the bounds' minimum, flip Y, shift by the height, then divide by the scales.
		// With bounds min (10, 20) and height 50, the point (10, 20) becomes (0, 0), then (0, 50),
		// then (0, 50 / yScale).
		transform.translate(0, widget.getBoundsInMM().getHeight());
		transform.scale(1, -1);
		transform.translate(-widget.getBoundsInMM().getMinX(), -widget
				.getBoundsInMM().getMinY());

	}

	// Bounding box
	public Rectangle2D getBoundsInWidget() {
		// The corner is the stroke's minimum X and Y mapped through the widget's position-to-value
		// transforms, while width and height are mapped as distances, not positions.
		double x = widget.getXTransform().getValueFromPosition(
				stroke.getMinXInMM());
		double y = widget.getYTransform().getValueFromPosition(
				stroke.getMinYInMM());
		double w = widget.getXTransform().getDeltaValueFromDistance(
				stroke.getBoundsInMM().getWidth());
		double h = widget.getYTransform().getDeltaValueFromDistance(
				stroke.getBoundsInMM().getHeight());
		return new Rectangle2D.Double(x, y, w, h);

	}

	// Centroids
	public Point2D getCentroidInMM() {
		double x = 0;
		double y = 0;
		// Plain mean of the point positions: (0, 0) and (4, 2) give (2, 1).
		for (Point2D p : stroke.getPointsInMM()) {
			x += p.getX();
			y += p.getY();
		}
		x /= stroke.getStrokePoints().size();
		y /= stroke.getStrokePoints().size();
		return new Point2D.Double(x, y);
	}

	public Point2D getCentroid() {
		Point2D p = getCentroidInMM();
		p.setLocation(widget.getXTransform().getValueFromPosition(p.getX()),
				widget.getYTransform().getValueFromPosition(p.getY()));
		return p;
	}

	// Axes creation

	public Line2D getDominantAxisInMM() {
		// Compares the segments from point 3 of minimalBounds to points 2 and 0 and returns the
		// longer; on equal lengths the 3-to-2 segment is kept. minimalBounds must hold at least
		// four points.
		ArrayList<Point2D> bounds = minimalBounds;
		Line2D maxLine = new Line2D.Double(bounds.get(3),
				bounds.get(2));
		Line2D minLine = new Line2D.Double(bounds.get(3),
				bounds.get(0));

		double dist = StrokeGeometryUtils.distance(maxLine.getP1(), maxLine
				.getP2());
		double dist2 = StrokeGeometryUtils.distance(minLine.getP1(), minLine
				.getP2());

		if (dist2 > dist) {
			Line2D tmp = maxLine;
			maxLine = minLine;
			minLine = tmp;
		}
		return maxLine;
	}

	public Line2D getExtendedXis() {
		Line2D axis1 = this.getDominantAxisInMM();
		Line2D axis2 = this.getNonDominantAxisInMM();
		Point2D centroid = this.getCentroid();

		double length = StrokeGeometryUtils.distance(axis1.getP1(), axis1
				.getP2());

		double step = length / 256;

		Point2D origine = axis1.getP1();
		Point2D fin = axis1.getP2();
		double lengthAB = Math.sqrt(Math.pow(origine.getX() - fin.getX(), 2)
				+ Math.pow(origine.getY() - fin.getY(), 2));

		// Pushes each end out by 1.1 along the unit direction (fin - origine) / lengthAB; an axis
		// from (0, 0) to (10, 0) becomes (-1.1, 0) to (11.1, 0).
		Point2D origine2 = new Point2D.Double(origine.getX()
				- (fin.getX() - origine.getX()) / lengthAB * 1.1, origine
				.getY()
				- (fin.getY() - origine.getY()) / lengthAB * 1.1);

		Point2D fin2 = new Point2D.Double(fin.getX()
				+ (fin.getX() - origine.getX()) / lengthAB * 1.1, fin.getY()
				+ (fin.getY() - origine.getY()) / lengthAB * 1.1);
		origine = origine2;
		fin = fin2;
		return new Line2D.Double(origine, fin);

	}

	/**
	 * Same choice as getDominantAxisInMM but returns the shorter segment, so on a tie it returns
	 * 3-to-0 and the two getters still give different segments.
	 */
	public Line2D getNonDominantAxisInMM() {
		ArrayList<Point2D> bounds = minimalBounds;
		Line2D maxLine = new Line2D.Double(bounds.get(3),
				bounds.get(2));
		Line2D minLine = new Line2D.Double(bounds.get(3),
				bounds.get(0));

		double dist = StrokeGeometryUtils.distance(maxLine.getP1(), maxLine
				.getP2());
		double dist2 = StrokeGeometryUtils.distance(minLine.getP1(), minLine
				.getP2());

		if (dist2 > dist) {
			Line2D tmp = maxLine;
			maxLine = minLine;
			minLine = tmp;
		}
		return minLine;
	}

	public Line2D getCentroidAxisInMM() {
		return null;
	}

	public Shape getMinimalBoxInMM() {

		return StrokeGeometryUtils.getMinimalRectangleShape(this.stroke.getPointsInMM());
	}

	public ArrayList<Double> getEnveloppe(int samples) {
		ArrayList<Double> values = new ArrayList<Double>();

		Line2D axis1 = this.getDominantAxisInMM();
		Line2D axis2 = this.getNonDominantAxisInMM();
		Point2D centroid = this.getCentroid();

		double length = StrokeGeometryUtils.distance(axis1.getP1(), axis1
				.getP2());

		double step = length / samples;

		Point2D origine = axis1.getP1();
		Point2D fin = axis1.getP2();

		double lengthAB = Math.sqrt(Math.pow(origine.getX() - fin.getX(), 2)
				+ Math.pow(origine.getY() - fin.getY(), 2));

		Point2D origine2 = new Point2D.Double(origine.getX()
				- (fin.getX() - origine.getX()) / lengthAB * 1.1, origine
				.getY()
				- (fin.getY() - origine.getY()) / lengthAB * 1.1);

		Point2D fin2 = new Point2D.Double(fin.getX()
				+ (fin.getX() - origine.getX()) / lengthAB * 1.1, fin.getY()
				+ (fin.getY() - origine.getY()) / lengthAB * 1.1);
		origine = origine2;
		fin = fin2;

		// Each scan line starts on the stepping axis and runs along the full vector of the other
		// axis, from its P1 to its P2.
		Point2D translation = new Point2D.Double(axis2.getX2() - axis2.getX1(),
				axis2.getY2() - axis2.getY1());
		for (int i = 0; i < samples; i++) {
			double val = 0.0;
			double vx = fin.getX() - origine.getX();
			double vy = fin.getY() - origine.getY();
			vx /= length;
			vy /= length;

			// Sample i is placed at the extended start plus the direction vector scaled by i *
			// step, so sample 0 is the extended start point itself.
			double dist = i * step;
			Point2D ref = new Point2D.Double(origine.getX() + vx * dist,
					origine.getY() + vy * dist);
			Point2D ref2 = new Point2D.Double(ref.getX() + translation.getX(),
					ref.getY() + translation.getY());
			Line2D scanner = new Line2D.Double(ref, ref2);
			ArrayList<Point2D> intersections = stroke
					.getIntersectionPointsWithLineInMM(scanner);

			// Fewer than two crossings record width 0, exactly two record their distance, and more
			// record the widest pair found by findMaxDistance.
			if (intersections.size() < 2) {
				val = 0.0;

			} else if (intersections.size() == 2) {
				val = StrokeGeometryUtils.distance(intersections.get(0),
						intersections.get(1));
			} else {
				// if other intersection, find the maximum possible one
				val = this.findMaxDistance(intersections);
			}

			values.add(val);
		}

		return values;
	}

	public ArrayList<Double> getRelativeEnveloppe(int samples) {

		ArrayList<Double> values = new ArrayList<Double>();

		// Steps along the non-dominant axis and scans parallel to the dominant one, the reverse of
		// getEnveloppe; the rest of the loop is the same.
		Line2D axis1 = this.getNonDominantAxisInMM();
		Line2D axis2 = this.getDominantAxisInMM();
		Point2D centroid = this.getCentroid();

		double length = StrokeGeometryUtils.distance(axis1.getP1(), axis1
				.getP2());

		double step = length / samples;

		Point2D origine = axis1.getP1();
		Point2D fin = axis1.getP2();

		double lengthAB = Math.sqrt(Math.pow(origine.getX() - fin.getX(), 2)
				+ Math.pow(origine.getY() - fin.getY(), 2));

		Point2D origine2 = new Point2D.Double(origine.getX()
				- (fin.getX() - origine.getX()) / lengthAB * 1.1, origine
				.getY()
				- (fin.getY() - origine.getY()) / lengthAB * 1.1);

		Point2D fin2 = new Point2D.Double(fin.getX()
				+ (fin.getX() - origine.getX()) / lengthAB * 1.1, fin.getY()
				+ (fin.getY() - origine.getY()) / lengthAB * 1.1);
		origine = origine2;
		fin = fin2;

		Point2D translation = new Point2D.Double(axis2.getX2() - axis2.getX1(),
				axis2.getY2() - axis2.getY1());
		for (int i = 0; i < samples; i++) {
			double val = 0.0;
			double vx = fin.getX() - origine.getX();
			double vy = fin.getY() - origine.getY();
			vx /= length;
			vy /= length;

			double dist = i * step;
			Point2D ref = new Point2D.Double(origine.getX() + vx * dist,
					origine.getY() + vy * dist);
			Point2D ref2 = new Point2D.Double(ref.getX() + translation.getX(),
					ref.getY() + translation.getY());
			Line2D scanner = new Line2D.Double(ref, ref2);

			ArrayList<Point2D> intersections = stroke
					.getIntersectionPointsWithLineInMM(scanner);

			if (intersections.size() < 2) {
				val = 0.0;

			} else if (intersections.size() == 2) {
				val = StrokeGeometryUtils.distance(intersections.get(0),
						intersections.get(1));
			} else {
				// if other intersection, find the maximum possible one
				val = this.findMaxDistance(intersections);
			}

			values.add(val);
		}

		return values;
	}

	private double findMaxDistance(ArrayList<Point2D> intersections) {
		// Checks every unordered pair once; fewer than two points return 0. For (0, 0), (3, 0) and
		// (0, 4) the pair distances are 3, 4 and 5, giving 5.
		double max = 0.0;
		for (int i = 0; i < intersections.size() - 1; i++) {
			for (int j = i + 1; j < intersections.size(); j++) {
				double tmp = StrokeGeometryUtils.distance(intersections.get(i),
						intersections.get(j));
				if (tmp > max) {
					max = tmp;
				}
			}
		}

		return max;
	}

	/**
	 * Between 0,0 and 1,1
	 * @return the stroke normalized to its bounds
	 */
	public PenStroke getNormalizedStroke(){
		PenStroke normalized = new PenStroke();
		
		// Each coordinate is shifted by the bounds' minimum and divided by the extent: with minX 5
		// and width 10, x = 10 maps to 0.5. A zero width or height gives infinite or NaN values on
		// that axis. Time and force are copied unchanged.
		double fact_x= stroke.getBoundsInMM().getWidth();
		double fact_y = stroke.getBoundsInMM().getHeight();
		double trans_x = stroke.getBoundsInMM().getMinX();
		double trans_y = stroke.getBoundsInMM().getMinY();
		
		for (StrokePoint sp : stroke.getStrokePoints()) {
			double x = (sp.getPositionInMM().getX() - trans_x) / fact_x;
			double y = (sp.getPositionInMM().getY() - trans_y) / fact_y;
			normalized.addPoint(sp.getTime(), new Point2D.Double(x,y),sp.getForce());
		}
		
		return normalized;
		
		
		
	}
		
}
