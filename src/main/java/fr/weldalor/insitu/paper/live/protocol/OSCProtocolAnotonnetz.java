/*
 * Names the anotonnetz OSC root, default port 1234 and command words.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolAnotonnetz {

	public static final int DEFAULT_OSC_PORT = 1234;

	public static final String ROOT_MESS = "/anotonnetz";	

	/**
	 * Joined directly to the shared name, yielding /anotonnetzpenstatus.
	 */
	public static final String PENSTATUS_MESS  = ROOT_MESS + OSCProtocolPSubstrate.PENSTATUS_MESS;

	// Transmitted Messages to Max/MSP
	public static final String NOTE_MESS = "note";
	public static final String SEQUENCE_MESS = "sequence";

	// internal messages
	public static final String IS_CONNECTED = "isconnected";

}
