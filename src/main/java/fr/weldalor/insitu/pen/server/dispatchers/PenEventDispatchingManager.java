/*
 * Builds an OSC dispatcher on a port, returning null instead of throwing when the socket cannot
 * open.
 */
package fr.weldalor.insitu.pen.server.dispatchers;

import java.net.SocketException;

public class PenEventDispatchingManager {

	public static final OSCPenEventDispatcher createOSCDispatcher(int port){
		try {
			return new OSCPenEventDispatcher(port);
		} catch (SocketException e){
			return null;
		}
	}
	
	
}
