/*
 * A landscape page that stores each stroke under the drawing mode current when it was made, paints
 * it in that mode's colour over a background image, and replays it as "/paysages" OSC messages.
 * submitUpdate sends a clear, every stored trace by mode, the updates of its PInstallationZone
 * children and the wind intensity. At creation, only VENT strokes send anything, namely the new
 * wind level. Pen moves, downs, ups, entries and exits each send a "stylo" message with position,
 * time and a capped speed. initLive must run first: it registers the three listeners, sets the
 * time origin and resets the wind.
 */
package fr.weldalor.insitu.project.installation.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.project.installation.DrawingMode;
import fr.weldalor.insitu.project.installation.PInstallationZone;
import fr.weldalor.insitu.project.installation.WindCalculator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Sound landscape page: stores the strokes per drawing mode, draws them over a
 * background image and sends them and the pen events as OSC messages.
 */
public class PPaysage extends PSubstrate implements PStrokeEventListener, PEventListener, PMotionEventListener{

    private static final String ICON_FILENAME = "res/icons/dessinemoi-icon.png";
    private static final String DESCRIPTION = "Paysage Sonore";
    private static final String IMAGE_FOLDER = "./installation/img";
    protected static final String DEFAULT_IMG_PATH = IMAGE_FOLDER+"/fond0.png";
    
    protected String backgroundimgFile = DEFAULT_IMG_PATH;
    
    /**
     * The decoded background, loaded lazily on first paint or by setImgFile; it is transient, so
     * it is not serialized with the page.
     */
    private transient BufferedImage buf = null;
    
	/**
	 * Strokes keyed by drawing mode; painting and stroke creation both lock on this map, so a
	 * repaint never walks a list while it is being appended to.
	 */
	private HashMap<Integer, ArrayList<PenStroke>> traces;
	private WindCalculator windCalculator;
	
	/**
	 * Origin for stylo timestamps, set in initLive; before that, events carry their raw getWhen
	 * values.
	 */
	private long TIME_REF = 0;
	
	/**
	 * The page number that PageDetector reports when the pen moves to this page.
	 */
	private int num = 0;
	
	
    public PPaysage(){
    	// Both axes run from 0 to 100 across the page, so every position sent is a percentage.
    	xTransform = new XCoordinatesTransform(this,0,100);  /* unit "percent"*/
    	yTransform = new YCoordinatesTransform(this,0,100);
    	
    	traces = new HashMap<Integer, ArrayList<PenStroke>>();
    	windCalculator = new WindCalculator(this);
        
       setExplicitStrokeSizeInMM((float)0.5); 
    }
    
    @Override
    public void initLive(){
    	super.initLive();
    	addPStrokeEventListener(this);
    	addPEventListener(this);
    	addPMotionEventListener(this);
    	TIME_REF = System.currentTimeMillis();
    	// A new calculator restarts the wind intensity at 0 for each live session.
    	windCalculator = new WindCalculator(this);
    }
    
    @Override
    public void submitUpdate(){
    	// The clear must go first so that receivers rebuild the drawing from the traces that
    	// follow.
    	sendClear();
    	sendAllTraces();
    	sendZonesParameters();
    	updateForWind();
    }
    
    
	   
    private void sendZonesParameters() {
		
    	for (PComponent comp : getChildren()){
    		if (comp instanceof PInstallationZone )
    			((PInstallationZone) comp).submitUpdate();
    	}
	}

	private void updateForWind() {
    	if (windCalculator != null){
    		OSCMessage mess = new OSCMessage();
			mess.setAddress(getOSCAddress());
			mess.addArgument(DrawingMode.getNameFromMode(DrawingMode.VENT));
			mess.addArgument("intensite");
			mess.addArgument(windCalculator.getIntensity());
			CommunicationManager.sendMessage(mess);
    	}
	}

	public void sendAllTraces(){
		// Modes go out in ascending number, and modes without strokes are skipped.
		for (int mode = 0; mode <= DrawingMode.MAX; mode++){
			if (traces.get(mode) != null)
			for (PenStroke ps : traces.get(mode))
				sendDessin(ps,mode);
		}
	}
	    
    
    private void sendClear() {
    	OSCMessage mess = new OSCMessage();
        mess.setAddress("/paysages");
        mess.addArgument("dessin");
        mess.addArgument("clear");
        CommunicationManager.sendMessage(mess);
	}

	public static String getDescription(){
        return DESCRIPTION;
    }
    public static ImageIcon getThumbIcon(){ return new ImageIcon(ICON_FILENAME); }
    
    
    @Override
    public void paintOnScreen(Graphics g) {
    	Graphics2D g2d = (Graphics2D) g; 
    	drawScale(g2d);
    	for (PComponent c : getChildren()){
    		if (c instanceof PInstallationZone)
    			c.paintOnScreen(g);
    	}
    }
    
