/*
 * Tells the connected OSC applications which data substrate the pen is working on. On pen down or
 * entry, an attachable substrate resolves to the substrate it is linked to, and an unlinked one is
 * ignored. Only when the result differs from the active substrate does it send "newpage" with the
 * page number and re-submit the data substrate and each attached substrate. submitLink makes the
 * same switch, or re-submits just the given attachable when its data substrate is already active.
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

public class SubstrateUpdateManager implements PEventListener,PMotionEventListener {

	private static SubstrateUpdateManager singleton = new SubstrateUpdateManager();
	/**
	 * The first pen down that resolves to a data substrate triggers a full submit. Repeated
	 * touches on the same data substrate send nothing.
	 */
	private PSubstrate activeWidget=null;
	private OSCApplicationChannel appChannel =new OSCApplicationChannel();
	
	protected SubstrateUpdateManager() {
		
	}
	
	public static SubstrateUpdateManager getInstance() {
		return singleton;
	}

	@Override
	public void penDown(PEvent e) {
		PSubstrate widget=(PSubstrate) e.getSource();
		
		PSubstrate dataWidget;
		if(widget instanceof PAttachableSubstrate){
			dataWidget=((PAttachableSubstrate) widget).getLinkedSubstrate();
		if(dataWidget==null){//is not linked
				return;
			}
		}else{
			dataWidget=widget;
		}
		
		if(dataWidget!=activeWidget)	{
			OSCMessage oscMessage = new OSCMessage("newpage");
			oscMessage.addArgument(dataWidget.getPage().getNumber());
			CommunicationManager.sendMessage(oscMessage);
			
			dataWidget.submitInit();
			ArrayList<PAttachableSubstrate> awidgets = dataWidget.getAttachedSubstrates();
			if(awidgets!=null){
				for(PAttachableSubstrate awidget:awidgets){
					awidget.submitInit();
				}
			}
			activeWidget=dataWidget;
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

	public void submitLink(PSubstrate dataWidget, PAttachableSubstrate awidget, boolean relink) {
		if(activeWidget!=dataWidget)	{
			OSCMessage oscMessage = new OSCMessage("newpage");
			oscMessage.addArgument(dataWidget.getPage().getNumber());
			CommunicationManager.sendMessage(oscMessage);
			
			dataWidget.submitInit();
			ArrayList<PAttachableSubstrate> awidgets = dataWidget.getAttachedSubstrates();
			if(awidgets!=null){
				for(PAttachableSubstrate widget:awidgets){
					widget.submitInit();
				}
			}
			activeWidget=dataWidget;
		}else{
			// When relink is false, only the attachable is re-initialised. When it is true, its
			// link is submitted and then its position, in that order.
			if(!relink){
				awidget.submitInit();
			}else{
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
