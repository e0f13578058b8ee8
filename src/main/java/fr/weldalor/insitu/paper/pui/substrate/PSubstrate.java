package fr.weldalor.insitu.paper.pui.substrate;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.DataChangeListener;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pattern.AnotoArea;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.link.PLinkZone;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.ColorPanel;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.ScalePanel;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.sound.record.AudioPlayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import net.sf.epsgraphics.EpsGraphics;

/**
 * Classe abstraite donnant le comportement de base de toutes les abstraites
 * d'interface a substrats.
 *
 */
public abstract class PSubstrate extends PComponent implements
		DataChangeListener {	
	
	
	/** Folder containing icons images */
	protected static final String ICONS_FOLDER = "res/icons/";
	/** Default icon for substrates */
	private static final String ICON_FILENAME = ICONS_FOLDER+"rectangle-icon.png";
	private static final String DESCRIPTION="Paper Substrate";
	
	protected static int DEFAULT_HEIGHT = 30;
	protected static int DEFAULT_WIDTH = 50;
	
	/** Color theme manager */
	protected ColorManager colorManager;
	
	private static final Color BOUNDS_COLOR = new Color(60,60,200);
	
	/** Static instance counting */
	protected static int instances=0;
	/** Instance number of this substrate */
	protected int pinstance;
	/** OSC Address */
	protected String address;
	protected String label;
		
	// set manually
	/** X coordinates transform */
	protected XCoordinatesTransform xTransform = null;
	/** Y coordinates transform */
	protected YCoordinatesTransform yTransform = null;
	
	// scaling attributes
	/** Scale drawer object, deals with painting scale in substrate */
	protected ScaleDrawer scaleDrawer;
		
	/** Link zone for linking substrates with strokes */
	protected PLinkZone linkZone = null;

	// -------------------------
	// === Component Links ===============
	// global scale
	/** List of compatible substrates for substrate linking */
	protected ArrayList<PAttachableSubstrate> attachedSubstrates;
	
	// -------------------------
	// === Associated Data ==============
	protected PData data = null;
	
	protected TriggerManager triggerManager;
		
	/**
	 * Constructor.
	 * Instantiate color manager and scale drawer.
	 */
	public PSubstrate() {
		// Bounds are painted by default; paint checks this flag before drawing them.
		setPaint(true);

		// set unique address to avoid overlapping with other substrates
		instances++;
		// instances is a static counter that this class only ever increments, so numbers from
		// deleted substrates are not reused. The first substrate created gets the address
		// "/substrate1".
		this.pinstance = instances;
		this.address = "/substrate" + this.pinstance;

		// transforms setup
		this.xTransform = new XCoordinatesTransform(this);
		// The transforms must exist before the ScaleDrawer below is built, because its constructor
		// calls updateScaling, which reads both transforms from this substrate.
		this.yTransform = new YCoordinatesTransform(this);
		
		this.colorManager = new ColorManager();
		// Setup the scale drawer object
		this.scaleDrawer = new ScaleDrawer(this);
		
		// Setup the events listeners management
		this.triggerManager = new TriggerManager(this);

		// link zone for strokes
		linkZone = new PLinkZone(this, false);
		addChild(linkZone);
	}

	/**
	 * Initialisation based on screen intersection
	 */
	public void init(int x, int y) {
		// DEFAULT_WIDTH and DEFAULT_HEIGHT are in millimetres, and the rectangle is centred on the
		// given point. With 50 x 30, a point at (100, 80) mm gives a rectangle from (75, 65) to
		// (125, 95). The halves use integer division, so an odd default size would put the centre
		// half a millimetre off.
		shape = new Rectangle2D.Double(
		    UnitConverter.fromPixelsToMM(x) - DEFAULT_WIDTH / 2,
		    UnitConverter.fromPixelsToMM(y) - DEFAULT_HEIGHT / 2, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}	
	
	/**
	 * Initialisation for live mode
	 */
	@Override
	public void initLive() {
		acceptEvents(true);
		
		this.triggerManager.initLive();
		// send init and update messages
		submitInit();
	}

	/**
	 * Preloading functions
	 */
	public void preload() { }


	/**
	 * Send an OSC message for live initialization
	 */
	public void submitInit() {

		// The receiver reads the arguments by position: "addwidget", the address, then minimum X,
		// minimum Y, width and height in millimetres. submitUpdate follows, so updates always come
		// after the widget has been announced.
		OSCMessage message = new OSCMessage();

		// send add substrate as a widget (default to widget)
		message.addArgument("addwidget");
		message.addArgument(this.getAddress());

		// send position and size
		message.addArgument(getMinXInMM());
		message.addArgument(getMinYInMM());
		message.addArgument(getWidthInMM());
		message.addArgument(getHeightInMM());
		CommunicationManager.sendMessage(message);

		// update substrate
		submitUpdate();
	}
	
	/**
	 * Submit update of the substrate.
	 * Overriden by subclass.
	 */
	public void submitUpdate() {
		// don't do anything
	}
	
	/**
	 * Delete substrate and remove attached substrates
	 */
	@Override
	public void delete() {
		super.delete();
		// remove attached substrates if any
		if (this.attachedSubstrates != null) {
			// Walked from the end so the loop stays valid if removeAttachment takes the entry out
			// of this list while it runs.
			for (int i = this.attachedSubstrates.size() - 1; i >= 0; i--) {
				PAttachableSubstrate awidget = attachedSubstrates.get(i);
				awidget.removeAttachment();
			}
		} 
	}
	
	
	/**
	 * Toggle the extended Link Zone
	 */
	public void toggleExtendedLinkZone() {
		// removeChild runs before the null check. A missing link zone is replaced by an extended
		// one; otherwise the zone flips between extended and not extended.
		removeChild(this.linkZone);
		// if linkZone exists and is extended, replace with
		// non extended link zone
		if (this.linkZone != null && this.linkZone.isExtended()) {
			this.linkZone = new PLinkZone(this, false);
		} else {
			// replace with new extended link zone
			this.linkZone = new PLinkZone(this, true);
		}
		// add new link zone
		addChild(this.linkZone);
	}
	

	
	
	// -------------------------------------------
	// Components Links management
	// -------------------------------------------

	public ArrayList<PAttachableSubstrate> getAttachedSubstrates() {
		return attachedSubstrates;
	}
	
	public void addAttachedSubstrate(PAttachableSubstrate awidget) {
		if (this.attachedSubstrates == null) {
			this.attachedSubstrates = new ArrayList<PAttachableSubstrate>();
		}
		// Duplicates are not checked, and removeAttachedSubstrate removes only the first
		// occurrence.
		this.attachedSubstrates.add(awidget);	 
	}
	
	public void removeAttachedSubstrate(PAttachableSubstrate awidget) {
		if (this.attachedSubstrates != null) {
			this.attachedSubstrates.remove(awidget);
		}
	}
	
	
	// -------------------------------------------
	// Coordinates transform 
	// -------------------------------------------

	/**
	 * Default method to set X coordinates transform.
	 * 
	 * @param xtransform
	 */
	public void setXTransform(XCoordinatesTransform xtransform) {
		this.xTransform = xtransform;
	}

	public void setYTransform(YCoordinatesTransform ytransform) {
		this.yTransform = ytransform;
	}

	public XCoordinatesTransform getXTransform() {
		return xTransform;
	}

	public YCoordinatesTransform getYTransform() {
		return yTransform;
	}

	// -------------------------------------------
	// Gets info
	// -------------------------------------------

	/**
	 * Get an AnotoArea for the given substrate, depending on the substrate bounds
	 * 
	 * @return an Anoto area
	 */
	public AnotoArea getAnotoArea() {
		// The area covers the bounding rectangle of the shape, not the shape itself.
		return new AnotoArea(shape.getBounds2D(), getSourcePageID());
	}

	/**
	 * Get the source paper page of this substrate
	 * 
	 * @return the source page ID
	 */
	@Override
	public int getSourcePageID() {
		// Needs a parent; the page ID always comes from it.
		return parent.getSourcePageID();
	}
	
	/**
	 * Set the shape of the substrates according to a shape in pixels.
	 * 
	 * @param s
	 */
	@Override
	public void setShapeInPixels(Shape s) {
		super.setShapeInPixels(s);
	}

	
	// -------------------------------------------
	// Painting
	// -------------------------------------------
	
	/** 
	 * Paint the substrate bounds
	 */
	protected void paint(Graphics2D g2) {
		if (isPaint()) {
			g2.setColor(BOUNDS_COLOR);
			g2.draw(getShapeInPixels());
		}
	}
	
	/**
	 * Fill the substrate region with the background color
	 * @param g2
	 */
	private void fillSubstrate(Graphics2D g2) {
		// white is left unfilled
		if (! colorManager.FILL_COLOR.equals(Color.WHITE)) {
			g2.setColor(colorManager.FILL_COLOR);
			g2.fill(getShapeInPixels());
		}		
	}
	
	/**
	 * Draw the scale, implemented differently in child.
	 * Default is empty!
	 * @param g2
	 */
	protected void drawScale(Graphics2D g2) {
		// overloaded by substrates
	}
	
	protected void drawLabel(Graphics2D g2) {
		// The label is right-aligned with the substrate's right edge and drawn 3 pixels above its
		// top edge, in an 8 point italic font. The caller's font is restored afterwards.
		int x = getXInPixels() + getWidthInPixels();
		int y = getYInPixels();
		Font f = g2.getFont();
		g2.setFont(new Font(null, Font.ITALIC, 8));
		FontRenderContext frc = g2.getFontRenderContext();
		// The width is measured after setFont, so the right alignment matches the font actually
		// drawn.
		int sw = (int) (g2.getFont().getStringBounds(getLabel(), frc).getWidth());
		g2.setColor(colorManager.LABEL_COLOR);
		g2.drawString(getLabel(), x-sw,y-3);
		g2.setFont(f);
		return;
	}
	
	@Override
	public void paintOnScreen(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		Color c = g2.getColor();
		Shape clip = g.getClipBounds();
		g2.setStroke(new BasicStroke(0.5f));
		
		// Draw label
		drawLabel(g2);

		// draw background
		fillSubstrate(g2);
		
		// draw scale
		scaleDrawer.drawScale(g2);
		
		drawScale(g2);

		// reset stroke
		g2.setStroke(new BasicStroke());

		PLinkZone link = null;
		ArrayList<PComponent> comps = new ArrayList<PComponent>();
		// Painting goes over a copy of the child list, so a child that changes the list while
		// painting does not disturb the loop.
		comps.addAll(getChildren());
		// the link zone is painted last, on top of the other children
		for (PComponent component : comps) {
			
			// Only the last PLinkZone found is kept. It is painted after the bounds, so it sits on
			// top of everything else.
			if (component instanceof PLinkZone) {
				link = (PLinkZone) component;
			} else if (component != null) {
				// Colour and stroke are reset before each child so that state left by one child
				// does not leak into the next.
				g2.setColor(c);
				g2.setStroke(new BasicStroke());
				component.paintOnScreen(g2);
			} 
		}
		// reset to init
		g2.setColor(c);
		g2.setStroke(new BasicStroke());
		paint(g2);		

		if (link!=null) {
			link.paintOnScreen(g2);
		}
	}
	
	
	@Override
	public void printOnEps(EpsGraphics g) {
		// for now use simple procedure
		paintOnScreen(g);
	}
	
	
	// -----------------------------------------
	// Color and Transparence management
	// -----------------------------------------
	
	public void setColorTheme(int colorTheme) {
		colorManager.setTheme(colorTheme);
	}

	// ------------------------
	// Data Management
	// ------------------------

	/**
	 * Does the substrate accept/read data from a file.
	 * 
	 *  By default, false.
	 * @return boolean
	 */
	public boolean acceptsDataFromFile() {
		return false;
	}
	
	/**
	 * Method called when loading data from file.
	 * 
	 * @param file the file containing the data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void loadDataFromFile(File file) throws FileNotFoundException, IOException {}
	
	/**
	 * Get the file chooser for choosing a data file. To be overriden.
	 * @return
	 */
	public JFileChooser getJFileChooser() {
		return new JFileChooser();
	}


	public void loadData() {
		// nothing by default
		// must be overriden by substrates loading data
	}

	// --------------------------------
	// Getters and Setters
	// -------------------

	/**
	 * Returns the widget description (it can technically be different for each
	 * instance of the widget). Implementation is left to subclasses
	 */
	public static String getDescription() {
		return DESCRIPTION;
	}
	
	/**
	 * Returns the substrate label (it may technically be different for each
	 * instance of the substrate). Implementation is left to subclasses
	 */
	public String getLabel() {
		return getOSCAddress();
	}
	
	/**
	 * Returns the widget thumb icon that can be used in menu or lists.
	 * Implementation is left to subclasses
	 */
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}
	
	
	/**
	 * Get the OSC address of the substrate
	 * @return
	 */
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	/**
	 * Returns an id associated with the substrate. Note that theoretically the
	 * id is NOT unique and should not be used for an other purpose than file
	 * generation. Use address instead.
	 * 
	 * @return a string representing the widget id
	 */
	@Override
	public String getID() {
		// warning: id is not necessarily unique
		return this.address.substring(1, address.length());
	}

	// Renvoie le widget a partir de son id
	public PComponent loadPComp(String id) {
		// Searches direct children only and returns the first one whose ID matches, or null when
		// none does.
		Iterator<PComponent> iter = this.getChildren().iterator();
		while (iter.hasNext()) {
			PComponent pc = iter.next();
			if (pc.getID().equals(id))
				return pc;
		}
		return null;
	}
	
	// A substrate has no specific address, except for live mode, if data, take the data address
	@Override
	public String getOSCAddress() {
		// With data attached, the address is "/" followed by the data id, and getLabel shows that
		// same value.
		if (this.data!=null) {
			return "/"+data.getId();
		} else {
			return getAddress();
		}		
	}
	
	/**
	 * gives the next child number of the widget
	 */
	public String getNextCompID() {
		// The link zone added in the constructor is counted, so a substrate with no other children
		// gets "1".
		return String.valueOf(getChildren().size());
	}

	/**
	 * Process a OSC message. Overriden in subclass. 
	 */
	public void processMessage(OSCMessage mess) { }
	
	
	// ----------------------------------------
	// === Substrate Parameters Panel ===

	/**
	 * Does this substrate support a JPanel for parameters definition.
	 * 
	 * This function must be implemented to be "true" in order to use `getParametersPanel()`.
	 * @return
	 */
	public boolean enableParamFrame() {
		return false;
	}
	
	/**
	 * Get the parameters panel.
	 * 
	 * Must be implemented by substrates requiring specific parameters for proper funcitoning.
	 * 
	 * Replaces the generic scaling and color panels.
	 * @return JPanel
	 */
	public JComponent getParametersPanel() { return null; }
	
	/**
	 * Get the scale panel from the scale drawer.
	 * @return ScalePanel
	 */
	public ScalePanel getScalePanel() {
		return new ScalePanel(scaleDrawer);
	}
	
	/**
	 * Get the color panel from the color manager.
	 * @return
	 */
	public ColorPanel getColorPanel() {
		return new ColorPanel(colorManager);
	}
	
	// ----------------------------------------
	// === Data ===
	
	public void setPData(PData data) {
		// Rejected data leaves the current data in place and, unlike clearPData, does not call
		// dataChanged.
		if (acceptPData(data)) {
			this.data = data;
		} else {
			System.err.println("Wrong dataType for this widget");
		}
	}
	
	public void clearPData() {
		this.data = null;
		dataChanged();
	}
	
	public PData getPData() {
		return data;
	}
	
	/**
	 * Return true if this data is accepted by this substrate
	 * @param data
	 * @return
	 */
	public static boolean acceptPData(PData data) {
		// Because this method is static, subclasses cannot override it; setPData in this class
		// always calls this version, which accepts nothing.
		return false;
	}
	
	// Data has changed (and should be reloaded)
	@Override
	public void dataChanged() {
	}
	

	/**
	 * Set the strokes associated with this substrate
	 * @param strokes
	 */
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		// override be specific substrates
	}
	
	
	// ----------------------------------------------------------------
	// Sensors management
	// ----------------------------------------------------------------
	
	/**
	 * Get the TriggerManager
	 * @return
	 */
	public TriggerManager getTriggerManager() {
		return this.triggerManager;
	}
	
	/**
	 * Get the current ColorManager
	 * @return ColorManager
	 */
	public ColorManager getColorManager() {
		return this.colorManager;
	}
	
	// -----------------------------------------------------------------
	// Copy
	// -----------------------------------------------------------------
	
	/**
	 * Init/set parameters from a given template widget
	 * @param pwidget
	 */
	public void copyParametersFromExisting(PSubstrate pwidget) {
		// xy transforms
		this.xTransform = new XCoordinatesTransform(this, pwidget.xTransform.getReferenceValue(), pwidget.xTransform.getMaximumValue());
		// New transform objects replace the old ones, so references obtained earlier from
		// getXTransform or getYTransform no longer follow this substrate. They are built before
		// the scale values are copied, because setMaxX, setMinX and the Y setters write into the
		// substrate's current transforms.
		this.yTransform = new YCoordinatesTransform(this, pwidget.yTransform.getReferenceValue(), pwidget.yTransform.getMaximumValue());
		// scale
		this.scaleDrawer.setAuto(pwidget.scaleDrawer.isAuto()); 
		this.scaleDrawer.setMaxX(pwidget.scaleDrawer.getMaxX()); 
		this.scaleDrawer.setMinX(pwidget.scaleDrawer.getMinX()); 
		this.scaleDrawer.setMaxY(pwidget.scaleDrawer.getMaxY()); 
		this.scaleDrawer.setMinY(pwidget.scaleDrawer.getMinY());  
		// If the copied auto flag is true, the copied steps are recomputed on the next paint.
		this.scaleDrawer.setStepX(pwidget.scaleDrawer.getStepX());
		this.scaleDrawer.setStepY(pwidget.scaleDrawer.getStepY()); 
		this.scaleDrawer.setShowX(pwidget.scaleDrawer.isShowX()); 
		this.scaleDrawer.setShowY(pwidget.scaleDrawer.isShowY()); 
		
		// Color
		this.colorManager.setTheme(pwidget.colorManager.getTheme());
		this.colorManager.setFillColor(pwidget.colorManager.getFillColor(), 0.0);
		
		// Triggers
		this.triggerManager.triggerDoubleTap = pwidget.triggerManager.triggerDoubleTap;
		this.triggerManager.triggerDoubleTapB = pwidget.triggerManager.triggerDoubleTapB;
		this.triggerManager.triggerTap = pwidget.triggerManager.triggerTap;
		this.triggerManager.triggerTapB = pwidget.triggerManager.triggerTapB;
		this.triggerManager.triggerDown = pwidget.triggerManager.triggerDown;
		this.triggerManager.triggerDownB = pwidget.triggerManager.triggerDownB;
		this.triggerManager.triggerHeld = pwidget.triggerManager.triggerHeld;
		this.triggerManager.triggerHeldB = pwidget.triggerManager.triggerHeldB;
		this.triggerManager.triggerUp = pwidget.triggerManager.triggerUp;
		this.triggerManager.triggerUpB = pwidget.triggerManager.triggerUpB;
		this.triggerManager.triggerStroke = pwidget.triggerManager.triggerStroke;
		this.triggerManager.triggerStrokeB = pwidget.triggerManager.triggerStrokeB;
		this.triggerManager.triggerStrokeExit = pwidget.triggerManager.triggerStrokeExit;
		this.triggerManager.triggerStrokeExitB = pwidget.triggerManager.triggerStrokeExitB;
	}
	
	/**
	 * To be implemented by subclass.
	 * Must reset all transforms and specific parameters 
	 * @param pwidget
	 */
	public void copySpecificParameters(PSubstrate pwidget) {}
	
	

	public double getOffsetXinMM(PAttachableSubstrate linkedSubstrate) {
		// Returns 0 for substrates not attached here. A link's own offset takes precedence;
		// otherwise the offset is the gap between the minimum X edges, for example 40 mm minus 25
		// mm gives 15 mm.
		if (attachedSubstrates == null || ! attachedSubstrates.contains(linkedSubstrate)) {
			return 0d;
		}
		if (linkedSubstrate.getPLink() != null) {
			return linkedSubstrate.getPLink().getOffsetXinMM();
		}
		return linkedSubstrate.getMinXInMM() - this.getMinXInMM();
	}
	
	public double getOffsetYinMM(PAttachableSubstrate linkedSubstrate) {
		// Same rule as getOffsetXinMM, applied to the minimum Y edges.
		if (attachedSubstrates == null || ! attachedSubstrates.contains(linkedSubstrate)) {
			return 0d;
		}
		if (linkedSubstrate.getPLink() != null) {
			return linkedSubstrate.getPLink().getOffsetYinMM();
		}
		return linkedSubstrate.getMinYInMM() - this.getMinYInMM();
	}
	
	public ScaleDrawer getScaleDrawer() {
		return scaleDrawer;
	}
	

	public void playAudioFeedback() {
		AudioPlayer.getInstance("res/snd/beep-8.wav").playAll();
	}
	
	
	// called when touched by strokes
	public void processMousePressEventInPixels(Point2D pos) {
		Point2D posmm = UnitConverter.fromPixelsToMM(pos);
	}
	
	public void export() {
	}
}
