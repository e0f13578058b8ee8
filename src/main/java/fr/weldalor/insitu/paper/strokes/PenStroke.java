/*
 * Holds a pen trajectory as an ordered list of timed, pressure-tagged points and derives geometry
 * from it. Every addPoint or setPoints call rescans the points to refresh a millimetre bounding
 * box, which the bounds, length and explicit-stroke tests read directly. Shapes for painting and
 * for stroke-to-stroke intersection are rebuilt on each call as a Catmull-Rom spline through the
 * millimetre positions, converted to pixels for drawing. The line classification is computed once
 * and cached, and the orientation, vertical, horizontal, parallel and orthogonal tests all start
 * from it. Most reads lock on the point list, and resampling, filtering, copying and OSC sending
 * all build from that same list.
 */
package fr.weldalor.insitu.paper.strokes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.rendering.CatmullRomSpline;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.pen.input.Pen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * a stroke is a sequential list of points representing the trajectory of the
 * input device
 */
public class PenStroke {

    // ******************** Attributes *******************************

    /** the set of input points */
    private ArrayList<StrokePoint> points;
    /**
     * Extremes start inverted so the first point sets all four; with no points they keep these
     * sentinels, so getBoundsInMM gives a negative width and height.
     */
    private double minx = Double.MAX_VALUE;
    private double maxx = -Double.MAX_VALUE;
    private double miny = Double.MAX_VALUE;
    private double maxy = -Double.MAX_VALUE;
    /**
     * Default threshold for isExplicitStroke(), compared against the millimetre extent of the
     * bounding box.
     */
    private transient float TRESHOLD = 1f;

    private transient float DISTANCE_TRESHOLD = 2f;

    /**
     * Placeholder pen, replaced only by the PEvent constructor with the event's source.
     */
    private Pen pen = new Pen("unknown", "unknown");
    /**
     * Cache for isLine(): 0 not a line, 1 a line, once isLineComputed is set (both are transient,
     * so a reloaded stroke computes it again). Once set, it keeps its value when points are added
     * or replaced.
     */
    private transient int isLine = -1;
    private transient boolean isLineComputed;

    // ******************** Methods *******************************
    /* -------- Constructors ----------------- */
    public PenStroke() {
	// This list is also the lock object for most methods below, and setPoints swaps it for another
	// list.
	this.points = new ArrayList<StrokePoint>();

    }

    /**
     * Starts the stroke with the event as its first point, then takes the event's pen; other
     * constructors keep the placeholder pen.
     */
    public PenStroke(PEvent e) {
	this();
	addPoint(e);
	this.pen = e.getPenSource();
    }

    // ******************** Graphics Methods *******************************
    /**
     * Paint Stroke on the Screen, Transform the strokePoints into graphics
     * points and draw them. Don't forget to save the old color of the graphics
     * and reset it at the end.
     */
    public void paintOnScreen(Graphics g) {
	// The caller's colour is saved and restored so the shared Graphics is left as it was; the cast
	// requires a Graphics2D.
	Color c = g.getColor();
	Graphics2D g2 = (Graphics2D) g;
	g2.setColor(getPaintColor());
	g2.draw(getShapeInPixels());
	g2.setColor(c);
    }

    /**
     * Same as paintOnScreen(Graphics) but with a caller-chosen colour instead of getPaintColor().
     */
    public void paintOnScreen(Graphics g, Color col) {
	Color c = g.getColor();
	Graphics2D g2 = (Graphics2D) g;
	g2.setColor(col);
	g2.draw(getShapeInPixels());
	g2.setColor(c);
    }

    /**
     * Return a shape corresponding to the stroke (with spline interpolation of
     * the stroke points)
     */
    public Shape getShapeInMM() {
	// A new spline is built on every call from the current points, so the shape always reflects
	// points added since the last call.
	CatmullRomSpline spline = new CatmullRomSpline();
	spline.setPoints(getPointsInMM());

	return spline.getShape();
    }

