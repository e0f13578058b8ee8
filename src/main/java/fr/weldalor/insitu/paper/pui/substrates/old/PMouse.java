/*
 * Passes every pen, motion and stroke event this substrate gets to a PMouseLiveFrame, which does
 * the handling. The constructor numbers the instance from a shared counter and registers for pen
 * and motion events. initLive creates the frame over the substrate's bounds in millimetres and
 * registers for motion and strokes.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.PMouseLiveFrame;

import javax.swing.ImageIcon;

public class PMouse extends PSubstrate implements PEventListener, PMotionEventListener, PStrokeEventListener{

	private static final String ICON_FILENAME="res/icons/mouse-icon.png";
	private static final String DESCRIPTION = "Mouse";
	
	private static final String IMAGE_FOLDER = "res/img/";
	
	protected static final String DEFAULT_IMG_PATH = IMAGE_FOLDER+"default-image.png";
	protected PMouseLiveFrame visu;
	
	private static int pCount = 0;
	
	public PMouse() {
		this.acceptEvents(true);
		pCount++;
		pinstance = pCount;
		address = "/mouse:"+pCount;
		label = "Mouse:"+pinstance;
		addPEventListener(this);
		addPMotionEventListener(this);
	}
	
	@Override
	public void initLive() {
		this.acceptEvents(true);
		// Every handler below calls visu, which stays null until this line runs, so initLive must
		// come before any event is delivered.
		visu = new PMouseLiveFrame(this.getBoundsInMM());
		addPMotionEventListener(this);
		addPStrokeEventListener(this);
	}

    @Override
    public void preload() {
        // Reserves a number without building an instance, so the next mouse gets a higher address
        // and label.
        pCount++;
    }

	
	public static String getDescription () {
		return DESCRIPTION;
	}
	
	public static ImageIcon getThumbIcon(){
		return new ImageIcon(ICON_FILENAME);
	}	
	
	@Override
	public void penDown(PEvent e) {
	    visu.processPenDown(e);
	}

	@Override
	public void penUp(PEvent e) {
        visu.processPenUp(e);
	}

	@Override
	public void penTapped(PEvent e) {
        visu.processPenTapped(e);
	}

	@Override
	public void penDoubleTapped(PEvent e) {
        visu.processPenDoubleTapped(e);
	}

	@Override
	public void penMoved(PEvent e) {
        visu.processPenMoved(e);
	}

	@Override
	public void penEntered(PEvent e) {
        visu.processPenEntered(e);
	}

	@Override
	public void penExited(PEvent e) {
        visu.processPenExited(e);
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
	    visu.processStrokeCreated();
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
	    // An escaped stroke is reported to the frame exactly like a created one, and the event
	    // object is not passed on.
	    visu.processStrokeCreated();
	}

}
