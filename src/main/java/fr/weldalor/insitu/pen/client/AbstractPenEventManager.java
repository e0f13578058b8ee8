package fr.weldalor.insitu.pen.client;

import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;
import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;
import fr.weldalor.insitu.pen.input.Pen;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * AbstractPenEventManager provides methods to implement a communication with a pens server
 * and handles the event listeners.
 */
public abstract class AbstractPenEventManager implements PenEventManager {

	//listeners
	private LinkedList<PenConnectionListener> connectionListeners;
	private LinkedList<PenListener> penListeners;
	private LinkedList<ServerListener> serverListeners;
	
	//current pen server details
	protected String currentServerHost;
	protected int currentServerPort;
	
	//server registration details
	protected String connectedAppID;
	/**
	 * getSourcesFromServer also sets this flag, so true does not mean a registration message was
	 * sent.
	 */
	private boolean connected;
	
	protected AbstractPenEventManager() {
		super();
		//create listeners list
		connectionListeners = new LinkedList<PenConnectionListener>();
		penListeners = new LinkedList<PenListener>();
		serverListeners = new LinkedList<ServerListener>();
		
		connected = false;
	}
	
	//methods to implement for each type of protocol
	
	/**
	 * Create the port to receive messages containing pens events
	 * @param port
	 * @throws Exception
	 */
	protected abstract void createInputPort(int port) throws Exception;
	
	/**
	 * Create a port to receive a specific message containing the list of sources
	 * @param port
	 * @throws Exception
	 */
	protected abstract void createInputPortForSourcesList(int port) throws Exception;
	
	/**
	 * Send registration with app id and choice of sources id, to server
	 * @param serverHost
	 * @param serverPort
	 * @param host
	 * @param port
	 * @param appID
	 * @param sourceIDs
	 * @throws Exception
	 */
	protected abstract void sendRegistrationMessage(String serverHost,int serverPort,String host,int port,String appID, String sourceIDs) throws Exception ;
	
	/**
	 * Send unregister message to server
	 * @param appID
	 * @throws Exception
	 */
	protected abstract void sendUnregisterMessage(String appID) throws Exception ;
	
	/**
	 * Send request for list of sources to server
	 * @param serverHost
	 * @param serverPort
	 * @param host
	 * @param port
	 * @param appID
	 * @throws Exception
	 */
	protected abstract void sendSourceListRequest(String serverHost,int serverPort,String host,int port,String appID) throws Exception ;
	
	/**
	 * Send pen list request to server
	 * @param appID
	 * @param sourceIDs
	 * @throws Exception
	 */
	protected abstract void sendPenListRequest(String appID,String sourceIDs) throws Exception;	
	
	/**
	 * Disconnects the client from the pen the server, supposing it has been properly unregistered.
	 * (else will use the data received from the last call to register with a server).
	 */
	protected abstract void disconnect() ;
	
	//listener functionalities
	@Override
	public void addPenConnectionListener(PenConnectionListener listener) {
		// Duplicates are kept, so a listener added twice is called twice per event, and remove
		// drops one occurrence. Adding or removing a listener from inside a callback of the same
		// kind makes the running for-each loop throw ConcurrentModificationException.
		connectionListeners.add(listener);
	}

	@Override
	public void removePenConnectionListener(PenConnectionListener listener) {
		connectionListeners.remove(listener);
	}
	
	@Override
	public void removePenConnectionListener() {
		// Swaps in a fresh list instead of clearing the old one, so a dispatch loop already
		// running finishes on the old list.
		connectionListeners = new LinkedList<PenConnectionListener>();
	}

	@Override
	public void addPenListener(PenListener listener) {
		penListeners.add(listener);
	}

	@Override
	public void removePenListener(PenListener listener) {
		penListeners.remove(listener);
	}
	
	@Override
	public void removePenListener() {
		penListeners = new LinkedList<PenListener>();
	}

	@Override
	public void addServerListener(ServerListener listener) {
		serverListeners.add(listener);
	}

	@Override
	public void removeServerListener(ServerListener listener) {
		serverListeners.remove(listener);
	}
	
	@Override
	public void removeServerListener() {
		serverListeners = new LinkedList<ServerListener>();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}
	
	//pen server client functionalities
	@Override
	public boolean registerWithServer(String serverHost,int serverPort,String host,int port,String appID, String sourceIDs) {
		// Re-registering first drops the current registration and closes its input port, so the
		// new port is opened only after the old one is closed.
		if(connected) {
			unregisterWithServer(connectedAppID);
			disconnect();
		}
		//opening input port
		try {
			// The input port is opened before the registration message goes out, so the server's
			// confirmation and first events can be received.
			createInputPort(port);
		}
		catch(Exception e) {
			System.out.println("PenEvent Manager: Error while opening in port (host: " + host + " - port: " + port +")");
			return false;
		}
		//registering with the pen server
		try {
			sendRegistrationMessage(serverHost,serverPort,host,port,appID,sourceIDs);
		}
		catch(Exception e) {
			System.out.println("PenEvent Manager: Error while registering with the Pen Server (host: "+ serverHost + " - port: " + serverPort+")");
			disconnect();
			return false;
		}
		// State is recorded only after both steps succeed. On either failure false is returned and
		// these fields keep their previous values.
		connected = true;
		connectedAppID = appID;
		currentServerHost = serverHost;
		currentServerPort = serverPort;
		return true;
	}
	
