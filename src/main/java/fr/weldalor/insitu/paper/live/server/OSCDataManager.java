/*
 * Routes OSC messages to data sets. A message whose address has no path elements is a command to
 * the manager itself and gets a reply sent back to the client. When the first path element names a
 * data set, the message is forwarded to that set with the element stripped. The latest client is
 * kept in a field that add passes to each new data set, so add relies on processOSCMessage having
 * run first.
 */
package fr.weldalor.insitu.paper.live.server;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.PDataManager;

import java.io.IOException;
import java.util.Date;

public class OSCDataManager extends PDataManager{

	private String[] addresses;
	private OSCApplication oscApp;
	
	
	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client){
		
		oscApp = client;
		if(mess != null){
			
			// For example "/temp/x" yields {"temp","x"}, and an address without a slash yields no
			// elements.
			addresses = OSCManager.getAddressElements(mess.getAddress());
			
			if(addresses.length == 0){
				// The command name is the first argument and the rest are its parameters; add
				// casts both parameters to String.
				String funName = OSCManager.getFunName(mess);
				Object[] args = OSCManager.getArgs(mess);
				
				if(funName.equals("info") && args.length == 0){ // Asking for data manager info
					oscApp.sendOSCMessage(info());
				}else if(funName.equals("datatype") && args.length == 0){
					oscApp.sendOSCMessage(dataTypes());
				}else if(funName.equals("add") && args.length == 2 ){
					oscApp.sendOSCMessage(add((String) args[0], (String) args[1]));
				}else if(funName.equals("delete") && args.length == 1){
					oscApp.sendOSCMessage(null);
				}else if(funName.equals("saveas") && args.length == 2){
					oscApp.sendOSCMessage(null);
				}else{
					// Any other name or argument count gets an error reply that echoes the address
					// and arguments.
					OSCMessage reply = new OSCMessage();
					reply.addArgument("error: Message: " + mess.getAddress() + java.util.Arrays.toString(mess.getArguments()) + " not accepted");
					oscApp.sendOSCMessage(reply);				
					System.err.println("DataManager Message not accepted! " + funName + args);
				}
				
			}else{
				// Matching on the data id ignores case, and the first match in the list wins.
				PData dataSet = loadPData(addresses[0]);
				if(dataSet != null){
					// Strips "/id" so the data set sees the rest of the address, e.g. "/temp/x"
					// becomes "/x".
					mess = OSCManager.removeOSCprefix(mess, "/" + addresses[0]);
					dataSet.processOSCMessage(messDate, mess, client);
				}else{
					System.err.println("Error data cannot be loaded");
				}
			}

		} else {
			System.err.println("Not valid OSC Message for application: "
					+ oscApp.getID());
		}
		
		
		
	}
	
	
	
	
	

	/**
	 * Returns the data with id name dataID, returns null if no data has been
	 * found.
	 */
	private PData loadPData(String dataID) {
		for (PData data : getDatas()) {
			if (data.getId().equalsIgnoreCase(dataID)) {
				return data;
			}
		}
		return null;
	}
	
	
	public OSCMessage info(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/data");
		mess.addArgument("info");
		for (PData d : getDatas()){
			mess.addArgument(d.getId());
		}
		// When the reply holds only the "info" keyword, no data set exists, so a placeholder is
		// added.
		if(mess.getArguments().length == 1){
			mess.addArgument("no_existing_data");
		}
		return mess;
	}
	
	
	public OSCMessage dataTypes(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/data");
		mess.addArgument("datatype");
		try {
			for(String s : getClassNamesFromPackage("fr.weldalor.insitu.paper.data.datatypes")){
				mess.addArgument(s);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The placeholder also covers a failed package scan, because the exception leaves only the
		// keyword.
		if(mess.getArguments().length == 1){
			mess.addArgument("NODATATYPES");
		}
		return mess;	
	}
	
	
	public OSCMessage add(String type, String name){
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/data");
		mess.addArgument("add");
		
		// Names are unique regardless of case, so adding "Temp" when "temp" exists is refused.
		if(loadPData(name) != null){
			mess.addArgument("error, data already exists");
			return mess;
		}
		
		PData obj = null;
		try {
			// Resolves the type name within the datatypes package; a null result is reported as an
			// unknown type.
			obj = getObjInstance(type, "fr.weldalor.insitu.paper.data.datatypes");
			if(obj != null){
				obj.setId(name);
				obj.setOscApp(oscApp);
				addPData(obj);
				mess.addArgument(obj.getId());
			}
			else{
				mess.addArgument("error, data type does not exists!");
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			mess.addArgument("error");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			mess.addArgument("error");
		} catch (IOException e) {
			e.printStackTrace();
			mess.addArgument("error");
		}
		return mess;
	}
	
	
	

}
