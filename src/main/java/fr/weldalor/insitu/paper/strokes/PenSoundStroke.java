package fr.weldalor.insitu.paper.strokes;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.sound.record.AudioPlayer;

import java.awt.Color;

/**
 * The Class PenSoundStroke.
 */
public class PenSoundStroke extends PenStroke implements PEventListener{

	/** The sound file. */
	private String soundFile=null;
	
	/** The start time. */
	private long startTime=0;
	
	/**
	 * Instantiates a new pen sound stroke.
	 *
	 * @param strokeFiltered
	 *            the stroke filtered
	 * @param currentFile
	 *            the current file
	 * @param strokeStartTime
	 *            the stroke start time
	 */
	public PenSoundStroke(PenStroke strokeFiltered, String currentFile, long strokeStartTime) {
		super();
		// Only the points are copied from the given stroke; the stroke object itself is not kept.
		setPoints(strokeFiltered.getStrokePoints());
		soundFile=currentFile;
		startTime = strokeStartTime;
	}
	
	/* (non-Javadoc)
	 * @see fr.weldalor.insitu.paper.strokes.PenStroke#getFiltered(double)
	 */
	@Override
	public PenStroke getFiltered(double tolerance) {
		// Rewrapped so the filtered copy keeps its sound file and start time; a plain PenStroke
		// would lose playback.
		return new PenSoundStroke(super.getFiltered(tolerance), soundFile, startTime);
	}

	/** The distance. */
	private transient Object distance;
	
	/**
	 * Start audio.
	 */
	private void startAudio() {
		// Playback is suppressed while the session is recording.
		if (soundFile != null && !SessionStorageManager.getInstance().isRecording()) {
			AudioPlayer.getInstance(soundFile).playFrom(startTime);
		}
	}
	
	/**
	 * Stop audio.
	 */
	private void stopAudio() {
		if (soundFile != null) {
			AudioPlayer.getInstance(soundFile).stop();
		}
	}
	
	/** The tapped. */
	private transient boolean tapped = false;
		 
	/* (non-Javadoc)
	 * @see fr.weldalor.insitu.paper.event.PEventListener#penDown(fr.weldalor.insitu.paper.event.PEvent)
	 */
	@Override
	public void penDown(PEvent e) {
		// Cleared on every pen down so a tap only counts within the current down/up sequence.
		tapped = false;
		if (soundFile == null) return;
		startAudio();
	}

	/* (non-Javadoc)
	 * @see fr.weldalor.insitu.paper.event.PEventListener#penUp(fr.weldalor.insitu.paper.event.PEvent)
	 */
	@Override
	public void penUp(PEvent e) {
		if (soundFile == null) return;
		// A tap seen since pen down leaves the audio playing after the pen lifts.
		if(!tapped) stopAudio();
	}

	/* (non-Javadoc)
	 * @see fr.weldalor.insitu.paper.event.PEventListener#penTapped(fr.weldalor.insitu.paper.event.PEvent)
	 */
	@Override
	public void penTapped(PEvent e) {
		tapped=true;
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		
	}
	
	/**
	 * Gets the paint colour.
	 *
	 * @return the paintColor
	 */
	@Override
	public Color getPaintColor() {
		// Strokes with sound are drawn dark green to set them apart from plain strokes.
		if(soundFile!=null) return new Color(0,80,0);
		else return super.getPaintColor();
	}
	
	/* (non-Javadoc)
	 * @see fr.weldalor.insitu.paper.strokes.PenStroke#getResampled(double)
	 */
	@Override
	public PenStroke getResampled(double mm_min_dist){
		// Same rewrapping as getFiltered, keeping the sound link on resampled copies.
		return new PenSoundStroke (super.getResampled(mm_min_dist), soundFile, startTime);
	}

}
