/*
 * Holds a named set of time-based sequence elements plus the time and vertical bounds they are
 * drawn in, and updates them from OSC messages. Each "addelement" either edits the element with
 * the same name or appends a new one, then widens the bounds to fit it. Calling "start" snapshots
 * the current elements; every element edited afterwards leaves that snapshot, so "end" deletes
 * only the elements that were not resent in between.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.subtypes.PSeqElement;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PSequence extends PData{
	private double startTime;
	private double endTime;
	private double min_y;
	private double max_y;
	private ArrayList<PSeqElement> elements;
	/**
	 * Snapshot taken by start(); null until the first "start", so "end" does nothing before then.
	 */
	private transient ArrayList<PSeqElement> tmpObjs;

	public PSequence() {
		super();
		this.startTime=0;
		this.endTime=1000;
		this.min_y=0;
		this.max_y=100;
		this.elements = new ArrayList<PSeqElement>();
		// Prefixes the id assigned by the superclass.
		this.id = "psequence:"+this.id;
		setDescription("Sequence");
	}

	@Override
	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
		if (mess != null) {
			String address = mess.getAddress();
			String[] elems = OSCManager.getAddressElements(address);
			// Only an address with no further elements is handled here; anything else is only
			// logged.
			if (elems.length == 0) {
				String funName = OSCManager.getFunName(mess);
				Object[] args = OSCManager.getArgs(mess);
				if (funName.equals("clear") && args.length == 0) {
					elements.clear();
					fireDataChanged();
				} else if (funName.equals("start") && args.length == 0) {
					start();
				} else if (funName.equals("end") && args.length == 0) {
					end();
				} else if (funName.equals("bounds") && args.length == 4) {
					// A non-number argument throws ClassCastException out of this method.
					this.startTime = ((Number)args[0]).doubleValue();
					this.endTime = ((Number)args[2]).doubleValue();					
					this.min_y = ((Number)args[1]).doubleValue();					
					this.max_y = ((Number)args[3]).doubleValue();
					fireDataChanged();
				} else if (funName.equals("addelement") && args.length == 6) {
					//name, time, y, duration, amplitude, deviceId
					PSeqElement elem = findExistingElem((String)args[0]);
					if(elem!=null){
						// Only the four numbers are passed on edit; args[5] is used only when a
						// new element is created.
						elem.edit(((Number)args[1]).doubleValue(), ((Number)args[2]).doubleValue(), ((Number)args[3]).doubleValue(), ((Number)args[4]).doubleValue());
					}else{
						elem = new PSeqElement((String)args[0], ((Number)args[1]).doubleValue(), ((Number)args[2]).doubleValue(), ((Number)args[3]).doubleValue(), ((Number)args[4]).doubleValue(), (String)args[5]);
						elements.add(elem);						
					}
					updateScale(elem);
					fireDataChanged();
				}else{
					// Unknown names, or known names with the wrong argument count, get an error
					// reply on this data's "/data/<id>" address.
					OSCMessage messErr = new OSCMessage();
					messErr.setAddress("/data/"+getId());
					messErr.addArgument("error: PDATA Message "+funName+" not accepted by "+this);
					client.sendOSCMessage(messErr);
				}
			} else {
				System.err.println("Not valid OSC Message");
			}
		} else {
			System.err.println("Not valid OSC Message");
		}
	}

	private void end() {
		if(tmpObjs != null){
			//remove only the temp objs
			elements.removeAll(tmpObjs);
			fireDataChanged();
		}
	}


	private void start() {
		this.tmpObjs = new ArrayList<PSeqElement>(elements);
	}

	private PSeqElement findExistingElem(String id) {
		synchronized (this.elements) {
			Iterator<PSeqElement> iter = elements.iterator();
			while (iter.hasNext()) {
				PSeqElement seq = iter.next();
				if (seq.getName().equals(id)){
					// Removing a matched element from the snapshot marks it as still present, so
					// end() keeps it.
					if(tmpObjs!=null)
						tmpObjs.remove(seq);
					return seq;
				}
			}
		}
		return null;
	}


	/**
	 * Widens endTime and max_y to hold the given element, so the bounds never
	 * shrink here.
	 */
	private void updateScale(PSeqElement elem) {
		//update X
		if(elem.getX()+elem.getWidth()>this.endTime){
			// Example: x 900 and width 200 against endTime 1000 give endTime 1100.
			this.endTime=elem.getX()+elem.getWidth();
		}
		//update Y
		if(elem.getY()>this.max_y){
			this.max_y=elem.getY();
		}
	}

	public ArrayList<PSeqElement> getElements() {
		return elements;
	}

	public double getStartTime() {
		return startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public double getMin_y() {
		return min_y;
	}

	public double getMax_y() {
		return max_y;
	}

	public void addElement(PSeqElement elem) {
		this.elements.add(elem);
		updateScale(elem);
	}

}