    /**
     * Return a closed shape corresponding to the stroke (with spline
     * interpolation of the stroke points)
     */
    public Shape getClosedShapeInMM() {
	CatmullRomSpline spline = new CatmullRomSpline();
	spline.setPoints(getPointsInMM());

	return spline.getClosedShape();
    }

    /**
     * This pixel shape is what both paintOnScreen methods draw.
     */
    public Shape getShapeInPixels() {
	return UnitConverter.fromMMToPixels(getShapeInMM());
    }

    /* --------------- Accessor Methods --------------------------- */
    /**
     * Save the list of StrokePoints using the parameter points and update the
     * bounds
     */
    public void setPoints(ArrayList<StrokePoint> points) {
	// The caller's list itself becomes the stroke's list, so later edits made through that list do
	// not refresh the bounds unless updateBounds is called.
	synchronized (this.points) {
	    this.points = points;
	}
	updateBounds();
    }

    public Pen getPen() {
	return pen;
    }

    /**
     * Rescans every point, so each addPoint costs time proportional to the stroke length.
     */
    public void updateBounds() {
	// Resetting to sentinels first keeps a shorter replacement list from inheriting the old
	// extremes.
	this.minx = Double.MAX_VALUE;
	this.maxx = -Double.MAX_VALUE;
	this.miny = Double.MAX_VALUE;
	this.maxy = -Double.MAX_VALUE;
	synchronized (this.points) {
	    for (final StrokePoint point : this.points) {
		final Point2D position = point.getPositionInMM();
		this.minx = Math.min(this.minx, position.getX());
		this.maxx = Math.max(this.maxx, position.getX());
		this.miny = Math.min(this.miny, position.getY());
		this.maxy = Math.max(this.maxy, position.getY());
	    }
	}
    }

    /**
     * add the PEvent e in the stroke
     */
    public void addPoint(PEvent e) {
	addPoint(e.getWhen(), e.getPoint(), e.getPressure());
    }

    public void addPoint(long when, Point2D p, int force) {
	// Only the append is done under the lock; the bounds refresh takes the lock again separately.
	final StrokePoint strokePoint = new StrokePoint(when, p, force);
	synchronized (this.points) {
	    this.points.add(strokePoint);
	}
	updateBounds();
    }

    /**
     * Returns the live list rather than a copy; code iterating it alongside writers should lock on
     * it as this class does.
     */
    public ArrayList<StrokePoint> getStrokePoints() {
	return this.points;
    }

    /**
     * Uses getPosition, unlike the geometry methods, which work on getPositionInMM.
     */
    public ArrayList<Point2D> getPoints() {
	final ArrayList<Point2D> pointsList = new ArrayList<Point2D>();
	synchronized (this.points) {
	    for (final StrokePoint p : this.points) {
		pointsList.add(p.getPosition());
	    }
	}
	return pointsList;
    }

    public ArrayList<Point2D> getPointsInMM() {
	final ArrayList<Point2D> pointsList = new ArrayList<Point2D>();
	synchronized (this.points) {
	    for (final StrokePoint p : this.points) {
		pointsList.add(p.getPositionInMM());
	    }
	}
	return pointsList;
    }

    public ArrayList<Point2D> getPointsInPixel() {
	final ArrayList<Point2D> pointsList = new ArrayList<Point2D>();
	synchronized (this.points) {
	    for (final StrokePoint p : this.points) {
		pointsList.add(UnitConverter.fromMMToPixels(p.getPositionInMM()));
	    }
	}
	return pointsList;
    }

    @Override
    public String toString() {
	String s = "";
	synchronized (this.points) {
	    for (final StrokePoint p : this.points) {
		s += p.getPosition();
	    }
	}
	return s;
    }

    public Rectangle2D getBoundsInMM() {
	// A single point yields a zero-size rectangle at that point.
	return new Rectangle2D.Double(this.minx, this.miny, this.maxx - this.minx, this.maxy - this.miny);
    }

