/*
 * Sends an OSC trigger message when chosen pen events occur on a paper area, and draws its message
 * text stretched across that area. Five flags choose which of move, enter, down, single tap and
 * double tap fire the trigger; by default only a single tap does. Attached PTrigger data replaces
 * the message text, and submitUpdate sends that text with a "settrigger" tag while data is
 * attached. A shared static counter numbers buttons for their "/button" addresses.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PTrigger;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.ButtonPanel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PButton extends PSubstrate implements PEventListener, PMotionEventListener, PHoldEventListener {

    private static final String ICON_FILENAME = "res/icons/click-icon.png";
    private static final String DESCRIPTION = "button";
    private static final String ROOT_OSC_ADDRESS = "/button";

    private String message;

    /**
     * Advanced by each constructor and each preload call; the constructor takes the new value as
     * this button's number.
     */
    private static int pButtonCount = 0;
    private int pButtonInstance;

    public PButton() {
        pButtonCount++;
        pButtonInstance = pButtonCount;
        message = "click";
        // The first button built gets "/button1".
        address = ROOT_OSC_ADDRESS + String.valueOf(pButtonInstance);
        addPEventListener(this);
        addPMotionEventListener(this);
    }

    //initialization -------------------------------------------------------------------------------------------------------------------
    @Override
    public void initLive() {
        super.initLive();
        addPEventListener(this);
        addPMotionEventListener(this);
        addPHoldEventListener(this);
    }

    @Override
    public void preload() {
        // Advances the shared counter without building a button, so the next constructed button
        // gets a higher number.
        pButtonCount++;
    }

    @Override
    public void submitUpdate() {
        // Nothing is sent while no data is attached.
        if (data != null) {
            OSCMessage message = new OSCMessage();
            message.setAddress(this.getOSCAddress());
            message.addArgument("settrigger");
            message.addArgument(this.message);
            CommunicationManager.sendMessage(message);
        }
    }

    // look specific -------------------------------------------------------------------------------------------------------
    public static String getDescription() {
        return DESCRIPTION;
    }

    public static ImageIcon getThumbIcon() {
        return new ImageIcon(ICON_FILENAME);
    }

    @Override
    public void drawScale(Graphics2D g2) {
        Rectangle2D rect = getBoundsInPixels();
        FontRenderContext frc = g2.getFontRenderContext();
        Font font = g2.getFont().deriveFont(16.0f);
        g2.setFont(font);
        g2.setColor(colorManager.STAFF_COLOR);

        // Three spaces on each side leave margins once the text is stretched to the full width.
        String m = "   " + message + "   ";
        float sw = (float) font.getStringBounds(m, frc).getWidth();
        LineMetrics lm = font.getLineMetrics(m, frc);
        float sh = lm.getAscent() + lm.getDescent();
        // The text is scaled separately on each axis to fill the area. For an area 120 px wide and
        // text 60 units wide, xScale is 2; since xScale times sw equals the width, the centring
        // term is zero and x is the left edge.
        double xScale = rect.getWidth() / sw;
        double yScale = rect.getHeight() / sh;
        double x = rect.getMinX() + xScale * (rect.getWidth() - xScale * sw) / 2;
        // The baseline is raised by the scaled descent so descenders stay inside the bottom edge.
        double y = rect.getMaxY() - yScale * lm.getDescent();
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        at.scale(xScale, yScale);
        g2.setFont(font.deriveFont(at));
        g2.drawString(m, 0, 0);
        // Undoing the scale leaves the font on g2 with only the translation.
        at.scale(1 / xScale, 1 / yScale);
        g2.setFont(font.deriveFont(at));
    }

    // Pen events -------------------------------------------------------------------------------------------------------------------
    @Override
    public void penMoved(PEvent e) {
        // Fires on every move event while the move flag is set, so one stroke can send many
        // triggers.
        if (move) {
            fireTriggerMessage();
        }
    }

    @Override
    public void penEntered(PEvent e) {
        if (entered) {
            fireTriggerMessage();
        }
    }

    @Override
    public void penExited(PEvent e) {
        //not used in this component
    }

    @Override
    public void penDown(PEvent e) {
        if (down) {
            fireTriggerMessage();
        }
    }

    @Override
    public void penUp(PEvent e) {
        //not used in this component
    }

    @Override
    public void penTapped(PEvent e) {
        if (singletap) {
            fireTriggerMessage();
        }
    }

    @Override
    public void penDoubleTapped(PEvent e) {
        if (doubletap) {
            fireTriggerMessage();
        }
    }

    private void fireTriggerMessage() {
        // The trigger carries only the "trigger" tag; the message text goes out separately through
        // submitUpdate.
        OSCMessage mess = new OSCMessage();
        mess.setAddress(this.getAddress());
        mess.addArgument("trigger");
        CommunicationManager.sendMessage(mess);
    }

    @Override
    public void finalize() {
        // This runs only when the garbage collector reclaims the button. It lowers the counter the
        // next constructor numbers from, but only when this button holds the highest number.
        if (pButtonInstance == pButtonCount) {
            pButtonCount--;
        }
    }

    ///////////////// EXTENSION PANEL  ///////////////////////////
    @Override
    public JComponent getParametersPanel() {
        return new ButtonPanel(this);
    }

    @Override
    public boolean enableParamFrame() {
        return true;
    }

    ///////////////////////  EXTENSION PDATA  ///////////////////////////////
    public static boolean acceptPData(PData data) {
        return (data instanceof PTrigger);
    }

    @Override
    public void setPData(PData d) {
        if (data != null) {
            data.RemoveDataChangeListener(this);
        }

        // The message is then read through getTrigger, which casts to PTrigger, so d must be a
        // PTrigger or null.
        data = d;

        if (data != null) {
            data.AddDataChangeListener(this);
            // The trigger's text replaces the drawn and sent message; with null data the previous
            // text is kept.
            message = getTrigger().getTriggerMess();
        }

        dataChanged();
    }

    private PTrigger getTrigger() {
        return (PTrigger) data;
    }

    ///////////////////////////  GETTERS AND SETTERS ////////////////////////////
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private boolean entered = false;

    public boolean isEntered() {
        return entered;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }
    private boolean down = false;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
    /**
     * Only this flag starts true, so a new button fires on single taps alone.
     */
    private boolean singletap = true;

    public boolean isSingletap() {
        return singletap;
    }

    public void setSingletap(boolean singletap) {
        this.singletap = singletap;
    }
    private boolean doubletap = false;

    public boolean isDoubletap() {
        return doubletap;
    }

    public void setDoubletap(boolean doubletap) {
        this.doubletap = doubletap;
    }

    private boolean move = false;

    public boolean isMove() {
        return move;
    }

    public void setMove(boolean mv) {
        this.move = mv;
    }

    @Override
    public void PenHeld(PEvent e) {
        //not used in this component
    }
}
