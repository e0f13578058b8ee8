/*
 * Accepts log entries either as plain text or as OSC messages.
 */
package fr.weldalor.insitu.pen.server.dispatchers;

import com.illposed.osc.OSCMessage;

public interface Logger {

	void logMessage(String mess);
	
	void logMessage(OSCMessage mess);
}
