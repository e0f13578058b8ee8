/*
 * Decides what to send to OSC applications when the pen touches a substrate, tracking autonomous
 * attachable substrates separately. Touching a plain substrate that is not active writes "newpage"
 * and its page number to this class's own channel, clears the autonomous list, and re-submits the
 * substrate with its attached ones. An autonomous attachable not yet in the list is added and
 * initialised, and "newpage" goes out through CommunicationManager only if the list was empty. An
 * unlinked attachable becomes active and processing stops. A linked, non-autonomous attachable
 * changes nothing.
 */
package fr.weldalor.insitu.paper.live;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplicationChannel;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.util.ArrayList;
import java.util.LinkedList;

public class SubstrateUpdateManager2 implements PEventListener,
		PMotionEventListener {

	private static SubstrateUpdateManager2 singleton = new SubstrateUpdateManager2();
	protected PSubstrate activeWidget = null;
	protected OSCApplicationChannel appChannel = new OSCApplicationChannel();
	/**
	 * Holds the autonomous attachables initialised since the last switch to a plain substrate.
	 * Example: touching autonomous A sends "newpage" and the list becomes [A]. Touching B then
	 * sends nothing and the list becomes [A, B]. Touching a plain substrate resets the list, so
	 * touching A again sends a new "newpage".
	 */
	protected LinkedList<PSubstrate> activeWidgetsList = new LinkedList<PSubstrate>();

	protected SubstrateUpdateManager2() {

	}

	public static SubstrateUpdateManager2 getInstance() {
		return singleton;
	}

	@Override
	public void penDown(PEvent e) {

		// Sources that are not substrates are ignored.
		if (!(e.getSource() instanceof PSubstrate)) {
			return;
		}
		PSubstrate widget = (PSubstrate) e.getSource();

		PSubstrate dataWidget;
		if (widget instanceof PAttachableSubstrate) {
			dataWidget = ((PAttachableSubstrate) widget).getLinkedSubstrate();
			
			if(((PAttachableSubstrate) widget).isAutomomus()){
				if(!activeWidgetsList.contains(widget)){
					if(activeWidgetsList.size()==0){
						OSCMessage oscMessage = new OSCMessage();
						oscMessage.addArgument("newpage");
						oscMessage.addArgument(widget.getPage()
								.getNumber());
						CommunicationManager.sendMessage(oscMessage);
					}
					activeWidgetsList.add(widget);
					activeWidget=widget;
					widget.submitInit();
				}
			}
			
			if (dataWidget == null) {// is not linked
				activeWidget=widget;
				return;
				
			}
		} else {
			dataWidget = widget;

			if (dataWidget != activeWidget) {
				OSCMessage oscMessage = new OSCMessage();
				oscMessage.addArgument("newpage");
				oscMessage.addArgument(dataWidget.getPage()
						.getNumber());
				appChannel.write(oscMessage);
				activeWidgetsList = new LinkedList<PSubstrate>();

				dataWidget.submitInit();
				ArrayList<PAttachableSubstrate> awidgets = dataWidget.getAttachedSubstrates();
				if (awidgets != null) {
					for (PAttachableSubstrate awidget : awidgets) {
						awidget.submitInit();
					}
				}
				activeWidget = dataWidget;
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

	/**
	 * When dataWidget is not active, this makes the same switch as a pen down on a plain
	 * substrate, but the message goes through CommunicationManager. When it is already active,
	 * relink chooses between re-initialising awidget and submitting its link and then its
	 * position.
	 */
	public void submitLink(PSubstrate dataWidget, PAttachableSubstrate awidget, boolean relink) {
		if (activeWidget != dataWidget) {

			OSCMessage oscMessage = new OSCMessage();
			oscMessage.addArgument("newpage");
			oscMessage.addArgument(dataWidget.getPage()
					.getNumber());
			
			CommunicationManager.sendMessage(oscMessage);

			dataWidget.submitInit();
			ArrayList<PAttachableSubstrate> awidgets = dataWidget
					.getAttachedSubstrates();
			if (awidgets != null) {
				for (PAttachableSubstrate widget : awidgets) {
					widget.submitInit();
				}
			}
			activeWidget = dataWidget;
		} else {
			if (!relink) {
				awidget.submitInit();
			} else {
				awidget.submitLink();
				awidget.submitMove();
			}
		}
	}

	@Override
	public void penMoved(PEvent e) {
		
	}

	@Override
	public void penEntered(PEvent e) {
		penDown(e);
	}

	@Override
	public void penExited(PEvent e) {

	}

}
