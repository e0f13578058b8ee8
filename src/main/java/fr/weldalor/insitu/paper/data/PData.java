package fr.weldalor.insitu.paper.data;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract class for every document or data stored in the manager.
 */
public abstract class PData {
    private  String DESCRIPTION="DATA";
    private OSCApplication oscApp = null;
    private Calendar calendar = null;
    protected String id;

    private static int cpt = 0;

    private ArrayList<DataChangeListener> listeners;
    
    public PData(){
        this(null, generateID());
    }

    protected void setDescription(String s){
    	DESCRIPTION = s;
    }
    
    /**
     * Create a new PData by an application.
     * @param oscApp The OSC application that created this PData.
     * @param id The PData string ID.
     */
    public PData(OSCApplication oscApp, String id) {
    	this(oscApp, Calendar.getInstance(), id);
    }

    /**
     * Create a new PData by an application at a certain datetime.
     * @param oscApp The OSC application that created this PData.
     * @param cal The Calendar instance, containing the datetime of the PData creation.
     * @param id The PData string ID.
     */
    public PData(OSCApplication oscApp, Calendar cal, String id) {
        this.oscApp = oscApp;
        this.calendar = cal;
        this.id = id;
        listeners = new ArrayList<DataChangeListener>();
    }

    public OSCApplication getOscApp(){
        return this.oscApp;
    }

    public String getSource() {
    	if (oscApp != null)
    		return oscApp.getName();
    	else
    		return "user";
    }

    public Calendar getCalendar(){
        return this.calendar;
    }

    public String getId(){
        return this.id;
    }

    public void setOscApp(OSCApplication oscApp){
        this.oscApp = oscApp;
    }

    public void setId(String id){
        if(id.startsWith("/"))
            id = id.substring(1, id.length());
        this.id = id;
    }

    private String getOSCAddress(){
        return "/data/"+this.getId();
    }
    
    public String getDescription(){
    	return DESCRIPTION;
    }

    public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
        System.out.println(this+"  "+mess.getAddress()+"  "+mess.getArguments());
    }

    public void AddDataChangeListener(DataChangeListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

    public void RemoveDataChangeListener(DataChangeListener l) {
		if (listeners.contains(l))
			listeners.remove(l);
	}

    public ArrayList<DataChangeListener> getListeners() {
		return listeners;
	}
        
    public void fireDataChanged() {
		for (DataChangeListener l : getListeners())
			l.dataChanged();
	}

    public void submitUpdate(String oscAdress){

    }

    public void submitUpdate(String oscAddress, double x_min, double x_max) {

    }


    private static String generateID(){
        return String.valueOf(cpt++);
    }
}