	@Override
	public void unregisterWithServer(String appID) {
		// The flag is cleared only when sending and disconnect both complete. If sending throws,
		// connected stays true and the port is left open.
		if(connected) {
			//unregistering only if already connected
			try 
			{
				sendUnregisterMessage(appID);
				disconnect();
				connected = false;
			}
			catch(Exception e) 
			{
				System.out.println("PenEvent Manager: Error while unregistering with the Pen Server (host: "+ currentServerHost + " - port: " + currentServerPort+")");
			}
		}else
			System.err.print("PenEvent Manager: Error while unregistering with the Pen Server, not connected");
	}
	
	
	
	@Override
	public void getSourcesFromServer(String serverHost,int serverPort,String host,int port, String appID) {
		//not connected, or connected to another server
		if(!connected || (!serverHost.equals(currentServerHost))) {
			if(connected) 
			{
				unregisterWithServer(connectedAppID);
				disconnect();
			}
			//create input port to receive source list
			try 
			{
				// connected is set here without any registration. A later registerWithServer will
				// therefore unregister and close this port first.
				createInputPortForSourcesList(port);
				currentServerHost = serverHost;
				currentServerPort = serverPort;
				connected = true;
				connectedAppID = appID;
			}
			catch(Exception e) {
				System.out.println("PenEvent Manager: Error while opening in port (host: " + host + " - port: " + port +")");
				return;
			}
		}
		//ask for sources to server
		try 
		{
			// This request is not sent when opening the port above failed, but is sent when already
			// connected to this host.
			sendSourceListRequest(serverHost,serverPort,host,port,appID);
		}
		catch(Exception e) {
			System.out.println("PenEvent Manager: Error while asking for sources to the Pen Server (host: "+ serverHost + " - port: " + serverPort+")");
		}
	}

	@Override
	public void getPensFromServer(String appID, String sourceIDs) {
		//has to be connected 
		if(connected) {
			try 
			{
				
				sendPenListRequest(appID, sourceIDs);
			}
			catch(Exception e) {
				System.out.println("PenEvent Manager: Error while asking for pens to the Pen Server (host: " + currentServerHost + " - port: " + currentServerPort +")");
			}
		}
	}
	
	/*
	 * receive and handle the different pendata messages received from the pen server
	 */
	
	protected void penConnected(Pen pen,long time) {
		// Listeners run on the calling thread in the order they were added. An exception from one
		// stops delivery to the rest.
		PenEvent event = new PenEvent(pen, PenEvent.PEN_CONNECTED,time);
		for(PenConnectionListener pcListener : connectionListeners) {
			pcListener.penConnected(event);
		}
	}
	
	protected void penDisconnected(Pen pen,long time) {
		PenEvent event = new PenEvent(pen, PenEvent.PEN_DISCONNECTED,time);
		for(PenConnectionListener pcListener : connectionListeners) {
			pcListener.penDisconnected(event);
		}
	}
	
	protected void penEnteredProximity(Pen pen,long time, int pageID, double x, double y, float angle) {
		// Proximity and hover events carry no pressure, so 0 is passed.
		PenEvent event = new PenEvent(pen, PenEvent.PEN_ENTERED_PROXIMITY,time,pageID,x,y,angle,0);
		for(PenListener pListener : penListeners) {
			pListener.penEnteredProximity(event);
		}
	}
	
	protected void penHovered(Pen pen,long time, int pageID, double x, double y, float angle) {
		PenEvent event = new PenEvent(pen, PenEvent.PEN_HOVERED,time,pageID,x,y,angle,0);
		for(PenListener pListener : penListeners) {
			pListener.penHovered(event);
		}
	}
	
	protected void penExitedProximity(Pen pen,long time, int pageID, double x, double y, float angle) {
		PenEvent event = new PenEvent(pen, PenEvent.PEN_EXITED_PROXIMITY,time,pageID,x,y,angle,0);
		for(PenListener pListener : penListeners) {
			pListener.penExitedProximity(event);
		}
	}
	
	protected void penDown(Pen pen,long time, int pageID, double x, double y, float angle, int pressure) {
		PenEvent event = new PenEvent(pen, PenEvent.PEN_DOWN,time,pageID,x,y,angle,pressure);
		for(PenListener pListener : penListeners) {
			pListener.penDown(event);
		}
	}
	
