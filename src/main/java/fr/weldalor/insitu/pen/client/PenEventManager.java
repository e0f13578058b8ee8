package fr.weldalor.insitu.pen.client;

import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenListener;
import fr.weldalor.insitu.pen.client.event.ServerListener;

/**
 * PenEventManager provides an interface to the functionalities necessary to work with a 
 * pen server (through a client object): add and remove pen, server, and connection listeners, 
 * get the list of sources from a server, and get the list of pens, register and unregister 
 * with a pen server.
 */
public interface PenEventManager {
	
	/**
	 * Add a PenConnectionListener to the list of listeners
	 * @param listener
	 */
	public void addPenConnectionListener(PenConnectionListener listener);
	
	/**
	 * Remove a PenConnectionListener
	 * @param listener
	 */
	public void removePenConnectionListener(PenConnectionListener listener);
	
	/**
	 * Removes all PenConnectionListener
	 */
	public void removePenConnectionListener();

	/**
	 * Add a PenListener to the list of listeners
	 * @param listener
	 */
	public void addPenListener(PenListener listener);
	
	/**
	 * Remove a PenListener
	 * @param listener
	 */
	public void removePenListener(PenListener listener);
	
	/**
	 * Removes all PenListener
	 */
	public void removePenListener();
	
	/**
	 * Add a ServerListener to the list of listeners
	 * @param listener
	 */
	public void addServerListener(ServerListener listener);
	
	/**
	 * Remove the ServerListener
	 * @param listener
	 */
	public void removeServerListener(ServerListener listener);
	
	/**
	 * Remove all ServerListener
	 */
	public void removeServerListener();
	
	/**
	 * Is the client connected to a pen server
	 * @return connection state
	 */
	public boolean isConnected();
	
	/**
	 * Registers with a pen server. If some source ids are provided (a string of format "sourceid1 sourceid2 ..."), the registration will be limited to the selected sources, and the application will only receive their events.
	 * @param serverHost
	 * @param serverPort
	 * @param host
	 * @param port
	 * @param appID
	 * @param sourceIDs
	 * @return registration success 
	 */
	public boolean registerWithServer(String serverHost,int serverPort,String host,int port,String appID, String sourceIDs);
	
	/**
	 * Unregisters the client from a pen server
	 * @param appID
	 */
	public void unregisterWithServer(String appID);
	
	/**
	 * Gets all sources from a pen server.
	 * The sources are returned asynchronously to the ServerListeners, through receivedSourcesList.
	 * @param serverHost
	 * @param serverPort
	 * @param host
	 * @param port
	 * @param appID
	 */
	public void getSourcesFromServer(String serverHost,int serverPort,String host,int port, String appID);
	
	/**
	 * Gets all pens from a pen server:
	 * All pens: a null/empty sourceIDs string will request all pens from all sources
	 * One ore more type of pens: a string containing the sources id separated with spaces
	 * A list of pens: a string on the format "sourceID:pen1.penID pen2.penID ..."
	 * @param appID
	 * @param sourceIDs
	 */
	public void getPensFromServer(String appID, String sourceIDs);
}
