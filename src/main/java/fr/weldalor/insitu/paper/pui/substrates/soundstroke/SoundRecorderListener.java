package fr.weldalor.insitu.paper.pui.substrates.soundstroke;

/**
 * Notified when sound recording starts or stops
 *
 */
public interface SoundRecorderListener {

	/**
	 * Called when the start icon is pressed while not recording.
	 */
	public void startRecording();	
	
	/**
	 * Called when the stop icon is pressed while recording.
	 */
	public void stopRecording();
}
