/*
 * Names the player's port and command words, matching the strings Player writes literally. Player
 * reads only DEFAULT_OSC_PORT from here, so changing a word here does not change what Player
 * sends.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolPlayer {

	/**
	 * Port that Player.CHANNEL targets on the local host.
	 */
	public static final int DEFAULT_OSC_PORT     = 6666;	

	public static final String ROOT_MESS = "/player";
	
	// External messages
	public static final String NOTE_MESS = "note";
	public static final String NOTE_EVENT_MESS = "noteevent";
	/**
	 * Player.connect sends status as a probe, and processMessage looks for connected as the first
	 * argument of the reply.
	 */
	public static final String STATUS_MESS = "status";
	public static final String CONNECTED_MESS = "connected";
	
	public static final String SEQUENCE_MESS = "sequence";
	public static final String CLEAR_MESS = "clear"; // HEAD = SEQUENCE_MESS !!!
	public static final String ADDNOTE_MESS = "addnote"; // HEAD = SEQUENCE_MESS !!!
	public static final String DURATION_MESS = "duration"; // HEAD = SEQUENCE_MESS !!!
	public static final String PLAY_MESS = "play"; // HEAD = SEQUENCE_MESS !!!
	public static final String STOP_MESS = "stop"; // HEAD = SEQUENCE_MESS !!!
	public static final String PLAYSELECTION_MESS = "playselection"; // HEAD = SEQUENCE_MESS !!!
	
	
	//Transmitted Messages
	public static final String  CURVE_MESS = "curve";
	public static final String  CURVE_CLEAR_MESS = "clear"; // HEAD = CURVE_MESS !!! 
	/**
	 * Followed by four floats: minX, maxX, minY, maxY.
	 */
	public static final String  CURVE_DOMAIN_MESS = "domain"; // HEAD = CURVE_MESS !!! 
	public static final String  CURVE_ADDPOINT_MESS = "addpoint"; // HEAD = CURVE_MESS !!! 
	
}
