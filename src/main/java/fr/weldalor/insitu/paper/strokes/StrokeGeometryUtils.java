/*
 * Static geometry helpers for pen strokes: determinants, turning angles, infinite-line
 * intersections, distances, minimal enclosing rectangles, in-place translation and scaling, and
 * polygon area. area(PenStroke) passes the output of computeConcaveHull, which triangulates the
 * stroke points and keeps the outer boundary, to the shoelace formula. Angle helpers read raw
 * paper coordinates, while distanceInMM and area convert to millimeters first.
 */
package fr.weldalor.insitu.paper.strokes;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.VoronoiAlgorithm;
import signalprocesser.voronoi.representation.RepresentationFactory;
import signalprocesser.voronoi.representation.triangulation.TriangulationRepresentation;

/**
 * Class providing geometric operations on pen strokes.
 */

public class StrokeGeometryUtils {

    private static final transient float DIST_CLOSE_POINT_MM = 0.2f;

    /**
     * 2x2 determinant of the rows (a, b) and (c, d); det(1, 2, 3, 4) = 4 - 6 = -2.
     */
    public static double det(double a, double b, double c, double d) {
        return a * d - b * c;
    }

    /**
     * Signed turn at center in radians: heading of first-to-center minus heading of
     * center-to-second. Moving along +x and then turning to +y gives 0 - pi/2 = -pi/2.
     */
    public static double angle(StrokePoint first, StrokePoint center,
        StrokePoint second) {
        double dx = second.getPosition().getX() - center.getPosition().getX();
        double dy = second.getPosition().getY() - center.getPosition().getY();
        double a = Math.atan2(dy, dx);
        double dpx = center.getPosition().getX() - first.getPosition().getX();
        double dpy = center.getPosition().getY() - first.getPosition().getY();
        double b = Math.atan2(dpy, dpx);
        double diff = b - a;

        // Both headings come from atan2 and lie in (-pi, pi], so one wrap brings the difference
        // into [-pi, pi]; for example 3 - (-3) = 6 becomes 6 - 2pi, about -0.28.
        if (diff > Math.PI) {
            diff -= 2 * Math.PI;
        } else if (diff < -Math.PI) {
            diff += 2 * Math.PI;
        }

        return diff;
    }

    public static double angle(StrokePoint first, StrokePoint second) {
        double dpx = second.getPosition().getX() - first.getPosition().getX();
        double dpy = second.getPosition().getY() - first.getPosition().getY();
        return Math.atan2(dpy, dpx);
    }

    /**
     * Intersects the infinite lines through each pair of endpoints, not the segments, using the
     * determinant form. For (0, 0)-(2, 2) and (0, 2)-(2, 0) the denominator and both numerators
     * are -8, giving (1, 1).
     */
    public static Point2D.Double computeIntersection(Line2D line, Line2D l) {
        double x1 = line.getX1();
        double x2 = line.getX2();
        double x3 = l.getX1();
        double x4 = l.getX2();
        double y1 = line.getY1();
        double y2 = line.getY2();
        double y3 = l.getY1();
        double y4 = l.getY2();

        double det1And2 = StrokeGeometryUtils.det(x1, y1, x2, y2);
        double det3And4 = StrokeGeometryUtils.det(x3, y3, x4, y4);
        double x1LessX2 = x1 - x2;
        double y1LessY2 = y1 - y2;
        double x3LessX4 = x3 - x4;
        double y3LessY4 = y3 - y4;
        double det1Less2And3Less4 = StrokeGeometryUtils.det(x1LessX2, y1LessY2,
                x3LessX4, y3LessY4);

        if (det1Less2And3Less4 == 0) {
            // the denominator is zero so the lines are parallel and there's
            // either no solution (or multiple solutions if the lines overlap)
            // so return null.
            return null;
        }

        double x = StrokeGeometryUtils.det(det1And2, x1LessX2, det3And4,
                x3LessX4) /
            det1Less2And3Less4;
        double y = StrokeGeometryUtils.det(det1And2, y1LessY2, det3And4,
                y3LessY4) /
            det1Less2And3Less4;

        return new Point2D.Double(x, y);
    }

    public static double distance(Point2D p1, Point2D p2) {
        return Math.sqrt(Math.pow(p2.getY() - p1.getY(), 2) +
            Math.pow(p2.getX() - p1.getX(), 2));
    }

    public static double distanceInMM(StrokePoint p1, StrokePoint p2) {
        return StrokeGeometryUtils.distance(p1.getPositionInMM(),
            p2.getPositionInMM());
    }

