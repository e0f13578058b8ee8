/*
 * Keeps, for one PInstallationZone, an intensity between 0 and 1 for each drawing mode, keyed 0 to
 * getMaxMode(). Each call to update counts the stroke, picks an area ratio from the zone ID and
 * dispatches on mode. SOLEIL and EAU grow a concave hull per mode from the stored hull plus the
 * new stroke's points, and set intensity from the hull area over the zone area. Other modes add an
 * increment based on stroke length. Hulls come from a Delaunay triangulation run through the
 * Voronoi library; getIntensities supplies the value the zone sends, and paintHulls draws the
 * stored hulls.
 */
package fr.weldalor.insitu.project.installation;

import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.strokes.rendering.CatmullRomSpline;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.VoronoiAlgorithm;
import signalprocesser.voronoi.representation.RepresentationFactory;
import signalprocesser.voronoi.representation.RepresentationInterface;
import signalprocesser.voronoi.representation.triangulation.TriangulationRepresentation;
import signalprocesser.voronoi.statusstructure.VLinkedNode;

public class IntensityCalculator {

	/**
	 * Zone area in mm², taken once in the constructor from the zone size at that moment.
	 */
	private double parentArea = 0;
	private PInstallationZone parent;
	private HashMap<Integer, Float> intensities;
	private HashMap<Integer, ArrayList<StrokePoint>> hulls;
	private HashMap<Integer, Integer> nbStrokes;

	public IntensityCalculator(PInstallationZone zone) {
		parent = zone;
		parentArea = parent.getWidthInMM() * parent.getHeightInMM();
		intensities = new HashMap<Integer, Float>();
		hulls = new HashMap<Integer, ArrayList<StrokePoint>>();
		nbStrokes = new HashMap<Integer, Integer>();
		// Seeds every mode 0–4 in all three maps. updateWithLengthForMode and update unbox
		// get(mode), so a key outside that range would throw NullPointerException.
		for (int i = 0; i <= DrawingMode.getMaxMode(); i++) {
			intensities.put(i, 0f);
			hulls.put(i, new ArrayList<StrokePoint>());
			nbStrokes.put(i, 0);
		}
	}

	public ArrayList<StrokePoint> computeConcaveHull(ArrayList<StrokePoint> pts) {
		ArrayList<VPoint> points = new ArrayList<VPoint>();
		// Iterates over a copy of the list and truncates positions to int, so the hull works on
		// whole units and carries each point's time through.
		for (final StrokePoint p : new ArrayList<StrokePoint>(pts)) {
			points.add(new VPoint((int) p.getPosition().getX(), (int) p
					.getPosition().getY(), p.getTime()));
		}

		points = RepresentationFactory
				.convertPointsToTriangulationPoints(points);

		final TriangulationRepresentation triangularrep = (TriangulationRepresentation) RepresentationFactory
				.createTriangulationRepresentation();

		// The cutoff handed to the triangulation is the longest edge of the points' minimum
		// spanning tree.
		TriangulationRepresentation.CalcCutOff calccutoff = new TriangulationRepresentation.CalcCutOff() {
			@Override
			public int calculateCutOff(TriangulationRepresentation rep) {
				return rep.getMaxLengthOfMinimumSpanningTree();
			}
		};

		triangularrep.setCalcCutOff(calccutoff);
		// The wrapper forwards each sweep callback to the triangulation, which then holds the
		// outer boundary read below.
		RepresentationWrapper representationwrapper = new RepresentationWrapper();
		representationwrapper.innerrepresentation = triangularrep;
		VoronoiAlgorithm.generateVoronoi(representationwrapper, points);

		ArrayList<VPoint> hull = triangularrep
				.getPointsFormingOutterBoundary();
		ArrayList<StrokePoint> res = new ArrayList<StrokePoint>();

		// A null boundary gives an empty list, whose area() is 0.
		if (hull != null) {
			for (VPoint p : hull) {
				StrokePoint sp = new StrokePoint(p.t, new Point2D.Double(p.x,
						p.y), 0);
				res.add(sp);
			}
			return res;
		} else {
			return res;
		}

	}

	/**
	 * Merges all stroke points, sums lengths and unions bounds to log bounding-box, hull and
	 * length ratios against parentbounds. An empty list leaves bounds null, so bounds.getWidth()
	 * throws NullPointerException.
	 */
	public float computeIntensity(Rectangle2D parentbounds,
			ArrayList<PenStroke> strokes) {
		int nb = strokes.size();
		double length = 0;
		float intensite = 0;
		Rectangle2D bounds = null;

		ArrayList<StrokePoint> pts = new ArrayList<StrokePoint>();
		for (PenStroke ps : strokes) {
			pts.addAll(ps.getStrokePoints());
			length += ps.getLengthInMM();
			if (bounds == null) {
				bounds = ps.getBoundsInMM();
			} else
				bounds.add(ps.getBoundsInMM());
		}

		double parentArea = parentbounds.getWidth() * parentbounds.getHeight();
		double bounds_ratio = (bounds.getWidth() * bounds.getHeight())
				/ parentArea;
		double mean_length = length / nb;
		double hullarea = area(computeConcaveHull(pts));
		double ratio2 = hullarea / parentArea;
		System.out.println("Area parent " + parentArea + " strokes BoundsAre "
				+ (bounds.getWidth() * bounds.getHeight()) + " Hull Area "
				+ hullarea);
		System.out.println("ratio " + bounds_ratio + " ratio2 " + ratio2
				+ " nbstrokes " + nb + " length " + length + "mean length "
				+ mean_length);

		System.out.println("Intensite " + intensite);

		if (intensite > 1) {
			intensite = 1;
		}

		return intensite;
	}

