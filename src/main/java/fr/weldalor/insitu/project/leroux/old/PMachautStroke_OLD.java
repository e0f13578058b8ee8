/*
 * Turns a closed pen stroke drawn on a PMachaut_OLD substrate into a sound object and describes it
 * over OSC. The constructor registers the stroke as a region on its page, extracts its geometry
 * and envelope features through StrokeFeaturesExtractor, derives a midicent pitch from the
 * centroid height, then sends everything with submitUpdate. The features are computed once, so the
 * send methods only read fields that extractFeatures has already filled. A later stroke that
 * starts inside this one is attached with setTrajectory and sent as point data, and each pen-down
 * on this stroke sends the whole description again.
 */
package fr.weldalor.insitu.project.leroux.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeFeaturesExtractor;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PMachautStroke_OLD extends PStroke implements PEventListener{

	//STRUCTURAL DESCRIPTION
	//shape
	private Shape interior; 
	/**
	 * Minimal bounding box in millimetres, filled by extractFeatures.
	 */
	private Shape minimalBound;
	//features
	private Point2D centroid;
	private Line2D centralAxis;
	private Line2D orthoAxis;
	/**
	 * Envelope sampled at samples points; sendEnveloppes sends both the values and their min/max
	 * bounds.
	 */
	private ArrayList<Double> enveloppe;
	private ArrayList<Double> relativeEnveloppe;
	/**
	 * Pitch in midicents (6000 for example is 60 times 100), computed once from the centroid by
	 * extractPitch.
	 */
	private int pitch;
	//event
	private PenStroke trajectory;
	
	/**
	 * Shared by every instance and read only in extractFeatures, so setNumberSamples affects
	 * strokes built afterwards, never those already built.
	 */
	private static int samples = 64;
	private StrokeFeaturesExtractor strokeFeatures;



	/**
	 * The order matters: the region node must exist for the parent's containment queries,
	 * extractFeatures must fill centroid, envelopes and pitch before submitUpdate reads them, and
	 * initLive makes later pen-downs resend the data.
	 */
	public PMachautStroke_OLD(PComponent parent, PenStroke stroke) {
		super(parent, stroke);
		acceptEvents(true);
		
		RTreePRegionMemoryManager manager;
		manager = RTreePRegionMemoryManager.getInstance(isPortrait());
        manager.createPage(getSourcePageID());

        PRegionNode node = new PRegionNode(this);
        manager.storeNode(node);

        extractFeatures();
        initLive();
        
        submitUpdate();
	}
	
	/**
	 * Sends six kinds of message to this stroke's OSC address: normalized stroke, duration,
	 * centroid, envelope bounds and values, pitch and trajectory.
	 */
	public void submitUpdate(){
		sendNormalizedStroke();
		sendDuration();
		sendCentroid();
		sendEnveloppes();
		sendPitch();
		sendTrajectory();
	}
	/**
	 * Each trajectory point adds four arguments: x and y mapped through the parent's transforms,
	 * time in milliseconds since the trajectory onset, and force.
	 */
	private void sendTrajectory() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("trajectory");
		if(trajectory != null){
			long ref = trajectory.getOnset();
			for (StrokePoint sp : trajectory.getStrokePoints()) {
				mess.addArgument(((PSubstrate)parent).getXTransform().getValueFromPosition(sp.getPositionInMM().getX()));
				mess.addArgument(((PSubstrate)parent).getYTransform().getValueFromPosition(sp.getPositionInMM().getY()));
				mess.addArgument((int) (sp.getTime()-ref));
				mess.addArgument(sp.getForce());
			}
		}else{
			mess.addArgument(0);
			mess.addArgument(0);
			mess.addArgument(0);
			mess.addArgument(0);
		}
		CommunicationManager.sendMessage(mess);
	}

	private void sendPitch() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("pitch");
		mess.addArgument(pitch);
		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Sends four messages in this order: absolute bounds, absolute values, relative bounds,
	 * relative values. The bounds are minX 0, maxX stroke duration, then the min and max of the
	 * sample values.
	 */
	private void sendEnveloppes() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_bounds");
		Rectangle2D boundaries = getEnveloppeBounds(enveloppe);
		mess.addArgument(boundaries.getMinX());
		mess.addArgument(boundaries.getMaxX());
		mess.addArgument(boundaries.getMinY());
		mess.addArgument(boundaries.getMaxY());
		CommunicationManager.sendMessage(mess);
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe");
		for (int i = 0; i < enveloppe.size(); i++) {
			mess.addArgument(enveloppe.get(i));
		}
		CommunicationManager.sendMessage(mess);

		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_relative_bounds");
		boundaries = getEnveloppeBounds(relativeEnveloppe);
		mess.addArgument(boundaries.getMinX());
		mess.addArgument(boundaries.getMaxX());
		mess.addArgument(boundaries.getMinY());
		mess.addArgument(boundaries.getMaxY());
		CommunicationManager.sendMessage(mess);
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_relative");
		for (int i = 0; i < relativeEnveloppe.size(); i++) {
			mess.addArgument(relativeEnveloppe.get(i));
		}
		CommunicationManager.sendMessage(mess);

	}

	/**
	 * Duration is truncated to an int.
	 */
	private void sendDuration() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("duration");
		mess.addArgument((int) (stroke.getStrokeDuration()));
		CommunicationManager.sendMessage(mess);
	}
	
	private void sendAxis(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("axis");
		mess.addArgument(((PSubstrate)parent).getXTransform().getValueFromPosition(centralAxis.getX1()));
		mess.addArgument(((PSubstrate)parent).getYTransform().getValueFromPosition(centralAxis.getY1()));
		mess.addArgument(((PSubstrate)parent).getXTransform().getValueFromPosition(centralAxis.getX2()));
		mess.addArgument(((PSubstrate)parent).getYTransform().getValueFromPosition(centralAxis.getY2()));
		CommunicationManager.sendMessage(mess);
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("relative_axis");
		mess.addArgument(((PSubstrate)parent).getXTransform().getValueFromPosition(orthoAxis.getX1()));
		mess.addArgument(((PSubstrate)parent).getYTransform().getValueFromPosition(orthoAxis.getY1()));
		mess.addArgument(((PSubstrate)parent).getXTransform().getValueFromPosition(orthoAxis.getX2()));
		mess.addArgument(((PSubstrate)parent).getYTransform().getValueFromPosition(orthoAxis.getY2()));
		CommunicationManager.sendMessage(mess);
	}
	
	private void sendCentroid(){
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("centroid");
		mess.addArgument(((PSubstrate)parent).getXTransform().getValueFromPosition(centroid.getX()));
		mess.addArgument(((PSubstrate)parent).getYTransform().getValueFromPosition(centroid.getY()));
		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Unlike the trajectory, the points go through no substrate transform: the normalized
	 * positions are multiplied by 100, so a coordinate of 0.37 is sent as 37.0.
	 */
	private void sendNormalizedStroke(){
		PenStroke ps = strokeFeatures.getNormalizedStroke();
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("normalized_stroke");
		long ref = ps.getOnset();
		for (StrokePoint sp : ps.getStrokePoints()) {
			mess.addArgument(sp.getPosition().getX()*100);
			mess.addArgument(sp.getPosition().getY()*100);
			mess.addArgument((int) (sp.getTime()-ref));
			mess.addArgument(sp.getForce());
		}
		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Appends a point at the first point's position with the last point's time and force, so the
	 * stroke ends where it began. extractFeatures calls it after the axes are read and before the
	 * envelopes are requested.
	 */
	private void closeShape() {
		StrokePoint lastPoint = stroke.getLastPoint();
		StrokePoint firstPoint = stroke.getFirstPoint();
		stroke.addPoint(lastPoint.getTime(), firstPoint.getPosition(), lastPoint.getForce());

	}
	
	private void drawEnveloppe(){
	}
	/**
	 * The parent must be a PSubstrate because the extractor is built from its transforms. The
	 * envelopes are requested only after closeShape has run.
	 */
	private void extractFeatures(){
		System.out.println("Start Computing Features");
		System.out.println("Stroke Points: "+getStroke().getStrokePoints().size());
		strokeFeatures = new StrokeFeaturesExtractor((PSubstrate)parent, stroke);
		System.out.println("Box_Computed");
		interior = stroke.getShapeInPixels();
		minimalBound = strokeFeatures.getMinimalBoxInMM();
		centroid = strokeFeatures.getCentroidInMM();
		centralAxis = strokeFeatures.getDominantAxisInMM();
		orthoAxis = strokeFeatures.getNonDominantAxisInMM();
		closeShape();
		enveloppe = strokeFeatures.getEnveloppe(samples);
		System.out.println("Enveloppe_Computed");
		relativeEnveloppe = strokeFeatures.getRelativeEnveloppe(samples);
		System.out.println("RelativeEveloppe OK");
		pitch = extractPitch();
		System.out.println("Fetures OK "+pitch);

	}
	
	/**
	 * Maps the centroid's transformed height v onto midicents through piecewise linear bands. The
	 * lower half (0 to 0.5) and the upper half (0.5 to 1) each run through the same series 3600,
	 * 4300, 4700, 5000, 5300, 5700, 6700, each with its own break points.
	 */
	private int extractPitch(){
		double v = ((PSubstrate)parent).getYTransform().getValueFromPosition(centroid.getY());
		int midicent = 0;
		if(v<0.16){
			midicent = interpolate(v, 0,.16,3600,4300);
		}else if(v<0.22){
			midicent = interpolate(v, .16,.22,4300,4700);
		}else if(v<0.25){
			midicent = interpolate(v,.22, .25,4700,5000);
		}else if(v<0.315){
			midicent = interpolate(v,.25, .315,5000,5300);
		}else if(v<0.36){
			midicent = interpolate(v,.315, .36,5300,5700);
		}else if(v<0.5){
			midicent = interpolate(v, .36,.5,5700,6700);
		}else if(v<0.63){
			midicent = interpolate(v,.5,.63,3600,4300);
		}else if(v<0.69){
			midicent = interpolate(v, .63,.69,4300,4700);
		}else if(v<0.735){
			midicent = interpolate(v,.69, .735,4700,5000);
		}else if(v<0.755){
			midicent = interpolate(v,.735, .755,5000,5300);
		}else if(v<0.825){
			midicent = interpolate(v, .755,.825,5300,5700);
		}else{
			midicent = interpolate(v,.825,1,5700,6700);
		}
		return midicent;
	}
	
	/**
	 * Linear map of v from [min, max] onto [min_midi, max_midi], rounded to the nearest int.
	 * Example: v = 0.19 in [0.16, 0.22] onto [4300, 4700] gives 4300 + 400 * 0.5 = 4500.
	 */
	private int interpolate(double v, double min, double max, int min_midi, int max_midi){
		return (int)Math.round(((max_midi-min_midi)*(v-min)/(max-min))+min_midi);
	}

	@Override
	public void initLive() {
		addPEventListener(this);
	}

	@Override
	public void paintOnScreen(Graphics g) {
		drawElements((Graphics2D) g);
	}

	/**
	 * Draws a 2-pixel red dot at the centroid, the dominant axis in green and the non-dominant
	 * axis in blue, converting millimetres to pixels. Only the line stroke is restored afterwards;
	 * the colour is left set to blue.
	 */
	private void drawElements(Graphics2D g2) {
		Stroke previousStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(2));
		//centroid
		g2.setColor(Color.red);
		int size = 2;
		g2.fill(new Ellipse2D.Double(UnitConverter.fromMMToPixels(centroid.getX())-size/2, UnitConverter.fromMMToPixels(centroid.getY())-size/2, size, size));
		//centralAxis
		g2.setColor(Color.green);
		g2.drawLine((int)UnitConverter.fromMMToPixels(centralAxis.getX1()),
				(int)UnitConverter.fromMMToPixels(centralAxis.getY1()),
				(int)UnitConverter.fromMMToPixels(centralAxis.getX2()),
				(int)UnitConverter.fromMMToPixels(centralAxis.getY2()));
		//orthoAxis
		g2.setColor(Color.blue);
		g2.drawLine((int)UnitConverter.fromMMToPixels(orthoAxis.getX1()),
				(int)UnitConverter.fromMMToPixels(orthoAxis.getY1()),
				(int)UnitConverter.fromMMToPixels(orthoAxis.getX2()),
				(int)UnitConverter.fromMMToPixels(orthoAxis.getY2()));
		g2.setStroke(previousStroke);

	}
	/**
	 * Returns a rectangle whose x-range is 0 to the stroke duration and whose y-range is the min
	 * and max of env. On an empty list min stays Double.MAX_VALUE and max stays -Double.MAX_VALUE.
	 */
	private Rectangle2D getEnveloppeBounds(ArrayList<Double> env){
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (Double p : env){
			if(p>max)
				max = p;
			if(p<min)
				min = p;
		}
		return new Rectangle2D.Double(0, min, stroke.getStrokeDuration(), max-min);
	}


	public Point2D getCentroidInMM() {
		return centroid;
	}

	/**
	 * Milliseconds between time_ref and this stroke's onset, cast to int.
	 */
	public int getRelativeOnset(long time_ref) {
		return (int) (stroke.getOnset()-time_ref);
	}

	@Override
	public void penDown(PEvent e) {
		submitUpdate();
	}

	@Override
	public void penUp(PEvent e) {
		
	}

	@Override
	public void penTapped(PEvent e) {
		
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		
	}

	public static void setNumberSamples(int i) {
		samples = i;
		
	}

	public static int getNumberSamples() {
		return samples;
	}

	public int getPitch() {
		return pitch;
	}

	/**
	 * Stores the trajectory and sends it immediately; it is resent with every later submitUpdate.
	 */
	public void setTrajectory(PenStroke ps) {
		trajectory  = ps;
		sendTrajectory();
	}

	/**
	 * Requires the parent to be a PMachaut_OLD. The result is the parent's address plus
	 * "/component", so every stroke on one substrate shares the same address.
	 */
	@Override
	public String getOSCAddress(){
		return ((PMachaut_OLD)parent).getOSCAddress()+"/component";
	}
}
