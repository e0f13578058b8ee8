/*
 * Keeps one node of a component tree in millimetres: the absolute shape is rebuilt from a relative
 * or scalable shape against the parent's bounds on every read, and pixel or paper values are
 * derived from it. Pen events enter through processPEvent, which calls the registered listener
 * lists and keeps per-pen state in maps keyed by the pen source ID. That state holds the down
 * event and timer for hold detection, the stroke in progress and whether it began by entering.
 * Strokes begin on down or enter, grow on move and are reported on up or exit. OSC messages, and
 * JSON turned into OSC messages, are answered to the client at an address built from the document,
 * page, parent substrate and id.
 */
package fr.weldalor.insitu.paper.pui;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.subtypes.PSlots;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.storage.JSonParser;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.PointUtilities;
import fr.weldalor.insitu.paper.util.HoldTimerTask;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import net.sf.epsgraphics.EpsGraphics;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PComponent{

	/**
	 * Absolute shape in mm; starts as a 10 by 10 rectangle at the origin and is overwritten by
	 * getShapeInMM whenever a relative or scalable shape is set.
	 */
	protected Shape shape;
	// the shape to be entered in relative coord to parent
	protected Shape relativeShape=null;
	// the shape in scalable units 
	protected Shape scalableShape=null;
	
	/**
	 * Written per pen into pStates_: IN on down or enter, OUT on up or exit.
	 */
	public enum PenState {
                  IN , OUT
       };
	/**
	 * Null for a root; getPage, getDocument, getSourcePageID and the shape conversions walk up
	 * through it.
	 */
	protected PComponent parent;
	
	// child components
	protected  ArrayList<PComponent> children; 
	// event listeners   
	protected transient ArrayList<PMotionEventListener> penMotionListeners;
	/**
	 * Listener lists are created on first registration, so null means none registered; with no
	 * stroke listeners, down and enter drop the stroke and no stroke events are sent.
	 */
	protected transient ArrayList<PEventListener> penListeners;
	protected transient ArrayList<PStrokeEventListener> strokeListeners;
	protected transient ArrayList<PHoldEventListener> holdListeners;
	
	/**
	 * One java.util.Timer per pen with a pending hold; a cancelled timer stays in the map until
	 * replaced.
	 */
	private transient HashMap<String,Timer> holdTimers = new HashMap<String,Timer>();
	/**
	 * Down event of the pending hold per pen; it is set to null rather than removed, so a null
	 * value means no hold is pending.
	 */
	private transient HashMap<String,PEvent>   pointDownEvents = new HashMap<String,PEvent>();
	
	/**
	 * A hold fires HoldTimerTask this many ms after pen down unless a tap, up, exit or movement
	 * cancels it first.
	 */
	private static final int HOLD_DELAY = 550;   //in ms
	/**
	 * Compared with the straight-line distance in mm between the current point and the down point.
	 */
	private static final int DISTANCE_HOLD_SQR_THRESHOLD = 2; //in mm
	/**
	 * Compared with the stroke's summed segment length in mm.
	 */
	private static final float LENGTH_HOLD_SQR_TRESHOLD = 2; //in mm
	/**
	 * Minimum stroke size passed to isExplicitStroke on pen up; set through
	 * setExplicitStrokeSizeInMM.
	 */
	private double STROKE_LENGTH_TRESHOLD = 0.2 ; 
	
	// flags
	protected boolean acceptsEvents = false;
	protected boolean isPortrait = true;
	protected boolean paint = false;

	private String id;

	private PSlots slots;

	/**
	 * Parent is still null here, so generateID gives a UID string.
	 */
	public PComponent(){
		children = new ArrayList<PComponent>();
		generateID();
		slots = new PSlots();
		shape = new Rectangle2D.Double(0,0,10,10);
	}

	/**
	 * A child takes the parent's current child count plus one, e.g. a parent with 2 children gives
	 * "3"; a root gets a UID string.
	 */
	private void generateID() {
		if (parent != null)
		id = String.valueOf(parent.getChildrenCount()+1);
		else
		id = new UID().toString();
	}

	/**
	 * this() first assigns a UID, then the id is regenerated once the parent is known. The
	 * component is not added to the parent's children list here.
	 */
	public PComponent(PComponent parent){
		this();
		this.parent = parent;
		isPortrait = parent.isPortrait();
		generateID();
	}

	// reinitialises the transient hold state
	public void initLive()
	{
		holdTimers = new HashMap<String,Timer>();
		pointDownEvents = new HashMap<String,PEvent>();

	}

	public String getID()
	{
		return id;
	}

	public void setID(String idstring) 
	{
		this.id =  idstring; 
	}

	/**
	 * Copies the parent's orientation down the whole subtree; the id and the parent's child list
	 * are left unchanged.
	 */
	public void setParent(PComponent parent){
		this.parent = parent;
		setPortrait(parent.isPortrait());
	}
	/**
	 * Requires a parent; a root throws NullPointerException.
	 */
	public void delete() {
		parent.removeChild(this);
	}

	public void removeChild(PComponent child) {
		children.remove(child);
	}
	public void removeChildren() {
		children.clear();
	}
	
	public ArrayList<PComponent> getChildren() {
		return this.children;
	}
	public int getChildrenCount() {
		return children.size();
	}
	public void addChild(PComponent component) {
		children.add(component);
	}   
	/**
	 * Indexes at or past the end give null; a negative index throws from ArrayList.
	 */
	public PComponent getChildAt(int i){
		if (children.size() <= i)
			return null;
		return children.get(i);
	}
	public PComponent getParent()
	{
		return parent;
	}

	/**
	 * Walks up until a parent is a PPage; PDocument overrides this to return null, and a chain
	 * ending with a null parent throws NullPointerException.
	 */
	public PPage getPage()
	{
		if (parent instanceof PPage)
			return (PPage)parent;
		else
			return  parent.getPage();
	}

	public PDocument getDocument()
	{
		if (parent instanceof PDocument)
			return (PDocument)parent;
		else
			return parent.getDocument();
	}

	/**
	 * Asks each ancestor in turn; -1 once the root is reached without an override answering.
	 */
	public int getSourcePageID()
	{
		if (parent != null)
			return parent.getSourcePageID();
		return -1;
	}

	/**
	 * Recurses so every descendant matches the new orientation.
	 */
	public void setPortrait(boolean portrait)
	{
		this.isPortrait = portrait;
		for (PComponent child : children) {
			child.setPortrait(portrait);
		}
	}

	public boolean isPortrait()
	{
		return this.isPortrait;
	}

	/**
	 * Stored as absolute mm; a relative or scalable shape, if set, replaces it on the next read.
	 */
	public void setShapeInPixels(Shape s)
	{
		setShapeInMM(UnitConverter.fromPixelsToMM(s));
	}

	public void setShapeInMM(Shape s)
	{
		shape = s;
	}

	public void setRelativeShapeinMM(Shape shape)
	{
		relativeShape=shape;
		updateShapeFromRelativeShape();
	}

	/**
	 * A stored relative shape is returned as is; otherwise one is derived from the absolute shape
	 * and the parent's bounds, or null without a parent or parent shape.
	 */
	public Shape getRelativeShapeinMM()
	{
		if (relativeShape != null) {
			return relativeShape;
		}
		else
		{
			if ((this.parent != null)&&(parent.getShapeInMM() != null))
			{
				return UnitConverter.fromAbsoluteToRelative(shape,parent.getBoundsInMM());
			}
			else
			{
				return null;
			}
		}
	}	
	

	/**
	 * Storing recomputes the absolute shape at once, which needs a non-null parent.
	 */
	public void setScalableShapeinMM(Shape shape)
	{
		scalableShape = shape;
		updateShapeFromScalableShape();
	}

	public Shape getScalableShapeinMM()
	{
		// Same fallback as getRelativeShapeinMM, but converting to scalable units.
		if (scalableShape != null) {
			return scalableShape;
		}
		else
		{
			if ((this.parent != null)&&(parent.getShapeInMM() != null))
			{
				return UnitConverter.fromAbsoluteToScalable(shape,parent.getBoundsInMM());
			}
			else
			{
				return null;
			}
		}
	}	

	/**
	 * update the shape if the component has been positionned in scalable units
	 */
	public void updateShapeFromScalableShape()
	{
		if (scalableShape != null)
		{
			// Requires a parent; the scalable shape is resolved against the parent's current
			// bounds.
			this.setShapeInMM(UnitConverter.fromScalableToAbsolute(scalableShape, this.getParent().getBoundsInMM()));
		}
	}
	
	/**
	 * update the shape if the component has been relatively positionned
	 */
	public void updateShapeFromRelativeShape()
	{
		if (relativeShape != null)
		{
			// Requires a parent; the parent's bounds are recomputed through its own getShapeInMM.
			this.setShapeInMM(UnitConverter.fromRelativeToAbsolute(relativeShape, this.getParent().getBoundsInMM()));
		}
	}

	
	/**
	 * check and ajust the component shape if it is out of its parent's bounds
	 *  TODO update element relative or scalable shape after?
	 * @return true if it was ajusted, else false
	 * 
	 */
	public boolean updateShapeToStayInParentBounds() {
		// Nothing is clipped while the parent or its bounds are unknown.
		if ((this.getParent() != null)&&(this.getParent().getBoundsInMM() != null))
		{
			Area area  = new Area(shape);
			// The test uses the bounding box of the shape, so a shape whose box pokes outside is
			// clipped even if its outline does not.
			if (!this.getParent().getBoundsInMM().contains(area.getBounds2D()))
			{
				// The shape becomes the Area clipped to the parent's bounding rectangle; relative
				// and scalable shapes are not changed, so if either is set the next getShapeInMM
				// replaces the clip.
				area.intersect(new Area(this.getParent().getBoundsInMM()));
				shape=area;
				return true;
			}
		}
		return false;
	}

	/**
	 * Every read re-derives the shape first, so moving the parent is reflected without an explicit
	 * update.
	 */
	public Shape getShapeInMM(){
		updateShape();
		return shape;
	}

	public Shape getShapeInPixels(){
		return UnitConverter.fromMMToPixels(getShapeInMM());
	}

	/**
	 * Scalable is applied last, so when both are set the scalable shape wins.
	 */
	private void updateShape()
	{
		updateShapeFromRelativeShape();
		updateShapeFromScalableShape();
	}
	
	public Shape getShapeOnPaper()
	{
		return UnitConverter.fromMMToPaperCoords(getShapeInMM());
	}

	public int getWidthInPixels() {
		// mm are converted to pixels and rounded to the nearest int; the same applies to the
		// height, x and y getters.
		return (int) Math.round(UnitConverter.fromMMToPixels((float) (getShapeInMM().getBounds2D().getWidth())));
	}

	public int getHeightInPixels() {
		return (int) Math.round(UnitConverter.fromMMToPixels((float) (getShapeInMM().getBounds2D().getHeight())));   }

	public double getWidthInMM() { return getShapeInMM().getBounds2D().getWidth();    }

	public double getHeightInMM() { return getShapeInMM().getBounds2D().getHeight();}

	public int getXInPixels() 
	{
		return (int) Math.round(UnitConverter.fromMMToPixels((float) (getShapeInMM().getBounds2D().getMinX())));
	}

	public int getYInPixels() 
	{
		return (int) Math.round(UnitConverter.fromMMToPixels((float) (getShapeInMM().getBounds2D().getMinY())));   }

	public double getMinXInMM()
	{ return getShapeInMM().getBounds2D().getMinX(); }
	
	public double getMinYInMM() 
	{ return getShapeInMM().getBounds2D().getMinY();   }

	public double getMaxXInMM() 
	{ return getShapeInMM().getBounds2D().getMaxX();   }

	public double getMaxYInMM() 
	{ return getShapeInMM().getBounds2D().getMaxY();   }

	public double getCenterXInMM() 
	{ return getShapeInMM().getBounds2D().getCenterX();   }

	public double getCenterYInMM() 
	{ return getShapeInMM().getBounds2D().getCenterY();   }
	
	/**
	 * Only the absolute shape is checked; the default constructor always sets one.
	 */
	public boolean isBounded(){  
		if (shape != null)
			return true;		 
		else 
			return false; 
	}

	/**
	 * Draws the pixel outline in blue only when the paint flag is on.
	 */
	public void paintOnScreen(Graphics g) {  
		if ((paint) && (this.getShapeInPixels() != null)) {
			Graphics2D g2 = (Graphics2D) g;	
			g2.setColor(Color.BLUE);
			g2.draw(getShapeInPixels());	
		}	
	}

	/**
	 * EpsGraphics is a Graphics2D, so the screen drawing code writes EPS output unchanged.
	 */
	public void printOnEps(EpsGraphics g) {
		paintOnScreen(g);
	}

	public boolean isPaint() {
		return paint;
	}

	public void setPaint(boolean paint) {
		this.paint = paint;
	}

	public boolean acceptsEvents()
	{	return acceptsEvents;}

	public void acceptEvents(boolean activate) {
		acceptsEvents = activate;
	}

	/**
	 * Duplicates, by equals, are ignored; the same rule holds for the other add methods.
	 */
	public void addPEventListener(PEventListener listener ) {

		if (penListeners == null)
			penListeners =  new ArrayList<PEventListener>();
		
		if (!penListeners.contains(listener))
			penListeners.add(listener);
	}

	public void removePEventListener(PEventListener listener) {

		if (penListeners != null)
			penListeners.remove(listener);
	}

	public ArrayList<PEventListener> getPEventListeners() {
		return penListeners;
	}

	/*
	 * * *********** MOTION EVENTS ********************* *
	 */

	public void addPMotionEventListener(PMotionEventListener listener ) {
		
		if (penMotionListeners == null)
			penMotionListeners =  new ArrayList<PMotionEventListener>();
		
		if (!penMotionListeners.contains(listener))
			penMotionListeners.add(listener);
	}

	public void removePMotionEventListener(PMotionEventListener listener) {
		if (penMotionListeners != null)
			penMotionListeners.remove(listener);
	}

	public ArrayList<PMotionEventListener> getPMotionEventListeners(){
		return penMotionListeners;
	}
	
	/*
	 * * *********** STROKE EVENTS ********************* *
	 */
	public void addPStrokeEventListener(PStrokeEventListener listener ) {

		if (strokeListeners == null)
			strokeListeners =  new ArrayList<PStrokeEventListener>();

		if (!strokeListeners.contains(listener))
			strokeListeners.add(listener);
	}


	public void removePStrokeEventListener(PStrokeEventListener listener) {
		if (strokeListeners != null)
			strokeListeners.remove(listener);
	}

	public ArrayList<PStrokeEventListener> getPStrokeEventListeners(){
		return strokeListeners;
	}

	/*
	 * * *********** HOLD EVENTS ********************* *
	 */

	public void addPHoldEventListener(PHoldEventListener l){
		if (holdListeners == null)
			holdListeners =  new ArrayList<PHoldEventListener>();

		if (!holdListeners .contains(l))
			holdListeners.add(l);
	}

	/**
	 * Only removes when the list exists and contains the listener.
	 */
	public void removePHoldEventListener(PHoldEventListener l){
		if ((holdListeners != null)&&(holdListeners .contains(l)))
			holdListeners.remove(l);
	}

	public ArrayList<PHoldEventListener> getPHoldEventListeners(){
		return holdListeners;
	}

	public void remodeAllPHoldEventListeners(){
		if (holdListeners != null)
			holdListeners.clear();
	}


	/*
	 * * **********  PEN INPUT PROCESSING ********************** *
	 */

	public void processPEvent(PEvent e) {

		// The hold maps are transient, so after deserialization they are recreated here before
		// use.
		if (pointDownEvents == null)
			pointDownEvents = new HashMap<String,PEvent>();
		if (holdTimers == null)
			holdTimers =  new HashMap<String,Timer>();

		// Disabled components ignore every event; the maps above are still created.
		if (!this.acceptsEvents)
			return;

		// All per-pen state is keyed by this ID, so several pens are tracked independently.
		String penId= e.getPenSource().getID();
		switch (e.getID())
		{
		case PEvent.PEN_TAP :

			if (penListeners != null) {
				for(PEventListener l : penListeners) {
					l.penTapped(e);
				}
			}
			// A tap ends any pending hold for this pen.
			stopHoldTimer(penId); 
			break;
		
		case PEvent.PEN_DOUBLETAP :
			
			if (penListeners != null) {
				for(PEventListener l : penListeners){
					l.penDoubleTapped(e);
				}
			}
			break;
		
		case PEvent.PEN_DOWN :
			
			// Order: state, listeners, entered flag cleared, new stroke, then hold timer, so the
			// stroke counts as started inside this component.
			pStates_.put(penId, PenState.IN);
			if (penListeners != null) {					
				for(PEventListener l : penListeners) {
					l.penDown(e);
				}
			}
			entered_.put(penId, false);
			processStrokeStarted(e);
			this.processHoldEvent(e);
			break;
		
		case PEvent.PEN_UP :
			pStates_.put(penId, PenState.OUT);
			if (penListeners != null) {
				for(PEventListener l : penListeners){
					l.penUp(e);
				}
			}
			// Stroke listeners are told before the hold is cancelled.
			processStrokeCreated(e);
			stopHoldTimer(penId); 
			break;
		
		case PEvent.PEN_MOVED :
			
			if (penMotionListeners != null) {
				for(PMotionEventListener l : penMotionListeners){
					l.penMoved(e);
				}
			}
			processStrokeIncreased(e);
			// Hold cancellation checks run only while a down event is pending for this pen.
			if (pointDownEvents.get(penId) != null)
				ComputeDistanceForHold(e);
			break;
		
		case PEvent.PEN_ENTERED :
			pStates_.put(penId, PenState.IN);
			if (penMotionListeners != null) {
				for(PMotionEventListener l : penMotionListeners) {
					l.penEntered(e);
				}
			}
			// Marks the stroke as begun from outside, so up reports STROKE_ENTERED and exit
			// reports STROKE_ENTERED_AND_ESCAPED.
			entered_.put(penId, true);
			processStrokeStarted(e);
			break;
		
		case PEvent.PEN_EXITED :
			pStates_.put(penId, PenState.OUT);
			// The hold is cancelled before motion listeners and stroke listeners hear of the exit.
			stopHoldTimer(penId); 
			if (penMotionListeners != null) {
				for(PMotionEventListener l : penMotionListeners) {
					l.penExited(e);
				}
			}
			processStrokeExited(e);
			break;
		}
	}

	/**
	 * Any earlier timer for this pen is cancelled first. A new timer and the stored down event
	 * exist only when hold listeners are registered; each java.util.Timer runs its own background
	 * thread.
	 */
	private void processHoldEvent(PEvent e) {
		String penId = e.getPenSource().getID();
		stopHoldTimer(penId); 

		if (getPHoldEventListeners() != null) {
			pointDownEvents.put(penId,e); 
			Timer timer = new Timer();
			timer.schedule(new HoldTimerTask(penId,this), HOLD_DELAY);
			holdTimers.put(penId, timer);
		}
	}

	/**
	 * Down at (10,10) and move to (12,11): the distance is about 2.24 mm, above 2, so the hold is
	 * cancelled; a stroke longer than 2 mm in total also cancels it.
	 */
	private void ComputeDistanceForHold(PEvent e) {
		String penId = e.getPenSource().getID();
		if (e.getPositionInMM().distance(pointDownEvents.get(penId).getPositionInMM())> DISTANCE_HOLD_SQR_THRESHOLD )
			stopHoldTimer(penId); 

		if ((strokes_.get(penId) != null)&& (strokes_.get(penId).getSumDistancesInMM()>LENGTH_HOLD_SQR_TRESHOLD))
			stopHoldTimer(penId); 
	}

	/**
	 * With no timer for the pen only the down event is cleared; cancel stops the scheduled task
	 * and purge drops it from the timer's queue.
	 */
	public void stopHoldTimer(String penId) {

		if (holdTimers.get(penId) != null){
			holdTimers.get(penId).cancel();
			holdTimers.get(penId).purge();
		}
		pointDownEvents.put(penId,null);
	}

	/**
	 * Null once the hold has been cancelled or was never started.
	 */
	public PEvent getPointDown(String penId) {
		return pointDownEvents.get(penId);
	}

	
	// Stroke features 

	private HashMap<String,PenStroke> strokes_ = new HashMap<String,PenStroke>() ;
	/**
	 * entered_ is true when the current stroke began with PEN_ENTERED; strokes_ above keeps the
	 * stroke in progress per pen.
	 */
	private HashMap<String,Boolean> entered_ = new HashMap<String,Boolean>() ;
	private HashMap<String,PenState> pStates_ = new HashMap<String,PenState>();
	/**
	 * Only with stroke listeners is a new stroke started from this event; otherwise any old stroke
	 * is dropped.
	 */
	private void processStrokeStarted(PEvent e) {
		if (strokeListeners != null) 
			strokes_.put(e.getPenSource().getID(), new PenStroke(e));
		else
			strokes_.remove(e.getPenSource().getID());
	}



	/**
	 * The exit point is added and the stroke reported as escaped, or entered-and-escaped if it
	 * began by entering; the stroke stays in the map.
	 */
	private void processStrokeExited(PEvent e) {

		if (strokeListeners == null)
			return ;  

		String penId = e.getPenSource().getID();
		
		boolean entered = false;
		if ((entered_.get(penId)!= null)&&(entered_.get(penId).booleanValue()))
			entered   = true;

		if (strokes_.get(penId) != null )
		{
			strokes_.get(penId).addPoint(e);
			PStrokeEvent strokeEvent = new PStrokeEvent(this,(entered)?PStrokeEvent.STROKE_ENTERED_AND_ESCAPED:PStrokeEvent.STROKE_ESCAPED,e,strokes_.get(penId));
			for(PStrokeEventListener l : strokeListeners) {
					l.strokeEscaped(strokeEvent);
			}
		}
	}

	/**
	 * Points equal to the last point, or to the one before it once the stroke has more than 2
	 * points, are skipped: with points A, B, C, a new point at B is dropped. With no stroke yet,
	 * one is started even without stroke listeners.
	 */
	private void processStrokeIncreased(PEvent e) {
		String penId = e.getPenSource().getID();
		if (strokes_.get(penId) != null)
		{
			if (strokes_.get(penId).getLastPoint().getPositionInMM().equals(e.getPositionInMM()))
				return;
			else
				if ((strokes_.get(penId).getPoints().size()>2) && (strokes_.get(penId).getBeforeLastPoint().getPositionInMM().equals(e.getPositionInMM())))
					return;
			strokes_.get(penId).addPoint(e);
		}
		else
			strokes_.put(penId, new PenStroke(e));
	}

	/**
	 * On pen up the stroke is reported if it passes isExplicitStroke with the size threshold, or
	 * if it began by entering; the up point itself is not added.
	 */
	private void processStrokeCreated(PEvent e) {
		if (strokeListeners == null)
			return ;  

		String penID = e.getPenSource().getID();

		boolean entered = false;
		if ((entered_.get(penID)!= null)&&(entered_.get(penID).booleanValue()))
			entered   = true;
				
		if ((strokes_.get(penID) != null) && (strokes_.get(penID).isExplicitStroke(STROKE_LENGTH_TRESHOLD) || entered ))
		{
			PStrokeEvent strokeEvent = new PStrokeEvent(this,(entered)?PStrokeEvent.STROKE_ENTERED:PStrokeEvent.STROKE_CREATED,e,strokes_.get(penID));
			for(PStrokeEventListener l : strokeListeners) {
					l.strokeCreated(strokeEvent);
			}
		}
	}
	
	/**
	 * 
	 * @param size_treshold, in mm
	 */
	protected void setExplicitStrokeSizeInMM(float size_treshold) {
		// The float is widened and stored as a double.
		this.STROKE_LENGTH_TRESHOLD = size_treshold;
	}

	// returns shape bounds 
	public Rectangle2D getBoundsOnPaper()
	{
		return getShapeOnPaper().getBounds2D();
	}

	public Rectangle2D getBoundsInMM()
	{
		// Returns null when there is no shape; the shape is re-derived on each of the two calls.
		if (getShapeInMM() == null)
			return null;
		return getShapeInMM().getBounds2D();
	}
	
	public Rectangle2D getSafeBoundsInMM(double epsilon)
	{
		// Adds the given epsilon through PointUtilities; bounds may be null.
		return PointUtilities.getSafeBounds(getBoundsInMM(), epsilon);
	}
	
	
	public Rectangle2D getBoundsInPixels()
	{
		return getShapeInPixels().getBounds2D();
	}

	public String getInfo() {
		return this.toString();
	}
	
	/**
	 * "slot" with at least one argument stores each argument as a slot, and "info" with none
	 * answers with getInfo; anything else gets an error string. Each reply goes back through the
	 * client.
	 */
	public void processOSCMessage(Date messDate,OSCMessage mess, OSCApplication client) {
		
		String funName = OSCManager.getFunName(mess);
		Object[] args = OSCManager.getArgs(mess);
		if ((funName.equals("slot"))&&(args.length > 0))
			client.sendOSCMessage(this.addSlots(args));
		else
		if ((funName.equals("info"))&&(args.length == 0))
			client.sendOSCMessage(this.info());
		else
		{
			OSCMessage reply = new OSCMessage();
			reply.setAddress(getOSCAddress());
			reply.addArgument("error: Message: "+mess.getAddress()+java.util.Arrays.toString(mess.getArguments())+" not accepted");
			client.sendOSCMessage(reply);
		}
	}
	
	public OSCMessage info() {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument(this.getInfo()) ;
		return reply;
	}
	
	/**
	 * The parent must be a PSubstrate. Example: in an unsaved document on page 3 the address is
	 * "/pdoc/3<substrate address>/<id>", e.g. "/pdoc/3/oscWidget1/2".
	 */
	public String getOSCAddress(){
		// Each part walks up the parent chain, so the component needs a document ancestor, a page
		// ancestor and a PSubstrate parent.
		return "/"+this.getDocument().getName()+"/"+this.getPage().getNumber()+((PSubstrate)this.getParent()).getAddress()+"/"+this.getID();
	}

	/**
	 * Each argument is cast to String, so a non-String argument throws ClassCastException.
	 */
	private OSCMessage addSlots(Object[] args) {
		for(int i=0 ; i < args.length;i++)
			slots.addSlot((String) args[i]);
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("slots added");
		return reply;
	}


	/**
	 * Appends every stored slot name as a further argument of the message.
	 */
	private void AddSlots2Mess(OSCMessage mess) {
		for(String s : slots.getSlots())
			mess.addArgument(s);
	}
	
	/**
	 * Returns JSON text holding type, id and bounds as [minX, minY, width, height] in mm; a
	 * component without a shape throws NullPointerException here.
	 */
	public String toJSonObject(){
		String res = "";
		
		JSONObject obj=new JSONObject();
	     obj.put("type",this.getType());
		obj.put("id",this.getID());

		JSONArray boundsJSon = new JSONArray();
		boundsJSon.add(this.getBoundsInMM().getMinX());
		boundsJSon.add(this.getBoundsInMM().getMinY());
		boundsJSon.add(this.getBoundsInMM().getWidth());
		boundsJSon.add(this.getBoundsInMM().getHeight());;
		obj.put("bounds",boundsJSon );
		res = obj.toJSONString();
		
		
		return res;
	}
	
	/**
	 * The first matching instanceof test decides the type, so subclasses are checked before the
	 * general case.
	 */
	protected String getType(){
		if (this instanceof PDocument)
			return "document";
		if (this instanceof PPage)
			return "page";
		if (this instanceof PSubstrate)
			return "widget";
		return "component";
	}
	/**
	 * Each message from the JSON is handled as if received over OSC, with a null date; replies go
	 * to oscApp.
	 */
	public void processJSON(JSONObject widget, OSCApplication oscApp) {
		for(OSCMessage mess : JSonParser.Json2OSCMessages(widget))
			this.processOSCMessage(null, mess, oscApp);
	}


	// hook for subclasses, does nothing by default
	public void scaleUpdated() {
		
	}
}
