/*
 * Bridges pen input to remote applications over OSC: it listens on one UDP port for requests under
 * /anoto/, keeps a table of registered clients keyed by source ID, and forwards every pen and
 * source event to the matching clients. The fire methods change the shared source and pen lists
 * and then send; acceptMessage reads those lists to answer registration and info requests. Clients
 * subscribed to "*" receive events from every source. The constructor opens the listening port,
 * and shutdown closes it along with every client port.
 */
package fr.weldalor.insitu.pen.server.dispatchers;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.pen.protocols.OSCProtocol;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * An event dispatcher implementation using the OSC protocol.
 * 
 *
 */
public class OSCPenEventDispatcher implements PenEventDispatcher, OSCProtocol, OSCListener {

	/**
	 * Each logger receives every event message sent through sendMessageToClients, both as the
	 * message and as a text line.
	 */
	private LinkedList<Logger> loggers = new LinkedList<Logger>();
	private ClientTable clients;
	
	private String serverID;
	
	/**
	 * Known source IDs; "*" is seeded in the constructor so the wildcard counts as an existing
	 * source when clients subscribe to it.
	 */
	private LinkedList<String> sourceIDs;
	/**
	 * Pen IDs currently connected, grouped by source ID.
	 */
	private HashMap<String, LinkedList<String>> penIDs;
	
	private int serverPort = DEFAULT_OSC_PORT;
	private OSCPortIn receiver;
	
	
	/**
	 * Throws SocketException if the UDP port cannot be opened, since initializePort runs here.
	 */
	public OSCPenEventDispatcher(int serverPort) throws SocketException {
		this.serverPort = serverPort;
		
		clients = new ClientTable();
		
		sourceIDs = new LinkedList<String>();
		sourceIDs.add("*"); // wildcard source id
		penIDs = new HashMap<String, LinkedList<String>>();
		
		initializePort();
	}

	public int getServerPort() {
		return serverPort;
	}
	
	/**
	 * Only stores the value; the listener is rebound only when initializePort runs, and in this
	 * class that happens only in the constructor.
	 */
	public void setServerPort(int port) {
		serverPort = port;
	}
	
	private void initializePort() throws SocketException {
		// Stops a previous listener and gives it a short pause before closing, so its receive loop
		// can end before the socket goes away.
		if (receiver != null){
			receiver.stopListening();
			
			try {
				Thread.sleep(100);
			} catch (Exception e){}
			
			receiver.close();
		}
		
		receiver = new OSCPortIn(serverPort);
		// The pattern matches every /anoto/ address; acceptMessage then dispatches on the exact
		// address.
		receiver.addListener("/anoto/.*", this);
		receiver.startListening();
		System.err.println("Start listening at calls from OSC applications on port " + serverPort + " ...");
	}
	
