package fr.weldalor.insitu.paper.storage;

/**
 * Constants used to store sessions on disk
 */
public interface SessionConfiguration {
	/**
	 * All session are stored in this directory
	 */
	public static final String SESSION_DIRECTORY = "sessions";
	
	/**
	 * All psession file are stored with this extension
	 */
	public static final String SESSION_EXTENSION = ".psession";
	
	/**
	 * All audio files are stored in .wav file
	 */
	public static final String AUDIO_EXTENSION = ".wav";
	
	/**
	 * All log files (containing the events logs) are stored within this extension
	 */
	public static final String LOG_EXTENSION = ".log";
}
