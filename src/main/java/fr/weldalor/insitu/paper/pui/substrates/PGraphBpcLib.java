/*
 * Implements a graph area on which each pen stroke becomes a separate curve. Each curve is kept
 * both as a drawable PStroke and inside a PCurveList data object. Strokes from strokeCreated,
 * strokeEscaped or setExistingPStrokes go through processStroke, which appends a drawable,
 * rebuilds the whole list with editData by mapping millimetre positions to graph values, and then
 * sends the data with submitUpdate. In the other direction, setPData, dataChanged and scaleUpdated
 * rebuild the drawables from the stored curves through curveToStroke, so the drawing and the data
 * stay tied together through the x and y transforms.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.datatypes.PCurveList;
import fr.weldalor.insitu.paper.data.subtypes.PPoint;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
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
 * PGraph substrate holding a list of curves drawn with the pen, stored as a
 * PCurveList.
 */
public class PGraphBpcLib extends PAttachableSubstrate implements PStrokeEventListener, PEventListener {

	private static final String ICON_FILENAME = "res/icons/bpc-lib-icon.png";
	private static final String DESCRIPTION = "BpcLib";
	private static final int DEFAULT_HEIGHT = 50;
	private static final int DEFAULT_WIDTH = 100;
	/**
	 * Shared by all instances: the constructor and preload increment it, and finalize decrements
	 * it only for the instance holding the current highest number; the constructor uses the new
	 * value for both pinstance and the OSC address suffix, so the third instance gets /BpcLib3.
	 */
	private static int pCount = 0;

	/**
	 * Drawables mirroring the curves in data; null until the first stroke or data arrives, and set
	 * back to null by clearPData.
	 */
	private ArrayList<PStroke> curves = null;
	private boolean rescale = false;
	private boolean gravity = true;

	public PGraphBpcLib() {
		super();
		pCount++;
		pinstance = pCount;
		address = "/BpcLib" + String.valueOf(pCount);
		setSynchro_x_axis(true);
		setXTransform(new XCoordinatesTransform(this, 0, 100));
		setYTransform(new YCoordinatesTransform(this, 0, 100));
		// Default axes run from 0 to 100 on both x and y, and strokes are drawn 2 mm wide.
		setExplicitStrokeSizeInMM(2);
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
		// Centres a DEFAULT_WIDTH by DEFAULT_HEIGHT millimetre rectangle on the given pixel point;
		// the integer halves are 50 and 25, so a point converting to (200, 100) mm gives a
		// rectangle from (150, 75) to (250, 125).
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
	@Override
	public void submitUpdate() {
		// Only sends when data exists, passing the x range from the transform's reference value to
		// its maximum value.
		if (data != null)
			data.submitUpdate(getOSCAddress(), xTransform.getReferenceValue(), xTransform.getMaximumValue());
	}

	// draws the curves
	@Override
	protected void drawScale(Graphics2D g2) {
		g2.setColor(colorManager.SCALE_COLOR);

		if (curves != null) {
			for (PStroke ps : curves) {
				ps.paintOnScreen(g2);
			}
		}
	}

	@Override
	public void finalize() {
		if (pinstance == pCount) pCount--;
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		processStroke(e.getStroke());
	}

	private void processStroke(PenStroke stroke) {
		// The raw stroke is resampled with a 0.6 parameter before storage, so the drawable and the
		// data both use the resampled points.
		PenStroke ps = stroke.getResampled(0.6);

		if (curves == null) {
			curves = new ArrayList<PStroke>();
		}

		PStroke c = new PStroke(this, ps);
		curves.add(c);
		// editData must run after the new drawable is appended, because it rebuilds every curve
		// from the curves list; submitUpdate then sends the rebuilt list.
		editData();
		submitUpdate();
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// An escaped stroke is kept exactly like a completed one.
		strokeCreated(e);
	}

	public static boolean acceptPData(PData data) {
		return (data instanceof PCurveList);
	}

	@Override
	public void setPData(PData d) {
		// The listener is detached first; if the argument is rejected, the previous data stays and
		// the listener is attached to it again, and dataChanged rebuilds the drawing either way.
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

	public PCurveList getCurveList() {
		// The cast relies on data being null or a PCurveList, which setPData and editData keep.
		return (PCurveList) data;
	}

	@Override
	public void dataChanged() {
		PCurveList curvelist = getCurveList();
		if (curvelist != null) {
			// rescale is false here, so only the y axis follows the data's range and the x axis
			// keeps its current transform.
			if (rescale) {
				setXTransform(new XCoordinatesTransform(this, curvelist.getMinX(), curvelist.getMaxX()));
			}
			setYTransform(new YCoordinatesTransform(this, curvelist.getMinY(), curvelist.getMaxY()));

			// Replaces every drawable, so strokes not present in the data are dropped.
			curves = new ArrayList<PStroke>();

			for (PCurve c : curvelist.getCurves()) {
				curves.add(new PStroke(this, curveToStroke(c)));
			}
		}
	}

	private void editData() {
		// The existing list is cleared and reused; a new list, named after the label, is only
		// created when there is no data.
		if (getCurveList() != null) {
			getCurveList().clear();
		} else {
			String label = getLabel();
			data = new PCurveList();
			data.setId(label);
		}
		
		for (PStroke volc : curves) {
			PCurve c = new PCurve();

			for (StrokePoint sp : volc.getStroke().getStrokePoints()) {
				// Each millimetre position is mapped back to axis values, so the stored curve is
				// in graph units rather than paper units.
				double x = xTransform.getValueFromPosition(sp.getPositionInMM().getX());
				double y = yTransform.getValueFromPosition(sp.getPositionInMM().getY());

				c.addPoint(x, y, sp.getForce(), sp.getTime());
			}

			getCurveList().addCurve(c);
		}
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
		// After a resize, the drawables are rebuilt from the stored values through the transforms.
		scaleUpdated();
	}

	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		for (PenStroke ps : strokes) {
			// Each stroke takes the same path as a live stroke, so the data is rebuilt and sent
			// once per stroke.
			processStroke(ps);
		}
	}

	@Override
	public void clearPData() {
		// Drawables are dropped before the inherited clear, so drawScale has nothing left to
		// paint.
		curves = null;
		super.clearPData();
	}

	@Override
	public void scaleUpdated() {
		if (getCurveList() != null) {
			curves = new ArrayList<PStroke>();

			for (PCurve c : getCurveList().getCurves()) {
				curves.add(new PStroke(this, curveToStroke(c)));
			}
		}
	}

	@Override
	public void penDown(PEvent e) {
	}

	@Override
	public void penUp(PEvent e) {
	}

	@Override
	public void penTapped(PEvent e) {
		// A tap resends the current data.
		submitUpdate();
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

}
