/*
 * Derives geometric and musical features from one pen-drawn shape whose points are in millimetres:
 * centroid, pitch, convex hull, minimal bounding rectangle, concave hull, a long axis and a short
 * axis, and two width envelopes. The constructor calls update, which computes everything except
 * the envelopes in a fixed order, because later steps read fields set by earlier ones. The
 * envelopes are computed on a background thread. That thread locks this instance, stores its
 * results, and then calls submitUpdate on the shape. Readers get the stored fields through getters
 * and paintOnScreen, so the envelope fields stay null until the first background run finishes.
 */
package fr.weldalor.insitu.project.leroux;

import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.PointUtilities;
import fr.weldalor.insitu.paper.strokes.RepresentationWrapper;
import fr.weldalor.insitu.paper.strokes.ShapeUtilities;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.VoronoiAlgorithm;
import signalprocesser.voronoi.representation.RepresentationFactory;
import signalprocesser.voronoi.representation.triangulation.TriangulationRepresentation;

public class MachautShapeFeaturesExtractor {

	// //////////////////////
	// VARIABLES////////////
	
	PSubstrate parent;

	// the shape being analyzed
	PMachautShape m_shape = null;

	// bounds of the minimal rectangle containing the shape
	ArrayList<Point2D> minimalBounds = null;

	// points of the convexHull
	private Shape convexHull = null;
	// points of the concavehull
	ArrayList<StrokePoint> concaveHullPoints = null;
	private Shape concaveHull = null;

	// centroid of a shape, computed in millimeters
	private Point2D centroid = null;

	// pitch of the shape in the parent referente
	private int pitch = 0;

	private Line2D centralAxis = null;
	private Line2D orthoAxis = null;

	/**
	 * Static, so it is shared by every extractor, and setEnveloppeSamples on one instance changes
	 * the count used by all of them.
	 */
	static int samples = 64;

	// enveloppIES
	private ArrayList<Double> enveloppe = null;
	private ArrayList<Double> relativeEnveloppe = null;

	/**
	 * Collects every scanner intersection point from both envelopes of one background run; each
	 * run replaces it with an empty list.
	 */
	private ArrayList<Point2D> inter;

	// ///////////
	// METHODES//
	// ///////////

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param machautShape
	 */
	public MachautShapeFeaturesExtractor(PSubstrate parent,
			PMachautShape machautShape) {
		this.parent = parent;
		m_shape = machautShape;
		// Geometry is ready when the constructor returns, but the envelopes may still be null
		// while the first background run is working.
		update();
	}

	private transient Thread t;

