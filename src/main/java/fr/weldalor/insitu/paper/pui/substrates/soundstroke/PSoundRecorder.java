/*
 * A 40 by 10 mm paper widget with two icon children, a start half and a stop half, turns pen-down
 * events on those icons into start and stop notifications for registered SoundRecorderListeners.
 * initLive must be called after construction, since only then does this object receive the icons'
 * pen events. The isRec flag makes the two notifications alternate: start fires only when not
 * recording, and stop only while recording.
 */
package fr.weldalor.insitu.paper.pui.substrates.soundstroke;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.PIconComponent;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

public class PSoundRecorder extends PComponent implements PStrokeEventListener, PEventListener {
	
	protected final static String ICONS_FOLDER = "res/icons/";

	private final static int HEIGHT = 10;
	private final static int WIDTH = 40;
	private final static int OFFSET = 10;
	
	private PIconComponent start, stop;

	/**
	 * the listeners notified when recording starts or stops
	 */
	private ArrayList<SoundRecorderListener> soundListeners = null;

	public PSoundRecorder(PPage pPage) {
		super();		
		
		this.parent = pPage;
		isPortrait = pPage.isPortrait();

		final int h = (int)parent.getHeightInMM();
		// x is OFFSET and y is the page height minus HEIGHT and OFFSET: on a 297 mm page the box
		// spans y 277 to 287, ending OFFSET mm short of the page height.
		this.setShapeInMM(new Rectangle(OFFSET, h - HEIGHT - OFFSET, WIDTH, HEIGHT));
		
		this.start = new PIconComponent(this, ICONS_FOLDER + "record-start-icon.png");
		// Positions are relative to this component: start takes x 0 to 20 mm and stop takes x 20
		// to 40 mm.
		this.start.setRelativeShapeinMM(new Rectangle(0, 0, WIDTH/2, HEIGHT));
		this.addChild(start);
		
		this.stop = new PIconComponent(this, ICONS_FOLDER + "record-stop-icon.png");
		this.stop.setRelativeShapeinMM(new Rectangle(WIDTH/2, 0, WIDTH/2, HEIGHT));
		this.addChild(stop);

		this.soundListeners = new ArrayList<SoundRecorderListener>();
		
		paint = true;
	}
	
	public void initLive() {
		this.start.addPEventListener(this);
		this.stop.addPEventListener(this);		
	}

	public void paintOnScreen(Graphics g) {		
		for (PComponent comp : getChildren())
			comp.paintOnScreen(g);		
	}

	public void strokeCreated(PStrokeEvent e) {		
	}
	/**
	 * Escaped strokes get the same handling as created ones, which is none.
	 */
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}
	
	/**
	 * True between an accepted start and the next accepted stop.
	 */
	boolean isRec = false;
	
	public void penDown(PEvent e) {
		// Pressing start again while recording, or stop while idle, changes nothing and notifies
		// no one.
		if ((e.getSource() == start) && !isRec) {
			fireStartRecording();	
			isRec = true;
		} else if ((e.getSource() == stop) && isRec) {
			fireStopRecoding();
			isRec = false;
		}
			
	}

	public void penUp(PEvent e) {
	}

	public void penTapped(PEvent e) {
	}

	public void penDoubleTapped(PEvent e) {
	}
	
	private void fireStopRecoding() {
		for (SoundRecorderListener l : getSoundListeners())
			l.stopRecording();		
	}

	private void fireStartRecording() {
		for (SoundRecorderListener l : getSoundListeners())
			l.startRecording();
	}

	
	public void addSoundRecorderListener(SoundRecorderListener l) {
		// Duplicates are ignored, so each listener is notified at most once per event.
		if (!soundListeners.contains(l))
			soundListeners.add(l);
	}

	public void removeSoundRecorderListener(SoundRecorderListener l) {
		if (soundListeners.contains(l))
			soundListeners.remove(l);
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList<SoundRecorderListener> getSoundListeners() {
		return soundListeners;
	}

}
