/*
 * Console client that prints each pen, connection and server event it receives. main attaches one
 * instance as all three listener kinds on the shared OSCPenEventManager. It then asks the server
 * at localhost port 3333 for its sources. The answer arrives in receivedSourcesList, which
 * registers for the first listed source, and the registration reply and later pen events come
 * through the other callbacks.
 */
package fr.weldalor.insitu.pen.test;

import fr.weldalor.insitu.pen.client.OSCPenEventManager;
import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;
import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;

public class TestApplication implements PenListener, PenConnectionListener, ServerListener {
	
	/**
	 * The same ID is used to register and, in finalize, to unregister.
	 */
	private static String appID = "Test_app";
	
	public static void main(String[] args){
		TestApplication test = new TestApplication();
		OSCPenEventManager.getInstance().addPenListener(test);
		OSCPenEventManager.getInstance().addPenConnectionListener(test);
		OSCPenEventManager.getInstance().addServerListener(test);
		System.err.println("Asking sources to server");
		// Listeners are attached before this request, since the answer comes back through them.
		OSCPenEventManager.getInstance().getSourcesFromServer("localhost", 3333, "localhost", 4335, appID);
	}

	public void penDown(PenEvent event) {
		System.err.println(event);
	}

	public void penEnteredProximity(PenEvent event) {
		System.err.println(event);
	}

	public void penExitedProximity(PenEvent event) {
		System.err.println(event);
	}

	public void penHovered(PenEvent event) {
		System.err.println(event);
	}

	public void penMoved(PenEvent event) {
		System.err.println(event);
	}

	public void penUp(PenEvent event) {
		System.err.println(event);
	}

	public void penConnected(PenEvent event) {
		System.err.println(event);
	}

	public void penDisconnected(PenEvent event) {
		System.err.println(event);	
	}
	
	/**
	 * Runs only if the JVM collects this object, which it does not promise to do before exit.
	 */
	protected void finalize(){
		OSCPenEventManager.getInstance().unregisterWithServer(appID);
	}

	public void receivedPensList(ServerEvent event) {
		System.err.println("Received pens list:");
		for(String[] pens :  event.getPens().values()){
			for(String pen : pens)
				System.err.print(pen+" ");
		}
		System.err.println();
	}

	public void receivedSourcesList(ServerEvent event) {
		System.err.println("Received sources list:");
		System.err.println(event);
		// When the server lists no sources, "*" is sent in place of a source name.
		String source = "*";
		if(event.getSources().length>0)
			source = event.getSources()[0];
		System.err.println("Try to register with server (with first source only: "+source+" )");
		// Registration uses local port 4338, unlike the 4335 used for the sources request.
		if(OSCPenEventManager.getInstance().registerWithServer("localhost", 3333, "localhost", 4338, appID,source))
			System.err.println("Succesfully asked connection to server");
	}

	public void registrationConfirmed(ServerEvent event) {
		System.err.println("Got registration confirmation from server with pens:");
		// A null pens map ends the handler after the header line.
		if(event.getPens()==null)
			return;
		for(String[] pens :  event.getPens().values()){
			for(String pen : pens)
				System.err.print(pen+" ");
		}
		System.err.println();
		
	}

	public void sourceAdded(ServerEvent event) {
		System.err.println("Received source added:");
		// Only the first name in the sources array is printed.
		System.err.println(event.getSources()[0]);
	}

	public void sourceRemoved(ServerEvent event) {
		System.err.println("Received source removed:");
		System.err.println(event.getSources()[0]);
	}

	public void unregisterConfirmed(ServerEvent event) {
		
	}

}
