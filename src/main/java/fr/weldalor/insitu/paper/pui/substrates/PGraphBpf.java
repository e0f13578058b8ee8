/*
 * Implements a graph area holding one curve. Every pen stroke is merged into a single PVolumeCurve
 * drawable, mirrored as a single PCurve data object. strokeCreated and setExistingPStrokes feed
 * strokes into that drawable, then editData rewrites the curve's points as graph values through
 * the x and y transforms, and submitUpdate sends the result. When no data is set, submitUpdate
 * instead sends a clear, the axis ranges and the points as separate OSC messages. setPData,
 * dataChanged and scaleUpdated rebuild the drawable from the stored curve through curveToStroke.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.subtypes.PPoint;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.PVolumeCurve;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * PGraph substrate holding a single curve drawn with the pen, stored as a
 * PCurve.
 */
public class PGraphBpf extends PAttachableSubstrate implements PStrokeEventListener, PEventListener {

	private static final String ICON_FILENAME = "res/icons/graph.png";
	private static final String DESCRIPTION = "Bpf";
	private static final int DEFAULT_HEIGHT = 50;
	private static final int DEFAULT_WIDTH = 100;
	/**
	 * Shared counter: the constructor and preload increment it, finalize decrements it only for
	 * the instance with the current highest number, and the constructor uses the new value for
	 * pinstance and the address suffix, so the second instance gets /Bpf2.
	 */
	private static int pCount = 0;

	/**
	 * The single drawable; set by the first stroke, by setExistingPStrokes or by dataChanged, and
	 * reset to null by clearPData.
	 */
	private PVolumeCurve volCurve = null;
	private boolean rescale = false;
	/**
	 * Passed to PVolumeCurve only when strokeCreated creates the curve from a live stroke.
	 */
	private boolean gravity = true;

	@SuppressWarnings("deprecation")
	public PGraphBpf() {
		super();
		pCount++;
		pinstance = pCount;
		address = "/Bpf" + String.valueOf(pCount);
		setSynchro_x_axis(true);
		setXTransform(new XCoordinatesTransform(this, 0, 100));
		setYTransform(new YCoordinatesTransform(this, 0, 100));
		// Default axes run from 0 to 100 on both x and y, and strokes are drawn 1 mm wide.
		setExplicitStrokeSizeInMM(1);
		initTrigger();
		scaleDrawer.setShowGridAndLabel(true);
	}

	private void initTrigger() {
		triggerManager.triggerTap = "play";
		triggerManager.triggerStroke = "play";
	}

	@Override
	public void preload() {
		pCount++;
	}