	protected void penMoved(Pen pen,long time, int pageID, double x, double y, float angle, int pressure) {
		PenEvent event = new PenEvent(pen, PenEvent.PEN_MOVED,time,pageID,x,y,angle,pressure);
		for(PenListener pListener : penListeners) {
			pListener.penMoved(event);
		}
	}
	
	protected void penUp(Pen pen,long time, int pageID, double x, double y, float angle, int pressure) {
		PenEvent event = new PenEvent(pen, PenEvent.PEN_UP,time,pageID,x,y,angle,pressure);
		for(PenListener pListener : penListeners) {
			pListener.penUp(event);
		}
	}
	
	/*
	 * receive and handle the different server messages received from the pen server
	 */
	
	protected void registrationConfirmed(String serverID, long time, String pens) {
		ServerEvent event = new ServerEvent(serverID,ServerEvent.SERVER_CONNECTION,time);
		event.setPens(parsePensList(pens));
		for(ServerListener sListener : serverListeners) {
			sListener.registrationConfirmed(event);
		}
	}
	
	protected void unregisterConfirmed(String serverID, long time) {
		// This uses the same type code as registrationConfirmed, so listeners tell the two apart
		// only by which callback is invoked.
		ServerEvent event = new ServerEvent(serverID,ServerEvent.SERVER_CONNECTION,time);
		for(ServerListener sListener : serverListeners) {
			sListener.unregisterConfirmed(event);
		}
	}
	
	protected void receivedSourcesList(String serverID, long time, String sources) {
		ServerEvent event = new ServerEvent(serverID,ServerEvent.SERVER_SOURCES,time);
		event.setSources(parseSourcesList(sources));
		for(ServerListener sListener : serverListeners) {
			sListener.receivedSourcesList(event);
		}
	}
	
	protected void receivedPensList(String serverID, long time, String pens) {
		ServerEvent event = new ServerEvent(serverID,ServerEvent.SERVER_PENS,time);
		event.setPens(parsePensList(pens));
		for(ServerListener sListener : serverListeners) {
			sListener.receivedPensList(event);
		}
	}
	
	protected void sourceAdded(String serverID, long time, String source) {
		ServerEvent event = new ServerEvent(serverID,ServerEvent.SERVER_SOURCE_ADDED,time);
		// A single source is wrapped in a one-element array, so listeners read sources the same
		// way as for a full list.
		event.setSources(new String[]{source});
		for(ServerListener sListener : serverListeners) {
			sListener.sourceAdded(event);
		}
	}
	
	protected void sourceRemoved(String serverID, long time, String source) {
		ServerEvent event = new ServerEvent(serverID,ServerEvent.SERVER_SOURCE_REMOVED,time);
		event.setSources(new String[]{source});
		for(ServerListener sListener : serverListeners) {
			sListener.sourceRemoved(event);
		}
	}
	
	/*
	 * message data parsing
	 */
	
	/**
	 * Transforms the information about the pens contained in the string retrieved in the message
	 * to a HashMap
	 * @param pens
	 * @return HashMap of pens data by source
	 */
	private HashMap<String, String[]> parsePensList(String pens) {
		// Null or empty input yields null rather than an empty map, so the event's pens may be
		// null.
		HashMap<String, String[]> ret = null;
		if(pens != null && !pens.equals("")) {
			ret = new HashMap<String, String[]>();
			//got some pens, split on |
			String[] sPens = pens.split("\\|");
			// For example, "S1:p1 S1:p2 | S2:p3" gives {S1=[p1, p2], S2=[p3]}. Segments are
			// trimmed and split on single spaces, and each field loses everything up to its first
			// colon.
			for(String sPen : sPens) {
				String sPenT = sPen.trim();
				//details about each pen are separated by spaces
				String[] penFields = sPenT.split(" ");
				String source = "";
				for(int j =0 ; j<penFields.length; j++) {
					// The key comes from the first field that contains a colon. A segment with no
					// colon is stored under the empty key.
					if(source.equals("")) {
						if(penFields[j].indexOf(":") != -1) {
							//info field, get the pen's source in case it was not available yet
							source = penFields[j].substring(0, penFields[j].indexOf(":"));
						}
					}//extract detail from pen field
					if(penFields[j].indexOf(":") != -1)
						penFields[j] = penFields[j].substring(penFields[j].indexOf(":")+1);
				}
				// A later segment with the same source replaces the earlier entry.
				ret.put(source, penFields);
			}
		}
		return ret;
	}
	
	/**
	 * Transforms the information about the sources contained in the string retrieved in the message
	 * to an array of sources id.
	 * @param sources
	 * @return String array of sources id
	 */
	private String[] parseSourcesList(String sources) {
		// "a b" gives [a, b], an empty string gives one empty element, and null gives null.
		if(sources != null)
			return sources.split(" ");
		else return null;
	}
}
