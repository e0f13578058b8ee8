/*
 * A paper slider that turns pen input into one number and sends it as OSC messages through
 * CommunicationManager. drawScale picks the orientation from the substrate's width and height and
 * reshapes the live region. That isVertical flag then chooses whether the y or x transform is used
 * by strokeCreated, penDown, penMoved and submitUpdate. A stroke that crosses the slider's center
 * line becomes a stored PValueSelectionCurve that this slider listens to, so pressing it later
 * resends its value. initLive must run before the stroke and motion listeners are registered.
 */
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
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class PSlider extends PSubstrate implements PStrokeEventListener,PEventListener,PMotionEventListener {

	private static final String ICON_FILENAME = "res/icons/slider-icon-2.png";
	private static final String DESCRIPTION = "Slider";
	private static final int DELTA=10;
	/**
	 * Count number of PSliders
	 */
	private static int pCount=0;
	
	/**
	 * Instance number of this PSlider
	 */
	private int pInstance;

	/**
	 * Live region reacting to pen motion
	 */
	private PComponent liveRegion;	
	
	/**
	 * Only drawScale assigns this, so until the first draw the slider uses its horizontal
	 * handling.
	 */
	private boolean isVertical=false;
	private double value=0;
	/**
	 * Minimum pen travel in mm between two value sends in penMoved; being transient, initLive
	 * resets it to 3.
	 */
	private transient double TRESHOLD=3;
	/**
	 * Position of the last motion event that caused a send; null means the next move always sends.
	 */
	private transient Point2D last_p=null;
	
	/**
	 * Creates a new PSlider substrate
	 */
	public PSlider() {
		super();
		pCount ++;
		// Numbering is by the shared counter, so the third slider created gets address /slider3.
		pInstance=pCount;
		this.address="/slider"+String.valueOf(pCount);
		// Both axes start on a 0 to 127 value range until dataChanged copies in a PValue's min and
		// max.
		setXTransform(new XCoordinatesTransform(this,0,127));
		setYTransform(new YCoordinatesTransform(this,0,127));
		
		liveRegion=new PComponent(this);
		liveRegion.setPaint(true);
		liveRegion.acceptEvents(true);
		this.addChild(liveRegion);
	}

	/***
	 * Increments the slider count on preload
	 */
	public void preload(){
		// Advances the shared counter without building a slider, so sliders constructed afterwards
		// get higher numbers.
		pCount ++;
	}
	/***
	 * initLive registers the slider for stroke events and its live region for motion events
	 */
	public void initLive(){
		TRESHOLD=3;
		super.initLive();
		addPStrokeEventListener(this);
		liveRegion.addPMotionEventListener(this);
	}
	

	
	/***
	 * Description of the PSlider
	 * @return
	 */
	public static String getDescription(){
		return DESCRIPTION;
	}
	
	/***
	 * Icon of the PSlider
	 * @return
	 */
	public static ImageIcon getThumbIcon(){ 
		return new ImageIcon(ICON_FILENAME);
	}
	
	/**
	 * Sends the range settings of the slider
	 */
	public void submitUpdate() {		
		// A clear message is sent to the same address before the new range.
		OSCMessage msg = new OSCMessage();
		msg.setAddress(getAddress());
		msg.addArgument("clear");
		CommunicationManager.sendMessage(msg);
		
		
		msg = new OSCMessage();
		msg.setAddress(getAddress());
		msg.addArgument("setrange");
		if(isVertical){
			// The range runs from the reference value to that value plus the span covered by the
			// slider's full height in mm.
			double min = yTransform.getReferenceValue();		
			double max = min+yTransform.getDeltaValueFromDistance(getHeightInMM());
			msg.addArgument(min);
			msg.addArgument(max);
		}else{
			double min = xTransform.getReferenceValue();		
			double max = min+xTransform.getDeltaValueFromDistance(getWidthInMM());
			msg.addArgument(min);
			msg.addArgument(max);
		}
		CommunicationManager.sendMessage(msg);
	}

		
	
	/**
	 * Draws the scale of the PSubstrate on the Graphics2D
	 */
	public void drawScale(Graphics2D g2){
		int x1,x2,y1,y2;
		//first we precompute the geometric of the region
		if(this.getWidthInMM()<this.getHeightInMM()){
			isVertical=true;
			// Unit-box coordinates: the live region is the right half for a vertical slider, the
			// bottom half for a horizontal one.
			liveRegion.setScalableShapeinMM(new Rectangle2D.Double(0.5,0.0,0.5,1.0));
		}else{
			isVertical=false;
			liveRegion.setScalableShapeinMM(new Rectangle2D.Double(0,0.5,1.0,0.5));
		}
		
		Color c=g2.getColor();
		g2.setColor(new Color(210,210,240));
		g2.fill(liveRegion.getShapeInPixels());
		g2.setColor(c);
		// if the slider is moving on y axis
		if(isVertical){
			int h=getHeightInPixels();
			double dy;
			y1=this.getYInPixels();
			y2=this.getYInPixels()+h;
			x1=(int) (getBoundsInPixels().getCenterX()-4);
			x2=(int) (getBoundsInPixels().getCenterX()+4);
			// The tick step is one tenth of the value range; for 0 to 127 that is 12.7 value
			// units, turned into mm and then pixels.
			dy=(yTransform.getDistanceFromDeltaValue((yTransform.getMaximumValue()-yTransform.getReferenceValue())/10));
			dy=UnitConverter.fromMMToPixels(dy);
			for(double y_=y1;y_<=y2;y_+=dy){
				//To avoid overwrittings
				if(Math.round(y_)!=y2 && Math.round(y_)!=y1){
					g2.setColor(colorManager.GRID_COLOR);
					g2.drawLine(x1, (int)Math.round(y_), x2, (int)Math.round(y_));
				}
				g2.setColor(colorManager.LABEL_COLOR);
				// The top label is drawn 4 px lower and the bottom one 10 px higher, so both stay
				// near the slider's ends.
				if(Math.round(y_)==y1){
					g2.drawString(formatDouble(yTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(y_)))), x1-8, Math.round(y_)+4);
				}else{
					if(Math.round(y_)==y2){
						g2.drawString(formatDouble(yTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(y_)))), x1-8, Math.round(y_)-10);
					}else{
						g2.drawString(formatDouble(yTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(y_)))), x1-8, Math.round(y_)); 
					}
				}				
			}
		}
		//if the slider is moving on x axis
		else{
			int w=getWidthInPixels();
			double dx;
			x1=this.getXInPixels();
			x2=this.getXInPixels()+w;
			y1=(int) (getBoundsInPixels().getCenterY()-4);
			y2=(int) (getBoundsInPixels().getCenterY()+4);
			dx=(xTransform.getDistanceFromDeltaValue((xTransform.getMaximumValue()-xTransform.getReferenceValue())/10));
			dx=UnitConverter.fromMMToPixels(dx);
			for(double x_=x1;x_<=x2;x_+=dx){
				//To avoid overwrittings
				if(Math.round(x_)!=x2 && Math.round(x_)!=x1){
					g2.setColor(colorManager.GRID_COLOR);
					g2.drawLine( (int)Math.round(x_), y1, (int)Math.round(x_), y2);
				}
				g2.setColor(colorManager.LABEL_COLOR);
				if(Math.round(x_)==x1){
					g2.drawString(formatDouble(xTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(x_)))), Math.round(x_+1), y1-3);
				}else{
					if(Math.round(x_)==x2){
						g2.drawString(formatDouble(xTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(x_)))), Math.round(x_-18), y1-3);
					}else{
						g2.drawString(formatDouble(xTransform.getValueFromPosition(UnitConverter.fromPixelsToMM((int)Math.round(x_)))), Math.round(x_-6), y1-3); 
					}
				}				
			}
		}
	}
	
	/**
	 * Called when a finger/pen presses on the display
	 */
	public void penDown(PEvent e) {
		// Only presses on a selection curve change the value; presses from any other source are
		// ignored.
		if(e.getSource() instanceof PValueSelectionCurve){
			Point2D p = ((PValueSelectionCurve)e.getSource()).getValuePoint();
			if(isVertical){
				value=yTransform.getValueFromPosition(p.getY());
			}else{
				value=xTransform.getValueFromPosition(p.getX());
			}
			sendValue();
		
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
		Line2D line;
		if(isVertical){
			line=new Line2D.Double(this.getCenterXInMM(),this.getMinYInMM(),this.getCenterXInMM(),this.getMaxYInMM());
		}else{
			line=new Line2D.Double(this.getMinXInMM(),this.getCenterYInMM(),this.getMaxXInMM(),this.getCenterYInMM());
		}
		// The stroke is tested against the slider's center line, vertical or horizontal to match
		// the orientation.
		ArrayList<Point2D> intersections=e.getStroke().getIntersectionPointsWithLineInMM(line.getP1(),line.getP2());
		if(intersections.size()!=0){
			// The last crossing wins: a stroke crossing three times sets the value from its third
			// intersection.
			Point2D pValue = intersections.get(intersections.size()-1);
			PValueSelectionCurve s= new PValueSelectionCurve(this,e.getStroke(),pValue);
			// Listening to the curve lets a later press on it reach penDown and resend the stored
			// value point.
			s.addPEventListener(this);
			//Store the PValueSelectionCurve
			SessionStorageManager.getInstance().storeStroke(s);
		}
	}
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}
	public void penMoved(PEvent e) {
		
		// Throttles sends: a move under TRESHOLD (3 mm) from the last sent point sends nothing.
		if(last_p==null|| StrokeGeometryUtils.distance(last_p,e.getPositionInMM())>TRESHOLD){
			if(isVertical){
				value=yTransform.getValueFromPosition(e.getPositionInMM().getY());
			}else{
				value=xTransform.getValueFromPosition(e.getPositionInMM().getX());
			}			
			sendValue();
			last_p=e.getPositionInMM();
		}
	
		
	}
	private void sendValue(){
		//Sends the current value
		OSCMessage message=new OSCMessage();
		message.setAddress(getOSCAddress());
		message.addArgument("value");
		message.addArgument(value);
		CommunicationManager.sendMessage(message);
	}
	
	public void penEntered(PEvent e) {}
	public void penExited(PEvent e) {}


	@Override
	public void setPData(PData d) {
		// The listener is moved from the old data to the new one, and dataChanged then syncs at
		// once; null data leaves value and ranges as they were.
		if (data != null) data.RemoveDataChangeListener(this);
	    data = d; 
	    if (data != null) data.AddDataChangeListener(this);
	    dataChanged();
	}
	
	public static boolean acceptPData(PData data){
		 return (data instanceof PValue);
	}
	
	// Updates the value and the ranges from the data
	@Override	
	public void dataChanged() {
		if (data != null) {
			// Both transforms get the same min and max, so the scale is right whichever axis
			// drawScale picks.
			value=getPValue().getValue();
			
			xTransform.setReferenceValue(getPValue().getMin());
			xTransform.setMaximumValue(getPValue().getMax());
			yTransform.setReferenceValue(getPValue().getMin());
			yTransform.setMaximumValue(getPValue().getMax());
		}
	}
	
	public PValue getPValue(){ return (PValue)data;}
	
	/**
	 * Truncates, without rounding, to 2 decimals when the x maximum is at most 1, 1 decimal up to
	 * 10, otherwise 0 decimals.
	 */
	public String formatDouble(double val){
		int nb=0;
		if(xTransform.getMaximumValue()<=1){
			nb=2;
		}else{
			if(xTransform.getMaximumValue()<=10){
				nb=1;
			}
		}
		String s=val+"";
		int idx=s.indexOf('.');
		if(idx==-1){
			return s;
		}else{
			// For max 5, "2.345" has idx 1 and nb 1, giving substring(0,3) = "2.3"; for max 127,
			// "63.5" becomes "63".
			if(idx<s.length()-nb){
				s=s.substring(0, idx+nb+(nb==0?0:1));
			}	
		}
		return s;
	}



}
