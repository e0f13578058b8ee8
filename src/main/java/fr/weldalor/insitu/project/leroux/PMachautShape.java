package fr.weldalor.insitu.project.leroux;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PMultiStroke;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.strokes.StrokePointTimeComparator;
import fr.weldalor.insitu.project.leroux.substrates.PMachaut;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A multi-stroke component whose shape is the concave hull of its strokes. It is kept in the
 * region memory and sends its features as OSC messages to the parent's address followed by
 * "/component".
 */
public class PMachautShape extends PMultiStroke implements PEventListener{

	private Color col ;	
	private String type = "-1"; 
	private transient PRegionNode node;
	private PenStroke trajectory;
	MachautShapeFeaturesExtractor featuresExtractor;
	
	public PMachautShape(PComponent parent, PenStroke stroke) {
		super(parent, stroke);
		// This random hue is kept only while getType returns something other than "0" to "6";
		// otherwise painting replaces it.
		col = Color.getHSBColor((float)Math.random(), 0.35f, 1);
		// Held until the shape is set: the extractor's thread sends the features through submitUpdate.
		synchronized (this) {
			featuresExtractor = new MachautShapeFeaturesExtractor((PSubstrate) this.parent, this);
			shape = featuresExtractor.getConcaveHull();
		}
		// shape is assigned before storing, because the node is built from the component as it
		// stands.
		storeInMemory();
	}


	public boolean isStoredInMemory() {
		if (node != null) {
			return true;
		}
		return false;
	}

	public void storeInMemory() {
		// The old node is removed first so the component is never stored twice.
		if (node != null) {
			RTreePRegionMemoryManager.getInstance(isPortrait).removeNode(node);
		}
		node = new PRegionNode(this);
		RTreePRegionMemoryManager.getInstance(isPortrait).storeNode(node);
	}
	
	public synchronized void submitUpdate(){
		// Nothing is sent until a shape and an extractor exist.
		if(getShapeInMM()==null||featuresExtractor==null)return;
		sendNormalizedStroke();
		sendDuration();
		sendCentroid();
		sendAxis();
		sendEnveloppes();
		sendPitch();
		sendTrajectory();
		sendDurationPerimeter();
		sendTimedPerimeter();
		sendArea();
		sendType();
	}
	/**
	 * Sends the component type as an event "type classCode"
	 */
	private void sendType(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("type");
		mess.addArgument(getType());
		CommunicationManager.sendMessage(mess);
	}
	
