package fr.weldalor.insitu.pen.client;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.pen.input.Pen;

import java.net.InetAddress;
import java.util.Date;

/**
 * OSCPenEventManager is an implementation of PenEventManager that uses Open Sound Control to 
 * communicate with the pen server.
 */
public class OSCPenEventManager 
	extends AbstractPenEventManager
	implements OSCListener
{
	//singleton
	private static OSCPenEventManager singleton = new OSCPenEventManager();
	
	//input port for OSC messages (pens data)
	private OSCPortIn inPort;
	
	private OSCPenEventManager() {
		super();
	}
	
	/**
	 * The constructor is private, so this eagerly created instance is the only one.
	 */
	public static PenEventManager getInstance() {
		return singleton;
	}
	
	@Override
	protected void createInputPort(int port) throws Exception {
		//opening input port, listening to /anoto/... addresses
		inPort = new OSCPortIn(port);
		// inPort is overwritten without closing the previous port. When already connected, the
		// base class calls disconnect before reaching here.
		inPort.addListener("/anoto/.*", this);
		inPort.startListening();
	}
	
	@Override
	protected void createInputPortForSourcesList(int port) throws Exception {
		//opening input port, listening to /anoto/info/sources address
		inPort = new OSCPortIn(port);
		// Only the sources reply address is registered on this port, unlike the wider pattern used
		// for registration.
		inPort.addListener("/anoto/info/sources", this);
		inPort.startListening();
	}
	
	@Override
	protected void sendRegistrationMessage(String serverHost,int serverPort,String host,int port,String appID, String sourceIDs) throws Exception {
		//sending registration message to server
		OSCPortOut outPort = new OSCPortOut(InetAddress.getByName(serverHost),serverPort);
		OSCMessage mess = new OSCMessage();
		
		//this sends a register request message to the Anoto server:
		//address = /anoto/register/request 
		//argument array:
		//- ip or domain name of this machine (hostname)
		//- port for incoming messages (port)
		//- name of application registering
		//- optionally, the source ids
		mess.setAddress("/anoto/register/request");
		// The argument order is host, port, appID, then the optional sources. The sources request
		// below puts appID first.
		mess.addArgument(host);
		mess.addArgument(port);
		mess.addArgument(appID);
		if(sourceIDs != null  &&  !sourceIDs.equals("")) // if no source id is specified, register all available sources
		{
			//if some sources are specified by id, send them in the registration message
			mess.addArgument(sourceIDs);
		}
		sendAndClose(outPort, mess);
	}
	
	@Override
	protected void sendUnregisterMessage(String appID) throws Exception {
		//sending unregister message to server
		OSCPortOut outPort = new OSCPortOut(InetAddress.getByName(currentServerHost),currentServerPort);
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/anoto/unregister/request");
		mess.addArgument(appID);
		sendAndClose(outPort, mess);
	}
	
	@Override
	protected void sendSourceListRequest(String serverHost,int serverPort,String host,int port,String appID) throws Exception {
		//sending source list request to server
				OSCPortOut outPort = new OSCPortOut(InetAddress.getByName(serverHost),serverPort);
				OSCMessage mess = new OSCMessage();
				
				//this sends a source list request message to the Anoto server:
				//address = /anoto/info/sources 
				//argument array:
				//- name of application
				//- ip or domain name of this machine (hostname)
				//- port for incoming messages (port)
				mess.setAddress("/anoto/info/sources");
				// appID comes first here, unlike in the registration message.
				mess.addArgument(appID);
				mess.addArgument(host);
				mess.addArgument(port);
				System.out.println("message " + mess.getAddress());
				sendAndClose(outPort, mess);
	}
	
	@Override
	protected void sendPenListRequest(String appID,String sourceIDs) throws Exception{
		//sending pen list request to server
		OSCPortOut outPort = new OSCPortOut(InetAddress.getByName(currentServerHost),currentServerPort);
		OSCMessage mess = new OSCMessage();
		
		//this sends a pen list request message to the Anoto server:
		//address = /anoto/info/pens 
		//argument array:
		//- name of application
		//- optionally, the source ids
		mess.setAddress("/anoto/info/pens");
		mess.addArgument(appID);
		if(sourceIDs != null  &&  !sourceIDs.equals("")) { // if no source id is specified, request the pens of all sources
			//if some sources are specified by id, send them in the request
			mess.addArgument(sourceIDs);
		} 
		sendAndClose(outPort, mess);
	}
	
	/**
	 * Each request goes through its own port, closed once the message is sent or failed.
	 */
	private static void sendAndClose(OSCPortOut outPort, OSCMessage mess) throws Exception {
		try {
			outPort.send(mess);
		} finally {
			outPort.close();
		}
	}

	@Override
	protected void disconnect() {
		if(inPort != null)
		{
			inPort.stopListening();
			inPort.close();
		}
	}
	
	@Override
	protected void finalize() {
		disconnect();
	}
	
	/*
	 * receive and handle the different OSC messages received from the pen server
	 */


	@Override
	public void acceptMessage(Date messDate, OSCMessage mess) {
		// Messages with an unknown address or too few arguments are ignored. Arguments are cast to
		// fixed types, so a different type throws ClassCastException, and a non-numeric time
		// string throws NumberFormatException.
		String addr = mess.getAddress();
		Object[] args = mess.getArguments();
		
		// Layout for moved, down and up: indices 0 and 1 build the Pen, 2 is the time as a decimal
		// string, 3 is the page id, 4 and 5 are integer x and y, 6 is the angle, 7 is the
		// pressure, and 8 and 9 are floats added to x and y. For example, args[4]=120 and
		// args[8]=0.25 give x = 120.25. The length > 9 check guarantees that index 9 exists.
		if(addr.equals("/anoto/pen/moved") && (args.length > 9))
		{
			penMoved(new Pen((String)args[1],(String)args[0]), 
					 new Long((String)args[2]), 
					 ((Integer)args[3]).intValue(),
					 ((Integer)args[4]).doubleValue() + ((Float)args[8]).doubleValue(),
					 ((Integer)args[5]).doubleValue() + ((Float)args[9]).doubleValue(), 
					 (Float)args[6], 
					 (Integer)args[7]
					 );
			
		}
		else if(addr.equals("/anoto/pen/hovered") && (args.length > 8))
		{
			// Hover and proximity messages have no pressure, so the float parts move to indices 7
			// and 8, and length > 8 is enough.
			penHovered(new Pen((String)args[1],(String)args[0]), 
					new Long((String)args[2]), 
					((Integer)args[3]).intValue(),
					((Integer)args[4]).doubleValue() + ((Float)args[7]).doubleValue(),
					((Integer)args[5]).doubleValue() + ((Float)args[8]).doubleValue(), 
					(Float)args[6]
					);
		}
		else if(addr.equals("/anoto/pen/down") && (args.length > 9))
		{
			penDown(new Pen((String)args[1],(String)args[0]), 
					new Long((String)args[2]), 
					((Integer)args[3]).intValue(),
					((Integer)args[4]).doubleValue() + ((Float)args[8]).doubleValue(),
					((Integer)args[5]).doubleValue() + ((Float)args[9]).doubleValue(), 
					(Float)args[6], 
					(Integer)args[7]
					);
		}
		else if(addr.equals("/anoto/pen/up") && (args.length > 9))
		{
			penUp(new Pen((String)args[1],(String)args[0]), 
					new Long((String)args[2]), 
					((Integer)args[3]).intValue(),
					((Integer)args[4]).doubleValue() + ((Float)args[8]).doubleValue(), 
					((Integer)args[5]).doubleValue() + ((Float)args[9]).doubleValue(), 
					(Float)args[6], 
					(Integer)args[7]
					);
		}
		else if(addr.equals("/anoto/pen/enteredProximity") && (args.length > 8))
		{
			penEnteredProximity(new Pen((String)args[1],(String)args[0]), 
					new Long((String)args[2]), 
					((Integer)args[3]).intValue(),
					((Integer)args[4]).doubleValue() + ((Float)args[7]).doubleValue(),
					((Integer)args[5]).doubleValue() + ((Float)args[8]).doubleValue(), 
					(Float)args[6]
					);
		}
		else if(addr.equals("/anoto/pen/exitedProximity") && (args.length > 8))
		{
			penExitedProximity(new Pen((String)args[1],(String)args[0]), 
					new Long((String)args[2]), 
					((Integer)args[3]).intValue(),
					((Integer)args[4]).doubleValue() + ((Float)args[7]).doubleValue(),
					((Integer)args[5]).doubleValue() + ((Float)args[8]).doubleValue(),
					(Float)args[6]
					);
		}					
		else if(addr.equals("/anoto/pen/connected") && (args.length > 2))
		{
			penConnected(new Pen((String)args[1],(String)args[0]), new Long((String)args[2]));
		}
		else if(addr.equals("/anoto/pen/disconnected") && (args.length > 2))
		{
			penDisconnected(new Pen((String)args[1],(String)args[0]), new Long((String)args[2]));
		}
		else if(addr.equals("/anoto/info/sources") && (args.length > 2))
		{
			// In server messages args[0] is the server id, args[1] is the payload string and
			// args[2] is the time.
			receivedSourcesList((String)args[0], new Long((String)args[2]),(String)args[1]);
		}
		else if(addr.equals("/anoto/info/pens") && (args.length > 2))
		{
			receivedPensList((String)args[0], new Long((String)args[2]),(String)args[1]);
		}
		else if(addr.equals("/anoto/register/confirm") && (args.length > 2))
		{
			registrationConfirmed((String)args[0], new Long((String)args[2]),(String)args[1]);
		}
		else if(addr.equals("/anoto/unregister/confirm") && (args.length > 1))
		{
			// An unregister confirmation has no payload, so the time is at index 1.
			unregisterConfirmed((String)args[0], new Long((String)args[1]));
		}
		else if(addr.equals("/anoto/source/added") && (args.length > 2))
		{
			sourceAdded((String)args[0],new Long((String)args[2]),(String)args[1]);
		}
		else if(addr.equals("/anoto/source/removed") && (args.length > 2))
		{
			sourceRemoved((String)args[0],new Long((String)args[2]),(String)args[1]);
		}
	}

}
