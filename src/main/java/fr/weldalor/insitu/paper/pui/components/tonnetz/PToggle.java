package fr.weldalor.insitu.paper.pui.components.tonnetz;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A toggle component: a first stroke switches it on, a stroke
 * crossing that first one switches it off.
 *
 */
public class PToggle extends PComponent implements PStrokeEventListener {

     /**
      * Stays true from the first stroke until a crossing stroke clears the selector.
      */
     private transient boolean state = false;              // true while the toggle is on

    private String command = "";                            // a very simple string command

    private transient PStroke selector = null;              // the stroke that switched the toggle on, null while it is off

    public PToggle(PComponent parent, String com) {
        super(parent);
        acceptEvents(true);
        command = com;
    }

    /**
     * Stroke events are only received after initLive is called, not from construction alone.
     */
    public void initLive() {
        addPStrokeEventListener(this);
    }

    public void paintOnScreen(Graphics g) {
        super.paintOnScreen(g);
        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(new Color(100,200,100));
        g2.draw(getShapeInPixels());

        g2.drawString(command, (int) getBoundsInPixels().getMinX()+5, (int) getBoundsInPixels().getMinY()+10);
    }

    /**
     * Only the first stroke switches the toggle on. Strokes after that switch it off only if they
     * cross the selector, and all others are ignored.
     */
    public void strokeCreated(PStrokeEvent e) {
        // first we make sure no selector have been created yet
        if(selector == null) {
            selector = new PStroke(this, e.getStroke());

            state = true;
        } else {

            // need to check if the toggle has not been crossed out
            PStroke tmp = new PStroke(this, e.getStroke());

            // Compares the selector's shape with the new stroke's bounding box, both in
            // millimetres.
            if(selector.getShapeInMM().intersects(tmp.getBoundsInMM())) {
                selector = null;
                state = false;
            }
        }
    }

    /**
     * Escaped strokes toggle the same way as created strokes.
     */
    public void strokeEscaped(PStrokeEvent e) {
        strokeCreated(e);
    }

    public boolean isState() {
        return state;
    }

    public String getCommand() {
        return command;
    }

    public PStroke getSelector() {
        return selector;
    }
}
