/*
 * Implements a graph area on which each pen stroke becomes its own PVolumeCurve, mirrored as one
 * PCurve inside a PCurveList data object. processStroke, reached from strokeCreated, strokeEscaped
 * and setExistingPStrokes, resamples and filters a stroke, appends it, rebuilds the whole list
 * with editData and sends it with submitUpdate. setPData, dataChanged and scaleUpdated go the
 * other way, rebuilding every drawable from the stored curves through curveToStroke and the x and
 * y transforms.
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
 * PGraph substrate holding a list of volume curves drawn with the pen, stored
 * as a PCurveList.
 */
public class PGraphBpfLib extends PAttachableSubstrate implements PStrokeEventListener, PEventListener {

	private static final String ICON_FILENAME = "res/icons/bpf-lib-icon.png";
	private static final String DESCRIPTION = "BpfLib";
	private static final int DEFAULT_HEIGHT = 50;
	private static final int DEFAULT_WIDTH = 100;
	/**
	 * Shared counter: incremented by the constructor and by preload, decremented by finalize only
	 * for the instance holding the current highest number, and used for the address suffix, so the
	 * first instance gets /BpfLib1.
	 */
	private static int pCount = 0;

	/**
	 * One drawable per stored curve; null until the first stroke or data arrives, and reset to
	 * null by clearPData.
	 */
	private ArrayList<PVolumeCurve> volCurves = null;
	private boolean rescale = false;
	private boolean gravity = true;

	public PGraphBpfLib() {
		super();
		pCount++;
		pinstance = pCount;
		address = "/BpfLib" + String.valueOf(pCount);
		setSynchro_x_axis(true);
		setXTransform(new XCoordinatesTransform(this, 0, 100));
		setYTransform(new YCoordinatesTransform(this, 0, 100));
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
		// Centres a 100 by 50 millimetre rectangle on the given pixel point, offset by the integer
		// halves 50 and 25.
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
		// Only sends when data exists, with the x range from the transform's reference value to
		// its maximum value.
		if (data != null)
			data.submitUpdate(getOSCAddress(), xTransform.getReferenceValue(), xTransform.getMaximumValue());
	}

	// draws the curves
	@Override
	protected void drawScale(Graphics2D g2) {
		g2.setColor(colorManager.SCALE_COLOR);

		if (volCurves != null) {
			for (PVolumeCurve curve : volCurves) {
				// Each curve is filtered on every repaint before it is painted.
				curve.filterStroke();
				curve.paintOnScreen(g2);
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
		// The raw stroke is resampled with a 0.6 parameter before it becomes a drawable.
		PenStroke ps = stroke.getResampled(0.6);

		if (volCurves == null) {
			volCurves = new ArrayList<PVolumeCurve>();
		}

		PVolumeCurve c = new PVolumeCurve(this, ps);
		// The new curve is filtered before editData reads its stroke points into the data.
		c.filterStroke();
		volCurves.add(c);
		// editData rebuilds every curve from volCurves, so it must follow the append; submitUpdate
		// then sends the rebuilt list.
		editData();
		submitUpdate();
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	public static boolean acceptPData(PData data) {
		return (data instanceof PCurveList);
	}

	@Override
	public void setPData(PData d) {
		// A rejected argument leaves the previous data in place with its listener attached again;
		// dataChanged runs either way.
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
			// rescale is false here, so the x axis keeps its transform and only the y axis is
			// refitted to the data.
			if (rescale) {
				setXTransform(new XCoordinatesTransform(this, curvelist.getMinX(), curvelist.getMaxX()));
			}
			setYTransform(new YCoordinatesTransform(this, curvelist.getMinY(), curvelist.getMaxY()));

			// All drawables are replaced by ones built from the stored curves.
			volCurves = new ArrayList<PVolumeCurve>();

			for (PCurve c : curvelist.getCurves()) {
				volCurves.add(new PVolumeCurve(this, curveToStroke(c)));
			}
		}
	}

	private void editData() {
		// The existing list is cleared and reused; only without data is a new list created, named
		// after the label.
		if (getCurveList() != null) {
			getCurveList().clear();
		} else {
			String label = getLabel();
			data = new PCurveList();
			data.setId(label);
		}
		
		for (PVolumeCurve volc : volCurves) {
			PCurve c = new PCurve();

			for (StrokePoint sp : volc.getStroke().getStrokePoints()) {
				// Millimetre positions are mapped back to axis values before storage.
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
			// Existing strokes follow the live path, each one resampled, filtered, stored and sent
			// in turn.
			processStroke(ps);
		}
	}

	@Override
	public void clearPData() {
		// Drawables are dropped before the inherited clear, so drawScale has nothing left to
		// paint.
		volCurves = null;
		super.clearPData();
	}

	@Override
	public void scaleUpdated() {
		if (getCurveList() != null) {
			volCurves = new ArrayList<PVolumeCurve>();

			for (PCurve c : getCurveList().getCurves()) {
				volCurves.add(new PVolumeCurve(this, curveToStroke(c)));
			}
		}
	}

	@Override
	public void penDown(PEvent e) {
		// Putting the pen down resends the current data.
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
