/*
 * Declares a server port that implementations expose and let callers change.
 */
package fr.weldalor.insitu.pen.protocols;

public interface Protocol {

	public int getServerPort();
	
	public void setServerPort(int newPort);
}
