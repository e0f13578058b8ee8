/*
 * A single shared listener that reports page changes. A pen down on a PPaysage other than the last
 * one records that page, sends "/paysages page <number>" and makes the page resend its whole
 * state. Repeated pen downs on the same page send nothing, and the other pen events are ignored.
 */
package fr.weldalor.insitu.project.installation;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.project.installation.substrates.PPaysage;

public class PageDetector implements PEventListener{
	private static PageDetector singleton = new PageDetector();
	protected PPaysage paysage = null;
	
	
	/**
	 * The protected constructor leaves getInstance as the way to reach the shared listener.
	 */
	protected PageDetector(){}
	
	public static PageDetector getInstance(){
		return singleton;
	}

	@Override
	public void penDown(PEvent e) {
		if (e.getSource() instanceof PPaysage){
			PPaysage p = (PPaysage) e.getSource();
			if (paysage != p){
				paysage = p;
				//send OSC Message
				OSCMessage oscMessage = new OSCMessage();
				oscMessage.setAddress("/paysages");
				oscMessage.addArgument("page");
				oscMessage.addArgument(p.getNumber());
				CommunicationManager.sendMessage(oscMessage);
				
				paysage.submitUpdate();
			}
		}
	}

	@Override
	public void penUp(PEvent e) {
		
	}

	@Override
	public void penTapped(PEvent e) {	
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

}
