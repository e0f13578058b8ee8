/*
 * A paper slider that turns pen input into OSC messages carrying a numeric value. drawScale sets
 * the orientation by comparing width and height in millimetres, and that flag then chooses which
 * axis transform penDown, penMoved, strokeCreated and submitUpdate read. A stroke that crosses the
 * slider's centre line becomes a PValueSelectionCurve; pen-down on that curve sends the value at
 * its crossing, while pen motion over the live region sends the value under the pen. A bound
 * PValue supplies the min, max and current value, which dataChanged copies into both transforms.
 * Stroke and motion listeners are attached only once initLive runs.
 */
package fr.weldalor.insitu.project.phonotonic;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PValue;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.selector.PValueSelectionCurve;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class PPhonoSlider extends PSubstrate implements PStrokeEventListener, PEventListener, PMotionEventListener {


	private static final String ICON_FILENAME = "res/icons/slider-icon-2.png";
	private static final String DESCRIPTION = "Slider";

	/**
	 * Number of intervals the drawn scale is split into: ticks are spaced (max - reference) /
	 * DELTA value units apart.
	 */
	private static final int DELTA = 10;
	/**
	 * Shared across all instances; each constructor increments it and builds its OSC address from
	 * it, so the third slider created gets "/slider3".
	 */
	private static int pCount = 0;

	/**
	 * Counter value captured when this instance was constructed.
	 */
	private int pInstance;

	/**
	 * Child component covering half of the slider across its short side, reshaped on each
	 * drawScale; it is the only source of penMoved events.
	 */
	private PComponent liveRegion;

	/**
	 * Written only in drawScale, so until the first draw all input is read through the x
	 * transform.
	 */
	private boolean isVertical = false;
	/**
	 * Last value sent, or the value copied from the bound PValue.
	 */
	private double value = 0d;

	// CONSTRUCTOR
	/**creates an empty Slider with its live region*/
	public PPhonoSlider() {

		pCount++;
		pInstance = pCount;
		address = "/slider"+String.valueOf(pCount);

		// Both transforms start with a 0..1 range; dataChanged replaces it once a PValue is bound.
		setXTransform(new XCoordinatesTransform(this, 0, 1));
		setYTransform(new YCoordinatesTransform(this, 0, 1));

		// The live region must paint and accept events, or penMoved never fires.
		liveRegion = new PComponent(this);
		liveRegion.setPaint(true);
		liveRegion.acceptEvents(true);
		addChild(liveRegion);
	}

	// SPECIFIC METHOD
	@Override
	public void preload() {

		// Advances the shared counter without constructing a slider, so the next constructed
		// slider takes the following number.
		pCount++;
	}

	@Override
	public void initLive() {

		// The stroke listener sits on the whole slider, but the motion listener sits only on the
		// live region, so moving the pen over the other half sends nothing.
		super.initLive();
		addPStrokeEventListener(this);
		liveRegion.addPMotionEventListener(this);
	}

	// STATIC METHODS
	public static String getDescription() {

		return DESCRIPTION;
	}
	public static ImageIcon getThumbIcon() {

		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	public void submitUpdate() {

		// clear
		OSCMessage msg = new OSCMessage();
		// Both messages go to the slider's own address with no pen prefix: first "clear", then
		// "setrange start end".
		msg.setAddress(getAddress());
		msg.addArgument("clear");

		CommunicationManager.sendMessage(msg);

		// set range
		msg = new OSCMessage();
		msg.setAddress(getAddress());
		msg.addArgument("setrange");
		
		// The range covers the slider's length along its current axis: for example, a reference of
		// 0 and a transform mapping 100 mm to a delta of 1 give "setrange 0 1".
		if(isVertical) {
			double start = yTransform.getReferenceValue();
			// The end is the start plus the value span that the height in mm covers.
			double end = start+yTransform.getDeltaValueFromDistance(getHeightInMM());
			msg.addArgument(start);
			msg.addArgument(end);
		} else {
			double start = xTransform.getReferenceValue();
			double end = start+xTransform.getDeltaValueFromDistance(getWidthInMM());
			msg.addArgument(start);
			msg.addArgument(end);
		}

		CommunicationManager.sendMessage(msg);
	}

	@Override
	public void drawScale(Graphics2D g2) {

		// A slider taller than it is wide is vertical; equal sides count as horizontal. The live
		// region keeps the half that starts at 0.5 on the cross axis.
		if (getWidthInMM() < getHeightInMM()) {

			isVertical = true;
			liveRegion.setScalableShapeinMM(new Rectangle2D.Double(0.5, 0, 0.5, 1));
		} else {

			isVertical = false;
			liveRegion.setScalableShapeinMM(new Rectangle2D.Double(0, 0.5, 1, 0.5));
		}

		// set color
		Color c = g2.getColor();

		g2.setColor(new Color(210, 210, 240));

		g2.fill(liveRegion.getShapeInPixels());

		// return color
		g2.setColor(c);

		if (isVertical) {

			// vertical scale
			int h = getHeightInPixels();

			int y1 = getYInPixels();
			int y2 = getYInPixels() + h;

			// Ticks are 8 pixels long and centred on the slider's middle.
			int x1 = (int)(getBoundsInPixels().getCenterX() - 4);
			int x2 = (int)(getBoundsInPixels().getCenterX() + 4);

			// Tick step in pixels is the distance covering one tenth of the value span: a 0..1
			// range drawn over 100 mm gives 0.1 per tick, 10 mm apart, so up to 11 labels.
			double dy = UnitConverter.fromMMToPixels(yTransform.getDistanceFromDeltaValue((yTransform.getMaximumValue() - yTransform.getReferenceValue()) / DELTA));

			for (double yPixel = y1; yPixel <= y2; yPixel += dy) {

				// Both ends get a label but no tick line.
				if ((Math.round(yPixel) != y2) && (Math.round(yPixel) != y1)) {

					g2.setColor(colorManager.GRID_COLOR);
					g2.drawLine(x1, (int)Math.round(yPixel), x2, (int)Math.round(yPixel));
				}

				g2.setColor(colorManager.LABEL_COLOR);
				// Labels sit 8 px left of the tick; the first is moved 4 px down and the last 10
				// px up so end labels stay near the slider's ends.
				if (Math.round(yPixel) == y1) {

					// The label value comes from converting the absolute pixel position back to
					// millimetres and then through the transform.
					g2.drawString(formatDouble(yTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(yPixel)))), x1 - 8, Math.round(yPixel) + 4);
				} else if (Math.round(yPixel) == y2) {

					g2.drawString(formatDouble(yTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(yPixel)))), x1 - 8, Math.round(yPixel) - 10);
				} else {

					g2.drawString(formatDouble(yTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(yPixel)))), x1 - 8, Math.round(yPixel));
				}
			}
		} else {

			// horizontal scale
			int w = getWidthInPixels();

			int x1 = getXInPixels();
			int x2 = getXInPixels() + w;

			int y1 = (int)(getBoundsInPixels().getCenterY() - 4);
			int y2 = (int)(getBoundsInPixels().getCenterY() + 4);

			double dx = UnitConverter.fromMMToPixels(xTransform.getDistanceFromDeltaValue((xTransform.getMaximumValue() - xTransform.getReferenceValue()) / DELTA));

			for (double xPixel = x1; xPixel <= x2; xPixel += dx) {

				if ((Math.round(xPixel) != x2) && (Math.round(xPixel) != x1)) {

					g2.setColor(colorManager.GRID_COLOR);
					g2.drawLine((int)Math.round(xPixel), y1, (int)Math.round(xPixel), y2);
				}

				g2.setColor(colorManager.LABEL_COLOR);

				// Labels sit 3 px above the ticks; the first moves 1 px right, the last 18 px
				// left, and the rest 6 px left so the text sits over its tick.
				if (Math.round(xPixel) == x1) {

					g2.drawString(formatDouble(xTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(xPixel)))), Math.round(xPixel + 1), y1 - 3);
				} else if (Math.round(xPixel) == x2) {

					g2.drawString(formatDouble(xTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(xPixel)))), Math.round(xPixel - 18), y1 - 3);
				} else {

					g2.drawString(formatDouble(xTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(xPixel)))), Math.round(xPixel - 6), y1 - 3);
				}
			}
		}
	}

	// PEventListener implementation
	@Override
	public void penDown(PEvent e) {

		// Only pen-down on a selection curve counts; the value comes from the point stored on the
		// curve when it was created.
		if(e.getSource() instanceof PValueSelectionCurve){

			PValueSelectionCurve s = (PValueSelectionCurve) e.getSource();

			Point2D p = s.getValuePoint();
			if(isVertical)
				value = yTransform.getValueFromPosition(p.getY());
			else
				value = xTransform.getValueFromPosition(p.getX());
			sendValue(e);
		}
	}

	@Override
	public void penUp(PEvent e) {}

	@Override
	public void penTapped(PEvent e) {}

	@Override
	public void penDoubleTapped(PEvent e) {}

	@Override
	public void strokeCreated(PStrokeEvent e) {

		// Centre line along the slider's length, in millimetres.
		Line2D line;
		if(isVertical)
			line = new Line2D.Double(getCenterXInMM(), getMinYInMM(), getCenterXInMM(), getMaxYInMM());
		else
			line = new Line2D.Double(getMinXInMM(), getCenterYInMM(), getMaxXInMM(), getCenterYInMM());

		ArrayList<Point2D> intersections = e.getStroke().getIntersectionPointsWithLineInMM(line.getP1(), line.getP2());

		// A stroke that never crosses the centre line is ignored.
		if (intersections.size() == 0) return;

		// If the stroke crosses several times, the last crossing sets the value.
		Point2D pValue = intersections.get(intersections.size()-1);

		// The curve reports its events back to this slider, so a later pen-down on it reaches
		// penDown; it is then stored in the session.
		PValueSelectionCurve curve = new PValueSelectionCurve(this, e.getStroke(), pValue);
		curve.addPEventListener(this);
		SessionStorageManager.getInstance().storeStroke(curve);
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {

		// Escaped strokes get the same handling as created strokes.
		strokeCreated(e);
	}

	@Override
	public void penMoved(PEvent e) {

		// Each movement converts the pen position to a value on the current axis and sends it at
		// once.
		if(isVertical)
			value = yTransform.getValueFromPosition(e.getPositionInMM().getY());
		else
			value = xTransform.getValueFromPosition(e.getPositionInMM().getX());
		sendValue(e);
	}

	private void sendValue(PEvent e) {

		OSCMessage msg = new OSCMessage();
		// The address gets a per-pen prefix, such as "/pen0" for an unrecognised pen.
		msg.setAddress(PhonoAddress.prependAddress(e.getPenSource(), getAddress()));
		msg.addArgument("param");
		msg.addArgument(value);

		CommunicationManager.sendMessage(msg);
	}

	@Override
	public void penEntered(PEvent e) {}

	@Override
	public void penExited(PEvent e) {}

	@Override
	public void setPData(PData d) {

		// Detaches from the old data first so that its changes stop reaching this slider.
		// dataChanged then pulls the new values; null data leaves the value and transforms as they
		// were.
		if (data != null)
			data.RemoveDataChangeListener(this);

		data = d;
		if (data != null)
			data.AddDataChangeListener(this);

		dataChanged();
	}

	/**
	 * Only PValue data can be bound, which the cast in getPValue relies on.
	 */
	public static boolean acceptPData(PData data) {

		return (data instanceof PValue) ? true : false;
	}

	@Override
	public void dataChanged() {

		if (data != null) {

			// Both transforms get the same range, so a change of orientation keeps the range.
			value = getPValue().getValue();
			xTransform.setReferenceValue(getPValue().getMin());
			xTransform.setMaximumValue(getPValue().getMax());
			yTransform.setReferenceValue(getPValue().getMin());
			yTransform.setMaximumValue(getPValue().getMax());
		}
	}

	public PValue getPValue() {

		return (PValue)data;
	}

	public String formatDouble(double val) {

		// Decimal places depend on the x transform's maximum: 2 up to 1, 1 up to 10, otherwise 0.
		// Digits are cut, not rounded: with a maximum of 1, 0.3456 becomes "0.34".
		int nb = 0;

		if(xTransform.getMaximumValue() <= 1)
			nb = 2;
		else if(xTransform.getMaximumValue() <= 10)
			nb = 1;

		String s = val+"";
		int idx = s.indexOf('.');
		// Cuts only when enough digits follow the point: "0.5" with 2 places stays "0.5", and with
		// 0 places "42.7" becomes "42" with the point dropped.
		if(idx != -1 && idx < s.length() - nb) {
			s = s.substring(0, idx + nb + ((nb == 0) ? 0 : 1));
		}
		return s;
	}
}
