/*
 * Groups several PCurve objects in one PData so a set of curve variations can be sent and received
 * together. Incoming OSC messages can clear the set or append a curve built from (x, y) pairs. The
 * outgoing update is a fixed sequence sent through CommunicationManager: a clear message, the
 * onset of each curve, one addcurve message per curve, then an end message. The getMinX, getMaxX,
 * getMinY and getMaxY bounds are folded over the bounds reported by each curve.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.subtypes.PPoint;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * A PCurveList contains a list of PCurve. It allows
 * to store a grid of point (multiple curve variations).
 *
 */
public class PCurveList extends PData {

    private ArrayList<PCurve> curves;

    private static final int FORCE = 80;

    public PCurveList(){
        this(new ArrayList<PCurve>());
    }

    public PCurveList(ArrayList<PCurve> curves){
        super();
        this.curves = curves;
        this.setDescription("PCurveList");
    }

    /**
     * Each curve's onset is the time of its first point minus the time of the first point of the
     * first curve, or 0 for an empty curve. Example: curves starting at 2000 and 5000 give onsets
     * 0 and 3000. Point times inside each addcurve message are relative to that curve's own first
     * point.
     */
    @Override
    public void submitUpdate(String oscAddress) {
        OSCMessage message = new OSCMessage();
        message.setAddress(oscAddress);
        message.addArgument("clear");
        message.addArgument("clear");
        CommunicationManager.sendMessage(message);

        message = new OSCMessage();
        message.setAddress(oscAddress);
        message.addArgument("onsets");
        long t0 = 0;
        if(curves.size() != 0 && curves.get(0).getPointsList().getPoints().size() !=0){
            t0 = curves.get(0).getPointsList().getPoints().get(0).getTime();
        }
        for(PCurve c : curves){
            long onset = 0;
            if(c.getPointsList().getPoints().size() !=0)
                onset = c.getPointsList().getPoints().get(0).getTime() - t0;
            message.addArgument((int)onset);
        }
        CommunicationManager.sendMessage(message);

        for(PCurve c : curves){
            long ref = 0;
            if(c.getPointsList().getPoints().size() !=0)
                ref = c.getPointsList().getPoints().get(0).getTime();
            message = new OSCMessage();
            message.setAddress(oscAddress);
            message.addArgument("addcurve");
            for (PPoint p : c.getPointsList().getPoints()) {
                message.addArgument((float) p.getX());
                message.addArgument((float) p.getY());
                message.addArgument(p.getForce());
                message.addArgument((int)(p.getTime() - ref));
            }
            CommunicationManager.sendMessage(message);
        }
        message = new OSCMessage();
        message.setAddress(oscAddress);
        message.addArgument("end");
        message.addArgument("end");
        CommunicationManager.sendMessage(message);
    }

    /**
     * The requested range is not used here; the full list is always sent, just as
     * submitUpdate(oscAddress) sends it.
     */
    @Override
    public void submitUpdate(String oscAddress, double x_start, double x_end){
        OSCMessage message = new OSCMessage();
        submitUpdate(oscAddress);
    }

    @Override
    public void processOSCMessage(Date messDate, com.illposed.osc.OSCMessage mess, OSCApplication client) {
        if(mess!=null) {
            String[] addresses = OSCManager.getAddressElements(mess.getAddress());
            if(addresses.length==0) {
                String funName = OSCManager.getFunName(mess);
                Object[] args = OSCManager.getArgs(mess);
                if(funName.equals("clear") && args.length==0) {
                    this.clear();
                    fireDataChanged();
                }
                else if(funName.equals("addcurve") && args.length >= 2){
                    //Create the new curve
                    PCurve c = new PCurve();
                    for (int i = 0; i < args.length-1; i+=2) {
                        c.addPoint(((Number) args[i]).doubleValue(), ((Number) args[i+1]).doubleValue());
                    }
                    this.addCurve(c);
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

    public void addCurve(PCurve c){
        this.curves.add(c);
    }

    public ArrayList<PCurve> getCurves() {
        return curves;
    }

    /**
     * With no curves, the loop never runs and Double.MAX_VALUE is returned; the max getters return
     * -Double.MAX_VALUE in that case.
     */
    public double getMinX() {
        double min = Double.MAX_VALUE;
        for(PCurve c : curves){
            if(c.getMinX()<min){
                min = c.getMinX();
            }
        }
        return min;
    }

    public double getMaxX() {
        double max = -Double.MAX_VALUE;
        for(PCurve c : curves){
            if(c.getMaxX()>max){
                max = c.getMaxX();
            }
        }
        return max;
    }

    public double getMinY() {
        double min = Double.MAX_VALUE;
        for(PCurve c : curves){
            if(c.getMinY()<min){
                min = c.getMinY();
            }
        }
        return min;
    }

    public double getMaxY() {
        double max = -Double.MAX_VALUE;
        for(PCurve c : curves){
            if(c.getMaxY()>max){
                max = c.getMaxY();
            }
        }
        return max;
    }

    /**
     * Swaps in a new list, so a list passed to the constructor or returned earlier by getCurves is
     * left unchanged.
     */
    public void clear(){
        this.curves = new ArrayList<PCurve>();
    }
}
