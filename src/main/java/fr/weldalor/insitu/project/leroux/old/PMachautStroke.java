/*
 * A pen-stroke component for a PMachaut substrate that analyses its stroke once and publishes the
 * results over OSC. The constructor registers the stroke in the region R-tree, then
 * extractFeatures computes the centroid, axes, envelopes and a pitch. After that it listens for
 * its own pen events and sends everything through submitUpdate. The send methods only read the
 * fields filled by extractFeatures, so that method must run first. Each message goes to the
 * parent's OSC address plus "/component" and opens with a string tag naming its content. A
 * pen-down on the component resends the full set, and setTrajectory resends only the trajectory.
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
import fr.weldalor.insitu.project.leroux.substrates.PMachaut;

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

public class PMachautStroke extends PStroke implements PEventListener {
	private Shape interior;
	private Shape minimalBound;
	private Point2D centroid;
	private Line2D centralAxis;
	private Line2D orthoAxis;

	private ArrayList<Double> enveloppe;
	private ArrayList<Double> relativeEnveloppe;

	private int pitch;

	private PenStroke trajectory;

	/**
	 * Shared by all instances and read only inside extractFeatures, so a change made through
	 * setNumberSamples affects strokes built afterwards, not existing ones.
	 */
	private static int samples = 64;

	private StrokeFeaturesExtractor strokeFeatures;

	public PMachautStroke(PComponent parent, PenStroke stroke) {
		super(parent, stroke);
		acceptEvents(true);

		// génération région
		RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager.getInstance(isPortrait());
		// The page for this stroke's source page is created before the node is stored, so the node
		// has a page to go into.
		regionManager.createPage(getSourcePageID());
		PRegionNode node = new PRegionNode(this);
		regionManager.storeNode(node);

		// Pre-processing
		extractFeatures();

		// set up live
		initLive();

		// send events
		submitUpdate();
	}

	/**
	 * Sends six messages in a fixed order: normalized stroke, duration, centroid, envelope bounds
	 * and data, pitch, then trajectory.
	 */
	public void submitUpdate() {
		sendNormalizedStroke();

		// duration
		sendDuration();

		// Centroid
		sendCentroid();

		// enveloppe
		sendEnveloppes();

		// pitch
		sendPitch();

		// trajectory
		sendTrajectory();
	}

	private void sendTrajectory() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("trajectory");

		long ref = 0;

		// Each point adds four arguments: x and y mapped through the substrate's axis transforms,
		// the time since the trajectory onset, and the force.
		if (trajectory != null) {
			ref = trajectory.getOnset();
			for (StrokePoint sp : trajectory.getStrokePoints()) {
				mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(sp.getPositionInMM().getX()));
				mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(sp.getPositionInMM().getY()));
				mess.addArgument((int) (sp.getTime() - ref));
				mess.addArgument(sp.getForce());
			}
		} else {
			// With no trajectory set, four zeros stand in as a single point, so receivers still
			// get the same argument layout.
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

	private void sendEnveloppes() {
		// enveloppes boundaries
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_bounds");

		// The bounds rectangle runs along x from 0 to the stroke duration and along y from the
		// smallest to the largest envelope value.
		Rectangle2D boundaries = getEnveloppeBounds(enveloppe);

		mess.addArgument(boundaries.getMinX());
		mess.addArgument(boundaries.getMaxX());
		mess.addArgument(boundaries.getMinY());
		mess.addArgument(boundaries.getMaxY());

		CommunicationManager.sendMessage(mess);

		// enveloppe data
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe");

		for (int i = 0; i < enveloppe.size(); i++) {
			mess.addArgument(enveloppe.get(i));
		}

		CommunicationManager.sendMessage(mess);

		// enveloppe relative boundaries
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_relative_bounds");

		boundaries = getEnveloppeBounds(relativeEnveloppe);

		mess.addArgument(boundaries.getMinX());
		mess.addArgument(boundaries.getMaxX());
		mess.addArgument(boundaries.getMinY());
		mess.addArgument(boundaries.getMaxY());

		CommunicationManager.sendMessage(mess);

		// enveloppe relative data
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("enveloppe_relative");

		for (int i = 0; i < relativeEnveloppe.size(); i++) {
			mess.addArgument(relativeEnveloppe.get(i));
		}

		CommunicationManager.sendMessage(mess);

	}

	/**
	 * The stroke duration is truncated to an int before it is sent.
	 */
	private void sendDuration() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("duration");
		mess.addArgument((int) stroke.getStrokeDuration());

		CommunicationManager.sendMessage(mess);
	}

	private void sendAxis() {
		// central axis
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("axis");

		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(centralAxis.getX1()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(centralAxis.getY1()));
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(centralAxis.getX2()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(centralAxis.getY2()));

		CommunicationManager.sendMessage(mess);

		// ortho axis
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("relative_axis");

		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(orthoAxis.getX1()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(orthoAxis.getY1()));
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(orthoAxis.getX2()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(orthoAxis.getY2()));

		CommunicationManager.sendMessage(mess);
	}

	private void sendCentroid() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("centroid");
		mess.addArgument(((PSubstrate) parent).getXTransform().getValueFromPosition(centroid.getX()));
		mess.addArgument(((PSubstrate) parent).getYTransform().getValueFromPosition(centroid.getY()));

		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Positions of the normalized stroke are multiplied by 100, and times are sent relative to its
	 * first point's onset.
	 */
	private void sendNormalizedStroke() {
		PenStroke ps = strokeFeatures.getNormalizedStroke();

		// send stroke
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("normalized_stroke");

		long ref = ps.getOnset();

		for (StrokePoint sp : ps.getStrokePoints()) {
			mess.addArgument(sp.getPosition().getX() * 100);
			mess.addArgument(sp.getPosition().getY() * 100);
			mess.addArgument((int) (sp.getTime() - ref));
			mess.addArgument(sp.getForce());
		}

		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Appends a copy of the first position, using the last point's time and force, so the outline
	 * returns to its start.
	 */
	private void closeShape() {
		StrokePoint lastPoint = stroke.getLastPoint();
		StrokePoint firstPoint = stroke.getFirstPoint();
		stroke.addPoint(lastPoint.getTime(), firstPoint.getPosition(), lastPoint.getForce());
	}

	private void extractFeatures() {
		System.out.println("Start Computing Features");
		System.out.println("Stroke Points: " + getStroke().getStrokePoints().size());

		strokeFeatures = new StrokeFeaturesExtractor((PSubstrate) parent, stroke);

		System.out.println("Box_Computed");

		// The interior shape, bounding box, centroid and axes are read before closeShape appends
		// the closing point. The envelopes are requested after it.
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
		// The pitch is computed last because extractPitch reads the centroid set above.
		pitch = extractPitch();
		System.out.println("Fetures OK " + pitch);
	}

	// maps the vertical position of the centroid onto a pitch in midicents
	private int extractPitch() {
		// v is the centroid's vertical position mapped through the substrate's Y transform. The
		// chain below picks the first band whose upper limit exceeds v and interpolates inside it.
		// For example, v = 0.19 falls in 0.16–0.22 and gives 4300 + 400 × 0.03 / 0.06 = 4500.
		// Bands from 0.5 upward restart at 3600. The last branch has no upper test, so v above 1
		// extrapolates past 6700, and v below 0 extrapolates below 3600.
		double v = ((PSubstrate) parent).getYTransform().getValueFromPosition(centroid.getY());
		int midicent = 0;

		if (v < 0.16)
			midicent = interpolate(v, 0.0, 0.16, 3600, 4300);
		else if (v < 0.22)
			midicent = interpolate(v, 0.16, 0.22, 4300, 4700);
		else if (v < 0.25)
			midicent = interpolate(v, 0.22, 0.25, 4700, 5000);
		else if (v < 0.315)
			midicent = interpolate(v, 0.25, 0.315, 5000, 5300);
		else if (v < 0.36)
			midicent = interpolate(v, 0.315, 0.36, 5300, 5700);
		else if (v < 0.5)
			midicent = interpolate(v, 0.36, 0.5, 5700, 6700);
		else if (v < 0.63)
			midicent = interpolate(v, 0.5, 0.63, 3600, 4300);
		else if (v < 0.69)
			midicent = interpolate(v, 0.63, 0.69, 4300, 4700);
		else if (v < 0.735)
			midicent = interpolate(v, 0.69, 0.735, 4700, 5000);
		else if (v < 0.755)
			midicent = interpolate(v, 0.735, 0.755, 5000, 5300);
		else if (v < 0.825)
			midicent = interpolate(v, 0.755, 0.825, 5300, 5700);
		else
			midicent = interpolate(v, 0.825, 1, 5700, 6700);

		return midicent;
	}

	/**
	 * Linear map of v from [min, max] onto [min_midi, max_midi], rounded to the nearest int. For
	 * example, v = 0.25 in 0.22–0.25 toward 4700–5000 gives 5000.
	 */
	private int interpolate(double v, double min, double max, int min_midi, int max_midi) {
		return (int) Math.round((max_midi - min_midi) * (v - min) / (max - min) + min_midi);
	}

	public void initLive() {
		addPEventListener(this);
	}

	public void paintOnScreen(Graphics g) {
		drawElements((Graphics2D) g);
	}

	private void drawElements(Graphics2D g2) {
		Stroke s_ = g2.getStroke();
		// The caller's Stroke is saved here and restored at the end, but the colour set below is
		// left as the last one used.
		g2.setStroke(new BasicStroke(2));

		// Centroid
		g2.setColor(Color.RED);

		// size / 2 is integer division (1), so the 2-pixel dot is centred on the centroid
		// converted from millimetres to pixels.
		int size = 2;
		g2.fill(new Ellipse2D.Double(UnitConverter.fromMMToPixels(centroid.getX()) - size / 2, UnitConverter.fromMMToPixels(centroid.getY()) - size / 2, size, size));

		// central axis
		g2.setColor(Color.GREEN);
		g2.drawLine((int) UnitConverter.fromMMToPixels(centralAxis.getX1()), (int) UnitConverter.fromMMToPixels(centralAxis.getY1()), (int) UnitConverter.fromMMToPixels(centralAxis.getX2()),
				(int) UnitConverter.fromMMToPixels(centralAxis.getY2()));

		// ortho axis
		g2.setColor(Color.BLUE);
		g2.drawLine((int) UnitConverter.fromMMToPixels(orthoAxis.getX1()), (int) UnitConverter.fromMMToPixels(orthoAxis.getY1()), (int) UnitConverter.fromMMToPixels(orthoAxis.getX2()),
				(int) UnitConverter.fromMMToPixels(orthoAxis.getY2()));

		// restore stroke
		g2.setStroke(s_);
	}

	private Rectangle2D getEnveloppeBounds(ArrayList<Double> env) {
		// On an empty list, min stays Double.MAX_VALUE and max stays -Double.MAX_VALUE.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (Double p : env) {
			if (p > max)
				max = p;
			if (p < min)
				min = p;
		}

		return new Rectangle2D.Double(0, min, stroke.getStrokeDuration(), max - min);
	}

	public Point2D getCentroidInMM() {
		return centroid;
	}

	@Override
	public String getOSCAddress() {
		// Casts the parent to PMachaut, so this requires a PMachaut parent, while the other
		// methods only need a PSubstrate.
		return ((PMachaut) this.parent).getOSCAddress() + "/component";
	}

	public int getRelativeOnset(long time_ref) {
		// Onset minus the reference, cast to int. For example, an onset of 1500 against a
		// reference of 1000 gives 500.
		return (int) (stroke.getOnset() - time_ref);
	}

	public void penDown(PEvent e) {
		// Because initLive registered this stroke as its own listener, pressing the pen on it
		// rebroadcasts all its features.
		submitUpdate();
	}

	public void penUp(PEvent e) {
	}

	public void penTapped(PEvent e) {
	}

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
	 * The trajectory is sent at once and is sent again whenever submitUpdate runs.
	 */
	public void setTrajectory(PenStroke ps) {
		trajectory = ps;
		sendTrajectory();

	}
}