    public Rectangle2D getSafeBoundsInMM(double min) {
	return PointUtilities.getSafeBounds(getBoundsInMM(), min);
    }

    public double getLengthInMM() {
	// Only the horizontal extent of the bounds: points (0,0) and (3,10) give 3, not the path
	// length (see getSumDistancesInMM).
	return this.maxx - this.minx;
    }

    public double getMinXInMM() {
	return this.minx;
    }

    public double getMaxXInMM() {
	return this.maxx;
    }

    public double getMinYInMM() {
	return this.miny;
    }

    public double getMaxYInMM() {
	return this.maxy;
    }

    public void setTreshold(float treshold) {
	this.TRESHOLD = treshold;
    }

    public float getTreshold() {
	return this.TRESHOLD;
    }

    /* -- Time ---------------------------- */
    public long getStrokeDuration() {
	// Last timestamp minus first; 0 for a stroke of zero or one point.
	synchronized (this.points) {
	    if (this.points.size() > 1)
		return this.points.get(this.points.size() - 1).getTime() - this.points.get(0).getTime();
	    else
		return 0;
	}
    }

    public long getOnset() {
	synchronized (this.points) {
	    // PenStrokeTimeComparator orders strokes by this value; an empty stroke reports 0.
	    if (this.points.size() > 0)
		return getFirstPoint().getTime();
	    else
		return 0;
	}
    }

    /* -- Lenght ------------------------ */
    public double getSumDistancesInMM() {

	double sum = 0;
	synchronized (this.points) {
	    // Polyline length over consecutive pairs; with fewer than two points the loop never runs
	    // and the sum is 0.
	    for (int i = 0; i < this.points.size() - 1; i++) {
		sum += StrokeGeometryUtils.distanceInMM(this.points.get(i), this.points.get(i + 1));
	    }
	}
	return sum;
    }

    /**
     * @return the distance between a point and a stroke, this is the minimum of
     *         the distance between the point and all the stroke points
     * */
    public double getDistance2PointinMM(Point2D p2) {
	// Measures to the stroke's sample points only, not to the segments between them; an empty
	// stroke returns Double.MAX_VALUE.
	double dist = Double.MAX_VALUE;
	double tmp = 0;
	for (final StrokePoint p : this.points) {
	    tmp = StrokeGeometryUtils.distance(p.getPositionInMM(), p2);
	    if (tmp < dist) {
		dist = tmp;
	    }
	}
	return dist;
    }

    /**
     * @return the minimum distance between two strokes if the strokes intersect
     *         return zero
     */
    public double getDistanceInMMs(PenStroke stroke) {
	// Crossing strokes short-circuit to 0; otherwise every point here is measured against every
	// point of the other stroke, n×m distance computations.
	if (this.intersects(stroke)) {
	    return 0;
	}
	double minDist = Double.MAX_VALUE;
	double dist = 0;
	for (final Point2D p : getPointsInMM()) {
	    dist = stroke.getDistance2PointinMM(p);
	    if (dist < minDist) {
		minDist = dist;
	    }
	}
	return minDist;
    }

    public Point2D getLeftPointinMM() {
	// Seeded from the first point, so an empty stroke throws IndexOutOfBoundsException; strict
	// comparison keeps the earliest of tied leftmost points.
	Point2D res = this.points.get(0).getPositionInMM();
	synchronized (this.points) {
	    for (final StrokePoint sp : this.points) {
		if (sp.getPositionInMM().getX() < res.getX()) {
		    res = sp.getPositionInMM();
		}
	    }
	}
	return res;
    }

    public Point2D getRightPointinMM() {
	// Mirror of getLeftPointinMM: same seeding and tie rule, but for the largest x.
	Point2D res = this.points.get(0).getPositionInMM();
	synchronized (this.points) {
	    for (final StrokePoint sp : this.points) {
		if (sp.getPositionInMM().getX() > res.getX()) {
		    res = sp.getPositionInMM();
		}
	    }
	}
	return res;
    }

