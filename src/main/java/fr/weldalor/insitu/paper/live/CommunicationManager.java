/*
 * Sends each OSC message twice: to every client of the simple OSC server, and through a fixed
 * channel to port 1234 on the local host.
 */
package fr.weldalor.insitu.paper.live;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplicationChannel;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.live.server.SimpleOSCServer;

public class CommunicationManager {
	
	private static boolean SHOW = true;
	private static OSCApplicationChannel channel=new OSCApplicationChannel("127.0.0.1", 1234);
	
	public static void sendMessage(OSCMessage mess){
		SimpleOSCServer.sendMessageToAllClients(mess);
		OSCManager.sendOscMessage(channel, mess);
	}
}
