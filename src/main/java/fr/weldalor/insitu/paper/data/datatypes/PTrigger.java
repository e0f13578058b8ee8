/*
 * Stores a single trigger string that a "settrigger" OSC message with one argument replaces,
 * notifying listeners after each change.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.Date;

public class PTrigger extends PData{
	
	private String triggerMess;

	public PTrigger(){
		super();
		triggerMess = "";
		setDescription("Trigger");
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
				if (funName.equals("settrigger") && args.length == 1) {
					try{
						setTriggerMess((String)args[0]);						
					}catch(ClassCastException e){
						// A non-string argument is stored as its text, so an Integer 5 becomes
						// "5".
						setTriggerMess(String.valueOf(args[0]));	
					}
					fireDataChanged();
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

	public String getTriggerMess() {
		return triggerMess;
	}

	public void setTriggerMess(String triggerMess) {
		this.triggerMess = triggerMess;
	}

}