	/**
	 * Sends the area of the concave hull as an event "area areaValue"
	 */
	private void sendArea(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("area");
		// The area is sent as a float.
		mess.addArgument((float) getArea());
		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Sends an event "perimeter x1 y1 t1 x2 y2 t2 ..." with the points of the perimeter, the duration of the stroke being equally distributed over the points
	 */
	private void sendDurationPerimeter(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("perimeter");
		Rectangle2D b = getBoundsInMM();
		ArrayList<Point2D> pts = new ArrayList<Point2D>(featuresExtractor.getConcaveHullPointsInMM());
		Point2D center = featuresExtractor.getCentroidInMM();
		double time;
		float pos_x, pos_y;
		long dur = getDuration();
		long nb = pts.size();
		// Values are sent relative to the centroid and rescaled to 1 according to the largest distance from the centroid
		time=0;
		// dist is the largest distance from the centroid to any edge of the bounds, so every sent
		// coordinate lies within [-1, 1]. For example, x bounds 0..10 with centroid x 4 give dist
		// 6, and x 0 maps to about -0.67.
		double dist = b.getMaxX()-center.getX();
		if(dist<center.getX()-b.getMinX())dist=center.getX()-b.getMinX();
		if(dist<center.getY()-b.getMinY())dist=center.getY()-b.getMinY();
		if(dist<b.getMaxY()-center.getY())dist=b.getMaxY()-center.getY();
		int i=0;
		for(Point2D p:pts){
			pos_x = (float) ((p.getX() - center.getX())/(dist));
			pos_y = (float) ((p.getY() - center.getY())/(dist));	
			// dur/nb is long division, so the step is truncated. For example, dur 1000 and 3
			// points give times 0, 333 and 666, and only the closing point carries the full 1000.
			time = i*(dur/nb);
			
			i++;
			mess.addArgument(pos_x);
			mess.addArgument(pos_y);
			mess.addArgument((int)time);

		}
		// The perimeter is closed by repeating the first hull point, stamped with the full
		// duration instead of the next step.
		Point2D origine = pts.get(0);
		pos_x = (float) ((origine.getX() - center.getX())/(dist));
		pos_y = (float) ((origine.getY() - center.getY())/(dist));	
		mess.addArgument(pos_x);
		mess.addArgument(pos_y);
		mess.addArgument((int)getDuration());
		CommunicationManager.sendMessage(mess);
	}
	/**
	 * Sends an event "timedperimeter x1 y1 t1 x2 y2 t2 ..." with the points of the perimeter and the time for each one.
	 */
	private void sendTimedPerimeter(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("timedperimeter");
		Rectangle2D b = getBoundsInMM();
		Point2D center = featuresExtractor.getCentroidInMM();
		float pos_x, pos_y;
		double ref = getOnset();
		// Values are sent relative to the centroid and rescaled to 1 according to the largest distance from the centroid
		double dist = b.getMaxX()-center.getX();
		if(dist<center.getX()-b.getMinX())dist=center.getX()-b.getMinX();
		if(dist<center.getY()-b.getMinY())dist=center.getY()-b.getMinY();
		if(dist<b.getMaxY()-center.getY())dist=b.getMaxY()-center.getY();

		// We also need to sort the list by ascending time, from the beginning of the stroke. We also remove the last point as it is a repetition of the first one.
		ArrayList<StrokePoint> pts = new ArrayList<StrokePoint>(featuresExtractor.getConcaveHullPoints());
		// The hull repeats its first point at the end, so that copy is dropped before sorting by
		// time, or it would appear twice.
		pts.remove(pts.size()-1);
		Collections.sort(pts, new StrokePointTimeComparator());
		
		for(int i=0;i<pts.size();i++){
			StrokePoint sp = pts.get(i);
			Point2D p = sp.getPositionInMM();
			pos_x = (float) ((p.getX() - center.getX())/(dist));
			pos_y = (float) ((p.getY() - center.getY())/(dist));
			mess.addArgument(pos_x);
			mess.addArgument(pos_y);
			mess.addArgument((int)(sp.getTime()-ref));
		}
		
		// We need to add the first point at the end of the list to close the perimeter
		Point2D origine = pts.get(0).getPositionInMM();
		pos_x = (float) ((origine.getX() - center.getX())/(dist));
		pos_y = (float) ((origine.getY() - center.getY())/(dist));

		mess.addArgument(pos_x);
		mess.addArgument(pos_y);
		mess.addArgument((int)getDuration());
		
		CommunicationManager.sendMessage(mess);
	}
	@Override
	public String getOSCAddress(){
		// parent must be a PMachaut; any other parent makes this cast throw.
		return  ((PMachaut)parent).getOSCAddress()+"/component";
	}
	private void sendTrajectory(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("trajectory");
		if(trajectory!=null){
			// Trajectory times are relative to the trajectory's own onset, not the component's.
			long ref = trajectory.getOnset();
			for(StrokePoint sp:trajectory.getStrokePoints()){
				// Positions are mapped through the substrate transforms, so they use substrate
				// values rather than mm.
				mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(sp.getPositionInMM().getX()));
				mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(sp.getPositionInMM().getY()));
				mess.addArgument((int)(sp.getTime()-ref));
				mess.addArgument(sp.getForce());
			}
		}else{
			// Four zeros keep the same x y t force layout as one trajectory point when no
			// trajectory is set.
			mess.addArgument(0);
			mess.addArgument(0);
			mess.addArgument(0);
			mess.addArgument(0);
		}
		CommunicationManager.sendMessage(mess);
	}
	/**
	 * Sends the extracted pitch value as an event "pitch value"
	 */
	private void sendPitch(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("pitch");
		mess.addArgument(featuresExtractor.getPitch());
		CommunicationManager.sendMessage(mess);
	}
	/**
	 * Sends the values of the enveloppe and of the relative enveloppe.
	 * 
	 * Each enveloppe is preceded by a bounds event "minX maxX minY maxY" used for scaling.
	 */
	private void sendEnveloppes(){
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_bounds");
		Rectangle2D boundaries = getEnveloppeBounds(featuresExtractor.getEnveloppe());
		mess.addArgument(boundaries.getMinX());
		mess.addArgument(boundaries.getMaxX());
		mess.addArgument(boundaries.getMinY());
		mess.addArgument(boundaries.getMaxY());
		CommunicationManager.sendMessage(mess);

		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe");
		// Only y values are sent; the bounds sent before give the x range
		for(int i=0;i<featuresExtractor.getEnveloppe().size();i++){
			mess.addArgument(featuresExtractor.getEnveloppe().get(i));
		}
		CommunicationManager.sendMessage(mess);

		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_relative_bounds");
		boundaries = getEnveloppeBounds(featuresExtractor.getRelativeEnveloppe());
		mess.addArgument(boundaries.getMinX());
		mess.addArgument(boundaries.getMaxX());
		mess.addArgument(boundaries.getMinY());
		mess.addArgument(boundaries.getMaxY());
		CommunicationManager.sendMessage(mess);
		
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_relative");
		for(int i=0;i<featuresExtractor.getRelativeEnveloppe().size();i++){
			mess.addArgument(featuresExtractor.getRelativeEnveloppe().get(i));
		}
		CommunicationManager.sendMessage(mess);
		
	}
	
	/**
	 * A tool function that returns the ymin and ymax values of an enveloppe, spread over the duration
	 */
	private Rectangle2D getEnveloppeBounds(ArrayList<Double> env){
		// -Double.MAX_VALUE is the most negative double; Double.MIN_VALUE would be the smallest
		// positive one.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for(Double p:env){
			if(p>max)max = p;
			if(p<min)min = p;
		}
		// The x range is always 0..duration and the y range is the min..max of the values.
		return new Rectangle2D.Double(0,min,getDuration(),max-min);
	}
	
	/**
	 * Sends the duration of the stroke as an event "duration value"
	 */
	private void sendDuration(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("duration");
		mess.addArgument((int)getDuration());
		CommunicationManager.sendMessage(mess);
	}
	/**
	 * Sends two successive events:
	 *  - an event "axis x1 y1 x2 y2" with the central axis in substrate coordinates
	 *  - an event "relative_axis" with the orthogonal axis in substrate coordinates
	 */
	private void sendAxis(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("axis");
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(featuresExtractor.getCentralAxis().getX1()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(featuresExtractor.getCentralAxis().getY1()));
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(featuresExtractor.getCentralAxis().getX2()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(featuresExtractor.getCentralAxis().getY2()));
		CommunicationManager.sendMessage(mess);
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("relative_axis");
		// TODO écrire une transform s'il y a un nouveau transform sasns polarité
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(featuresExtractor.getOrthoAxis().getX1()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(featuresExtractor.getOrthoAxis().getY1()));
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(featuresExtractor.getOrthoAxis().getX2()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(featuresExtractor.getOrthoAxis().getY2()));
		CommunicationManager.sendMessage(mess);
	}
	

	
	/**
	 * Sends the stroke centroid in substrate coordinates as an event "centroid x y"
	 */
	private void sendCentroid(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("centroid");
		mess.addArgument(featuresExtractor.getCentroid().getX());
		mess.addArgument(featuresExtractor.getCentroid().getY());
		CommunicationManager.sendMessage(mess);
	}
	/**
	 * Sends the whole normalized stroke as an event "normalized_stroke x1 y1 t1 f1 x2 y2 t2 f2 ..."
	 */
	private void sendNormalizedStroke(){
		if(featuresExtractor.getNormalizedStrokes()!=null){
			OSCMessage mess = new OSCMessage();
			mess.setAddress(getOSCAddress());
			mess.addArgument("normalized_stroke");
			// Times of every normalized stroke are relative to the onset of the whole component,
			// so later strokes start above zero.
			long ref = getOnset();
			for(PenStroke ps:featuresExtractor.getNormalizedStrokes()){
			for(StrokePoint sp:ps.getStrokePoints()){
				// Normalized positions are multiplied by 100 before sending.
				mess.addArgument(sp.getPosition().getX()*100);
				mess.addArgument(sp.getPosition().getY()*100);
				mess.addArgument((int)(sp.getTime()-ref));
				mess.addArgument(sp.getForce());
			}
			}
			CommunicationManager.sendMessage(mess);
		}else{
			System.err.println("Normalized stroke not built yet");
		}
	}

	@Override
	public synchronized void addPStroke(PStroke stroke) {
		super.addPStroke(stroke);
		// The extractor must be updated before the hull is read, otherwise shape would keep the
		// previous hull.
		featuresExtractor.update();
		shape = featuresExtractor.getConcaveHull();
		// The region node is rebuilt after shape changes so the region memory matches the new
		// hull.
		storeInMemory();
	}


	@Override
	public void paintOnScreen(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		updateColor();
		g2.setColor(col);
		g2.setStroke(new BasicStroke(2));
		if (getShapeInMM() != null) g2.draw(getShapeInPixels());

		g2.setStroke(new BasicStroke(0.5f));
		g2.setColor(new Color(50,50,100));
		for (PStroke ps: strokes) {
			g2.draw(ps.getShapeInPixels());
		}
		featuresExtractor.paintOnScreen(g2);
	}

	private void updateColor(){
		String t = getType();
		int nbType=6;
		float sat = 0.5f;
		// A type outside "0" to "6" leaves the current colour unchanged.
		if(t.equals("0"))col = Color.getHSBColor(0.0f, sat, 1.f);// red
		else if(t.equals("1"))col = Color.getHSBColor(0.2f, sat, 1.f);// yellow
		else if(t.equals("2"))col = Color.getHSBColor(0.8f, sat, 1.f);// magenta
		else if(t.equals("3"))col = Color.getHSBColor(0.5f, sat, 1.f);// cyan-ish
		else if(t.equals("4"))col = Color.getHSBColor(0.3f, sat, 1.f);// green
		else if(t.equals("5"))col = Color.getHSBColor(0.7f, sat, 1.f);// blue
		else if(t.equals("6"))col = Color.getHSBColor(0.6f, sat, 1.f);// light blue
	}
	
	/**
	 * Returns all the points of the component that instersect with scanner. No order nor time indication
	 */
	public ArrayList<Point2D> getIntersectionPointsWithLineInMM( Line2D scanner){
		ArrayList<Point2D> intersections = new ArrayList<Point2D>();
		for (PStroke ps: strokes) {
			intersections.addAll(ps.getStroke().getIntersectionPointsWithLineInMM(scanner));
		}
		return intersections;
	}
	
	
	/**
	 * Sets the trajectory sent with the "trajectory" event
	 */
	public void setTrajectory(PenStroke ps){
		trajectory = ps;
	}
	
	public int getPitch() {
		return featuresExtractor.getPitch();
	}

	/**
	 * Debug helper that draws the enveloppes
	 */
	public void showEnveloppes() {
		featuresExtractor.drawEnveloppe();		
	}
	
	/**
	 * Event functions are there so that pen actions can be considered like events
	 */
	@Override
	public void penDown(PEvent e) {

	}

	@Override
	public void penUp(PEvent e) {
			
	}

	/**
	 * Sends the component's shape and features again when tapped.
	 */
	@Override
	public void penTapped(PEvent e) {
		// Each tap sends the full set of messages again.
		submitUpdate();

	}

	@Override
	public void penDoubleTapped(PEvent e) {

	}

	public Point2D getCentroidInMM() {
		return featuresExtractor.getCentroidInMM();
	}
	
	/**
	 * Computes the onset of the stroke relative to time_ref
	 */
	public long getRelativeOnset(long time_ref){
		return getOnset()-time_ref;
	}
	
	/**
	 * Tool to change the type from outside
	 */
	public void setType(String t){
		// Setting the type resends every feature, type included.
		type = t;
		submitUpdate();
	}
	
	@Override
	public String getType(){
		// "-1" means no type was set, so the type is inferred again from the current bounds on
		// every call.
		if(!type.equals("-1"))
		return type;
		else return inferType();
	}
	
	private String inferType(){
		if(getBoundsInMM()==null)return "-1";
		Rectangle2D bounds = getSafeBoundsInMM(0.01);
		// The size threshold is one twelfth of the parent's height in mm. For example, a 240 mm
		// parent gives 20 mm.
		double size_ratio = parent.getHeightInMM()/12;
		double inner_ratio = bounds.getWidth()/bounds.getHeight();
		// A shape wider than the threshold is "5" when width/height exceeds 1.15, otherwise "4".
		// For example, 30x10 mm on a 240 mm parent has ratio 3 and gives "5".
		if(bounds.getWidth()>(size_ratio)){
			if(inner_ratio>1.15)return "5";// Hor lines
			else return "4";//"Line small Y";
		}else{
			// A narrow but tall shape is "3" when width/height is under 0.25, otherwise "2". A
			// shape small in both directions is "1" under 0.6, otherwise "0".
			if(bounds.getHeight()>(size_ratio)){
				if(inner_ratio<0.25)return "3";// Vert lines
				else return "2";//"Line small X";
			}else{
				if(inner_ratio<0.6)return "1";
				else return "0";
			}
		}
	}
	
	public double getArea(){
		return StrokeGeometryUtils.area(featuresExtractor.getConcaveHullPoints());
	}
}