	/**
	 * Shoelace formula over mm positions, wrapping from the last point to the first. For example,
	 * (0,0),(2,0),(2,2),(0,2) gives (0 + 4 + 4 + 0) / 2 = 4; abs makes point order irrelevant.
	 */
	public double area(ArrayList<StrokePoint> polyPoints) {
		int n = polyPoints.size();
		double area = 0.0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			area += polyPoints.get(i).getPositionInMM().getX()
					* polyPoints.get(j).getPositionInMM().getY();
			area -= polyPoints.get(j).getPositionInMM().getX()
					* polyPoints.get(i).getPositionInMM().getY();
		}
		area /= 2.0;
		return (Math.abs(area));
	}

	/**
	 * Records every circle-event centre and passes all callbacks to innerrepresentation when it is
	 * set; the recorded list is cleared at the start of each run.
	 */
	public class RepresentationWrapper implements RepresentationInterface {

		private final ArrayList<VPoint> circleevents = new ArrayList<VPoint>();
		private RepresentationInterface innerrepresentation = null;

		@Override
		public void beginAlgorithm(Collection<VPoint> points) {
			circleevents.clear();
			if (innerrepresentation != null)
				innerrepresentation.beginAlgorithm(points);
		}

		@Override
		public void siteEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3) {
			if (innerrepresentation != null)
				innerrepresentation.siteEvent(n1, n2, n3);
		}

		@Override
		public void circleEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3,
				int circle_x, int circle_y) {

			circleevents.add(new VPoint(circle_x, circle_y));

			if (innerrepresentation != null)
				innerrepresentation
						.circleEvent(n1, n2, n3, circle_x, circle_y);

		}

		@Override
		public void endAlgorithm(Collection<VPoint> points,
				int lastsweeplineposition, VLinkedNode headnode) {
			if (innerrepresentation != null)
				innerrepresentation.endAlgorithm(points, lastsweeplineposition,
						headnode);
		}

	}

	/**
	 * Only the previous hull's points, not every past stroke point, are merged with the new
	 * stroke, and the result replaces that mode's intensity. Example: zone 100×100 mm gives 10000,
	 * EAU ratio 0.8 gives 8000, a 2000 mm² hull gives 0.25, and a third stroke adds 0.015, for
	 * 0.265.
	 */
	public void updateWithSingleAreaForMode(PenStroke stroke, int mode,
			double ratio) {
		ArrayList<StrokePoint> pts = new ArrayList<StrokePoint>(hulls.get(mode));
		pts.addAll(stroke.getStrokePoints());
		ArrayList<StrokePoint> hu = computeConcaveHull(pts);
		hulls.put(mode, hu);
		float val = (float) (area(hu) / (parentArea * ratio))
				+ (nbStrokes.get(mode) * 0.005f);
		if (val > 1)
			val = 1;
		intensities.put(mode, val);
	}

	public void updateWithMultipleAreaForMode(PenStroke stroke, int mode,
			double ratio) {
		// This stroke's own hull area is added to the previous intensity instead of replacing it.
		ArrayList<StrokePoint> hu = computeConcaveHull(stroke.getStrokePoints());
		float areaRatio = (float) (area(hu) / (parentArea * ratio));
		float val = intensities.get(mode) + areaRatio;
		if (val > 1)
			val = 1;
		intensities.put(mode, val);
	}

	/**
	 * Modes with no entry read as 0.
	 */
	public float getIntensities(int mode) {
		if (intensities.get(mode) != null) {
			return intensities.get(mode);
		} else
			return 0f;
	}

	public void updateWithLengthForMode(PenStroke stroke, int mode) {
		float val = intensities.get(mode);
		float l = (float) stroke.getLengthInMM();
		// Each stroke adds 0.004 plus length/400, e.g. a 100 mm stroke takes 0.5 to 0.754; the
		// result is capped at 1.
		val = val + 0.004f + (l / 400);
		if (val > 1)
			val = 1;
		intensities.put(mode, val);
	}

	/**
	 * Fills each mode's hull as a Catmull-Rom spline converted from mm to pixels, all in the
	 * current paint of g.
	 */
	public void paintHulls(Graphics g) {
		for (int i = 0; i <= DrawingMode.getMaxMode(); i++) {
			CatmullRomSpline spline = new CatmullRomSpline();
			PenStroke ps = new PenStroke();
			ps.setPoints(hulls.get(i));
			spline.setPoints(ps.getPointsInMM());
			((Graphics2D) g).fill(UnitConverter
					.fromMMToPixels(spline.getShape()));
		}
	}

	public void update(PenStroke stroke, int mode) {
		int nb = nbStrokes.get(mode);
		// The count is raised before dispatch, so the area term in updateWithSingleAreaForMode
		// already includes this stroke.
		nbStrokes.put(mode, nb + 1);
		
		// Air and fond zones use 0.6 and others 0.8. SOLEIL halves it, so in an air zone a sun
		// hull is measured against 0.3 of the area and scores twice what the same hull scores for
		// EAU.
		double ratio = .8;
		if (parent.getID().contains("air")) {
			ratio = .6;
		} else if (parent.getID().contains("fond")) {
			ratio = .6;
		}

		switch (mode) {
			case DrawingMode.SOLEIL:
				updateWithSingleAreaForMode(stroke, mode, (ratio / 2));
				break;
			case DrawingMode.EAU:
				updateWithSingleAreaForMode(stroke, mode, ratio);
				break;
			case DrawingMode.FEUILLE:
				updateWithLengthForMode(stroke, mode);
				break;
			case DrawingMode.RIEN:
			// VENT and any other mode fall back to the length rule.
			default:
				updateWithLengthForMode(stroke, mode);
				break;
		}

	}

}
