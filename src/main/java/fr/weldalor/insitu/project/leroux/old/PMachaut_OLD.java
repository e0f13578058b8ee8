/*
 * A paper substrate that draws a background image and turns pen input on it into OSC messages.
 * Each finished stroke goes through processStroke: strokes whose first point lies inside existing
 * strokes become their trajectories, and strokes closed to within 2 mm become PMachautStroke
 * children, after which every child's centroid and pitch is broadcast again. Holding the pen on
 * strokes builds a chord of their pitches, and a double tap clears it. When streaming is on, raw
 * pen down, up and move events are also sent. initLive must run before any hold or double-tap,
 * because it creates the chord list and sets the time reference for onsets.
 */
package fr.weldalor.insitu.project.leroux.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PMachaut_OLD extends PSubstrate implements
		PStrokeEventListener , PHoldEventListener, PEventListener, PMotionEventListener{

	// ui
	private final static String ICON_FILENAME = "res/icons/machaut-icon.png";
	private static final String DESCRIPTION = "machaut";
	private final static String IMAGE_FOLDER = "machaut/" ;
	protected final static String DEFAULT_IMG_PATH = IMAGE_FOLDER+"Export_orange.jpg" ;
	protected String backgroundimgFile = DEFAULT_IMG_PATH;
	protected boolean keepRatio = true;
	//
	private static int pCount = 0;
	/**
	 * Copy of the static pCount at construction, so instances are numbered 1, 2, 3 in creation
	 * order.
	 */
	private int pInstance;
	//event brut
	private transient long time_ref = 0;
	
	private transient ArrayList<Integer> chord;
	private int val_id = 0;
	private boolean isDoubleMode;
	private boolean streaming = false;
	
	
	/**
	 * address is computed while val_id is still 0, so it holds "/machaut0" even if setNumber
	 * changes val_id later. The transforms map positions to 0.0 to 1.0, the range the pitch bands
	 * in PMachautStroke_OLD cover.
	 */
	public PMachaut_OLD(){
		
		super();
		acceptEvents(true);
		pCount ++;
		pInstance= pCount;
		address = getOSCAddress();
		xTransform = new XCoordinatesTransform(this, 0.0, 1.0);
		yTransform = new YCoordinatesTransform(this, 0.0, 1.0);
		setExplicitStrokeSizeInMM(3);

	}
	
	@Override
	public void initLive() {
		super.initLive();
		// register this substrate as listener of its own stroke, hold, pen and motion events
		addPStrokeEventListener(this);
		addPHoldEventListener(this);
		addPEventListener(this);
		addPMotionEventListener(this);
		// Replaces the stroke size of 3 mm set in the constructor.
		setExplicitStrokeSizeInMM(1.5f);
		time_ref = System.currentTimeMillis();
		chord = new ArrayList<Integer>();
		// Every existing PMachautStroke child resends its full description once listeners are
		// active.
		for(PComponent comp : getChildren()){
			if(comp instanceof PMachautStroke){
				PMachautStroke mComp = (PMachautStroke) comp;
				mComp.submitUpdate();
			}

		}
	}
	
	protected void updateImage() {
		
	}

	@Override
	public void drawScale(Graphics2D g2) {
		// The image is reloaded from backgroundimgFile on every paint, so a path set by
		// loadDataFromFile shows up on the next repaint.
		if (backgroundimgFile != null) {
			Image backgroundimg = new ImageIcon(backgroundimgFile).getImage();
			// draw background image:
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			Rectangle2D bounds = getBoundsInPixels();
			ImageObserver obs = new ImageObserver() {
		        @Override
		        public boolean imageUpdate(Image img, int infoflags,
		                                   int x, int y, int width, int height) {
		            return false;
		        }
			};
			if (backgroundimg != null) {
				// Scales by the height ratio only, so the image fills the bounds' height, keeps
				// its aspect ratio and is anchored at the top-left. Otherwise it is stretched to
				// the full bounds.
				if(keepRatio){
				AffineTransform transform = AffineTransform.getTranslateInstance(bounds.getMinX(), bounds.getMinY());
				double scale = 1;
					scale = bounds.getHeight()/backgroundimg.getHeight(obs);
				
				transform.scale(scale, scale);
				g2.drawImage(backgroundimg, transform, obs);
				}else{
					g2.drawImage(backgroundimg,
					             (int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMaxX(), (int) bounds.getMaxY(),
					             0, 0, backgroundimg.getWidth(obs), backgroundimg.getHeight(obs),
					             obs);
				}

				// now, draw patterned scale on top of this:
				scaleDrawer.drawScale(g2);
			}
		}
	}

	public static String getDescription() {
		return DESCRIPTION;
	}
	
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	//implement this function to let the contributor specify whether it accepts a single file
	//as input, for instance an image file.
	@Override
	public boolean acceptsDataFromFile() {
		return true;
	}

	@Override
	public void loadDataFromFile(File file) throws FileNotFoundException, IOException {
		// Only records the path; nothing is read until drawScale runs.
		backgroundimgFile = file.getPath();
	}
	
	@Override
	public void strokeCreated(PStrokeEvent e) {
		processStroke(e.getStroke());	
	}
	
	/**
	 * Example: a stroke from (10, 10) mm ending at (11, 11) mm is 1.41 mm from closed, so it
	 * becomes a new child. Before that, it is also handed as a trajectory to every stroke its
	 * first point lies in.
	 */
	private void processStroke(PenStroke ps) {
		
		//checking if inside shapes
		ArrayList<PMachautStroke_OLD> containers = getPointContainers(ps.getFirstPoint().getPosition());
		if (containers!=null){
			for (PMachautStroke_OLD mach :containers){
				mach.setTrajectory(ps);
			}
		}
		
		if(isValidForClosedShape(ps)){
			PMachautStroke machaut = new PMachautStroke(this, ps);
			addChild(machaut);
			// Both broadcasts cover all children, not just the new one.
			sendCentroids();
			sendPitches();
		}else
			System.out.println("not valid Shape for enveloppe");
		
		// Runs whether or not the stroke was accepted.
		OSCPaperServer.refreshUI();
	}
	
	/**
	 * Queries the region tree of this page at p and keeps only PMachautStroke_OLD components. The
	 * result is a new list, empty when nothing matches.
	 */
	private ArrayList<PMachautStroke_OLD> getPointContainers(Point2D p) {
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(getPage().isPortrait());
		// Ensures the page exists in the manager before querying it.
		manager.createPage(getSourcePageID());
		
		ArrayList<PRegionNode> nodes = manager.getIntersectingNodes(p, 1);
		ArrayList<PMachautStroke_OLD> m_strokes = new ArrayList<PMachautStroke_OLD>();
		for(PRegionNode n : nodes){
			if(n.getComponent() instanceof PMachautStroke_OLD){
				m_strokes.add(((PMachautStroke_OLD) n.getComponent()));
			}
		}
		return m_strokes;
	}

	private boolean isValidForClosedShape(PenStroke ps){
		float CLOSE_SHAPE_DIST_MM = 2f; 
		// A stroke with no last point is never treated as closed.
		if(ps.getLastPoint()==null)
			return false;
		if(StrokeGeometryUtils.distance(ps.getFirstPoint().getPositionInMM(), ps.getLastPoint().getPositionInMM()) < CLOSE_SHAPE_DIST_MM)
			return true;
		else return false;
	}
	
	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// An escaped stroke is processed exactly like a created one.
		strokeCreated(e);
	}

	@Override
	public void PenHeld(PEvent e) {
		// Adds the pitch of each stroke under the held point to the chord; each addition resends
		// the chord.
		ArrayList<PMachautStroke_OLD> containers = getPointContainers(e.getPoint());
		if (containers!=null){
			for (PMachautStroke_OLD mach :containers){
				addNoteToChord(mach.getPitch());
			}
			return;
		}
	}

	private boolean is2ndPen(PEvent e){
		return e.getPenSource().getID().equals("p22a1f1f8");//(Casio)

	}
	
	/**
	 * Sends three arguments per child: x and y through the 0 to 1 transforms, and onset in
	 * milliseconds since time_ref.
	 */
	private void sendCentroids(){
		OSCMessage mess = new OSCMessage(getOSCAddress());
		mess.addArgument("centroids");
		for(PComponent comp : getChildren()){
			if(comp instanceof PMachautStroke){
				PMachautStroke m_Stroke = (PMachautStroke) comp;
				Point2D centroid = m_Stroke.getCentroidInMM();
				mess.addArgument(xTransform.getValueFromPosition(centroid.getX()));
				mess.addArgument(yTransform.getValueFromPosition(centroid.getY()));
				mess.addArgument(m_Stroke.getRelativeOnset(time_ref));

			}
		}
		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Pitches follow child order, matching the order of the centroids message.
	 */
	private void sendPitches(){
		OSCMessage mess = new OSCMessage(getOSCAddress());
		mess.addArgument("pitches");
		for(PComponent comp : getChildren()){
			if(comp instanceof PMachautStroke){
				PMachautStroke m_Stroke = (PMachautStroke) comp;
				mess.addArgument(m_Stroke.getPitch());
			}
		}
		CommunicationManager.sendMessage(mess);
	}

	private void sendChord(){
		OSCMessage mess = new OSCMessage(getOSCAddress());
		mess.addArgument("chord");
		for (int i : chord) {
			mess.addArgument(i);
		}
		CommunicationManager.sendMessage(mess);
	}


	@Override
	public void penMoved(PEvent e) {
		streamEvents(e);
	}

	@Override
	public void penEntered(PEvent e) {
		
	}

	@Override
	public void penExited(PEvent e) {
		
	}

	@Override
	public void penDown(PEvent e) {
		streamEvents(e);
	}

	@Override
	public void penUp(PEvent e) {
		streamEvents(e);
	}
	
	/**
	 * An event ID other than down, up or moved adds no label, so the coordinates come right after
	 * "stream". Time is in milliseconds since time_ref and pressure is sent last.
	 */
	private void streamEvents(PEvent e){
		if(streaming){
			OSCMessage mess = new OSCMessage();
			mess.setAddress(getOSCAddress());
			mess.addArgument("stream");
			switch(e.getID()){
			case PEvent.PEN_DOWN:
				mess.addArgument("down");
				break;
			case PEvent.PEN_UP:
				mess.addArgument("up");
				break;
			case PEvent.PEN_MOVED:
				mess.addArgument("moved");
				break;
			default:
				break;
			}
			mess.addArgument(xTransform.getValueFromPosition(e.getPositionInMM().getX()));
			mess.addArgument(yTransform.getValueFromPosition(e.getPositionInMM().getY()));
			mess.addArgument((int)(e.getWhen()-time_ref));
			mess.addArgument(e.getPressure());
			CommunicationManager.sendMessage(mess);
		}
	}


	@Override
	public void penTapped(PEvent e) {
	}
	@Override
	public void penDoubleTapped(PEvent e) {
		// A double tap anywhere on the substrate empties the chord and sends it with no notes.
		clearChord();
	}

	@Override
	public JComponent getParametersPanel() {
		return new MachautParametersPanel_OLD(this);
	}
	
	@Override
	public boolean enableParamFrame(){
		return true;
	}
	
	/**
	 * Replays the strokes in list order through processStroke, so each one may become a trajectory
	 * of earlier closed strokes and triggers the full centroid and pitch broadcasts.
	 */
	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		for(PenStroke ps : strokes){
			processStroke(ps);
		}
	}
	
	public void setNumber(int value) {
		val_id = value;
	}

	
	/**
	 * Recomputed on each call from val_id, so setNumber(2) gives "/machaut2" for all later
	 * messages, including those of child strokes.
	 */
	@Override
	public String getOSCAddress(){
		return "/machaut"+String.valueOf(val_id);
	}
	public String getOSCAddress2(){
		return "/machaut"+String.valueOf(val_id+1);
	}
	
	public void setStreaming(boolean stream) {
		streaming = stream;
	}

	public boolean isStreaming() {
		return streaming;
	}

	public int getNumberID(){
		return val_id;
	}
	/**
	 * Duplicate pitches are not added, but the chord is sent either way.
	 */
	public void addNoteToChord(int pitch) {
		if (!chord.contains(pitch))
			chord.add(pitch);
		sendChord();
	}

	/**
	 * Replaces the list rather than clearing it, then sends a "chord" message with no values.
	 */
	public void clearChord() {
		chord = new ArrayList<Integer>();
		sendChord();
	}

	
}
