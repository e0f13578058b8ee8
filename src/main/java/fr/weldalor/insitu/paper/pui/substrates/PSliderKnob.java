package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PValue;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.selector.PValueSelectionCurve;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * Knob substrate: the pen's angle around the centre maps onto a 270 degree arc, with the gap at
 * the bottom.
 */
public class PSliderKnob extends PSubstrate implements PStrokeEventListener,PEventListener,PMotionEventListener {

	private static final String ICON_FILENAME = "res/icons/knob-icon.png";
	private static final String DESCRIPTION = "Knob";
	private static final int DEFAULT_HEIGHT = 80; 
	private static final int DEFAULT_WIDTH = 80;
	
	private static final int DELTA=10;
	/**
	 * Count number of PSliderKnob
	 */
	private static int pCount=0;
	
	/**
	 * Instance of PSliderKnob
	 */
	private int pInstance;
	
	/**
	 * Live Region 
	 */
	private PComponent liveRegion;	

	private float value=0;
	private float min=0;
	private float max=1;
	private Point2D lastPoint=null;
	/**
	 * Creates a new PSliderKnob substrate
	 */
	public PSliderKnob() {
		super();
		pCount ++;
		pInstance=pCount;
		// Numbered by this class's own counter, so its prefix differs from PSlider's /slider.
		this.address="/knob"+String.valueOf(pCount);
		liveRegion=new PComponent(this);
		liveRegion.setPaint(true);
		liveRegion.acceptEvents(true);
		this.addChild(liveRegion);
	
	}

	/***
	 * Increments the knob count on preload
	 */
	public void preload(){
		pCount ++;
	}
	/***
	 * initLive registers the knob for stroke and pen events and its live region for motion events
	 */
	public void initLive(){
		super.initLive();
		addPStrokeEventListener(this);
		liveRegion.addPMotionEventListener(this);
		this.addPEventListener(this);
	}
	
