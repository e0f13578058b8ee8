/*
 * Listens for OSC messages on one port and handles the registration protocol for client
 * applications. acceptMessage logs each message, checks the root prefix, then sends "/player"
 * messages to Player and treats an empty remainder as a protocol call (register, unregister,
 * about, application). Otherwise it matches the address prefix to a registered client and hands
 * the message to the subclass's inOSCMessage. The port, the root prefix and the client list are
 * static, so every instance shares them.
 */
package fr.weldalor.insitu.paper.live.server;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.apps.OSCApplicationChannel;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.live.protocol.OSCProtocolServer;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class SimpleOSCServer implements OSCListener {

	protected static final String SERVER_INFO = "OSCPaperServer v0.1 dev by: Alice Example & Bob Example (Example Lab)";
	private static OSCPortIn PAPERSERVER_inPort;
	/**
	 * Defaults to the protocol's standard server port.
	 */
	private static int PAPERSERVER_PORT = OSCProtocolServer.DEFAULT_OSCSERVER_PORT;

	/**
	 * Filled by register and emptied by unregister and unregisterAllClients; sendMessageToClients
	 * also checks membership here.
	 */
	protected static ArrayList<OSCApplication> activeApplicationList = new ArrayList<OSCApplication>();
	protected static ArrayList<String> pwidgetList = new ArrayList<String>();

	/**
	 * The last client that registered, or the one whose message is being dispatched; subclasses
	 * read it in inOSCMessage.
	 */
	protected OSCApplication currentOscApp;
	
	private String PAPERSERVER_IP;
	private static String ROOTMESS;
	/**
	 * Becomes true only once the port has started listening.
	 */
	private boolean osc = false;

	protected Logger logger = new Logger("Received Messages");

	public SimpleOSCServer(String rootMess) {
		ROOTMESS = rootMess;
		// Runs before any subclass constructor body, so the port is open before the subclass sets
		// up its parts.
		initOSCCommunication();
	}

	/**
	 * On SocketException only an error is printed, so osc stays false and PAPERSERVER_IP stays
	 * null.
	 */
	private void initOSCCommunication() {

		try {
			PAPERSERVER_inPort = new OSCPortIn(PAPERSERVER_PORT);
			PAPERSERVER_inPort.addListener("/.*", this);
			PAPERSERVER_inPort.startListening();
			// This SimpleOSCServer is transmitting and receiving OSC messages
			// through the OSC protocol
			osc = true;
			try {
				System.err.println("OSC Listening started on IP: "
						+ InetAddress.getLocalHost().getHostAddress() + " port: " + PAPERSERVER_PORT);
				PAPERSERVER_IP = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException uhe) {
				uhe.printStackTrace();
			}
		} catch (SocketException e) {
			System.err.println("Error while opening OSC INPUT PORT");
		}
	}

	/**
	 * Synchronized so messages are handled one at a time per server.
	 */
	public synchronized void acceptMessage(Date messDate, OSCMessage mess) {

		try {
			// Every message is logged, including ones rejected below.
			setLoggerMsg(mess.getAddress(), mess.getArguments());

			if (mess.getAddress() == null) {
				System.err.println("Not correct format");
				return;
			}

			if (mess.getAddress().startsWith(ROOTMESS)) {

				// Strips the literal "/paperserver" prefix to find what follows it.
				String addr = OSCManager.removeOSCprefix(mess, "/paperserver")
						.getAddress();

				// Player handling
				if (addr.startsWith("/player")) {

					Player.processMessage(OSCManager.removeOSCprefix(mess, "/player"));

				} else if (addr.equals("")) {

					// That means we treat protocol messages
					String funName = OSCManager.getFunName(mess);
					Object[] args = OSCManager.getArgs(mess);

					// Each call needs its own argument count (register exactly 3, unregister 1,
					// about and application at least 2); other counts are silently ignored. A
					// wrong argument type throws in the cast and is printed by the catch below.
					if (funName.equals("register") && args.length == 3) {
						register((String) args[0], (Integer) args[1], (String) args[2]);
					} else if (funName.equals("unregister") && args.length == 1) {
						unregister((String) args[0]);
					} else if (funName.equals("about")
							&& args.length >= 2) {
						about((String) args[0], (Integer) args[1]);
					} else if (funName.equals("application")
							&& args.length >= 2) {
						application((String) args[0], (Integer) args[1]);
					}

				} else {

					// The client ID is matched without regard to case, and only the first match
					// handles the message.
					String appID = OSCManager.getPrefix(mess.getAddress());
					boolean found = false;

					for (OSCApplication oscapp : activeApplicationList) {
						if (oscapp.getID().equalsIgnoreCase(appID)) {
							found = true;
							currentOscApp = oscapp;
							inOSCMessage(messDate, OSCManager.removeOSCprefix(mess, "/"
									+ currentOscApp.getID()));
							break;
						}
					}

					if (!found) {
						System.err.println("Not registered client: " + appID);
					}

				}

			} else {
				System.err.println("Not correct format");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Incoming OSC messages of registered clients are dispatched to this
	 * protected method, with the client prefix removed. This way, the classes
	 * that extend the underlying SimpleOSCServer can override this method
	 * without having to know how this specific class (SimpleOSCServer)
	 * behaves.
	 * 
	 * @param messDate
	 * @param mess
	 */
	abstract protected void inOSCMessage(Date messDate, OSCMessage mess);

	/**
	 * Replies on a new channel to whatever address is given, registered or not.
	 */
	public void about(String ip, int port) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("");
		mess.addArgument("about");
		mess.addArgument(SERVER_INFO);

		OSCApplicationChannel appChannel = new OSCApplicationChannel(ip, port);
		appChannel.write(mess);
	}

	/**
	 * The reply lists the names of all active clients after the "application" argument.
	 */
	public void application(String ip, int port) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("");
		mess.addArgument("application");
		for (OSCApplication o : activeApplicationList) {
			mess.addArgument(o.getName());
		}

		OSCApplicationChannel appChannel = new OSCApplicationChannel(ip, port);
		appChannel.write(mess);
	}

	/**
	 * A client counts as already registered only when name, IP and port all match; the same name
	 * on another port gets a second entry. Either way the client is answered with the protocol's
	 * first argument and its ID, and becomes currentOscApp.
	 */
	public void register(String ip, int port, String name) {

		boolean found = false;
		OSCApplication oscapp = null;

		for (OSCApplication o : activeApplicationList) {
			if (o.getID().equals(name) && o.getIP().equals(ip)
					&& o.getPort() == port) {
				oscapp = o;
				found = true;
				System.err.println("existing active app found: " + o.toString());
				break;
			}
		}

		// Not found in active application with the specific ID
		if (!found) {
			oscapp = new OSCApplication(name, ip, port);
			activeApplicationList.add(oscapp);
		}

		OSCMessage m = new OSCMessage();
		m.setAddress("");
		// Defines the first argument String of the protocol
		m.addArgument(OSCManager.getProtocolFirstArgument());
		m.addArgument(oscapp.getID());

		currentOscApp = oscapp;
		currentOscApp.sendOSCMessage(m);
	}

	/**
	 * Handles only the first client with this ID. The loop breaks right after removing it from the
	 * list, so the iterator is not used again after that change; with no match nothing is sent.
	 */
	public void unregister(String name) {
		OSCMessage m = new OSCMessage();
		m.setAddress("");
		m.addArgument("unregister");

		Iterator<OSCApplication> it = activeApplicationList.iterator();
		while (it.hasNext()) {
			OSCApplication o = it.next();
			if (o.getID().equals(name)) {
				m.addArgument(o.getID());
				o.sendOSCMessage(m);
				o.exit();
				activeApplicationList.remove(o);
				break;
			}
		}
	}
	
	/**
	 * Each client is told it is unregistered before the whole list is cleared.
	 */
	protected void unregisterAllClients() {
		for (OSCApplication app: activeApplicationList) {
			OSCMessage m = new OSCMessage();
			m.setAddress("");
			m.addArgument("unregister");
			m.addArgument(app.getID());
			app.sendOSCMessage(m);
		}
		activeApplicationList.clear();
	}

	/**
	 * Null arguments are skipped and do not advance the index, so the arguments ("a", null, 3) are
	 * logged as "arg0: a | arg1: 3".
	 */
	private void setLoggerMsg(String addr, Object[] args) {

		int i = 0;
		String log = Logger.getCurrentTimeToString() + " " + addr;
		for (Object obj : args) {
			if (obj != null) {
				log += " | arg" + i + ": " + obj.toString();
				i++;
			}
		}
		logger.append(log);
	}
	
	protected void enableLogger(boolean show) {
		logger.setVisible(show);
	}
	
	protected boolean isLoggerVisible() {
		return logger.isVisible();
	}
	
	public static void sendMessageToAllClients(OSCMessage mess) {
		for (OSCApplication o : activeApplicationList) {
			o.sendOSCMessage(mess);
		}
	}
	
	/**
	 * Sends only to the given apps that are still in the active list.
	 */
	public static void sendMessageToClients(OSCMessage mess, ArrayList<OSCApplication> apps) {
		for (OSCApplication o : apps) {
			if (activeApplicationList.contains(o)) {
				o.sendOSCMessage(mess);
			}
		}
	}

	public int getPAPERSERVER_PORT() {
		return PAPERSERVER_PORT;
	}

	public String getPAPERSERVER_IP() {
		return PAPERSERVER_IP;
	}

	public boolean isOSC() {
		return osc;
	}

}