    @Override
    public void drawScale(Graphics2D g2){
    	// Loads the image once; if loading fails, buf stays null, so each repaint tries again and
    	// paints no background.
    	if (buf == null &&  backgroundimgFile != null){
    		loadImg();
    	}
    	
    	//global rendering hints
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
    	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
    			RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

    	//get boundaries in pixels
    	Rectangle2D bounds = getBoundsInPixels();
    	
    	
    	//draw background image
    	if (buf != null)
    		g2.drawImage(buf, 
    				(int)bounds.getMinX(),(int)bounds.getMinY(), 
					(int)bounds.getMaxX(),(int)bounds.getMaxY(), 
					0,0, 
					buf.getWidth(), buf.getHeight(), 
					null);
    	
    	//draw traces, with a different color for each drawing mode
    	synchronized (traces) {
    	// The painting order sets the stacking. Modes drawn later cover earlier ones, so gray mode
    	// VENT is on top and yellow mode SOLEIL is at the bottom.
    	if (traces.get(DrawingMode.SOLEIL) != null)
    		for (PenStroke ps : traces.get(DrawingMode.SOLEIL))
    			ps.paintOnScreen(g2, Color.YELLOW);

    	if (traces.get(DrawingMode.EAU) != null)
    		for (PenStroke ps : traces.get(DrawingMode.EAU))
    			ps.paintOnScreen(g2, Color.BLUE);

    	if (traces.get(DrawingMode.RIEN) != null)
    		for (PenStroke ps : traces.get(DrawingMode.RIEN))
    			ps.paintOnScreen(g2, Color.BLACK);

    	if (traces.get(DrawingMode.FEUILLE) != null)
    		for (PenStroke ps : traces.get(DrawingMode.FEUILLE))
    			ps.paintOnScreen(g2, Color.GREEN);
    	
    	if (traces.get(DrawingMode.VENT) != null)
    		for (PenStroke ps : traces.get(DrawingMode.VENT))
    			ps.paintOnScreen(g2, Color.GRAY);
    	}
    }

