/*
 * Sends OSC messages through one static output port and offers helpers that split addresses, strip
 * prefixes and call methods named in messages. Each send first rewrites the message with the
 * global prefix. The port is reopened only when the destination changes, and each sent message is
 * logged in the shared Sent Logs window. The port, its cached destination and the prefix are
 * static and shared by every caller.
 */
package fr.weldalor.insitu.paper.live.server;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.paper.apps.OSCApplicationChannel;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * This manager send OSC messages.
 */

public class OSCManager {

	public static final int DEFAULT_PWIDGET_OSC_PORT = 1234;
	public static final String DEFAULT_PWIDGET_OSC_ADDRESS = "127.0.0.1";
	
	/**
	 * Destination of the open outPort, checked on each send to decide whether to reopen it.
	 */
	private static String ip = DEFAULT_PWIDGET_OSC_ADDRESS;
	private static int port = DEFAULT_PWIDGET_OSC_PORT;
	private static OSCPortOut outPort;
	private static String prefix = null;

	public static Logger OutLogger = new Logger("Sent Logs");
	

	/**
	 * Synchronized because all callers share the static port and the cached destination.
	 */
	public synchronized static void sendOscMessage(final OSCApplicationChannel channel, OSCMessage mess) {
		
		mess = updateMessPrefixAndArguments(mess);
		
		String ip = channel.getIP();
		int port = channel.getPort();
		
		// Reopens the socket when the channel's destination does not match the cached one or no
		// port is open; a failed lookup or socket leaves outPort null.
		if ((ip != OSCManager.ip) || (OSCManager.port != port) || (outPort == null)) {
			OSCManager.ip = ip;
			OSCManager.port = port;
			if (outPort != null) {
				// Should se consider to "flush" (send) all remaining OSC messages
				outPort.close();
				outPort = null;
			}

			try {
				outPort = new OSCPortOut(InetAddress.getByName(ip), port);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		// Without a port the message is dropped and not logged.
		if (outPort == null) {
			return;
		}
			
		
		try {
			outPort.send(mess);
			log(mess, ip , port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void log(OSCMessage mess, String ip, int port){
		String str = Logger.getCurrentTimeToString() + " OSCMessage sent to : " + ip + " " + port + " : " + mess.getAddress().toString();
		for(Object obj : mess.getArguments()){
			str += " " + obj;
		}
		OutLogger.append(str);	
	}

	
	
	
	
	/**
	 * Returns a new message and leaves the caller's unchanged: with prefix "/app", address "/doc"
	 * becomes "/app/doc", and Double arguments become floats, so 0.5d is sent as 0.5f.
	 */
	public static OSCMessage updateMessPrefixAndArguments(OSCMessage mess){
		
		OSCMessage m = new OSCMessage();
		if(mess.getAddress() == null)
			m.setAddress(prefix);
		else
			m.setAddress(prefix == null ? mess.getAddress() : prefix + mess.getAddress());
		for(Object o : mess.getArguments()){
			if(o instanceof Double){
				m.addArgument(((Double)o).floatValue());
			}else{
				m.addArgument(o);
			}
		}
		return m;		
	}

	
	public static void setOSCPrefix(String prefixValue){
		prefix = prefixValue;
	}
	
	
	public static void closeOsc() {
		if (outPort != null) {
			outPort.close();
		}
	}
	
	/**
	 * @return NULL if prefix not present, else return message without prefix
	 */
	public static OSCMessage removeOSCprefix(OSCMessage mess, String rootMess){
		// Both the check and the removal ignore case and treat rootMess literally; only the first
		// occurrence is removed, and the given message itself is changed.
		if(mess.getAddress().toLowerCase().contains(rootMess.toLowerCase())){
			mess.setAddress(mess.getAddress().replaceFirst("(?i)" + Pattern.quote(rootMess), ""));
			return mess;
		}
		return null;
	}
	

	
	public static String getPrefix(String address){
		if(address.contains("/")){
			return getAddressElements(address)[0];			
		}
		else return null;
	}
	
	
	
	public static String[] getAddressElements(String address){
		// Drops the element before the first slash: "/doc/3" gives {"doc","3"}, "doc/3" gives
		// {"3"} and "doc" gives an empty array.
		String[] tmp = address.split("/");
		String[] res = {""};
		if(tmp.length > 0){
			res = new String[tmp.length -1];
			for(int i=0; i<tmp.length-1; i++){
				res[i] = tmp[i+1];
			}
			return res;
		}
		return res;
	}
	
	
	
	/**
	 * Invokes on obj the method named by the first argument of the message,
	 * with the remaining arguments.
	 * 
	 * @return the reply OSC Message returned by the invoked method, or null
	 * @throws Exception
	 */
	public static OSCMessage ProcessOSCMessage(Object obj, OSCMessage mess) throws Exception{
		if(mess.getArguments().length > 0){
			// With arguments {"setX", 3} this calls obj.setX(int) with 3; a result that is not an
			// OSCMessage is returned as null.
			String funName = (String) mess.getArguments()[0];
			Object[] args = mess.getArguments();
			Object[] args2 = new Object[args.length -1];
			for(int i=1; i<args.length; i++){
				args2[i-1] = args[i];
			}
			Object ret = invokeMethod(obj, args2, funName);
			if(ret instanceof OSCMessage){
				return (OSCMessage)ret;
			}
			return null;
		}else {
			System.err.println("Not enough arguments, need at least one for function name");
		}
		
		return null;
	}
	
	/**
	 * Help with invoking methods
	 * 
	 * @throws Exception
	 */
	public static Object invokeMethod(Object o, Object[] args, String nomMethode) throws Exception {
		Class[] cc = null;

		if (args != null) {
			cc = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				// Parameter types come from the runtime classes, with Integer and Float mapped to
				// int and float so that primitive signatures match; getMethod needs an exact
				// public match and throws otherwise.
				cc[i] = args[i].getClass();
				if (cc[i].equals(Integer.class)) {
					cc[i] = Integer.TYPE;
				}
				if (cc[i].equals(Float.class)) {
					cc[i] = Float.TYPE;
				}
			}
		}
		Method methode = o.getClass().getMethod(nomMethode, cc);
		return methode.invoke(o, args);
	}
	
	
	
	
	public static String getProtocolFirstArgument(){
		// Index 0 is getStackTrace and 1 is this method, so index 2 gives the name of the method
		// that called it.
		return Thread.currentThread().getStackTrace()[2].getMethodName();
	}
	
	public static String getFunName(OSCMessage mess){
		if(mess != null && mess.getArguments().length > 0){
			return (String) mess.getArguments()[0];
		}
		return "";
	}
	
	public static Object[] getArgs(OSCMessage mess){
		Object[] res = {};
		if(mess != null && mess.getArguments().length != 0){
			// Returns every argument after the function name, or an empty array when the message
			// has no arguments.
			res = new Object[mess.getArguments().length -1];
			for(int i=0; i<mess.getArguments().length-1; i++){
				res[i] = mess.getArguments()[i+1];
			}
			return res;
		}
		return res;
	}
	
	public static void showLogger(boolean show){
		OutLogger.setVisible(show);
	}
}
