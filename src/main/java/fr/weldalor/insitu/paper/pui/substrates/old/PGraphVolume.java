/*
 * Lets the pen draw a volume curve in decibels over time for a sound file, sends it over OSC and
 * starts playback on a pen tap. A shared counter numbers the instances, the x axis starts at
 * 0..2000 and the y axis spans -20..5. A created or escaped stroke joins one PVolumeCurve child
 * and calls submitUpdate. That sends clear, the domain, each curve point and then the sound file
 * path. loadDataFromFile only stores the path, so it reaches the receiver on the next update.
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;

public class PGraphVolume extends PAttachableSubstrate implements PStrokeEventListener, PEventListener {

	private static final String ICON_FILENAME="res/icons/graphsound.png";
	private static final String DESCRIPTION = "SoundVolumeGraph";	
	private static final int DEFAULT_HEIGHT = 45*2;
	private static final int DEFAULT_WIDTH = 100*2;
	
	
	private int LOW_DB_VALUE = -20;
	private int HIGH_DB_VALUE = 5;
	/**
	 * Holds the absolute path set by loadDataFromFile; submitUpdate sends it even when no file has
	 * been loaded.
	 */
	private String SOUNDFILE_PATH = "";
	private int DURATION = 2000;
	
	private static int pCount = 0;

	protected PVolumeCurve volumeCurve = null;
	
	private ScaleDrawer scaleDrawer;
	
	public PGraphVolume() {
		pCount++;
		pinstance = pCount;
		setSynchro_x_axis(true);
		address = "/graphsound:"+pCount;
		setXTransform(new XCoordinatesTransform(this, 0.0, DURATION));
		setYTransform(new YCoordinatesTransform(this, LOW_DB_VALUE, HIGH_DB_VALUE));
		
		label = "SoundVolumeGraph:"+pinstance;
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
		// The value at the right edge minus the reference value, truncated to int: a reference of
		// 0 and a right-edge value of 2000 gives 2000, which play then uses.
		DURATION = (int) (this.xTransform.getValueFromPosition(this.getWidthInMM()) - this.xTransform.getReferenceValue());
		
		OSCMessage message = new OSCMessage();	
		// Each command goes to the bare address and names itself in the first argument, clear
		// included.
		message.setAddress(address);
		message.addArgument("clear");
		CommunicationManager.sendMessage(message);
		
        message = new OSCMessage();
        message.setAddress(address);
        message.addArgument("setdomain");

        float xMin = (float) this.xTransform.getReferenceValue();
        float xMax = (float) (xMin + this.xTransform.getDeltaValueFromDistance(this.getWidthInMM()));
        
        message.addArgument(xMin);
        message.addArgument(xMax);
        // The decibel bounds are sent from these fields, not read back from the y transform.
        message.addArgument(LOW_DB_VALUE);
        message.addArgument(HIGH_DB_VALUE);
        
        CommunicationManager.sendMessage(message);
       
        if(volumeCurve != null){
	        // The whole curve is resent after each clear, one addpoint message per point, with x
	        // turned into a time and y into a decibel value.
	        for(Point2D point : volumeCurve.getStroke().getPointsInMM()){
	        	message = new OSCMessage();
	            message.setAddress(address);
	            message.addArgument("addpoint");
	            message.addArgument(this.xTransform.getValueFromPosition((float)point.getX()));
	            message.addArgument(this.yTransform.getValueFromPosition((float)point.getY()));
	            CommunicationManager.sendMessage(message);
	        }
        }		
        
        OSCMessage mess = new OSCMessage();
        mess.setAddress(address);
        mess.addArgument("soundfile");
        // Sent after the points on every update, so a path loaded between strokes goes out with
        // the next stroke.
        mess.addArgument(SOUNDFILE_PATH);
        CommunicationManager.sendMessage(mess);
	}

	@Override
	protected void drawScale(Graphics2D g2) {
		yTransform.update();
	}

	@Override
	public void finalize() {
		// Only the holder of the highest number gives it back, so the next graph reuses it; lower
		// numbers stay taken.
		if (pinstance == pCount) pCount--;
	}

	@Override
	public boolean acceptsDataFromFile() {
		return true;
	}
	
	@Override
	public void loadDataFromFile(File file) throws FileNotFoundException, IOException{
		// Stores the absolute path and prints it; the file is not opened here, so this body raises
		// neither declared exception.
		SOUNDFILE_PATH = file.getAbsolutePath();
		System.out.println(SOUNDFILE_PATH);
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

	private void play(){
		  OSCMessage mess = new OSCMessage();
		  mess.setAddress(address);
		  mess.addArgument("play");
		  mess.addArgument(0);
		  // Plays from 0 to the last computed DURATION, or 2000 before any update.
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

	
	private void stop(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(address);
		mess.addArgument("stop");
		CommunicationManager.sendMessage(mess);
	}
	
}