	@Override
	public void init(int x, int y) {
		shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x) - DEFAULT_WIDTH / 2,
				UnitConverter.fromPixelsToMM(y) - DEFAULT_HEIGHT / 2, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	@Override
	public void initLive() {
		super.initLive();
		addPStrokeEventListener(this);
		addPEventListener(this);
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	// called when transforms or datas are changed
	@SuppressWarnings("deprecation")
	@Override
	public void submitUpdate() {
		// With data present, the data object sends itself over the x range from reference value to
		// maximum value.
		if (data != null)
			data.submitUpdate(getOSCAddress(), xTransform.getReferenceValue(), xTransform.getMaximumValue());
		else {
			// clear x range and y range
			OSCMessage message = new OSCMessage();
			// Without data, the messages go out in this order on this substrate's address: clear,
			// setrange, then one addpoint per point.
			message.setAddress(getOSCAddress());
			message.addArgument("clear");
			CommunicationManager.sendMessage(message);
			// add x range and y range
			message = new OSCMessage();
			message.setAddress(getOSCAddress());
			message.addArgument("setrange");
			// Both transforms are updated before their values are read for the range.
			yTransform.update();
			xTransform.update();
			double x1 = xTransform.getReferenceValue();
			// Each upper end is the reference value plus the value span covered by the width or
			// height; a reference of 0 with a span of 100 across the width gives an x range of 0
			// to 100.
			double x2 = x1 + xTransform.getDeltaValueFromDistance(getWidthInMM());
			double y1 = yTransform.getReferenceValue();
			double y2 = y1 + yTransform.getDeltaValueFromDistance(getHeightInMM());
			message.addArgument(x1);
			message.addArgument(x2);
			message.addArgument(y1);
			message.addArgument(y2);
			CommunicationManager.sendMessage(message);
			// add points
			if (volCurve != null) {
				for (Point2D p : volCurve.getStroke().getPointsInMM()) {
					message = new OSCMessage();
					message.setAddress(getOSCAddress());
					message.addArgument("addpoint");
					// Each point is converted from millimetres to graph values and sent as a pair
					// of floats.
					message.addArgument((float)xTransform.getValueFromPosition(p.getX()));
					message.addArgument((float)yTransform.getValueFromPosition(p.getY()));
					CommunicationManager.sendMessage(message);
				}
			}

		}
	}

	// draws the curve
	@Override
	protected void drawScale(Graphics2D g2) {
		g2.setColor(colorManager.SCALE_COLOR);

		if (volCurve != null) {
			// The curve is filtered on every repaint, just before it is painted.
			volCurve.filterStroke();
			volCurve.paintOnScreen(g2);
		}
	}

	@Override
	public void finalize() {
		if (pinstance == pCount) pCount--;
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// Live strokes are resampled with a 0.8 parameter.
		PenStroke ps = e.getStroke().getResampled(0.8);

		// The first stroke creates the curve with the gravity setting; later strokes are added to
		// that same curve rather than starting a new one.
		if (volCurve == null) {
			volCurve = new PVolumeCurve(this, ps, gravity);
		} else {
			volCurve.addStroke(ps);
		}
		// editData reads volCurve, which the branch above has just set.
		editData();
		submitUpdate();
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	public static boolean acceptPData(PData data) {
		return (data instanceof PCurve);
	}

	@Override
	public void setPData(PData d) {
		if (data != null) {
			data.RemoveDataChangeListener(this);
		}
		if (acceptPData(d)) {
			data = d;
		}
		if (data != null) {
			data.AddDataChangeListener(this);
		}
		dataChanged();
	}

	public PCurve getCurve() {
		return (PCurve) data;
	}

	@Override
	public void dataChanged() {
		PCurve curve = getCurve();
		if (curve != null) {
			// rescale is false here, so only the y transform is refitted to the curve's minimum
			// and maximum.
			if (rescale) {
				setXTransform(new XCoordinatesTransform(this, curve.getMinX(), curve.getMaxX()));
			}
			setYTransform(new YCoordinatesTransform(this, curve.getMinY(), curve.getMaxY()));

			// The rebuilt drawable is created without the gravity argument.
			volCurve = new PVolumeCurve(this, curveToStroke(getCurve()));
		}
	}

	private void editData() {

		// The existing curve is emptied and refilled; a new one, named after the label, is only
		// created when there is no data.
		if (getCurve() != null) {
			getCurve().clearPoints();
		} else {
			String label = getLabel();
			data = new PCurve();
			data.setId(label);
		}
		// Every point of the merged stroke is written, so the curve holds the whole drawing, not
		// only the latest stroke.
		for (StrokePoint sp : volCurve.getStroke().getStrokePoints()) {
			double x = xTransform.getValueFromPosition(sp.getPositionInMM().getX());
			double y = yTransform.getValueFromPosition(sp.getPositionInMM().getY());

			getCurve().addPoint(x, y, sp.getForce(), sp.getTime());
		}
	}

	@Override
	public void clearPData() {
		volCurve = null;
		super.clearPData();
	}

	/*
	 * Converts a curve into a pen stroke in paper coordinates
	 */
	private PenStroke curveToStroke(PCurve curve) {
		PenStroke ps = new PenStroke();

		// Iterates over a copy of the point list, so a change to the curve during the loop does
		// not disturb the iteration.
		for (PPoint p : new ArrayList<PPoint>(curve.getPointsList().getPoints())) {
			double x = xTransform.getPositionFromValue(p.getX());
			double y = yTransform.getPositionFromValue(p.getY());
			Point2D.Double p2d = new Point2D.Double(x, y);
			ps.addPoint(p.getTime(), UnitConverter.fromMMToPaperCoords(p2d), p.getForce());
		}

		return ps;
	}

	@Override
	public void setShapeInPixels(Shape s) {
		super.setShapeInPixels(s);
		// After a resize, the drawable is rebuilt from the stored values through the transforms.
		scaleUpdated();
	}

	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		for (PenStroke ps : strokes) {
			// Each incoming stroke is copied point by point into new Point2D objects and, unlike
			// live strokes, is not resampled.
			PenStroke copyPs = new PenStroke();
			for (StrokePoint pp : ps.getStrokePoints()) {
				copyPs.addPoint(pp.getTime(), new Point2D.Double(pp.getPosition().getX(), pp.getPosition().getY()), pp.getForce());
			}
			// With no data yet, the first stroke starts a new curve; editData then creates data,
			// so the following strokes are added to that curve.
			if (data == null) {
				volCurve = new PVolumeCurve(this, copyPs);
			} else {
				volCurve.addStroke(copyPs);
			}
			editData();
		}
		// One update is sent after all strokes have been merged.
		submitUpdate();
	}

	@Override
	public void scaleUpdated() {
		if (getCurve() != null)
			volCurve = new PVolumeCurve(this, curveToStroke(getCurve()));
	}

	@Override
	public void penDown(PEvent e) {
		// resends the current curve
		submitUpdate();
	}

	@Override
	public void penUp(PEvent e) {
	}

	@Override
	public void penTapped(PEvent e) {
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

}