	private void loadImg() {
		try {
			// If reading throws, the exception is printed and buf keeps its previous value.
			buf = ImageIO.read(new File(backgroundimgFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	
	//**********************************
	// Pen events listening
	//**********************************
	
	@Override
	public void strokeCreated(PStrokeEvent e) {
		// Its page takes no events, so the stroke is stored in the current session here, as PPage does.
		SessionStorageManager.getInstance().addStrokeToCurrentSession(e.getStroke(), getPage());
		// Storage, painting and sending all use the result of getResampled(2), while the session
		// keeps the stroke as it was received.
		PenStroke ps = e.getStroke().getResampled(2);
		// The mode is read once here, so a later mode change never moves a stored stroke.
		int mode = PaysagesModeSelector.MODE;
		synchronized (traces) {
			if (traces.get(mode) == null){
				ArrayList<PenStroke> strokes = new ArrayList<>(); 
				strokes.add(ps);
				traces.put(mode, strokes);
			} else {
				traces.get(mode).add(ps);
			}
		}
		// Only VENT strokes send something right away, the new wind intensity. Strokes of all
		// modes are sent only on the next full update.
		if (mode == DrawingMode.VENT){
			windCalculator.updateWind(ps);
			updateForWind();
		}
		
		//ask for screen refresh
		OSCPaperServer.refreshUI();
	}
	
	private void sendDessin(PenStroke s, int mode){
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/paysages");
		mess.addArgument("dessin");
		mess.addArgument(DrawingMode.getNameFromMode(mode));
		// Point times are relative to this stroke's own onset, so its first point has time 0, and
		// a point 35 after the onset sends 35.
		long ref = s.getOnset();
		for (StrokePoint sp : s.getStrokePoints()){
			// Each point adds x and y in percent, the time offset and the force, which makes four
			// arguments per point.
			mess.addArgument(getXTransform().getValueFromPosition(sp.getPositionInMM().getX()));
			mess.addArgument(getYTransform().getValueFromPosition(sp.getPositionInMM().getY()));
			mess.addArgument((int)(sp.getTime()-ref));
			mess.addArgument(sp.getForce());
		}
		
		CommunicationManager.sendMessage(mess);
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}
	
	
	public void setImgFile(String imgFile) {
		// Setting a file reloads the image at once instead of waiting for the next paint.
		this.backgroundimgFile = imgFile;
		loadImg();
	}

	public void setNumber(int num) {
		this.num  = num; 
		
	}

	public int getNumber() {
		return num;
	}

	public void setSolArea(Rectangle2D b) {
		
		// Splits b into quadrants: for b = (0, 0, 200, 100), sol1 is (0, 50, 100, 50), sol2 is
		// (100, 50, 100, 50), sol3 is (0, 0, 100, 50) and sol4 is (100, 0, 100, 50).
		Rectangle2D r = new Rectangle2D.Double(
				b.getMinX(),b.getMinY()+b.getHeight()/2,
				b.getWidth()/2,b.getHeight()/2);
		PInstallationZone z = new PInstallationZone(this);
		z.setID("sol1");
		z.setScalableShapeinMM(r);
		addChild(z);
		
		r = new Rectangle2D.Double(
				b.getMinX()+b.getWidth()/2,b.getMinY()+b.getHeight()/2,
				b.getWidth()/2,b.getHeight()/2);
		z = new PInstallationZone(this);
		z.setID("sol2");
		z.setScalableShapeinMM(r);
		addChild(z);
		
		r = new Rectangle2D.Double(
				b.getMinX(),b.getMinY(),
				b.getWidth()/2,b.getHeight()/2);
		z = new PInstallationZone(this);
		z.setScalableShapeinMM(r);
		z.setID("sol3");
		addChild(z);
		
		r = new Rectangle2D.Double(
				b.getMinX()+b.getWidth()/2,b.getMinY(),
				b.getWidth()/2,b.getHeight()/2);
		z = new PInstallationZone(this);
		z.setScalableShapeinMM(r);
		z.setID("sol4");
		addChild(z);
	}

	public void setAirArea(Shape s) {
		// Adds the whole shape as a single zone with the ID "air", just as setFondArea does with
		// "fond".
		PInstallationZone z = new PInstallationZone(this);
		z.setScalableShapeinMM(s);
		z.setID("air");
		addChild(z);
	}

	public void setFondArea(Shape s) {
		PInstallationZone z = new PInstallationZone(this);
		z.setScalableShapeinMM(s);
		z.setID("fond");
		addChild(z);
	}

	/*************************
	 * PEVENTS SENDING
	 *************************/
	
	
	@Override
	public String getOSCAddress() {
		// Used for the wind message; the other senders write the same address directly.
		return "/paysages";
	}

	@Override
	public void penMoved(PEvent e) {
		int mode = PaysagesModeSelector.MODE;
		sendStylo(e, mode);
	}

	@Override
	public void penEntered(PEvent e) {
		// Entering the page is reported like a pen down, and leaving it like a pen up.
		penDown(e);
	}

	@Override
	public void penExited(PEvent e) {
		penUp(e);
	}

	@Override
	public void penDown(PEvent e) {
		int mode = PaysagesModeSelector.MODE;
		sendStylo(e, mode);
	}

	@Override
	public void penUp(PEvent e) {
		int mode = PaysagesModeSelector.MODE;
		sendStylo(e, mode);
	}

	@Override
	public void penTapped(PEvent e) {
	}
	
	@Override
	public void penDoubleTapped(PEvent e) {
	}
	
	/**
	 * Position and time of the previous pen event, shared by all pen event kinds, used for the
	 * speed estimate.
	 */
	private Point2D last_p = null;
	private long last_t = 0;
	
	private void sendStylo(PEvent e, int mode) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/paysages");
		mess.addArgument("stylo");
		mess.addArgument(DrawingMode.getNameFromMode(mode));
		mess.addArgument(PEvent.getNameFromID(e.getID()));
		mess.addArgument(getXTransform().getValueFromPosition(e.getPositionInMM().getX()));
		mess.addArgument(getYTransform().getValueFromPosition(e.getPositionInMM().getY()));
		// Time elapsed since initLive set the origin.
		mess.addArgument((int)(e.getWhen()-TIME_REF));
		mess.addArgument(e.getPressure());
		// On the first event, the previous position equals the current one, so the speed is 0.
		if (last_p == null){
			last_p = e.getPositionInMM();
			last_t = 0;
		}
		// Speed is distance over elapsed time: 5 mm over 10 time units gives 0.5, which the next
		// step scales to 0.3.
		double speed = StrokeGeometryUtils.distance(last_p, e.getPositionInMM())/(e.getWhen()-last_t);
		//scale speed and cap it to 1
		speed *= 0.6;
		if (speed > 1) speed = 1;
		// Two events with the same timestamp give Infinity, which the line above caps to 1, or 0/0
		// = NaN when the pen did not move, which becomes 0 here.
		if (Double.isNaN(speed)) speed = 0;
		mess.addArgument(speed);
		CommunicationManager.sendMessage(mess);
		// The previous values are updated only after sending, so the next event measures from this
		// one.
		last_p = e.getPositionInMM();
		last_t = e.getWhen();
	}
    
}