    /*
     * -------------------------------------------- Tests methods
     * ----------------------
     * ---------------------------------------------------
     */

    /**
     * return whether the stroke has at least two points and extends further
     * than the given treshold in X or Y direction
     */
    public boolean isExplicitStroke(double strokeLengthTreshold) {
	// Reads the cached bounds, e.g. threshold 1 with points (0,0) and (0.5,2): width 0.5 fails but
	// height 2 passes, so true.
	if (this.points.size() < 2)
	    return false;
	if (this.maxx - this.minx > strokeLengthTreshold || this.maxy - this.miny > strokeLengthTreshold)
	    return true;
	else
	    return false;
    }

    public boolean isExplicitStroke() {
	return isExplicitStroke(this.TRESHOLD);
    }

    /**
     * Fewer than two points is never a line and exactly two always is; otherwise every interior
     * point must lie within a tenth of the first-to-last distance from that chord, e.g. a 50 mm
     * chord tolerates 5 mm, and a stroke ending where it began tolerates 0.
     */
    private int computeisLine() {
	if (this.points.size() < 2)
	    return 0;
	if (this.points.size() == 2)
	    return 1;
	final Line2D axis = new Line2D.Double(getFirstPoint().getPositionInMM(), getLastPoint().getPositionInMM());

	final double max_distance = StrokeGeometryUtils.distance(axis.getP1(), axis.getP2()) / 10d;
	synchronized (this.points) {
	    for (int i = 1; i < this.points.size() - 1; i++) {
		if (StrokeGeometryUtils.distanceBetweenLineAndPointinMM(axis, this.points.get(i).getPositionInMM()) > max_distance) {
		    return 0;
		}
	    }
	}
	return 1;
    }