	@Override
	public void acceptMessage(Date time, OSCMessage msg) {
		String addr = msg.getAddress();
		Object[] args = msg.getArguments();
		
		// Registration arguments are host, port and appID, plus an optional space-separated source
		// list; any "*" in that list makes the client a wildcard subscriber.
		if (addr.equals("/anoto/register/request")){
			if (args.length > 2){
				
				String host = (String)args[0];
				int port = ((Integer)args[1]).intValue();
				String appID = (String)args[2];
				
				System.err.println("Received registration request from app " + appID + " " +  "(" + host + ":" + port + ")");
				
				String[] sourceIDs = new String[]{"*"}; // default listens to all the incoming events
				if (args.length > 3){
					String sourceIDsString = (String)args[3];
					
					// For example "penA penB" becomes two subscriptions, while "penA *" collapses
					// to the single wildcard.
					if (sourceIDsString.contains("*")) sourceIDs = new String[]{"*"};
					else sourceIDs = sourceIDsString.split(" ");
				}
				
				try {
					Client client = clients.clientByID(appID);
					if (client == null){
						client = this.new Client();
						
						client.oscPort = new OSCPortOut(InetAddress.getByName(host), port);
						
						client.appID = appID;
						client.host = host;
						client.port = port;
						
					} else {
						
						// A known client that re-registers from a new host or port gets a fresh
						// output port, and the old one is closed.
						boolean hostPortChanged = (!client.host.equals(host)) || (client.port != port);
						if (hostPortChanged){
							if (client.oscPort != null) client.oscPort.close();
							client.oscPort = new OSCPortOut(InetAddress.getByName(host), port);
							
							client.host = host;
							client.port = port;
						}
						
					}
					
					// addClient ignores sources the client already has, so repeating a
					// registration adds nothing.
					for (String sourceID: sourceIDs) clients.addClient(sourceID, client);
					
					
					String pens = getPenIDs(sourceIDs);
					
					// The confirmation carries the pen list for the requested sources, built as in
					// getPenIDs(String[]).
					sendClientRegisteredConfirmation(client.appID, pens);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
			} else {
				System.err.println("Register request from client does not provide all the necessary arguments");
			}
			
		} else if (addr.equals("/anoto/unregister/request")){
			if (args.length > 0){
				String appID = (String)args[0];
				System.err.println("Received unregister request from " + appID);
				
				Client client = clients.clientByID(appID);
				if (client != null){
					// The confirmation must go out first: closeClient closes the client's port and
					// drops its appID once no sources remain, after which a lookup by appID finds
					// nothing.
					sendClientUnregisteredConfirmation(client.appID);
					clients.closeClient(client);
				} else {
					System.err.println("Client not registered");
				}
				
			} else {
				System.err.println("Unregister request from client does not provide all the necessary arguments");
			}
			
		} else if (addr.equals("/anoto/info/sources")){
			if (args.length > 0){
				String appID = (String)args[0];
				System.err.println("Received sources request from " + appID);
				
				Client client = clients.clientByID(appID);
				if (client != null){
					sendSources(client.appID);
					
				} else {
					// An unregistered application can still ask for sources by giving host and
					// port in args[1] and args[2]; the reply goes through a one-shot port.
					if (args.length > 2){
						
						String host = (String)args[1];
						int port    = ((Integer)args[2]).intValue();
						
						sendSources(appID, host, port);
					} else {
						System.err.println("Unknown client (not registered or no host:port)");
					}
				}
			} else {
				System.err.println("Sources request from client does not provide all the necessary arguments");
			}
			
		} else if (addr.equals("/anoto/info/pens")) {
			if (args.length > 0){
				String appID = (String)args[0];
				System.err.println("Received pens request from " + appID);
				
				// The optional source list in args[1] is parsed as in registration, but only
				// registered clients get an answer.
				String[] sourceIDs = new String[]{"*"};
				if (args.length > 1) {
					String sourceIDsString = (String)args[1];
					
					if (sourceIDsString.contains("*")) sourceIDs = new String[]{"*"};
					else sourceIDs = sourceIDsString.split(" ");
				}
				
				Client client = clients.clientByID(appID);
				if (client != null){
					String pens = getPenIDs(sourceIDs);
					sendPens(appID, pens);
					
				} else {
					System.err.println("Client not registered");
				}
				
			} else {
				System.err.println("Pens request from client does not provide all the necessary arguments");
			}
			
		} else {
			System.err.println("Unknown request from client");
		}
	}
	
	private void sendMessageToAllClients(OSCMessage mess) {
		for (Client client: clients.clientsByIDs.values()) {
			sendMessageToClient(client, mess);
		}
	}
	
	private void sendMessageToClient(String appID, OSCMessage mess) {
		Client client = clients.clientByID(appID);
		if (client != null) sendMessageToClient(client, mess);
	}
	
	private void sendMessageToClient(Client client, OSCMessage mess) {
		try {
			client.oscPort.send(mess);
		} catch (Exception e){
			System.out.println("OSC Pen Event Dispatcher: Error while sending a message to a client");
		}
	}
	
	/**
	 * Opens a temporary port for a single message and always closes it, even when the send fails.
	 */
	private void sendMessageToClient(String appID, String host, int port, OSCMessage mess) {
		OSCPortOut oscPort = null;
		try {
			oscPort = new OSCPortOut(InetAddress.getByName(host), port);
			oscPort.send(mess);
		} catch (Exception e){
			System.out.println("OSC Pen Event Dispatcher: Error while sending a message to a client");
		} finally {
			if (oscPort != null) oscPort.close();
		}
	}
	
	private void sendMessageToClients(String sourceID, OSCMessage mess) {
		for (Logger logger: loggers){
			String str = mess.getAddress();
			 // Builds the text form as the address followed by each argument, separated by spaces.
			 for (Object s: mess.getArguments()) str += " " + s;
			 logger.logMessage(mess); logger.logMessage(str);
		}
		
		// A blank source ID is looked up as null, which matches no source entry, so only "*"
		// subscribers get the message.
		if (sourceID != null && sourceID.trim().equals("")) sourceID = null;
		
		// getClients returns a new set, so dropping a client during the loop below does not
		// disturb the iteration.
		Set<Client> outs = clients.getClients(sourceID);
		if (outs == null) return;
		
		for (Client out: outs){
			try {
				out.oscPort.send(mess);				
			} catch (Exception e){
				System.out.println("OSC Pen Event Dispatcher: Error while sending a message to a client");
				// A client that fails to receive is unsubscribed from this source if it had
				// subscribed to it, otherwise from "*"; it is fully closed when that was its last
				// subscription.
				clients.closeClient(out.registeredSourceIDs.contains(sourceID) ? sourceID : "*", out);
			}
		}
	}
	
	@Override
	public void sendClientRegisteredConfirmation(String appID, String pens) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/register/confirm");
		mess.addArgument(serverID);
		mess.addArgument(pens);
		mess.addArgument(""+System.currentTimeMillis());
		sendMessageToClient(appID, mess);
	}
	
