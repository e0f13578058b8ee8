package fr.weldalor.insitu.pen.server.dispatchers;

public interface Logger {

	/**
	 * Takes one message per call, and implementers choose where it goes.
	 */
	void logMessage(String mess);
}
