/*
 * Turns pen and stroke events on a substrate into OSC trigger messages for live mode. Each event
 * kind has an enable flag and a trigger name, both public and copied field by field in
 * PSubstrate.copyParametersFromExisting. initLive must run before events can arrive, since it
 * registers this object on the substrate. An event sends its trigger only when its flag is true
 * and its name is not empty.
 */
package fr.weldalor.insitu.paper.pui.substrate;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;

public class TriggerManager implements PEventListener, PMotionEventListener, PStrokeEventListener, PHoldEventListener {

	public boolean triggerDownB = false;
	public boolean triggerUpB = false;
	public boolean triggerTapB = false;
	public boolean triggerDoubleTapB = false;
	public boolean triggerStrokeB = false;
	public boolean triggerStrokeExitB = false;
	public boolean triggerHeldB = false;
		
	public String triggerDown = "";
	public String triggerUp = "";	
	public String triggerTap = "";
	public String triggerDoubleTap = "";
	public String triggerStroke = "";
	public String triggerStrokeExit = "";
	public String triggerHeld = "";
	
	private PSubstrate widget;
	
	/**
	 * Constructor
	 */
	public TriggerManager(PSubstrate widget) {
		this.widget = widget;		
	}
	
	/**
	 * Init the listener for sending OSC messages if necessary (ie live mode)
	 */
	public void initLive() {
		widget.addPEventListener(this);
		widget.addPMotionEventListener(this);
		widget.addPStrokeEventListener(this);
		widget.addPHoldEventListener(this);
	}
	
	/**
	 * Send a OSC trigger message
	 * @param trigger
	 */
	public void sendTrigger(String trigger) {
		// An empty name means the trigger is unset; names default to empty, so an enabled event
		// without a name sends nothing.
		if (trigger.equals("")) {
			return;
		}
		// Two messages per trigger: one to the substrate's address carrying the name, one to an
		// address built from the name carrying "trigger". Example: address /substrate3 and name go
		// give /substrate3 [go] and /go [trigger].
		OSCMessage mess = new OSCMessage();
		mess.setAddress(widget.getAddress());
		mess.addArgument(trigger);
		CommunicationManager.sendMessage(mess);
		
		mess = new OSCMessage("/" + trigger);
		mess.addArgument("trigger");
		CommunicationManager.sendMessage(mess);
	}
	

	@Override
	public void strokeCreated(PStrokeEvent e) {
		if(triggerStrokeB) {	
			sendTrigger(triggerStroke);
		}
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		if(triggerStrokeExitB) {	
			sendTrigger(triggerStrokeExit);
		}
	}

	/**
	 * Motion, enter and exit events have no trigger and are ignored.
	 */
	@Override
	public void penMoved(PEvent e) { }

	@Override
	public void penEntered(PEvent e) { }

	@Override
	public void penExited(PEvent e) { }

	@Override
	public void penDown(PEvent e) {
		if (triggerDownB) {
			sendTrigger(triggerDown);
		}
	}

	@Override
	public void penUp(PEvent e) {
		if (triggerUpB) {
			sendTrigger(triggerUp);
		}
	}

	@Override
	public void penTapped(PEvent e) {
		if (triggerTapB) {
			sendTrigger(triggerTap);
		}
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		if (triggerDoubleTapB) {
			sendTrigger(triggerDoubleTap);
		}
	}

	@Override
	public void PenHeld(PEvent e) {
		if (triggerHeldB) {
			sendTrigger(triggerHeld);
		}		
	}
	
	/**
	 * Get the OSC suffix used for this substrate's triggers
	 * 
	 * @return the OSC suffix
	 */
	public String getOSCSuffix() {
		// The substrate's ID, which is its address without the leading slash.
		return widget.getID(); 
	}

	/**
	 * Set the OSC address for widget.
	 * 
	 * @param text
	 */
	public void setOSCAddress(String text) {
		// Changes the address used by sendTrigger and by the substrate's own OSC messages.
		widget.setAddress(text);
	}

}