	@Override
	public void sendClientUnregisteredConfirmation(String appID) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/unregister/confirm");
		mess.addArgument(serverID);
		mess.addArgument(""+System.currentTimeMillis());
		sendMessageToClient(appID, mess);
	}
	
	@Override
	public void sendSources(String appID) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/info/sources");
		
		mess.addArgument(serverID);
		mess.addArgument(getAllSourceIDsString());
		mess.addArgument(""+System.currentTimeMillis());
		
		sendMessageToClient(appID, mess);
	}
	
	@Override
	public void sendSources(String appID, String host, int port) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/info/sources");
		
		mess.addArgument(serverID);
		mess.addArgument(getAllSourceIDsString());
		mess.addArgument(""+System.currentTimeMillis());
		
		sendMessageToClient(appID, host, port, mess);
	}
	
	@Override
	public void sendPens(String appID, String pens) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/info/pens");
		mess.addArgument(serverID);
		mess.addArgument(pens);
		mess.addArgument(""+System.currentTimeMillis());
		sendMessageToClient(appID, mess);
	}
	
	/**
	 * A pen arriving from an unseen source first announces the source, which also adds it to
	 * sourceIDs.
	 */
	private void addPenID(String sourceID, String penID){
		if (!sourceIDs.contains(sourceID)){
			
			fireSourceAddedEvent(sourceID, System.currentTimeMillis());
			
		}
		
		LinkedList<String> pens;
		pens = penIDs.get(sourceID);
		
		if (pens == null){
			pens = new LinkedList<String>();
			penIDs.put(sourceID, pens);
		}
		
		if (!pens.contains(penID)) pens.add(penID);
	}

	private void removePenID(String sourceID, String penID){
		LinkedList<String> pens;
		pens = penIDs.get(sourceID);
		
		if (pens != null) pens.remove(penID);
	}
	
	/**
	 * Formats one source as space-separated "source:pen" pairs, e.g. source A with pens p1 and p2
	 * gives "A:p1 A:p2"; an unknown source gives "".
	 */
	private String getPenIDs(String sourceID){
		String ret = "";
		
		LinkedList<String> pens;
		pens = penIDs.get(sourceID);
		
		if (pens != null){
			
			for (String id: pens){
				if (ret.equals("")) ret += sourceID + ":" + id;
				else ret += " " + sourceID + ":" + id;
			}
			
			return ret;
		} else {
			return ret;
		}
	}
	
	/**
	 * Joins the groups with " | ", e.g. A with p1 and B with p3 gives "A:p1 | B:p3"; any "*" entry
	 * returns all pens at once, and a source without pens adds an empty group.
	 */
	private String getPenIDs(String[] sourceIDs){
		String ret = "";
		
		for (String sourceID: sourceIDs){
			
			if (sourceID.equals("*")){
				
				return getAllPenIDs();
			} else {
				
				if (ret.equals("")) ret += getPenIDs(sourceID);
				else ret += " | " + getPenIDs(sourceID);
			}
		}
		
		return ret;
	}
	
	private String getAllPenIDs(){
		String ret = "";
		
		// Source order follows HashMap iteration, so the order of the groups is not fixed.
		for (String sourceID: penIDs.keySet()){
			
			if (ret.equals("")) ret += getPenIDs(sourceID);
			else ret += " | " + getPenIDs(sourceID);
			
		}
		
		return ret;
	}
	
	@Override
	public void fireSourceAddedEvent(String sourceID, long time) {
		// Adding a source that is already known does nothing and sends nothing.
		if (!sourceIDs.contains(sourceID)){
			sourceIDs.add(sourceID);
			
			OSCMessage mess = new OSCMessage();
			mess.setAddress("/anoto/source/added");
			mess.addArgument(serverID);
			mess.addArgument(sourceID);
			mess.addArgument(""+time);
			
			sendMessageToAllClients(mess);
		}	
	}
	
	@Override
	public void fireSourceRemovedEvent(String sourceID, long time) {
		if (sourceIDs.contains(sourceID)){
			
			LinkedList<String> pens = penIDs.get(sourceID);
			if (pens != null){
				
				// Iterates over a copy because firePenDisconnectedEvent removes each pen from this
				// same list.
				LinkedList<String> pensCopy = new LinkedList<String>(pens);
				for (String pen: pensCopy){
					
					firePenDisconnectedEvent(sourceID, new Pen(pen, sourceID), System.currentTimeMillis());
				}
			}
			
			OSCMessage mess = new OSCMessage();
			mess.setAddress("/anoto/source/removed");
			mess.addArgument(serverID);
			mess.addArgument(sourceID);
			mess.addArgument(""+time);
			
			sendMessageToAllClients(mess);
			
			// The source is forgotten only after its pens are disconnected and the removal has
			// been broadcast, so subscribers still receive those messages.
			sourceIDs.remove(sourceID);
			clients.removeSource(sourceID);
		}
	}
	
	@Override
	public void firePenConnectedEvent(String sourceID, Pen pen, long time) {
		addPenID(sourceID, pen.getID());
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/connected");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void firePenDisconnectedEvent(String sourceID, Pen pen, long time) {
		removePenID(sourceID, pen.getID());
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/disconnected");

		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		
		sendMessageToClients(sourceID, mess);
	}

	@Override
	public void firePenDown(String sourceID, Pen pen, long time, Page page,
			double x, double y, float angle, int pressure) {
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/down");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		// Every pen event carries sourceID, pen ID, time as a string, page ID or -1 with no page,
		// the truncated x and y, the angle, for contact events the pressure, and last the
		// fractional parts of x and y.
		mess.addArgument(""+time);
		if (page != null) mess.addArgument(page.getID());
		else mess.addArgument(Integer.valueOf(-1));
		
		mess.addArgument(Integer.valueOf((int)x));
		mess.addArgument(Integer.valueOf((int)y));
		mess.addArgument(angle);
		mess.addArgument(pressure);
		
		// The fraction restores precision lost in the int cast: x = 12.75 sends 12 and 0.75, and x
		// = -2.5 sends -2 and -0.5, since the cast truncates toward zero.
		mess.addArgument((float)(x - (int)x));
		mess.addArgument((float)(y - (int)y));
		
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void firePenUp(String sourceID, Pen pen, long time, Page page, 
			double x, double y, float angle, int pressure) {
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/up");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		if (page != null) mess.addArgument(page.getID());
		else mess.addArgument(Integer.valueOf(-1));
		
		mess.addArgument(Integer.valueOf((int)x));
		mess.addArgument(Integer.valueOf((int)y));
		mess.addArgument(angle);	
		mess.addArgument(pressure);
		
		mess.addArgument((float)(x - (int)x));
		mess.addArgument((float)(y - (int)y));
		
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void firePenEnteredProximity(String sourceID, Pen pen, long time,
			Page page, double x, double y, float angle) {
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/enteredProximity");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		if (page != null) mess.addArgument(page.getID());
		else mess.addArgument(Integer.valueOf(-1));
		mess.addArgument(Integer.valueOf((int)x));
		mess.addArgument(Integer.valueOf((int)y));
		mess.addArgument(angle);
		
		mess.addArgument((float)(x - (int)x));
		mess.addArgument((float)(y - (int)y));
		
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void firePenExitedProximity(String sourceID, Pen pen, long time,
			Page page, double x, double y, float angle) {
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/exitedProximity");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		if (page != null) mess.addArgument(page.getID());
		else mess.addArgument(Integer.valueOf(-1));
		mess.addArgument(Integer.valueOf((int)x));
		mess.addArgument(Integer.valueOf((int)y));
		mess.addArgument(angle);
		
		mess.addArgument((float)(x - (int)x));
		mess.addArgument((float)(y - (int)y));
		
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void firePenHovered(String sourceID, Pen pen, long time, Page page,
			double x, double y, float angle) {
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/hovered");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		if (page != null) mess.addArgument(page.getID());
		else mess.addArgument(Integer.valueOf(-1));
		mess.addArgument(Integer.valueOf((int)x));
		mess.addArgument(Integer.valueOf((int)y));
		mess.addArgument(angle);
		
		mess.addArgument((float)(x - (int)x));
		mess.addArgument((float)(y - (int)y));
		
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void firePenMoved(String sourceID, Pen pen, long time, Page page,
			double x, double y, float angle, int pressure) {
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/pen/moved");
		mess.addArgument(sourceID);
		mess.addArgument(pen.getID());
		mess.addArgument(""+time);
		if (page != null) mess.addArgument(page.getID());
		else mess.addArgument(Integer.valueOf(-1));
			
		mess.addArgument(Integer.valueOf((int)x));
		mess.addArgument(Integer.valueOf((int)y));
		mess.addArgument(angle);
		mess.addArgument(pressure);
		
		mess.addArgument((float)(x - (int)x));
		mess.addArgument((float)(y - (int)y));
		
		sendMessageToClients(sourceID, mess);
	}
	
	@Override
	public void setLogger(Logger logger) {
		loggers.add(logger);
	}
	
	/**
	 * One registered application; registeredSourceIDs lists every key of the table that holds this
	 * client, and oscPort is its output socket.
	 */
	class Client {
		String    appID = "";
		
		Vector<String> registeredSourceIDs = new Vector<String>();
		
		String host = "";
		int    port = 0;
		
		OSCPortOut oscPort = null;
		
	}
	
	/**
	 * Maps each source ID to its subscribers and indexes the same clients by appID; the "*" entry
	 * is created here and kept even when it becomes empty.
	 */
	class ClientTable extends HashMap<String, Set<Client>> {
		
		HashMap<String, Client> clientsByIDs = new HashMap<String, Client>();
		
		ClientTable(){
			put("*", new HashSet<Client>());
		}
		
		/**
		 * An unknown source only triggers a warning, and the subscription is still recorded.
		 */
		void addClient(String sourceID, Client client){
			if (!sourceIDs.contains(sourceID)) {
				System.err.println("Source |" + sourceID + "| not existing on this server");
			}
			
			if (client.registeredSourceIDs.contains(sourceID)) {
				System.err.println("Client already registered for this source");
				return;
			}
			Set<Client> clients;
			
			
			if (containsKey(sourceID)) {
				clients = get(sourceID);
			} else {
				clients = new HashSet<Client>();
				put(sourceID, clients);
			}
			
			client.registeredSourceIDs.add(sourceID);
			clientsByIDs.put(client.appID, client);
			
			clients.add(client);
		}
		
		Client clientByID(String appID){
			return clientsByIDs.get(appID);
		}
		
		Set<Client> getClients(String sourceID){
			// Starts from a copy of the "*" set, so adding the source's subscribers never changes
			// the table itself.
			Set<Client> allClients = new HashSet<Client>(get("*"));
			
			Set<Client> sourceClients = get(sourceID);
			if (sourceClients != null) allClients.addAll(sourceClients);
			
			return allClients;
		}
		
		/**
		 * Closes every client's port and resets the table to a single empty "*" entry.
		 */
		void closeAllClients(){
			for (Client client: clientsByIDs.values()){
				
				client.oscPort.close();
				client.registeredSourceIDs.clear();
			}
			
			clientsByIDs.clear();
			clear();
			put("*", new HashSet<Client>());
		}
		
		void closeClient(Client client){
			// Walks backward because each closeClient(sourceID, client) call removes that entry
			// from registeredSourceIDs.
			for (int i = client.registeredSourceIDs.size() - 1; i >= 0; i--){
				String sourceID = client.registeredSourceIDs.elementAt(i);
				closeClient(sourceID, client);
			}
		}
		
		void closeClient(String sourceID, Client client){
			Set<Client> clientsVector = get(sourceID);
			if (clientsVector != null) {
				clientsVector.remove(client);
				
				// A source with no subscribers left is removed from the table, but "*" always
				// stays.
				if (clientsVector.isEmpty() && !sourceID.equals("*")) remove(sourceID);
			}
			
			client.registeredSourceIDs.remove(sourceID);
			
			// A client that has lost its last subscription has its port closed and is no longer
			// found by appID.
			if (client.registeredSourceIDs.isEmpty()){
				client.oscPort.close();
				
				clientsByIDs.remove(client.appID);
			}
		}
		
		void removeSource(String sourceID) {
			Set<Client> clientsVector = get(sourceID);
			
			if (clientsVector != null){
				// a copy: closeClient takes each client out of the set, and the set off the map
				for (Client client: new Vector<Client>(clientsVector)){
				
					closeClient(sourceID, client);
				}
			}
		}
		
	}

	@Override
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	
	@Override
	public String getServerID() {
		return serverID;
	}

	public LinkedList<String> getAllSourceIDs() {
		// Returns a copy, so callers cannot change the internal list.
		return new LinkedList<String>(sourceIDs);
	}
	
	/**
	 * Lists the known sources separated by spaces, leaving out "*".
	 */
	public String getAllSourceIDsString() {
		String ret = "";
		for (String sourceID: sourceIDs){
			if (!sourceID.equals("*")){
			
				if (ret.equals("")) ret += sourceID;
				else ret += " " + sourceID;
			}
		}
		
		return ret;
	}

	@Override
	public void shutdown() {
		
		if (receiver != null){
			
			// Same stop, pause, close order as in initializePort, followed by closing every client
			// port.
			receiver.stopListening();
			
			try {
				Thread.sleep(100);
			} catch (Exception e){}
			
			receiver.close();
		}
		
		if (clients != null){
			clients.closeAllClients();
		}
		
	}

}
