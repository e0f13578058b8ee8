/*
 * Turns a pen stroke into a breakpoint curve of values and keeps that curve, its drawing and an
 * OSC receiver in step. A new stroke replaces the curve: its points are mapped from millimetres to
 * values into PCurve data, and submitUpdate sends a clear, the visible range and one addpoint per
 * point. Attached data works the other way, setting the axis ranges from the curve's bounds and
 * rebuilding the drawn stroke from its values. The curve field holds only the latest stroke, and
 * each place that changes the data or the shape rebuilds it.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.subtypes.PPoint;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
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

public class PGraphBpc extends PAttachableSubstrate implements PStrokeEventListener {

    private static final String ICON_FILENAME = "res/icons/bpc-icon.png";
    private static final String DESCRIPTION = "Bpc";
    private static final int DEFAULT_HEIGHT = 50;
    private static final int DEFAULT_WIDTH = 100;
    /**
     * Default axis bounds of -5 to 5; dataChanged overwrites them with the attached curve's
     * bounds.
     */
    private float XMIN = -5;
    private float XMAX = 5;
    private float YMIN = -5;
    private float YMAX = 5;
    /**
     * Shared by all instances; each constructor and each preload call advances it, and the
     * constructor takes the new value as this graph's number.
     */
    private static int pCount = 0;

    public PGraphBpc() {
        pCount++;
        pinstance = pCount;
        address = "/Bpc" + String.valueOf(pCount);
        setSynchro_x_axis(true);
        setSynchro_y_axis(true);
        setXTransform(new XCoordinatesTransform(this, XMIN, XMAX));
        setYTransform(new YCoordinatesTransform(this, YMIN, YMAX));
        scaleDrawer.setShowGridAndLabel(true);
    }

    @Override
    public void preload() {
        pCount++;
    }

    @Override
    public void init(int x, int y) {
        // Centres a 100 by 50 mm rectangle on the given pixel point.
        shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x) - DEFAULT_WIDTH / 2.0,
                UnitConverter.fromPixelsToMM(y) - DEFAULT_HEIGHT / 2.0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    //initialization -------------------------------------------------------------------------------------------------------------------
    @Override
    public void initLive() {
        super.initLive();
        addPStrokeEventListener(this);
    }

    // look specific -------------------------------------------------------------------------------------------------------
    public static String getDescription() {
        return DESCRIPTION;
    }

    public static ImageIcon getThumbIcon() {
        return new ImageIcon(ICON_FILENAME);
    }

    @Override
    public void submitUpdate() {
        // Messages go out as clear, then setrange, then one addpoint per point, so the range is
        // sent before any point.
        OSCMessage message = new OSCMessage();

        // Clear the list of points
        message.setAddress(this.getOSCAddress());
        message.addArgument("clear");
        CommunicationManager.sendMessage(message);

        // Update the range
        message = new OSCMessage();
        message.setAddress(this.getOSCAddress());
        message.addArgument("setrange");
        // Both transforms are updated before their values are read.
        yTransform.update();
        xTransform.update();
        double x1 = xTransform.getReferenceValue();
        // The upper bound is the reference value plus the value span covered by the full width;
        // the y bound uses the height the same way.
        double x2 = x1 + xTransform.getDeltaValueFromDistance(getWidthInMM());
        double y1 = yTransform.getReferenceValue();
        double y2 = y1 + yTransform.getDeltaValueFromDistance(getHeightInMM());
        message.addArgument(x1);
        message.addArgument(x2);
        message.addArgument(y1);
        message.addArgument(y2);
        CommunicationManager.sendMessage(message);

        if (data != null) {
            // Send the data
            for (PPoint point : ((PCurve) data).getPointsList().getPoints()) {
                message = new OSCMessage();
                message.setAddress(this.getOSCAddress());
                message.addArgument("addpoint");
                message.addArgument((float) point.getX());
                message.addArgument((float) point.getY());
                CommunicationManager.sendMessage(message);
            }
        }
    }

    @Override
    protected void drawScale(Graphics2D g2) {
        g2.setColor(colorManager.SCALE_COLOR);

        if (curve != null) {
            // The shape is refreshed from its relative shape first so the points follow the
            // current bounds; consecutive pixel points are joined, so fewer than two points draw
            // nothing.
            curve.updateShapeFromRelativeShape();
            ArrayList<Point2D> points = curve.getStroke().getPointsInPixel();
            for (int i = 0; i < points.size() - 1; i++) {
                g2.drawLine((int) points.get(i).getX(), (int) points.get(i).getY(), (int) points.get(i + 1).getX(), (int) points.get(i + 1).getY());
            }
        }
    }

    @Override
    public void finalize() {
        // Only the newest number is given back, so no live editor's address is handed out again.
        if (pinstance == pCount) {
            pCount--;
        }
    }

    ///////////////////  EXTENSION    ///////////////////////////////////
    private PStroke curve = null;

    @Override
    public void strokeCreated(PStrokeEvent e) {
        // Only the newest stroke is kept: all children are removed, the link zone is added back,
        // and the new curve is drawn by drawScale.
        this.removeChildren();
        addChild(linkZone);
        curve = new PStroke(this, e.getStroke());
        // editData must run after curve is set, since it reads its points, and before
        // submitUpdate, which sends them.
        editData();
        submitUpdate();
    }

    @Override
    public void strokeEscaped(PStrokeEvent e) {
        strokeCreated(e);
    }

    ///////////////////////  EXTENSION PDATA  ///////////////////////////////
    public static boolean acceptPData(PData data) {
        return (data instanceof PCurve);
    }

    @Override
    public void setPData(PData d) {
        if (data != null) {
            data.RemoveDataChangeListener(this);
        }
        data = d;
        // Ranges come from the new data before the curve is rebuilt, so the rebuilt stroke uses
        // the new transforms.
        dataChanged();
        if (data != null) {
            data.AddDataChangeListener(this);
            curve = new PStroke(this, curveToStroke(getCurve()));
        }

    }

    public PCurve getCurve() {
        return ((PCurve) data);
    }

    @Override
    public void dataChanged() {
        // This local variable hides the curve field, which is rebuilt from the data below.
        PCurve curve = getCurve();
        if (curve != null) {
            YMIN = (float) curve.getMinY();
            YMAX = (float) curve.getMaxY();
            XMIN = (float) curve.getMinX();
            XMAX = (float) curve.getMaxX();
            setXTransform(new XCoordinatesTransform(this, XMIN, XMAX));
            setYTransform(new YCoordinatesTransform(this, YMIN, YMAX));
            this.curve = new PStroke(this, curveToStroke(curve));
        }
    }

    private void editData() {
        if (getCurve() != null) {
            // Clearing in place keeps the existing data object and its listeners; without data, a
            // new PCurve named by the label is created.
            getCurve().clearPoints();
        } else {
            String label = getLabel();
            data = new PCurve();
            data.setId(label);
        }

        for (StrokePoint sp : curve.getStroke().getStrokePoints()) {
            // Each point is mapped from millimetres to values; force and time are copied
            // unchanged.
            double x = xTransform.getValueFromPosition((float) sp.getPositionInMM().getX());
            double y = yTransform.getValueFromPosition((float) sp.getPositionInMM().getY());
            getCurve().addPoint(x, y, sp.getForce(), sp.getTime());
        }
    }

    @Override
    public void clearPData() {
        // With no curve, drawScale draws only the colour setup and no line.
        curve = null;
        super.clearPData();
    }

    /////////////////////////  PRIVATE METHOD  //////////////////////////////////////////
    private PenStroke curveToStroke(PCurve curve) {
        PenStroke ps = new PenStroke();
        for (PPoint p : curve.getPointsList().getPoints()) {
            // The reverse of editData: values are mapped back to millimetre positions, then
            // converted to paper coordinates for the stroke.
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

        if (getCurve() != null) {
            // The curve is rebuilt after the shape changes so its points map through the resized
            // area.
            curve = new PStroke(this, curveToStroke(getCurve()));
        }
    }

    @Override
    public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
        // An empty list changes nothing; otherwise only the last stroke becomes the curve, handled
        // as in strokeCreated.
        if (strokes.size() > 0) {
            this.removeChildren();
            addChild(linkZone);
            curve = new PStroke(this, strokes.get(strokes.size() - 1));

            editData();
            submitUpdate();
        }
    }
}