    /**
     * return if a stroke is a line by tyring to make a straight line with it
     * and see if it is a good approximation
     */
    public boolean isLine() {
	// Computed on first use only, then served from the cache.
	if (!this.isLineComputed) {
	    this.isLine = computeisLine();
	    this.isLineComputed = true;
	}
	if (this.isLine == 1) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * getOrientation maps a vertical stroke to 180 when y increases and to 0 when it decreases;
     * offset shifts both targets, and the bounds are strict, so exactly precision away is
     * rejected.
     */
    public boolean isVerticalLine(double precision, double offset) {
	if (!isLine()) {
	    return false;
	} else {
	    // Taking the absolute value makes a negative precision give the same window.
	    precision = Math.abs(precision);
	    final double orientation = getOrientation();
	    if (orientation < 180d + offset + precision && orientation > 180d + offset - precision) {
		return true;
	    } else if (orientation < 0d + offset + precision && orientation > 0d + offset - precision) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    public boolean isVerticalLine(double precision) {
	return isVerticalLine(precision, 0d);
    }

    public boolean isHorizontalLine(double precision) {
	return isHorizontalLine(precision, 0d);
    }

    /**
     * A horizontal stroke gets orientation 90 when drawn toward larger x and 270 toward smaller x,
     * so both are accepted.
     */
    public boolean isHorizontalLine(double precision, double offset) {
	if (!isLine()) {
	    return false;
	} else {
	    precision = Math.abs(precision);
	    final double orientation = getOrientation();
	    if (orientation < 90d + offset + precision && orientation > 90d + offset - precision) {
		return true;
	    } else if (orientation < 270d + offset + precision && orientation > 270d + offset - precision) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    public boolean isParrallel(PenStroke ps) {
	// Both must be lines and differ by equals(PenStroke); strokes that cross are never reported
	// parallel.
	if (isLine() && ps.isLine() && !equals(ps)) {
	    if (!intersects(ps)) {
		// take care of angle > 180
		final double orientation = (getOrientation() + 180d) % 180d;
		final double orientation2 = (ps.getOrientation() + 180d) % 180d;
		final double tolerance = 15d;
		// Wraparound is handled by the min: folded 5 and 175 differ by 170, but 180-170 = 10 is
		// under 15, so they count as parallel.
		final double diff = Math.abs(orientation - orientation2);
		if (Math.min(diff, 180d - diff) < tolerance) {
		    return true;
		} else {
		    return false;
		}
	    } else {
		return false;
	    }
	} else {
	    return false;
	}

    }

    public boolean isOrthogonal(PenStroke ps) {
	if (isLine() && ps.isLine() && !equals(ps)) {
	    if (!intersects(ps)) {
		// take care of angle > 180
		final double orientation = (getOrientation() + 180d) % 180d;
		final double orientation2 = (ps.getOrientation() + 180d) % 180d;
		// No wraparound is needed since diff and 180-diff are equally near 90; e.g. folded 10 and
		// 95 differ by 85, inside the strict (75, 105) window.
		final double diff = Math.abs(orientation - orientation2);
		final double tolerance = 15d;
		if (diff < 90d + tolerance && diff > 90d - tolerance) {
		    return true;
		} else {
		    return false;
		}
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /*
     * sum of the angles between consecutive segments of the stroke, in degrees
     */
    public double getSumAngles() {
	final double rs = 2d;
	double sum = 0d;
	double tmp = 2d * Math.PI;
	synchronized (this.points) {
	    // Each interior point adds the angle it forms with its two neighbours, so strokes under
	    // three points sum to 0.
	    for (int i = 1; i < this.points.size() - 1; i++) {
		final double angle = StrokeGeometryUtils.angle(this.points.get(i - 1), this.points.get(i), this.points.get(i + 1));
		sum += angle;
		if (sum > tmp) {
		    tmp += 2d * Math.PI;
		}
	    }
	}
	// The summed angles are treated as radians and converted to degrees only here.
	return Math.toDegrees(sum);
    }

    public double getMeanAnglesValue() {
	// Divides by the full point count, e.g. four points whose two angles total 60 give 15; an
	// empty stroke gives 0/0, which is NaN.
	return getSumAngles() / getPoints().size();
    }

    /**
     * return the orientation given by arctan2 and transform it in degreee this
     * is only measured between the first and the last point in the stroke
     */
    public double getOrientation() {
	// atan2 of the first-to-last delta in degrees plus 90, from raw getPosition values, giving a
	// range of (-90, 270]: dx>0, dy=0 gives 90; dx=0, dy>0 gives 180.
	if (isLine()) {
	    return Math.atan2(
		    // y
		    this.points.get(this.points.size() - 1).getPosition().getY() - this.points.get(0).getPosition().getY(),
		    // x
		    this.points.get(this.points.size() - 1).getPosition().getX() - this.points.get(0).getPosition().getX())
		    * 180 / Math.PI + 90;
	} else {
	    return Double.NaN;
	}
    }

    public ArrayList<Point2D> getIntersectionPointsInMM(PenStroke s) {
	ArrayList<Point2D> points = new ArrayList<Point2D>();
	// The cheap bounding-box test runs first, so the spline intersection is only computed when the
	// boxes overlap.
	if (this.getBoundsInMM().intersects(s.getBoundsInMM())) {
	    points = ShapeUtilities.getIntersections(getShapeInMM(), s.getShapeInMM());
	}
	return points;
    }

    public ArrayList<Point2D> getIntersectionPointsWithLineInMM(Point2D p1, Point2D p2) {
	// find intersections between the stroke and a line

	final ArrayList<Point2D> list = new ArrayList<Point2D>();
	final Line2D line = new Line2D.Double(p1, p2);
	// Line2D.intersectsLine treats both as finite segments, so only hits within p1–p2 and within a
	// stroke segment count; getPointsInMM builds a new list on each call here.
	for (int i = 0; i < getPointsInMM().size() - 1; i++) {
	    final Point2D p3 = getPointsInMM().get(i);
	    final Point2D p4 = getPointsInMM().get(i + 1);
	    final Line2D l = new Line2D.Double(p3, p4);
	    if (line.intersectsLine(l)) {
		final Point2D inter = StrokeGeometryUtils.computeIntersection(line, l);
		if (inter != null) {
		    list.add(inter);
		}
	    }
	}
	return list;
    }

    public ArrayList<Point2D> getIntersectionPointsWithLineInMM(Line2D line) {
	return getIntersectionPointsWithLineInMM(line.getP1(), line.getP2());
    }

    /**
     * Check if two Stroke intersect
     */
    public boolean intersects(PenStroke s) {
	// Bounding boxes are compared first so disjoint strokes skip the spline intersection.
	if (!this.getBoundsInMM().intersects(s.getBoundsInMM())) {
	    return false;

	} else {
	    if (ShapeUtilities.getIntersections(getShapeInMM(), s.getShapeInMM()).size() > 0)
		return true;
	    else
		return false;
	}
    }

    /**
     * Check if two segment of the stroke intersect
     */
    public boolean selfIntersect() {
	// j starts at i+2 so neighbouring segments, which always share an endpoint, are not counted as
	// crossings.
	for (int i = 0; i < getPointsInMM().size() - 1; i++) {
	    final Point2D p1 = getPointsInMM().get(i);
	    final Point2D p2 = getPointsInMM().get(i + 1);
	    final Line2D l1 = new Line2D.Double(p1, p2);
	    for (int j = i + 2; j < getPointsInMM().size() - 1; j++) {
		final Point2D p3 = getPointsInMM().get(j);
		final Point2D p4 = getPointsInMM().get(j + 1);
		final Line2D l2 = new Line2D.Double(p3, p4);
		if (l1.intersectsLine(l2)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /* ------------------- Utilities ---------------------- */
    public Color getPaintColor() {
	// Fixed dark blue used by the one-argument paintOnScreen.
	return new Color(0, 0, 80);
    }

    public StrokePoint getFirstPoint() {
	// Returns null for an empty stroke, as do getLastPoint and getBeforeLastPoint.
	if (this.points.size() > 0)
	    return this.points.get(0);
	else
	    return null;
    }

    public StrokePoint getLastPoint() {
	if (this.points.size() > 0)
	    return this.points.get(this.points.size() - 1);
	else
	    return null;
    }

    /**
     * Taking a PenStroke parameter overloads rather than overrides Object.equals, so collections
     * still use identity; only the bounds, the point count and the first point's position are
     * compared.
     */
    public boolean equals(PenStroke ps) {
	if (this.getMinXInMM() != ps.getMinXInMM()) {
	    return false;
	}
	if (this.getMinYInMM() != ps.getMinYInMM()) {
	    return false;
	}
	if (this.getMaxXInMM() != ps.getMaxXInMM()) {
	    return false;
	}
	if (this.getMaxYInMM() != ps.getMaxYInMM()) {
	    return false;
	}
	if (this.getPoints().size() != ps.getPoints().size()) {
	    return false;
	}
	if (this.getFirstPoint().getPosition().getX() != ps.getFirstPoint().getPosition().getX()) {
	    return false;
	}
	if (this.getFirstPoint().getPosition().getY() != ps.getFirstPoint().getPosition().getY()) {
	    return false;
	}
	return true;
    }

    public long getTimeProximity(PenStroke penStroke2) {

	// time between the end of this stroke and the start of the other one

	if (this.getStrokePoints().size() != 0 && penStroke2.getStrokePoints().size() != 0) {
	    final long t1 = this.getStrokePoints().get(this.getStrokePoints().size() - 1).getTime();
	    final long t2 = penStroke2.getStrokePoints().get(0).getTime();
	    return t2 - t1;
	} else
	    return 0;
    }

    public PenStroke createEditedGesture() {
	final PenStroke ps = new PenStroke();
	System.out.println("TODO edit of gestures");
	return ps;
    }

    /** return a resampled stroke with a subset of the original points */
    public PenStroke getResampled(double mm_min_dist) {
	// Keeps the first point, each interior point farther than mm_min_dist from the last kept one,
	// and the final point when there are more than two; e.g. x = 0, 1, 3, 4 with 1.5 keeps 0, 3,
	// 4; a two-point stroke keeps only its first point; the new stroke has the placeholder pen.
	PenStroke ps = new PenStroke();
	StrokePoint bufferedPoint = null;
	synchronized (this.points) {
	    if (this.points.size() == 0)
		return ps;
	    ps.addPoint(this.points.get(0).getTime(), this.points.get(0).getPosition(), this.points.get(0).getForce());
	    bufferedPoint = this.points.get(0);// get the first point
	    for (int i = 1; i < this.points.size() - 1; i++) {
		if (StrokeGeometryUtils.distanceInMM(bufferedPoint, this.points.get(i)) > mm_min_dist) {
		    bufferedPoint = this.points.get(i);
		    ps.addPoint(bufferedPoint.getTime(), bufferedPoint.getPosition(), bufferedPoint.getForce());
		}
	    }
	    if (this.points.size() > 2) {
		ps.addPoint(this.points.get(this.points.size() - 1).getTime(), this.points.get(this.points.size() - 1).getPosition(), this.points
			.get(this.points.size() - 1).getForce());

	    }
	}
	return ps;
    }

    /** return a simplified stroke using the Douglas-Peucker algorithm */
    public PenStroke getFiltered(double tolerance) {
	// Locks on the stroke object, not on the point list the other methods lock on.
	synchronized (this) {

	    final flanagan.math.Point[] points_double = new flanagan.math.Point[this.points.size()];

	    // Strokes with fewer than five points are returned as this same object, not a copy.
	    if (getPoints().size() < 5)
		return this;

	    try {
		for (int i = 0; i < this.points.size(); i++)
		    points_double[i] = new flanagan.math.Point(this.points.get(i).getPosition().getX(), this.points.get(i).getPosition().getY());
	    } catch (Exception e) {
		e.printStackTrace();
		System.out.println(points_double.length + " " + this.points.size());
	    }

	    final flanagan.interpolation.PolylineSimplification pls = new flanagan.interpolation.PolylineSimplification(points_double);

	    flanagan.math.Point[] res = pls.douglasPeucker(tolerance);

	    final PenStroke ps = new PenStroke();
	    for (int i = 0; i < res.length; i++) {
		// Simplified points get time 0 and force 0, so the result's duration and onset are both 0.
		ps.addPoint(0, new Point2D.Double(res[i].getPointCoordinates()[0], res[i].getPointCoordinates()[1]), 0);
	    }

	    return ps;
	}
    }

    /**
     * Sends a "newstroke" header carrying size()-1, then one "strokepoint" message per point with
     * x, y, relative time, force, sourceID and the point's index.
     */
    public void oscSendStrokePoints(String address, XCoordinatesTransform xTransform, YCoordinatesTransform yTransform, String sourceID) {
	OSCMessage mess = new OSCMessage();
	mess = new OSCMessage(address);
	mess.addArgument("newstroke");
	mess.addArgument(this.points.size() - 1);
	CommunicationManager.sendMessage(mess);
	// Times are sent relative to the first point, so the first message carries 0.
	final long defTime = this.points.get(0).getTime();
	synchronized (this.points) {
	    for (int i = 0; i < this.points.size(); i++) {
		mess = new OSCMessage(address);
		mess.addArgument("strokepoint");
		final StrokePoint sp = this.points.get(i);
		if (xTransform == null) {
		    mess.addArgument((int) sp.getPositionInMM().getX());
		} else {
		    // A given transform maps the millimetre coordinate first; either way the int cast
		    // truncates toward zero, e.g. 12.9 becomes 12.
		    mess.addArgument((int) xTransform.getValueFromPosition((float) sp.getPositionInMM().getX()));
		}
		if (yTransform == null) {
		    mess.addArgument((int) sp.getPositionInMM().getY());
		} else {
		    mess.addArgument((int) yTransform.getValueFromPosition((float) sp.getPositionInMM().getY()));
		}
		mess.addArgument((int) (sp.getTime() - defTime));
		mess.addArgument((float) sp.getForce());
		mess.addArgument(sourceID);
		mess.addArgument(i);
		CommunicationManager.sendMessage(mess);
	    }
	}
    }

    /**
     * Rebuilds the points through addPoint, so the copy has its own list and bounds but the
     * placeholder pen.
     */
    public PenStroke replicate() {
	final PenStroke ps = new PenStroke();
	synchronized (this.points) {
	    for (final StrokePoint point : getStrokePoints()) {
		ps.addPoint(point.getTime(), point.getPosition(), point.getForce());
	    }
	}
	return ps;
    }

    /**
     * whether the stroke goes further than far from its first point and then
     * comes back closer than close
     */
    public boolean comeBackNearFirstPoint(double far, double close) {
	// The close test only counts after a point has gone past far, e.g. far 20 and close 5: a point
	// 25 mm out followed by one 3 mm away returns true, while early points near the start do not.
	boolean farb = false;
	synchronized (this.points) {
	    final StrokePoint p0 = getFirstPoint();
	    for (int i = 1; i < this.points.size(); i++) {
		final StrokePoint p = this.points.get(i);
		if (!farb && StrokeGeometryUtils.distanceInMM(p, p0) > far)
		    farb = true;
		if (farb && StrokeGeometryUtils.distanceInMM(p, p0) < close)
		    return true;
	    }
	}
	return false;
    }

    /**
     * moyenne de tous les points du trait
     */
    public Point2D getCentroidinMM() {
	// Arithmetic mean of the millimetre positions; an empty stroke divides 0 by 0 and yields NaN
	// coordinates.
	double x = 0;
	double y = 0;
	for (final Point2D p : getPointsInMM()) {
	    x += p.getX();
	    y += p.getY();
	}
	x /= getStrokePoints().size();
	y /= getStrokePoints().size();
	return new Point2D.Double(x, y);
    }

    @Override
    public PenStroke clone() {
	// Builds the copy like replicate rather than through super.clone, so the pen is not carried
	// over.
	final PenStroke ps = new PenStroke();
	synchronized (this.points) {
	    for (final StrokePoint sp : this.points)
		ps.addPoint(sp.getTime(), sp.getPosition(), sp.getForce());
	}
	return ps;
    }

    /** get a point of the stroke with x value egal to x */
    public Point2D findPointAtX(double x) {
	// Returns the later endpoint of the first segment whose x-range contains x, without
	// interpolating: with x = 0, 4, 8, asking for 5 returns the point at 8.
	synchronized (this.points) {
	    if (this.points.size() > 0) {
		StrokePoint last = this.points.get(0);
		for (final StrokePoint sp : this.points) {
		    if ((x >= last.getPositionInMM().getX() && x <= sp.getPositionInMM().getX())
			    || (x <= last.getPositionInMM().getX() && x >= sp.getPositionInMM().getX()))
			return sp.getPositionInMM();
		    last = sp;
		}
	    }
	}

	// x outside the stroke's range falls back to the leftmost or rightmost point; an empty stroke
	// reaches getLeftPointinMM and throws.
	if (x < this.getLeftPointinMM().getX())
	    return getLeftPointinMM();
	else if (x > this.getRightPointinMM().getX())
	    return getRightPointinMM();
	else
	    return null;

    }

    public StrokePoint getBeforeLastPoint() {
	if (points.size() > 1)
	    return points.get(points.size() - 2);
	else
	    return null;
    }

    /**
     * Return the line shape of the spline going through the stroke points
     */
    public Shape getLineShapeInMM() {
	CatmullRomSpline spline = new CatmullRomSpline();
	spline.setPoints(getPointsInMM());
	return spline.getLineShape();

    }

}
