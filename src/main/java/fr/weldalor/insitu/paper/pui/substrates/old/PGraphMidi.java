/*
 * Turns pen strokes into a curve whose points go out over OSC as time and MIDI values, and starts
 * playback on a pen tap. The constructor numbers the instance from a shared counter and sets a
 * time axis of 0..2000 and a value axis of 34..60. Each created or escaped stroke joins one
 * PVolumeCurve child. submitUpdate then recomputes DURATION and sends clear, the domain and each
 * curve point, in that order.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.PVolumeCurve;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.ScaleDrawer;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class PGraphMidi extends PAttachableSubstrate implements PStrokeEventListener, PEventListener {

	private static final String ICON_FILENAME="res/icons/midigraph.png";
	private static final String DESCRIPTION = "MidiGraph";	
	private static final int DEFAULT_HEIGHT = 45*2;
	private static final int DEFAULT_WIDTH = 100*2;
	
	
	/**
	 * The y transform is built from this range, and the domain message sends these fields as they
	 * are, not read back from the transform.
	 */
	private int LOW_MIDI_VALUE = 34;
	private int HIGH_MIDI_VALUE = 60;
	private int DURATION = 2000;
	
	private static int pCount = 0;

	protected PVolumeCurve volumeCurve = null;
	
	private ScaleDrawer scaleDrawer;
	
	public PGraphMidi() {
		pCount++;
		pinstance = pCount;
		address = "/midigraph:"+pCount;
		setSynchro_x_axis(true);
		
		setXTransform(new XCoordinatesTransform(this, 0.0, DURATION));
		setYTransform(new YCoordinatesTransform(this, LOW_MIDI_VALUE, HIGH_MIDI_VALUE));
		
		label = "MidiGraph:"+pinstance;
		scaleDrawer = new ScaleDrawer(this);
	}
	
    @Override
    public void preload() {
        pCount++;
    }
	
	@Override
	public void init(int x, int y){
		shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x - DEFAULT_WIDTH/2),UnitConverter.fromPixelsToMM(y - DEFAULT_HEIGHT/2),UnitConverter.fromPixelsToMM(DEFAULT_WIDTH),UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
	}
	
	@Override
	public void initLive() {
		super.initLive();
		setSynchro_x_axis(true);
		addPStrokeEventListener(this);
		addPEventListener(this);
	}
	
	public static String getDescription () {
		return DESCRIPTION;
	}
	
	public static ImageIcon getThumbIcon(){
		return new ImageIcon(ICON_FILENAME);
	}
	
	@Override
	public void submitUpdate() {
		// The value at the right edge minus the reference value; a reference of 0 and a right-edge
		// value of 2000 gives 2000, truncated to int.
		DURATION = (int) (this.xTransform.getValueFromPosition(this.getWidthInMM()) - this.xTransform.getReferenceValue());
		
		OSCMessage message = new OSCMessage();	
		// Here clear is appended to the address, while setdomain, addpoint, play and stop travel
		// as the first argument on the bare address.
		message.setAddress(address+"clear");
		CommunicationManager.sendMessage(message);
		
        message = new OSCMessage();
        message.setAddress(address);
        message.addArgument("setdomain");

        float xMin = (float) this.xTransform.getReferenceValue();
        float xMax = (float) (xMin + this.xTransform.getDeltaValueFromDistance(this.getWidthInMM()));
        
        message.addArgument(xMin);
        message.addArgument(xMax);
        message.addArgument(LOW_MIDI_VALUE);
        message.addArgument(HIGH_MIDI_VALUE);
        
        CommunicationManager.sendMessage(message);
       
        if(volumeCurve != null){
	        // The whole curve is resent after each clear, one message per point, each converted
	        // from millimetres to a time and a MIDI value.
	        for(Point2D point : volumeCurve.getStroke().getPointsInMM()){
	        	message = new OSCMessage();
	            message.setAddress(address);
	            message.addArgument("addpoint");
	            message.addArgument(this.xTransform.getValueFromPosition((float)point.getX()));
	            message.addArgument(this.yTransform.getValueFromPosition((float)point.getY()));
	            CommunicationManager.sendMessage(message);
	        }
        }		
	}

	@Override
	protected void drawScale(Graphics2D g2) {
		yTransform.update();
	}

	@Override
	public void finalize() {
		// Only the holder of the highest number gives it back, so the next graph can take that
		// number again; lower numbers stay taken.
		if (pinstance == pCount) pCount--;
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// The first stroke creates the curve child; later strokes are merged into it, so each
		// graph keeps one curve.
		if(volumeCurve == null){
			volumeCurve = new PVolumeCurve(this, e.getStroke());
			this.addChild(volumeCurve);
		}else{
			volumeCurve.addStroke(e.getStroke());
		}
		submitUpdate();
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	@Override
	public void penDown(PEvent e) {

	}

	@Override
	public void penUp(PEvent e) {
		
	}

	@Override
	public void penTapped(PEvent e) {
		play();
	}

	public void play(){
		  OSCMessage mess = new OSCMessage();
		  mess.setAddress(address);
		  mess.addArgument("play");
		  mess.addArgument(0);
		  // Plays from 0 to the DURATION from the last submitUpdate, or 2000 if none has run yet.
		  mess.addArgument(DURATION);
		  CommunicationManager.sendMessage(mess);
	}
	
	@Override
	public void penDoubleTapped(PEvent e) {
		
	}

	@Override
	public boolean isAutomomus() {
		return true;
	}

	private boolean isPreview = false;
	
	
	private void stop(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(address);
		mess.addArgument("stop");
		CommunicationManager.sendMessage(mess);
	}
	
}
