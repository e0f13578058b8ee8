/*
 * Operations a pen server uses to report pen and source events and to answer application requests;
 * implementations choose the transport. The fire methods announce changes, while the send methods
 * answer one application given by its appID.
 */
package fr.weldalor.insitu.pen.server.dispatchers;

import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.input.Pen;

public interface PenEventDispatcher {

	void setLogger(Logger logger);
	
	void setServerID(String serverID);
	
	String getServerID();
	
	void shutdown();
	
	/**
	 * The pens string lists the pens the application can see, in a format the implementation
	 * chooses.
	 */
	void sendClientRegisteredConfirmation(String appID, String pens);
	
	void sendClientUnregisteredConfirmation(String appID);
	
	void sendSources(String appID);
	
	/**
	 * Replies to an application known only by host and port rather than by registration.
	 */
	void sendSources(String appID, String host, int port);
	
	void sendPens(String appID, String pens);
	
	void fireSourceAddedEvent(String sourceID, long time);
	
	void fireSourceRemovedEvent(String sourceID, long time);
		
	void firePenConnectedEvent(String sourceID, Pen pen, long time);
	
	void firePenDisconnectedEvent(String sourceID, Pen pen, long time);
	
	/**
	 * The hover-type events carry no pressure; the contact events further down add it.
	 */
	void firePenEnteredProximity(String sourceID, Pen pen, long time, Page page, double x, double y, float angle);
	
	void firePenHovered(String sourceID, Pen pen, long time, Page page, double x, double y, float angle);
	
	void firePenExitedProximity(String sourceID, Pen pen, long time, Page page, double x, double y, float angle);
	
	void firePenDown(String sourceID, Pen pen, long time, Page page, 
			double x, double y, float angle, int pressure);
	
	void firePenMoved(String sourceID, Pen pen, long time, Page page, 
			double x, double y, float angle, int pressure);
	
	void firePenUp(String sourceID, Pen pen, long time, Page page, 
			double x, double y, float angle, int pressure);
	
}