	/**
	 * Initialize the PSubstrate, here we give it a default size
	 */
	public void init(int x,int y){
		// Centres a default 80 by 80 pixel box on (x, y) and stores it in mm. For example, x=100
		// puts the left edge at 60 pixels.
		shape=new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x-DEFAULT_WIDTH/2),
									 UnitConverter.fromPixelsToMM(y-DEFAULT_HEIGHT/2),
								     UnitConverter.fromPixelsToMM(DEFAULT_WIDTH),
								     UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
	}

	/***
	 * Description of the PSliderKnob
	 * @return
	 */
	public static String getDescription(){
		return DESCRIPTION;
	}
	
	/***
	 * Icon of the PSliderKnob
	 * @return
	 */
	public static ImageIcon getThumbIcon(){ 
		return new ImageIcon(ICON_FILENAME);
	}
	
	/**
	 * Sends the range settings and the current value of the knob
	 */
	public void submitUpdate() {		
		// Sends the range and then the current value, with no "clear" first.
		OSCMessage msg = new OSCMessage();
		msg.setAddress(getAddress());
		msg.addArgument("setrange");
		float min,max;
		min=this.min;
		max=this.max;
		msg.addArgument(min);
		msg.addArgument(max);
		CommunicationManager.sendMessage(msg);
		this.sendValue();
	}

	
	
	/**
	 * Draws the scale of the PSubstrate on the Graphics2D
	 */
	public void drawScale(Graphics2D g2){
		//first we precompute the geometric of the region
		Point2D center=new Point2D.Double(getCenterXInMM(),getCenterYInMM());
		double r=getWidthInMM()/2;
		if(getHeightInMM()<2*r){
			r=getHeightInMM()/2;
		}
		//adapt circle
		double space=0.1;
		double space2=0.3;
		// Ring between insets 0.1 and 0.3 of the bounds. The triangle from the centre to both
		// bottom corners cuts away the bottom quarter, leaving the 270 degrees that angleToValue
		// covers.
		Shape outerCircle=new Ellipse2D.Double(space,space,1-2*space,1-2*space);
		Shape interCircle=new Ellipse2D.Double(space2,space2,1-2*space2,1-2*space2);
		GeneralPath removeArea=new GeneralPath();
		removeArea.moveTo(0.5,0.5);
		removeArea.lineTo(1, 1);
		removeArea.lineTo(0.0,1);
		removeArea.lineTo(0.5, 0.5);
		removeArea.closePath();
		Area area=new Area(outerCircle);
		area.subtract(new Area(interCircle));
		area.subtract(new Area(removeArea));
		liveRegion.setScalableShapeinMM(area);
		
		Color c=g2.getColor();
		g2.setColor(new Color(220,220,220));
		g2.fill(liveRegion.getShapeInPixels());
		g2.setColor(c);
		
		
	}
	
	/**
	 * Called when a finger/pen presses on the display
	 */
	public void penDown(PEvent e) {
		// Reset so that a later stroke only makes a curve if the pen crossed the live region's
		// edge after this press.
		lastPoint=null;
		if(e.getSource() instanceof PValueSelectionCurve){
			Point2D p=((PValueSelectionCurve)e.getSource()).getValuePoint();
			//If the down event is performed on an existing stroke.
			value=valueFromPointinMM(p);
			this.sendValue();
		}
	}

	/**
	 * Called when a finger/pen is up from the display
	 */
	public void penUp(PEvent e) {
	
	}

	/**
	 * Called when a finger/pen taps on the display
	 */
	public void penTapped(PEvent e) {
		
	}

	/**
	 * Called when a finger/pen has been double-tapped on the display
	 */
	public void penDoubleTapped(PEvent e) {
	
	};

	/**
	 * Called whe a stroke has been created
	 */
	public void strokeCreated(PStrokeEvent e) {
		// The curve is anchored at the last point where the pen entered or left the live region.
		if(lastPoint!=null){
			PValueSelectionCurve s= new PValueSelectionCurve(this,e.getStroke(),lastPoint);
			SessionStorageManager.getInstance().storeStroke(s);
			s.addPEventListener(this);
		}
		
	}
	public void strokeEscaped(PStrokeEvent e) {}
	
	/**
	 * Every move sends a value, with no distance threshold.
	 */
	public void penMoved(PEvent e) {
		value=valueFromPointinMM(e.getPositionInMM());
		sendValue();						
	}
	//Converts a point into a value from its angle around the center of the knob
	private float valueFromPointinMM(Point2D p){
		double y=p.getY()-getCenterYInMM();
		double x=p.getX()-getCenterXInMM();	
		// atan2 gives -180..180 degrees. Adding 225 keeps the sum positive, so % yields 0..360.
		// With y growing downward, the bottom-left diagonal gives 0, the top gives 135 and the
		// bottom-right gives 270. Angles inside the gap come out above 270 and are not clamped.
		float a=(float) (Math.atan2(y, x)*180/Math.PI);
		//rotate so that the scale starts at the gap at the bottom
		a=((a+180+45) % 360);
		return angleToValue(a);
	}
	private float angleToValue(float a ){
		// Linear mapping: with a range of 0..1, an angle of 135 gives 0.5, and 270 gives max.
		return min+a/270*(max-min);
	}
	private void sendValue(){
		//Sends the current value
		OSCMessage message=new OSCMessage();
		message.setAddress(getOSCAddress());
		message.addArgument("value");
		message.addArgument(value);
		CommunicationManager.sendMessage(message);
	}
	
	public void penEntered(PEvent e) {
		lastPoint=e.getPositionInMM();
	}
	public void penExited(PEvent e) {
		lastPoint=e.getPositionInMM();
	}


	@Override
	public void setPData(PData d) {
		if (data != null) data.RemoveDataChangeListener(this);
	    data = d; 
	    if (data != null) data.AddDataChangeListener(this);
	    dataChanged();
	}
	
	public static boolean acceptPData(PData data){
		 return (data instanceof PValue);
	}
	
	// Updates the value and the range from the data
	@Override	
	public void dataChanged() {
		if (data != null) {
			// The PValue's value and range are held here as floats and sent by submitUpdate.
			value=getPValue().getValue();
			min=getPValue().getMin();
			max=getPValue().getMax();
		}
	}
	
	public PValue getPValue(){ return (PValue)data;}



}