    /**
     * Returns true at the first point strictly nearer than DIST_CLOSE_POINT_MM, in the units of
     * the given points; an empty list returns false.
     */
    public static boolean closePointExist(ArrayList<Point2D> points, Point2D p) {
        for (Point2D p2 : points) {
            if (StrokeGeometryUtils.distance(p2, p) < StrokeGeometryUtils.DIST_CLOSE_POINT_MM) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<Point2D> getMininalRectangle(ArrayList<Point2D> points) {
        Point2D[] p = PointUtilities.minimalEnclosingRectangle(new Vector<Point2D>(
                    points), 0);
        return new ArrayList<Point2D>(Arrays.asList(p));
    }

    public static ArrayList<Point2D> getMininalRectangleFromHull(
        ArrayList<Point2D> hull) {
        Point2D[] p = PointUtilities.minimalEnclosingRectangleFromHull(new Vector<Point2D>(
                    hull), 0);
        return new ArrayList<Point2D>(Arrays.asList(p));
    }

    /**
     * Adds the rectangle points from index 0 up to the second-to-last, then closePath joins the
     * last added vertex back to index 0.
     */
    public static Shape getMinimalRectangleShape(ArrayList<Point2D> arrayList) {
        ArrayList<Point2D> p = StrokeGeometryUtils.getMininalRectangle(arrayList);
        Path2D path = new Path2D.Double();
        path.moveTo(p.get(0).getX(), p.get(0).getY());

        for (int i = 1; i < p.size() - 1; i++) {
            path.lineTo(p.get(i).getX(), p.get(i).getY());
        }

        path.closePath();

        return path;
    }

    /**
     * Perpendicular distance to the infinite line: the cross product of the line vector and the
     * point offset, divided by the line's length. Line (0, 0)-(4, 0) and point (1, 3) give |0 -
     * 12| / 4 = 3.
     */
    public static double distanceBetweenLineAndPointinMM(Line2D line,
        Point2D point) {
        double normalLength = Math.hypot(line.getX2() - line.getX1(),
                line.getY2() - line.getY1());
        return Math.abs((point.getX() - line.getX1()) *
                (line.getY2() - line.getY1()) -
                (point.getY() - line.getY1()) * (line.getX2() - line.getX1())) /
            normalLength;
    }

    public static PenStroke translate(PenStroke ps, double tx_mm, double ty_mm) {
        // Points are moved under the stroke's monitor; each point converts the millimeter offset
        // to paper units itself. Bounds are recomputed afterwards because the points changed in
        // place, and the same stroke is returned, not a copy.
        synchronized (ps) { // protect access to point list
            for (StrokePoint sp : ps.getStrokePoints()) {
                sp.translate(tx_mm, ty_mm);
            }
        }

        ps.updateBounds();
        return ps;
    }

    public static PenStroke scale(PenStroke ps, double sx_mm, double sy_mm) {
        synchronized (ps) { // protect access to point list
            for (StrokePoint sp : ps.getStrokePoints()) {
                sp.scale(sx_mm, sy_mm);
            }
        }

        ps.updateBounds();
        return ps;
    }

    /**
     * Hull points keep paper coordinates and area(ArrayList) converts each one to millimeters, so
     * the result is in square millimeters.
     */
    public static double area(PenStroke ps) {
        return StrokeGeometryUtils.area(StrokeGeometryUtils.computeConcaveHull(
                ps));
    }

    public static double area(ArrayList<StrokePoint> polyPoints) {
        int i;
        int j;
        double area = 0;
        int n = polyPoints.size();

        // Shoelace formula; j wraps to 0 on the last point to close the polygon, and abs removes
        // the dependence on winding. Square (0, 0), (2, 0), (2, 2), (0, 2) sums to 8, giving 4; an
        // empty list gives 0.
        for (i = 0; i < n; i++) {
            j = (i + 1) % n;
            area += polyPoints.get(i).getPositionInMM().getX() *
                polyPoints.get(j).getPositionInMM().getY();
            area -= polyPoints.get(j).getPositionInMM().getX() *
                polyPoints.get(i).getPositionInMM().getY();
        }

        area /= 2;

        return (Math.abs(area));
    }

    /**
     * Calculate the concave hull of points representing a stroke
     *
     * @return the points of the outer boundary, empty if none was found
     */
    public static ArrayList<StrokePoint> computeConcaveHull(final PenStroke ps) {
        ArrayList<VPoint> points = new ArrayList<VPoint>();

        // Converting stroke points to Voronoi points
        final ArrayList<StrokePoint> strokePoints = new ArrayList<StrokePoint>(ps.getStrokePoints());

        for (StrokePoint p : strokePoints) {
            // Paper coordinates are truncated to int here, dropping any fractional part; the time
            // is carried along so hull points keep their original times.
            points.add(new VPoint((int) p.getPosition().getX()
                , (int) p.getPosition().getY()
                , p.getTime()));
        }

        points = RepresentationFactory.convertPointsToTriangulationPoints(points);

        TriangulationRepresentation triangularrep = (TriangulationRepresentation) RepresentationFactory.createTriangulationRepresentation();

        TriangulationRepresentation.CalcCutOff calccutoff = new TriangulationRepresentation.CalcCutOff() {
                @Override
                public int calculateCutOff(final TriangulationRepresentation rep) {
                    // cut off at the longest edge of the minimum spanning tree
                    return rep.getMaxLengthOfMinimumSpanningTree();
                }
            };

        triangularrep.setCalcCutOff(calccutoff);

        RepresentationWrapper representationwrapper = new RepresentationWrapper();

        representationwrapper.setInnerrepresentation(triangularrep);

        VoronoiAlgorithm.generateVoronoi(representationwrapper, points);

        // and we create our outer boundary
        ArrayList<VPoint> hull = triangularrep.getPointsFormingOutterBoundary();

        // Converting results as strokePoint

        ArrayList<StrokePoint> res = new ArrayList<StrokePoint>();

        // A null boundary yields an empty list; hull points get force 0 because the Voronoi points
        // carry no force.
        if (hull != null) {
            for (VPoint p : hull) {
                StrokePoint sp = new StrokePoint(p.t,
                        new Point2D.Double(p.x, p.y)
                        , 0);
                res.add(sp);
            }

            return res;
        }

        return res;
    }
}