	public void update() {

		// interrupt() only sets the thread's flag. The runnable below never checks it; an older
		// run skips storing once a newer run has been started.
		if (t != null)
			t.interrupt();

		// The centroid must come first because computePitch reads it.
		centroid = computeCentroidInMM();
		pitch = computePitch();

		ArrayList<Point2D> hull = computeConvexHullInMM();
		convexHull = ShapeUtilities.createClosedShapeFromPoints(hull);

		// Must be set before computeAxis, which reads these corners.
		minimalBounds = StrokeGeometryUtils.getMininalRectangleFromHull(hull);

		// The points must be stored first, because getConcaveHullPointsInMM reads this field to
		// build the closed shape.
		concaveHullPoints = computeConcaveHullInMM();
		concaveHull = ShapeUtilities
				.createClosedShapeFromPoints(getConcaveHullPointsInMM());

		computeAxis();

		// the envelopes are computed in the background
		Thread next = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (MachautShapeFeaturesExtractor.this) {
					if (t != Thread.currentThread())
						return;
					inter = new ArrayList<Point2D>();
					enveloppe = computeEnveloppe(samples);
					relativeEnveloppe = computeRelativeEnveloppe(samples);
				}
				// Called outside the lock, after both envelopes are stored, so the shape sees the
				// new values.
				m_shape.submitUpdate();
			}

		});
		// An older run already inside its locked block holds this lock, so the assignment waits
		// until that run has stored its results. Older runs that have not reached their check will
		// then see a different thread and return.
		synchronized (this) {
			t = next;
		}
		next.start();
	}

	public void paintOnScreen(Graphics2D g2) {
		if (centroid != null) {
			g2.setColor(Color.RED);
			int size = 4;
			// The dot is 4 pixels wide and centred on the centroid; size / 2 is integer division
			// and gives 2.
			g2.fill(new Ellipse2D.Double(
					UnitConverter.fromMMToPixels(centroid.getX()) - size / 2,
					UnitConverter.fromMMToPixels(centroid.getY()) - size / 2,
					size, size));
		}
		Stroke previousStroke = g2.getStroke();
		if (centralAxis != null) {
			g2.setColor(Color.GREEN);
			g2.drawLine((int) UnitConverter.fromMMToPixels(centralAxis.getX1()),
					(int) UnitConverter.fromMMToPixels(centralAxis.getY1()),
					(int) UnitConverter.fromMMToPixels(centralAxis.getX2()),
					(int) UnitConverter.fromMMToPixels(centralAxis.getY2()));

		}
		if (orthoAxis != null) {
			g2.setColor(Color.BLUE);
			g2.drawLine((int) UnitConverter.fromMMToPixels(orthoAxis.getX1()),
					(int) UnitConverter.fromMMToPixels(orthoAxis.getY1()),
					(int) UnitConverter.fromMMToPixels(orthoAxis.getX2()),
					(int) UnitConverter.fromMMToPixels(orthoAxis.getY2()));
		}
		g2.setStroke(previousStroke);
	}

	public void drawEnveloppe() {

		// TODO : dans ton vecteur enveloppe : tu as la largeur
	}

	/**
	 * Converts the shape's millimetre bounds into the substrate's value space. The corner goes
	 * through the position transforms and the size through the delta transforms.
	 */
	public Rectangle2D getBoundsInparent() {
		Rectangle2D r = m_shape.getBoundsInMM();
		double x = parent.getXTransform().getValueFromPosition(r.getMinX());
		double y = parent.getYTransform().getValueFromPosition(r.getMinY());
		double w = parent.getXTransform().getDeltaValueFromDistance(
				r.getWidth());
		double h = parent.getYTransform().getDeltaValueFromDistance(
				r.getHeight());
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Compute the centroid position
	 * 
	 */
	public Point2D computeCentroidInMM() {
		double x = 0;
		double y = 0;

		for (Point2D p : m_shape.getPointsInMM()) {
			x += p.getX();
			y += p.getY();
		}

		// An empty point list gives 0.0 / 0, so both coordinates become NaN.
		x /= m_shape.getPointsInMM().size();
		y /= m_shape.getPointsInMM().size();

		return new Point2D.Double(x, y);
	}

	/**
	 * Compute the pitch of the shape, in midicents, from the vertical
	 * position of its centroid in the substrate
	 */
	private int computePitch() {
		
		double v = parent.getYTransform().getValueFromPosition(centroid.getY());
		int midicent = 0;
		

		// The value range is split at 0.5 into two halves, and each half maps onto the same
		// 3600–6700 midicent scale through six linear pieces. For example, v = 0.19 falls in
		// [0.16, 0.22) and gives 4300 + 400 × 0.03 / 0.06 = 4500.
		if (v < 0.16) {
			midicent = interpolate(v, 0, 0.16, 3600, 4300);
		} else if (v < 0.22) {
			midicent = interpolate(v, 0.16, 0.22, 4300, 4700);
		} else if (v < 0.25) {
			midicent = interpolate(v, 0.22, 0.25, 4700, 5000);
		} else if (v < 0.315) {
			midicent = interpolate(v, 0.25, 0.315, 5000, 5300);
		} else if (v < 0.36) {
			midicent = interpolate(v, 0.315, 0.36, 5300, 5700);
		} else if (v < 0.5) {
			midicent = interpolate(v, 0.36, 0.5, 5700, 6700);
		} else if (v < 0.63) {
			midicent = interpolate(v, 0.5, 0.63, 3600, 4300);
		} else if (v < 0.69) {
			midicent = interpolate(v, 0.63, 0.69, 4300, 4700);
		} else if (v < 0.735) {
			midicent = interpolate(v, 0.69, 0.735, 4700, 5000);
		} else if (v < 0.755) {
			midicent = interpolate(v, 0.735, 0.755, 5000, 5300);
		} else if (v < 0.825) {
			midicent = interpolate(v, 0.755, 0.825, 5300, 5700);
		} else 
			midicent = interpolate(v, 0.825, 1, 5700, 6700);

		return midicent;
	}
	
	private int interpolate(double v, double min, double max, int min_midi, int max_midi) {
		// Linear map from [min, max] onto [min_midi, max_midi], rounded to the nearest whole
		// midicent. A v outside the range is extrapolated, not clamped.
		return (int) Math.round(((max_midi - min_midi) * (v - min) / (max - min)) + min_midi );
	}

	/**
	 * Compute the main axis
	 * 
	 */
	public void computeAxis() {
		// Takes the two rectangle sides that meet at corner 3 and keeps the longer one as the
		// central axis. For example, sides of 30 and 10 make the 30 side central and the 10 side
		// ortho.
		ArrayList<Point2D> bounds = minimalBounds;
		Line2D maxLine = new Line2D.Double(bounds.get(3), bounds.get(2));
		Line2D minLine = new Line2D.Double(bounds.get(3), bounds.get(0));

		double dist = StrokeGeometryUtils
				.distance(maxLine.getP1(), maxLine.getP2());
		double dist2 = StrokeGeometryUtils
				.distance(minLine.getP1(), minLine.getP2());

		if (dist2 > dist) {
			Line2D tmp = maxLine;
			maxLine = minLine;
			minLine = tmp;
		}

		centralAxis = maxLine;
		orthoAxis = minLine;
	}

	public Line2D getExtendedXis() {
		Line2D axis1 = centralAxis;
		// Each end is pushed outward by 1.1 along the unit direction. An axis from (0,0) to (10,0)
		// becomes (-1.1,0) to (11.1,0). A zero-length axis divides by zero and gives NaN
		// coordinates.
		double xtent = 1.1;
		Point2D origine = axis1.getP1();
		Point2D fin = axis1.getP2();

		double lengthAB = Math.sqrt(Math.pow(
				(origine.getX() - fin.getX()), 2)
				+ Math.pow((origine.getY() - fin.getY()), 2));

		Point2D origine2 = new Point2D.Double(origine.getX()
				- ((fin.getX() - origine.getX()) / lengthAB) * xtent,
				origine.getY()
						- ((fin.getY() - origine.getY()) / lengthAB) * xtent);
		Point2D fin2 = new Point2D.Double(fin.getX()
				+ ((fin.getX() - origine.getX()) / lengthAB) * xtent,
				fin.getY() + ((fin.getY() - origine.getY()) / lengthAB) * xtent);

		origine = origine2;
		fin = fin2;
		return new Line2D.Double(origine, fin);
	}

	/**
	 * Compute the shorter side of the minimal bounding rectangle
	 * 
	 * @return the shorter side as an instance of Line2D.Double
	 */
	public Line2D computeDominantAxisInMM() {
		// Uses the same side selection as computeAxis, so the result matches orthoAxis as it was
		// last computed.
		ArrayList<Point2D> bounds = minimalBounds;
		Line2D maxLine = new Line2D.Double(bounds.get(3), bounds.get(2));
		Line2D minLine = new Line2D.Double(bounds.get(3), bounds.get(0));

		double dist = StrokeGeometryUtils.distance(maxLine.getP1(),
				maxLine.getP2());
		double dist2 = StrokeGeometryUtils.distance(minLine.getP1(),
				minLine.getP2());

		if (dist2 > dist) {
			Line2D tmp = maxLine;
			maxLine = minLine;
			minLine = tmp;
		}

		return minLine;
	}

	public ArrayList<Double> computeEnveloppe(int samples) {
		return computeWidthEnveloppe(concaveHull, centralAxis, orthoAxis,
				samples);
	}

	public ArrayList<Double> computeWidthEnveloppe(Shape s, Line2D axis1,
			Line2D axis2, int samples) {
		// Produces one width per sample, as a list of exactly samples values.
		ArrayList<Double> values = new ArrayList<Double>();

		double length = StrokeGeometryUtils.distance(axis1.getP1(),
				axis1.getP2());
		double step = length / samples;

		Point2D origine = axis1.getP1();
		Point2D fin = axis1.getP2();

		double lengthAB = Math.sqrt(Math.pow(
				(origine.getX() - fin.getX()), 2)
				+ Math.pow((origine.getY() - fin.getY()), 2));

		double xtent = 1.1;
		Point2D origine2 = new Point2D.Double(origine.getX()
				- ((fin.getX() - origine.getX()) / lengthAB) * xtent,
				origine.getY()
						- ((fin.getY() - origine.getY()) / lengthAB) * xtent);
		Point2D fin2 = new Point2D.Double(fin.getX()
				+ ((fin.getX() - origine.getX()) / lengthAB) * xtent,
				fin.getY() + ((fin.getY() - origine.getY()) / lengthAB) * xtent);

		origine = origine2;
		fin = fin2;

		// The scanner uses axis2's direction and length. It starts at each sample point and runs
		// one way only from there.
		Point2D translation = new Point2D.Double(axis2.getX2() - axis2.getX1(),
				axis2.getY2() - axis2.getY1());

		for (int i = 0; i < samples; i++) {
			double val = 0;
			double vx = fin.getX() - origine.getX();
			double vy = fin.getY() - origine.getY();

			// The direction is the extended vector divided by the unextended length, so each step
			// moves slightly further than step. For a 10 mm axis with 5 samples, step is 2 and the
			// vector has length 12.2/10 = 1.22, so samples sit 0, 2.44, 4.88, 7.32 and 9.76 mm
			// from the extended start.
			vx /= length;
			vy /= length;
			double dist = i * step;

			Point2D ref = new Point2D.Double(origine.getX() + vx * dist,
					origine.getY() + vy * dist);
			Point2D ref2 = new Point2D.Double(ref.getX() + translation.getX(),
					ref.getY() + translation.getY());

			Line2D scanner = new Line2D.Double(ref, ref2);

			ArrayList<Point2D> intersections = ShapeUtilities
					.getIntersections(s, scanner);
			// Appends to the shared inter list, which the background run creates; it must exist
			// before this method runs.
			inter.addAll(intersections);

			// Fewer than two hits means the scanner missed the shape or only touched it, so the
			// width is 0. With more than two hits, the widest pair is used.
			if (intersections.size() < 2) {
				val = 0;
			} else if (intersections.size() == 2) {
				val = StrokeGeometryUtils.distance(intersections.get(0),
						intersections.get(1));
			} else {
				// Find the largest distance
				val = findMaxDistance(intersections);
			}

			values.add(val);

		}
		return values;
	}

	public ArrayList<Double> computeRelativeEnveloppe(int samples) {
		// Swaps the axes, so samples go along the short axis and the scanner runs in the long
		// axis's direction.
		return computeWidthEnveloppe(concaveHull, orthoAxis, centralAxis,
				samples);
	}

	private double findMaxDistance(ArrayList<Point2D> intersections) {
		double max = 0;

		// Find the largest distance
		for (int i = 0; i < intersections.size() - 1; i++)
			for (int j = i + 1; j < intersections.size(); j++) {
				double tmp = StrokeGeometryUtils.distance(
						intersections.get(i), intersections.get(j));
				if (tmp > max) {
					max = tmp;
				}
			}

		return max;
	}

	public ArrayList<PenStroke> getNormalizedStrokes() {
		ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();

		if (m_shape.getShapeInMM() == null)
			return strokes;

		// Maps each point into the unit square of the shape's bounds, with y flipped. With minX 10
		// and width 20, x = 15 becomes 0.25; with minY 5 and height 10, y = 7 becomes 1 − 0.2 =
		// 0.8. A zero width or height divides by zero.
		double fact_x = m_shape.getBoundsInMM().getWidth();
		double fact_y = m_shape.getBoundsInMM().getHeight();
		double trans_x = m_shape.getBoundsInMM().getMinX();
		double trans_y = m_shape.getBoundsInMM().getMinY();
		

		// Iterates over a copy of the stroke list rather than the shape's own list.
		for (PStroke ps : new ArrayList<PStroke>(m_shape.getStrokes())) {
			PenStroke normalized = new PenStroke();

			for (StrokePoint sp : ps.getStroke().getStrokePoints()) {
				double x = (sp.getPositionInMM().getX() - trans_x) / fact_x;
				double y = 1 - (sp.getPositionInMM().getY() - trans_y) / fact_y;
				normalized.addPoint(sp.getTime(), new Point2D.Double(x, y),
						sp.getForce());
			}
			strokes.add(normalized);
		}

		return strokes;
	}

	public ArrayList<Point2D> computeConvexHullInMM() {
		// The hull is taken over all shape points in millimetres.
		Vector<Point2D> vector = new Vector<Point2D>(m_shape.getPointsInMM());

		return new ArrayList<Point2D>(PointUtilities.convexHull2(vector
				.toArray(new Point2D.Double[0])));
	}

	public ArrayList<StrokePoint> computeConcaveHullInMM() {
		ArrayList<VPoint> points = new ArrayList<VPoint>();
		for (StrokePoint p : new ArrayList<StrokePoint>(m_shape.getStrokePoint())) {
			// Coordinates come from getPosition, not getPositionInMM, and are truncated to int.
			// The point time is carried along, so it can be restored on the boundary points.
			points.add(new VPoint((int) p.getPosition().getX(),
					(int) p.getPosition().getY(), p.getTime()));
			
		}

		points = RepresentationFactory.convertPointsToTriangulationPoints(
				points);
		TriangulationRepresentation triangularrep = (TriangulationRepresentation) RepresentationFactory
				.createTriangulationRepresentation();
		// The cut-off for the concave boundary is the longest edge of the minimum spanning tree.
		TriangulationRepresentation.CalcCutOff calccutoff = new TriangulationRepresentation.CalcCutOff() {
			@Override
			public int calculateCutOff(TriangulationRepresentation rep) {
				return rep.getMaxLengthOfMinimumSpanningTree();
			}
		};
		triangularrep.setCalcCutOff(calccutoff);

		RepresentationWrapper representationwrapper = new RepresentationWrapper();
		representationwrapper.setInnerrepresentation(triangularrep);

		VoronoiAlgorithm.generateVoronoi(representationwrapper, points);

		ArrayList<VPoint> hull = triangularrep.getPointsFormingOutterBoundary();

		ArrayList<StrokePoint> res = new ArrayList<StrokePoint>();
		if (hull != null){
			for(VPoint p : hull){
				
				// Rebuilds stroke points from the boundary with force 0. A null boundary leaves
				// the result empty.
				StrokePoint sp = new StrokePoint(p.t, new Point2D.Double(p.x, p.y), 0);
				res.add(sp);
			}
		}

		return res;
	}

	public PSubstrate getParent() {
		return parent;
	}

	public PMachautShape getM_shape() {
		return m_shape;
	}

	public ArrayList<Point2D> getMinimalBounds() {
		return minimalBounds;
	}

	public Point2D getCentroidInMM() {
		return centroid;
	}

	public Point2D getCentroid() {
		// Copies the stored centroid before converting, so the millimetre value kept in centroid
		// is not changed.
		Point2D p = new Point2D.Double(centroid.getX(), centroid.getY());
		p.setLocation(parent.getXTransform().getValueFromPosition(p.getX()),
				parent.getYTransform().getValueFromPosition(p.getY()));
		return p;
	}

	public Shape getConvexHull() {
		return convexHull;
	}

	public Shape getConcaveHull() {
		return concaveHull;
	}

	public int getPitch() {
		return pitch;
	}

	public Line2D getCentralAxis() {
		return centralAxis;
	}

	public Line2D getOrthoAxis() {
		return orthoAxis;
	}

	public ArrayList<Double> getEnveloppe() {
		return enveloppe;
	}

	public ArrayList<Double> getRelativeEnveloppe() {
		return relativeEnveloppe;
	}

	public void setEnveloppeSamples(int sample) {
		// Recomputes both envelopes synchronously on the caller's thread, under the same lock the
		// background run uses.
		synchronized (this) {
			samples = sample;
			enveloppe = computeEnveloppe(samples);
			relativeEnveloppe = computeRelativeEnveloppe(samples);
		}
	}

	public ArrayList<StrokePoint> getConcaveHullPoints() {
		return concaveHullPoints;
	}

	public ArrayList<Point2D> getConcaveHullPointsInMM() {
		ArrayList<Point2D> pts = new ArrayList<Point2D>();
		// Needs concaveHullPoints to be set already; update does this before building the concave
		// shape.
		for (StrokePoint sp : concaveHullPoints)
			pts.add(sp.getPositionInMM());
		return pts;

	}
}
