package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.Date;

/**
 * Data allowing to store a 2D value.
 * It handles the handling of OSC Messages.
 */
public class P2DValue extends PData {

    private float value_x;
    private float value_y;
    private float min_x;
    private float max_x;
    private float min_y;
    private float max_y;
    
    public P2DValue() {
    	super();
        this.value_x = 0;
        this.value_y = 0;
        this.min_x = 0;
        this.max_x = 127;
        this.min_y = 0;
        this.max_y = 127;
        this.setDescription("2DValue");
    }

    @Override
    public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
        if(mess!=null) {
            String[] addresses = OSCManager.getAddressElements(mess.getAddress());
            if(addresses.length==0) {
                // client can only modify
                String funName = OSCManager.getFunName(mess);
                Object[] args = OSCManager.getArgs(mess);
                if(funName.equals("setvalue") && args.length == 2) {
                    try {
                        setValue(((Number)args[0]).floatValue(), ((Number)args[1]).floatValue());
                        fireDataChanged();
                    } catch (ClassCastException e) {
                        System.err.println("cannot convert to number");
                    }
                }
                else if (funName.equals("setrange") && args.length == 4) {
                    try {
                        setRange(((Number)args[0]).floatValue(), ((Number)args[1]).floatValue(),
                        		 ((Number)args[2]).floatValue(), ((Number)args[3]).floatValue());
                        fireDataChanged();
                    } catch (ClassCastException e) {
                        System.err.println("cannot convert to number");
                    }
                }
                else {
                    OSCMessage reply = new OSCMessage();
                    reply.setAddress("/data/"+this.getId());
                    reply.addArgument("error: PDATA Message "+funName+" not accepted by "+this);
                    client.sendOSCMessage(reply);
                }
            }
            else {
                System.err.println("Not valid OSC Message");
            }
        }
        else {
            System.err.println("Not valid OSC Message");
        }
    }

    /**
     * Set the new range of the 2D value.
     */
    private void setRange(float xmin, float xmax, float ymin, float ymax) {
		this.min_x = xmin;
		this.max_x = xmax;
		this.min_y = ymin;
		this.max_y = ymax;
		updateValue();
	}

    /**
     * Clamp the 2D value into the current range.
     */
	private void updateValue() {
		if(value_x < min_x)
			value_x = min_x;
		if(value_x > max_x)
			value_x = max_x;		
		if(value_y < min_y)
			value_y = min_y;
		if(value_y > max_y)
			value_y = max_y;
	}

	/**
     * Set the value (x and y).
     * @param value_x The x value.
     * @param value_y The y value.
     */
	public void setValue(float value_x, float value_y) {
		this.value_x = value_x;
		this.value_y = value_y;
	}

	/**
     * Return the lower bound of the x range.
     */
	public float getMinX() {
		return this.min_x;
	}

	/**
     * Return the upper bound of the x range.
     */
	public float getMaxX() {
		return this.max_x;
	}

	/**
     * Return the x value.
     */
	public float getX() {
		return this.value_x;
	}

	public void setMinX(float min_x) {
		this.min_x = min_x;
	}

	public void setMaxX(float max_x) {
		this.max_x = max_x;
	}

	/**
     * Return the lower bound of the y range.
     */
	public float getMinY() {
		return this.min_y;
	}

	/**
     * Return the upper bound of the y range.
     */
	public float getMaxY() {
		return this.max_y;
	}

	/**
     * Return the y value.
     */
	public float getY() {
		return this.value_y;
	}

	public void setMinY(float min_y) {
		this.min_y = min_y;
	}

	public void setMaxY(float max_y) {
		this.max_y = max_y;
	}
	
}
