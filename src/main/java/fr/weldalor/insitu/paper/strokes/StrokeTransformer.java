package fr.weldalor.insitu.paper.strokes;

import flanagan.interpolation.PolylineSimplification;
import flanagan.math.Point;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Methods to transform Stroke. May be used interactively. For example to conpute
 * interpolated stroke
 * 
 *
 */
public class StrokeTransformer {


	/**
	 * Create an interpolated stroke given 2 strokes. We assume hear that the
	 * shape of the final stroke is close to the shape of the fist stroke f but
	 * with a different (bad) starting point. e is an edited version of f which
	 * contains a (better) beginning of the stroke. The resulting stroke is f
	 * minus the first points that are close to e plus all the stroke e.
	 */
	public static PenStroke createEditedGesture(PenStroke original,
			PenStroke edition) {

		// Builds a new stroke; neither input is modified.
		PenStroke ps = new PenStroke();

		// Both searches use a strict "<", so ties keep the earliest point and this point matches
		// the index found next.
		StrokePoint firstPoint = findClosestPoint(original,
				edition.getFirstPoint());
		int firstPointIndex = findClosestPointIndex(original,
				edition.getFirstPoint());

		// Copies only the points before the closest one, so the closest point itself is replaced
		// by the edition.
		for (int i = 0; i < firstPointIndex; i++) {
			StrokePoint point = original.getStrokePoints().get(i);
			ps.addPoint(point.getTime(), point.getPosition(), point.getForce());
		}

		// if the edition ends close to the original stroke
		double DIST = 2.0;
		// DIST is in millimetres. When the edition ends within it, the edition is spliced into the
		// middle and the original's tail is kept.
		if (original.getDistance2PointinMM(edition
				.getLastPoint().getPositionInMM()) < DIST) {
			StrokePoint lastPoint = findClosestPoint(original,
					edition.getLastPoint());
			int lastPointIndex = findClosestPointIndex(original,
					edition.getLastPoint());

			long duration = lastPoint.getTime() - firstPoint.getTime();
			long start = firstPoint.getTime();

			for (int j = 0; j < edition.getStrokePoints().size(); j++) {
				StrokePoint point = edition.getStrokePoints().get(j);
				// Spreads the edition evenly over the original's time span; j*duration is computed
				// before dividing. Example: duration 300 ms and 4 points give offsets 0, 75, 150
				// and 225, so the last edited point comes before lastPoint's time.
				long time = start + j * duration
						/ edition.getStrokePoints().size();
				ps.addPoint(time, point.getPosition(), point.getForce());
			}
			// Resumes after the closest point to the edition's end, so that point is replaced as
			// well.
			for (int k = lastPointIndex + 1; k < original.getStrokePoints()
					.size(); k++) {
				StrokePoint point = original.getStrokePoints().get(k);
				ps.addPoint(point.getTime(), point.getPosition(),
						point.getForce());
			}

			return ps;
		} else {
			// The edition ends away from the original, so the original's tail is dropped. Every
			// edition time is moved by the same constant ref, which keeps its own spacing.
			long ref = firstPoint.getTime() - edition.getOnset();
			for (int j = 0; j < edition.getStrokePoints().size(); j++) {
				StrokePoint point = edition.getStrokePoints().get(j);
				ps.addPoint(point.getTime() + ref, point.getPosition(),
						point.getForce());
			}
			return ps;
		}

	}

	
	/**
	 * Returns the point of original nearest to the given point's position. The first point wins on
	 * equal distances.
	 */
	private static StrokePoint findClosestPoint(PenStroke original,
			StrokePoint firstPoint) {
		double dist = Double.MAX_VALUE;
		StrokePoint closest = original.getFirstPoint();

		for (StrokePoint p : original.getStrokePoints()) {
			double tmp = StrokeGeometryUtils.distance(p.getPosition(),
					firstPoint.getPosition());
			if (tmp < dist) {
				dist = tmp;
				closest = p;
			}
		}
		return closest;
	}


	/**
	 * Index of the point that findClosestPoint returns. This is 0 when original has no points.
	 */
	private static int findClosestPointIndex(PenStroke original,
			StrokePoint firstPoint) {
		double dist = Double.MAX_VALUE;
		int i = 0;
		for (int j = 0; j < original.getStrokePoints().size(); j++) {
			StrokePoint p = original.getStrokePoints().get(j);
			double tmp = StrokeGeometryUtils.distance(p.getPosition(),
					firstPoint.getPosition());
			if (tmp < dist) {
				dist = tmp;
				i = j;
			}
		}
		return i;
	}

/**
 * Create a resampled Stroke by eliminating all point closer than 
 * minimum distance till one given distance.
 * 
 * @param original the basic pen Stroke
 * @param mm_min_dist the minimal distance between point
 * @return a resampled pen stroke
 */
	public static PenStroke getResampled(PenStroke original,
			double mm_min_dist) {
		// Interior points are kept only if they are farther than mm_min_dist from the last kept
		// point, not from the previous raw point. The first and last points are always kept.
		PenStroke ps = new PenStroke();
		ArrayList<StrokePoint> points = original.getStrokePoints();
		// create a buffered point
		StrokePoint bufferedPoint = null;
		// short strokes are returned as a copy
		if (points.size() <= 4)
			return original.replicate();

		// create a new pen stroke
		ps.addPoint(points.get(0).getTime(), points.get(0).getPosition(),
				points.get(0).getForce());
		bufferedPoint = points.get(0);

		// check each point of the original stroke
		for (int i = 1; i < points.size()-1; i++) {
			// filter the distance
			if (StrokeGeometryUtils.distanceInMM(bufferedPoint, points.get(i)) > mm_min_dist) {
				// if so an added a new buffered point
				bufferedPoint = points.get(i);
					ps.addPoint(bufferedPoint.getTime(), bufferedPoint.getPosition(),bufferedPoint.getForce());
			}

		}
		// finally add the last one
		if (points.size() > 2)
			ps.addPoint(points.get(points.size() - 1).getTime(), points
					.get(points.size() - 1).getPosition(), points.get(
					points.size() - 1).getForce());
		return ps;
	}

/**
 * Filters the resampled stroke to smooth the vector. 
 * 
 * @param original the pen stroke.
 * @param tolerance the douglas tolerance value.
 * @return the simplified pen stroke.
 */
	
	public static PenStroke getFiltered(PenStroke original,
			double tolerance) {
		// Holds the stroke's lock while its point list is copied.
		synchronized(original){
			ArrayList<StrokePoint> points = original.getStrokePoints();

			Point[] points_double = new Point[points.size()];
			// Strokes of fewer than 5 points are copied instead of simplified.
			if(points.size()<5) return original.replicate();
			try{
				for(int i = 0; i < points.size(); i++) {
					points_double[i] = new Point(points.get(i).getPosition().getX(), points.get(i).getPosition().getY());
				}
			}
			catch(Exception e){
				e.printStackTrace();
				System.out.println(points_double.length + " " + points.size());
			
			}

			PolylineSimplification pls = new PolylineSimplification(points_double);

			Point[] res = pls.douglasPeucker( tolerance);
			PenStroke ps = new PenStroke();

			// Only positions survive simplification; time and force are set to 0.
			for (int i = 0; i < res.length; i++) {
				ps.addPoint(0, new Point2D.Double(res[i].getPointCoordinates()[0],
						res[i].getPointCoordinates()[1]), 0);
			}


			return ps;
		}

	}
	
	

}
