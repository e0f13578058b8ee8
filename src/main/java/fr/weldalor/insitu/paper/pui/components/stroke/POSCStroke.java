package fr.weldalor.insitu.paper.pui.components.stroke;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;

/**
 * A stroke that sends Open Sound Control messages when a pen down, pen up,
 * pen tap or pen double tap happens on it. The main purpose of this class is
 * to create a Pen Interface that sends OSC messages to drive an external
 * application.
 * 
 *
 */
public class POSCStroke extends PStroke implements PEventListener {

	/**
	 * Every instance is stored in the session when it is created.
	 */
	public POSCStroke(PComponent parent, PenStroke stroke) {
		super(parent, stroke);

		SessionStorageManager.getInstance().storeStroke(this);
	}

	/**
	 * This is called from the PStroke constructor. It does not call super.initLive, so a
	 * PenSoundStroke is not registered as a listener here.
	 */
	@Override
	public void initLive() {

		addPEventListener(this);

	}

	/**
	 * Pen down event. We send a message when it happens
	 * 
	 * @param e
	 */
	@Override
	public void penDown(PEvent e) {
		sendOSCMess(e, "pendown");
	}

	/**
	 * Pen up event. We send a message when it happens
	 * 
	 * @param e
	 */
	@Override
	public void penUp(PEvent e) {
		sendOSCMess(e, "penup");
	}

	/**
	 * Pen tap event. We send a message when it happens
	 * 
	 * @param e
	 */
	@Override
	public void penTapped(PEvent e) {
		sendOSCMess(e, "pentap");
	}

	/**
	 * Pen double tap event. We send a message when it happens.
	 * 
	 * @param e
	 */
	@Override
	public void penDoubleTapped(PEvent e) {
		sendOSCMess(e, "pendoubletap");
	}

	/**
	 * Generic method to send an OSC message for a pen event
	 * 
	 * @param e
	 * @param typeOfStroke name of the command
	 * 
	 */
	private void sendOSCMess(PEvent e, String typeOfStroke) {

		// construct the message
		OSCMessage mess = new OSCMessage();

		// set the address of the message -> this one is specific for the component
		mess.setAddress(getOSCAddress());

		// add the name of the command as first argument
		mess.addArgument(typeOfStroke);

		// add all arguments of the event (x,y pen info)
		addArguments(e, mess);

		// send the message
		CommunicationManager.sendMessage(mess);

	}

	/**
	 * Sends the whole stroke as a sequence. The first point goes under typeOfStroke, the middle
	 * points as "strokepoint", and the last as "strokelastpoint". The stroke needs at least one
	 * point. A single point is sent twice, as first and as last.
	 */
	protected void sendOSCMess(PStrokeEvent e, String typeOfStroke) {

		StrokePoint sp = e.getStroke().getStrokePoints().get(0);

		PEvent pEvent = new PEvent(e.getSource(), PEvent.PEN_DOWN, sp.getTime(), e.getPenSource(), sp.getForce(),
				sp.getPosition());

		sendOSCMess(pEvent, typeOfStroke);

		for (int i = 1; i < (e.getStroke().getStrokePoints()).size() - 1; i++) {
			sp = e.getStroke().getStrokePoints().get(i);
			pEvent = new PEvent(e.getSource(), PEvent.PEN_MOVED, sp.getTime(), e.getPenSource(), sp.getForce(),
					sp.getPosition());

			sendOSCMess(pEvent, "strokepoint");
		}

		sp = e.getStroke().getStrokePoints().get((e.getStroke().getStrokePoints()).size() - 1);
		pEvent = new PEvent(e.getSource(), PEvent.PEN_UP, sp.getTime(), e.getPenSource(), sp.getForce(),
				sp.getPosition());

		sendOSCMess(pEvent, "strokelastpoint");
	}

	/**
	 * adds the arguments of event e to osc message mess; coordinates are given
	 * in mm, relative to the component
	 * 
	 * @param e
	 * @param mess
	 */
	private void addArguments(PEvent e, OSCMessage mess) {
		// Receivers depend on this argument order: pen id, time as a string, x and y in mm as
		// floats, then pressure.
		mess.addArgument(e.getPenSource().getID());
		mess.addArgument(String.valueOf(e.getWhen()));
		mess.addArgument((float) e.getRelativePositionInMM().getX());
		mess.addArgument((float) e.getRelativePositionInMM().getY());
		mess.addArgument(e.getPressure());
	}

	/**
	 * default OSC address for this component: the parent's address followed by
	 * this component's id
	 */
	@Override
	public String getOSCAddress() {
		return parent.getOSCAddress() + "/" + getID();
	}

}
