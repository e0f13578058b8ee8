package fr.weldalor.insitu.paper.strokes;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * StrokePoint represent a point on a stroke with a time,
 * a position (as a {@link Point2D} in paper coordinates),
 * and an associated force.
 */

public class StrokePoint {

    private Point2D position;
    private long time;

    private int force;

    /**
     * Stores the given Point2D without copying it.
     */
    public StrokePoint(long when, Point2D position, int force) {
        this.position = position;
        time = when;
        this.force = force;
    }

    /**
     * Returns the time of this point.
     * @return the time of this point
     */
    public long getTime() {
        return time;
    }

    public int getForce() {
        return force;
    }

    /**
     * Offsets are in millimeters and converted to paper units first. The position is replaced, not
     * mutated, so earlier getPosition results keep the old value.
     */
    public void translate(double offx_mm, double offy_mm) {
        Point2D off = UnitConverter.fromMMToPaperCoordsDistance(new Point2D.Double(
                    offx_mm, offy_mm));

        position = new Point2D.Double(position.getX() + off.getX(),
                position.getY() + off.getY());
    }

    /**
     * Returns the position of this point in paper coordinates.
     * @return the position of this point in paper coordinates.
     */
    public Point2D getPosition() {
        // Returns the stored instance, so mutating it moves this point.
        return position;
    }

    /**
     * Returns the absolute position of this point in millimeter coordinates.
     * @return the absolute position of this point in millimeter coordinates.
     */
    public Point2D getPositionInMM() {
        return UnitConverter.fromPaperCoordsToMM(position);
    }

    /**
     * Returns this point position in millimeters coordinates
     * relative to the top left corner of the source component's
     * bounds on the paper.
     * @param source the component relative to which
     * the returned point must be computed
     * @return this point position in millimeters coordinates
     * relative to the top left corner of the source component's
     * bounds on the paper.
     */
    public Point2D getRelativePositionInMM(PComponent source) {
        Rectangle2D bounds = source.getBoundsOnPaper();

        // Dividing by the mm-to-paper scale converts paper units to millimeters. With scale 10, x
        // 150 and bounds min 50, the result is 10 mm.
        return new Point2D.Double((position.getX() - bounds.getMinX()) /
            UnitConverter.getMMToPaperCoordScale(),
            (position.getY() - bounds.getMinY()) /
            UnitConverter.getMMToPaperCoordScale());
    }

    /**
     * Replaces the position with a new point, as translate does.
     */
    public void scale(double sx_mm, double sy_mm) {
        Point2D off = UnitConverter.fromMMToPaperCoordsDistance(new Point2D.Double(
                    sx_mm, sy_mm));

        position = new Point2D.Double(position.getX() * off.getX(),
                position.getY() * off.getY());
    }
}
