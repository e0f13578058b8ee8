/*
 * Answers an OSC info request for one PComponent with a message holding the protocol marker and
 * the component's info.
 */
package fr.weldalor.insitu.paper.live.components;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

public class POSCComponent {
	
	private PComponent comp;
	
	public POSCComponent(PComponent comp){
		this.comp = comp;
	}
	
	public OSCMessage info(Object args[]){
		OSCMessage reply = new OSCMessage();
		// The cast requires the parent to be a PSubstrate; for document "doc", page 2, substrate
		// address "s1" and ID "b3" the address is "/doc/2/s1/b3".
		reply.setAddress("/"+comp.getDocument().getName()+"/"+comp.getPage().getNumber()+"/"+((PSubstrate)comp.getParent()).getAddress()+"/"+comp.getID());
		reply.addArgument(OSCManager.getProtocolFirstArgument());
		reply.addArgument(comp.getInfo());
		return reply;
	}
	
}
