/*
 * Turns pen positions on a paper area into two-dimensional values sent as OSC messages, and can
 * replay a drawn stroke with its original timing. Pen down and move events pass a distance filter
 * before their millimetre position is mapped through the x and y transforms. Drawn strokes become
 * child stroke components, and a tap on one starts a replay on a background thread. Any new pen
 * down, move or tap stops a running replay, and attached P2DValue data sets the ranges of both
 * transforms.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.P2DValue;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.pen.input.Pen;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class PBiSlider extends PSubstrate implements PEventListener, PMotionEventListener, PStrokeEventListener {

    private static final String ICON_FILENAME = "res/icons/2dslider-icon.png";
    private static final String DESCRIPTION = "BiSlider";
    /**
     * Shared by all sliders; each constructor and each preload call advances it, and the
     * constructor takes the new value as this slider's number, so the first slider built gets
     * "/BiSlider1".
     */
    private static int pCount = 0;
    private int pInstance;

    public PBiSlider() {
        pCount++;
        pInstance = pCount;
        address = "/BiSlider" + String.valueOf(pCount);
        // Until data is attached, both axes map the area to the range 0 to 1; dataChanged replaces
        // these bounds.
        setXTransform(new XCoordinatesTransform(this, 0.0, 1.0));
        setYTransform(new YCoordinatesTransform(this, 0.0, 1.0));
        scaleDrawer.setShowX(true);
        scaleDrawer.setShowY(true);
        scaleDrawer.setShowGridAndLabel(true);
    }

    @Override
    public void preload() {
        // Advances the shared counter without building a slider, so the next constructed slider
        // gets a higher number.
        pCount++;
    }

    @Override
    public void initLive() {
        // The threshold field is transient, so it is set again here before the listeners start
        // delivering events.
        TRESHOLD = 3;
        super.initLive();
        addPEventListener(this);
        addPMotionEventListener(this);
        addPStrokeEventListener(this);
    }

    public static String getDescription() {
        return DESCRIPTION;
    }

    public static ImageIcon getThumbIcon() {
        return new ImageIcon(ICON_FILENAME);
    }

    @Override
    public void penDown(PEvent e) {
        // Clearing run and interrupting makes a running replay stop at its next check, so live pen
        // input takes over from a replayed stroke.
        if (t != null) {
            run = false;
            t.interrupt();
        }
        sendValue(e);
    }

    @Override
    public void penUp(PEvent e) {
    }

    @Override
    public void penTapped(PEvent e) {
        if (t != null) {
            run = false;
            t.interrupt();
        }
        // Taps reach here with a PStroke source because strokeCreated registers this slider on
        // each stroke component; only a tap within 3 mm of the stroke replays it.
        if (e.getSource() instanceof PStroke) {
            PenStroke pens = ((PStroke) e.getSource()).getStroke();
            if (pens.getDistance2PointinMM(e.getPositionInMM()) < 3) {
                replayStroke(pens);
            }
        }
    }

    @Override
    public void penDoubleTapped(PEvent e) {
    }

    ///////////////////////  EXTENSION  ///////////////////////////////
    private transient double TRESHOLD = 3;
    /**
     * Position of the last value sent from live input; it is not cleared on pen up, so the first
     * point of a new stroke is also measured against it.
     */
    private transient Point2D last_p = null;

    @Override
    public void penMoved(PEvent e) {
        if (t != null) {
            run = false;
            t.interrupt();
        }
        sendValue(e);
    }

    private void sendValue(PEvent e) {
        // The first event is always sent; later ones only when more than TRESHOLD mm from the last
        // sent point. With last_p at (10,10), a pen at (12,12) is about 2.83 mm away and dropped,
        // while (13,12) is about 3.61 mm away and sent.
        if (last_p == null || StrokeGeometryUtils.distance(last_p, e.getPositionInMM()) > TRESHOLD) {
            sendValue(e.getPositionInMM(), e.getPenSource());
            last_p = e.getPositionInMM();
        }
    }

    private void sendValue(Point2D ptMM, Pen pen) {
        // Replay calls this method directly, so replayed points skip the distance filter.
        OSCMessage message = new OSCMessage();
        message.setAddress(this.getOSCAddress());
        message.addArgument("value");
        message.addArgument((float) xTransform.getValueFromPosition(ptMM.getX()));
        message.addArgument((float) yTransform.getValueFromPosition(ptMM.getY()));

        CommunicationManager.sendMessage(message);
    }

    @Override
    public void penEntered(PEvent e) {
        //not used in this component
    }

    @Override
    public void penExited(PEvent e) {
        //not used in this component
    }

    @Override
    public void strokeCreated(PStrokeEvent e) {
        // Wrapping the stroke as a child and storing its region node makes it hit-testable, and
        // registering this slider on it routes later taps to penTapped.
        PStroke ps = new PStroke(this, e.getStroke());
        this.addChild(ps);
        RTreePRegionMemoryManager.getInstance(isPortrait).storeNode(new PRegionNode(ps));
        ps.addPEventListener(this);
    }

    @Override
    public void strokeEscaped(PStrokeEvent e) {
        // A stroke that leaves the area is handled like one drawn inside it.
        strokeCreated(e);
    }
    ///////////////////////  EXTENSION PDATA  ///////////////////////////////

    public static boolean acceptPData(PData data) {
        return (data instanceof P2DValue);
    }

    @Override
    public void setPData(PData d) {
        // If d is rejected, the old data stays, is registered again, and dataChanged still runs.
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

    @Override
    public void dataChanged() {
        if (data != null) {
            P2DValue val = get2DValue();
            // Each axis minimum becomes the transform's reference value and each maximum its upper
            // bound, so pen positions map into the data's range.
            xTransform.setReferenceValue(val.getMinX());
            xTransform.setMaximumValue(val.getMaxX());
            yTransform.setReferenceValue(val.getMinY());
            yTransform.setMaximumValue(val.getMaxY());
        }
    }

    public P2DValue get2DValue() {
        return (P2DValue) data;
    }

    ///////////////////////  FEEDBACK  ///////////////////////////////
    private PenStroke _pen;
    /**
     * Latest replay thread; a replay thread that finds another thread here ends itself.
     */
    private volatile Thread t;
    /**
     * Cleared by pen input to stop a replay; each new replay thread sets it back to true when it
     * starts.
     */
    volatile boolean run = true;

    /**
     * The replay sleeps for each recorded gap between points, so the original timing is kept. The
     * first sleep runs from the stroke onset to the first point. An interrupt only cuts a sleep
     * short; the run flag, and whether this thread is still the latest replay, decide whether the
     * replay stops.
     */
    public void replayStroke(PenStroke penStroke) {
        _pen = penStroke;
        final PenStroke pen = penStroke;
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                run = true;
                long t0 = pen.getOnset();
                for (StrokePoint sp : pen.getStrokePoints()) {
                    try {
                        Thread.sleep(sp.getTime() - t0);
                    } catch (InterruptedException e) {
                    }
                    if (!run || t != Thread.currentThread()) {
                        return;
                    }
                    sendValue(sp.getPositionInMM(), pen.getPen());
                    t0 = sp.getTime();
                }
            }
        });
        t.start();
    }
}
