/*
 * Runs on a timer to report a pen hold: if the component still holds a down event for the given
 * pen id, each hold listener gets a PEN_HELD event copied from that down event.
 */
package fr.weldalor.insitu.paper.util;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;

import java.util.TimerTask;

public class HoldTimerTask extends TimerTask{
	
	private String id;
	private PComponent comp;
	
	public HoldTimerTask(String penId, PComponent pComponent) {
		this.comp = pComponent;
		this.id = penId;
	}
	
	public void run(){
		PEvent e;
		if (comp.getPointDown(id)!=null){
			for (PHoldEventListener l: comp.getPHoldEventListeners()){
				// The copy keeps the down event's timestamp, not the time the timer fired.
				PEvent down_e = comp.getPointDown(id);
				e = new PEvent(down_e.getSource(), PEvent.PEN_HELD, down_e.getWhen(), down_e.getPenSource(), down_e.getPressure(), down_e.getPoint());		
				l.PenHeld(e);			
			}
		}	
	}
}
