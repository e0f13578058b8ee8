/*
 * Stores a 2D curve as a PPointList, where each point carries x, y, a force and a timestamp.
 * processOSCMessage edits the list from incoming OSC commands and fires a change event after each
 * accepted edit. The two submitUpdate methods send the points back out through
 * CommunicationManager, with every time given relative to the first stored point. Points added
 * without a time are stamped from an internal clock that moves forward one second per point.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.subtypes.PPoint;
import fr.weldalor.insitu.paper.data.subtypes.PPointList;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.protocol.OSCProtocolData;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.Date;

/**
 * The PCurve is handling curves in 2D.
 *
 */
public class PCurve extends PData {

    private PPointList points;

    /**
     * Force given to points added through addPoint(x, y), which carries no force value.
     */
    private static final int FORCE = 80;

    /**
     * Timestamp for the next point added without an explicit time; it starts at construction time
     * and grows by 1000 for each such point.
     */
    private long time_in_millis;

    public PCurve(){
        this(new PPointList());
    }

    public PCurve(PPointList points){
        super();
        this.points = points;
        this.setDescription("PCurve");
        time_in_millis = System.currentTimeMillis();
    }

    /**
     * Sends a clear message, then one addpoint message per point carrying x, y, force and a time
     * relative to the first point. Example: points stamped 5000 and 6000 are sent with times 0 and
     * 1000. An empty curve sends only the clear message.
     */
    @Override
    public void submitUpdate(String oscAddress) {
        OSCMessage message = new OSCMessage();
        message.setAddress(oscAddress);
        message.addArgument("clear");
        CommunicationManager.sendMessage(message);

        long ref = 0;
        if(points.getPoints().size() !=0)
            ref = points.getPoints().get(0).getTime();
        for (PPoint p : this.points.getPoints()) {
            message = new OSCMessage();
            message.setAddress(oscAddress);
            message.addArgument("addpoint");
            message.addArgument((float) p.getX());
            message.addArgument((float) p.getY());
            message.addArgument(p.getForce());
            message.addArgument((int)(p.getTime() - ref));
            CommunicationManager.sendMessage(message);
        }
    }

    /**
     * Unlike the whole-curve update, this packs every point whose x lies in [x_start, x_end],
     * bounds included, into one addpoints message. Times stay relative to the first point of the
     * whole list, even when that point lies outside the range.
     */
    @Override
    public void submitUpdate(String oscAddress, double x_start, double x_end){
        OSCMessage message = new OSCMessage();
        message.setAddress(oscAddress);
        message.addArgument("rangeclear");
        message.addArgument((float)x_start);
        message.addArgument((float)x_end);
        CommunicationManager.sendMessage(message);

        long ref = 0;
        if(points.getPoints().size() !=0)
            ref = points.getPoints().get(0).getTime();
        message = new OSCMessage();
        message.setAddress(oscAddress);
        message.addArgument("addpoints");
        for (PPoint p : this.points.getPoints()) {
            if(p.getX() >= x_start && p.getX() <= x_end){
                message.addArgument((float)p.getX());
                message.addArgument((float)p.getY());
                message.addArgument(p.getForce());
                message.addArgument((int)(p.getTime() - ref));
            }
        }
        CommunicationManager.sendMessage(message);

    }

    @Override
    public void processOSCMessage(Date messDate, com.illposed.osc.OSCMessage mess, OSCApplication client) {
        if(mess!=null) {
            String[] addresses = OSCManager.getAddressElements(mess.getAddress());
            if(addresses.length==0) {
                String funName = OSCManager.getFunName(mess);
                Object[] args = OSCManager.getArgs(mess);
                if(funName.equals("clear") && args.length==0) {
                    // Replaces the list with a new object instead of emptying it, so any caller
                    // still holding the old list from getPointsList keeps the old points.
                    points = new PPointList();
                    fireDataChanged();
                }
                else if (funName.equals("addpoint") && args.length == 2) {
                    addPoint(((Number) args[0]).doubleValue(), ((Number) args[1]).doubleValue());
                    fireDataChanged();
                }
                else if (funName.equals("addpoint") && args.length == 4) {
                    long time = 0;
                    try{
                        time = ((Number)args[3]).longValue();
                    } catch (Exception e) {
                        System.err.println(args[3]+" cannot be cast to long");
                    }
                    addPoint(((Number) args[0]).doubleValue(), ((Number) args[1]).doubleValue(),
                            ((Number) args[2]).intValue(), time);
                    fireDataChanged();
                }
                else if(funName.equals(OSCProtocolData.ADD_POINTS_MESS) && args.length >= 0){
                    // Reads (x, y) pairs and drops an unpaired last value: 5 arguments give 2
                    // points. Each point gets the internal clock time and FORCE, and an empty
                    // argument list still fires a change event.
                    for (int i = 0; i < args.length-1; i+=2) {
                        double x = ((Number) args[i]).doubleValue();
                        double y = ((Number) args[i+1]).doubleValue();
                        addPoint(x, y);
                    }
                    fireDataChanged();
                }
                else if (funName.equals("setrange") && args.length == 4) {
                    setRange(((Number)args[0]).doubleValue(), ((Number)args[1]).doubleValue(),
                             ((Number)args[2]).doubleValue(), ((Number)args[3]).doubleValue());
                    fireDataChanged();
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

    private void setRange(double xmin, double xmax, double ymin, double ymax) {
    	points.setXmax(xmax);
    	points.setXmin(xmin);
    	points.setYmax(ymax);
    	points.setYmin(ymin);
	}

	/**
	 * Example: on a curve built at time T, the first two points added here are stamped T and T +
	 * 1000.
	 */
	public void addPoint(double x, double y) {
        points.addPoint(new PPoint(time_in_millis, x, y, FORCE));
        time_in_millis += 1000;
    }

    public void addPoint(double x, double y, int force, long when) {
        points.addPoint(new PPoint(when, x, y, force));
    }

    public PPointList getPointsList() {
        return points;
    }

    public double getMinX() {
        return points.getMinX();
    }

    public double getMaxX() {
        return points.getMaxX();
    }

    public double getMinY() {
        return points.getMinY();
    }

    public double getMaxY() {
        return points.getMaxY();
    }

    public void clearPoints() {
        points.clear();
    }
}
