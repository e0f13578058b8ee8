/*
 * OSC words for a sensor's state change and value update.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolSensor {
	//OSC messages
	// Envoyé
	public static final String STATECHANGED_MESS = "state";
	public static final String UPDATEVALUE_MESS = "value";
	
}
