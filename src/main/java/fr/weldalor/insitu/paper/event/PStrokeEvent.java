/*
 * Carries one pen stroke, the component it concerns, a short type code (one of five constants)
 * and, from the triggering pen event, the time, the pen and its position in millimetres as the
 * stroke's last point.
 */
package fr.weldalor.insitu.paper.event;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.pen.input.Pen;

import java.awt.geom.Point2D;

public class PStrokeEvent {

	protected long when;

	protected int pageID;

	protected PenStroke stroke;

	protected Pen penSource;

	protected PComponent source;

	protected short id;

	public static final short STROKE_CREATED = 1;

	public static final short STROKE_ESCAPED = 2;

	public static final short STROKE_ENTERED = 3;

	public static final short STROKE_ENTERED_AND_ESCAPED = 4;

	public static final short STROKE_HELD = 5;

	protected Point2D lastPoint;

	/**
	 * Time, pen and last point are taken from the trigger event once, here; the stroke is kept as
	 * given.
	 */
	public PStrokeEvent(PComponent source, short id, PEvent triggerEvent,
			PenStroke stroke) {
		super();
		this.id = id;
		this.source = source;
		this.when = triggerEvent.getWhen();
		this.penSource = triggerEvent.getPenSource();
		this.stroke = stroke;
		this.lastPoint = triggerEvent.getPositionInMM();
	}

	public Point2D getLastPointInMM() {
		return lastPoint;
	}

	/**
	 * Unlike the last point, this is read from the stroke's own point list on each call.
	 */
	public Point2D getFirstPointInMM() {
		return stroke.getPointsInMM().get(0);
	}

	public short getID() {
		return id;
	}

	public long getWhen() {
		return when;
	}

	public Pen getPenSource() {
		return penSource;
	}

	public PComponent getSource() {
		return source;
	}

	public PenStroke getStroke() {
		return stroke;
	}

	/**
	 * Each of the five type codes gets a label with the source component's class; any other code
	 * gives the generic text.
	 */
	public String toString() {
		switch (getID()) {
		case STROKE_CREATED:
			return "Stroke CREATED @" + getSource().getClass();
		case STROKE_ESCAPED:
			return "Stroke ESCAPED @" + getSource().getClass();
		case STROKE_ENTERED:
			return "Stroke ENTERED @" + getSource().getClass();
		case STROKE_ENTERED_AND_ESCAPED:
			return "Stroke ENTERED and ESCAPED @" + getSource().getClass();
		case STROKE_HELD:
			return "Stroke HELD @" + getSource().getClass();
		default:
			return "Unknown pen event";
		}
	}
}
