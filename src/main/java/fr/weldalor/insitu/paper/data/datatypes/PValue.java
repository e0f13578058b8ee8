/*
 * Holds a float value with a range, defaulting to 0 within 0 to 127, updated by the "setvalue" and
 * "setrange" OSC messages. Setting the range pulls the current value into it, while setValue
 * stores its number as given.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.Date;

public class PValue extends PData{

	private float value;
	private float min;
	private float max;
	
	public PValue() {
		super();
		value = 0;
		min = 0;
		max = 127;
		setDescription("Value");
	}

	@Override
	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
		if (mess != null) {
			String address = mess.getAddress();
			String[] elems = OSCManager.getAddressElements(address);
			// Only an address with no further elements is handled; other addresses are only
			// logged.
			if (elems.length == 0) {
				String funName = OSCManager.getFunName(mess);
				Object[] args = OSCManager.getArgs(mess);
				if (funName.equals("setvalue") && args.length == 1) {
					try{
						// If the argument is not a Number the cast throws first, so nothing is
						// stored and listeners are not notified.
						setValue(((Number)args[0]).floatValue());						
						fireDataChanged();
					}catch(ClassCastException e){
						System.err.println("cannot convert to number");
					}
				} else if (funName.equals("setrange") && args.length == 2) {
					try{
						// Argument order is new min then new max.
						setRange(((Number)args[0]).floatValue(), ((Number)args[1]).floatValue());						
						fireDataChanged();
					}catch(ClassCastException e){
						System.err.println("cannot convert to number");
					}
				} else {
					// Any other call gets an error reply on this data's "/data/<id>" address.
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
	
	private void setRange(float newMin, float newMax) {
		this.min=newMin;
		this.max=newMax;
		updateValue();
	}

	private void updateValue() {
		// The min check runs first, so with min 10, max 5 and value 0 the value becomes 10 and
		// then 5.
		if(value<min) value = min;
		// Example: value 200 after setrange 0 127 becomes 127.
		if(value>max) value = max;
	}

	public void setValue(float newValue) {
		this.value=newValue;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public float getValue() {
		return value;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public void setMax(float max) {
		this.max = max;
	}

}
