package fr.weldalor.insitu.paper.apps;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.server.OSCManager;

/**
 * The address (IP and port) of an OSC application. Messages written on the
 * channel are sent by the OSCManager, which adds the OSC prefix.
 */
public class OSCApplicationChannel {
	private String ip;
	private int port;

	/**
	 * Creates a channel to the default pwidget address and port.
	 */
	public OSCApplicationChannel() {
		this(OSCManager.DEFAULT_PWIDGET_OSC_ADDRESS, OSCManager.DEFAULT_PWIDGET_OSC_PORT);
	}

	public OSCApplicationChannel(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Returns the IP of the OSC application.
	 */
	public String getIP() {
		return ip;
	}

	/**
	 * Returns the port of the OSC application.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sends a message to the OSC application.
	 */
	public void write(OSCMessage mess) {
		OSCManager.sendOscMessage(this, mess);
	}
}
