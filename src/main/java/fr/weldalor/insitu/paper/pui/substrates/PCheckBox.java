/*
 * Keeps a checked state driven by strokes drawn on a square paper area and reports it over OSC.
 * Each new or escaping stroke is tested against every earlier stroke: crossing any of them clears
 * the state, otherwise it is set; the stroke is then kept and the state sent. initLive creates the
 * stroke list and sends the initial state, so it must run before any stroke arrives.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class PCheckBox extends PSubstrate implements PStrokeEventListener {

    private static final String ICON_FILENAME = "res/icons/checkbox-icon.png";
    private static final String DESCRIPTION = "Check box";
    private static final int DEFAULT_HEIGHT = 30;
    private static final int DEFAULT_WIDTH = 30;
    /**
     * Shared by all check boxes; each constructor and each preload call advances it, and the
     * constructor takes the new value as this box's number.
     */
    private static int pCount = 0;
    /**
     * Public and starts unchecked; strokes change it, and both sendState and submitUpdate report
     * it.
     */
    public boolean state = false;

    public PCheckBox() {
        pCount++;
        pinstance = pCount;
        address = "/checkbox" + String.valueOf(pCount);
    }

    @Override
    public void preload() {
        pCount++;
    }

    @Override
    public void init(int x, int y) {
        // Centres a 30 by 30 mm square on the given pixel point; a point at (100, 50) mm gives a
        // square from (85, 35) to (115, 65).
        shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x) - DEFAULT_WIDTH / 2.0,
                UnitConverter.fromPixelsToMM(y) - DEFAULT_HEIGHT / 2.0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    //initialization -------------------------------------------------------------------------------------------------------------------
    @Override
    public void initLive() {
        super.initLive();
        addPStrokeEventListener(this);
        // A fresh list here means strokes from before going live are not tested against.
        strokes = new ArrayList<PenStroke>();
        sendState();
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
        OSCMessage message = new OSCMessage();
        message.setAddress(this.getAddress());
        message.addArgument("state");
        // submitUpdate sends the state as 1 or 0, while sendState sends the boolean itself.
        if (state) {
            message.addArgument(1);
        } else {
            message.addArgument(0);
        }
        CommunicationManager.sendMessage(message);
    }

    @Override
    protected void drawScale(Graphics2D g2) {
    }

    @Override
    public void finalize() {
        // Lowers the counter only when this box holds the highest number.
        if (pinstance == pCount) pCount--;
    }

    ///////////////////  EXTENSION    ///////////////////////////////////
    private transient ArrayList<PenStroke> strokes = null;

    @Override
    public void strokeCreated(PStrokeEvent e) {
        // a stroke crossing an earlier stroke unchecks the box, any other stroke checks it
        Iterator iterator = strokes.iterator();
        while (iterator.hasNext()) {
            PenStroke s = (PenStroke) iterator.next();
            if (e.getStroke().intersects(s)) {
                state = false;
                // Every stroke is kept, including one that unchecks, so later strokes are tested
                // against it too: a first stroke checks, a second crossing it unchecks, and a
                // third crossing neither checks again.
                strokes.add(e.getStroke());
                sendState();
                return;
            }
        }
        state = true;
        strokes.add(e.getStroke());
        sendState();
    }

    private void sendState() {
        OSCMessage message = new OSCMessage();
        message.setAddress(this.getAddress());
        message.addArgument("state");
        message.addArgument(state);
        CommunicationManager.sendMessage(message);
        System.out.println(state);
    }

    @Override
    public void strokeEscaped(PStrokeEvent e) {
        strokeCreated(e);
    }
}
