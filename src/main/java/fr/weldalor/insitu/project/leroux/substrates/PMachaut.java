/*
 * Turns pen strokes drawn on a paper substrate into grouped shapes, paints them over a background
 * image, and reports them as OSC messages sent through CommunicationManager. Each new stroke joins
 * the shapes it touches, merging them into one, or starts a new shape. In edit mode it instead
 * becomes the trajectory of the shapes containing its first point. After each stroke every shape
 * is resent as a "centroids" message and a "pitches" message; pen holds collect shape pitches into
 * a chord, taps submit shape updates, and mouse presses open a type menu. initLive registers this
 * object as listener for its own events, sets the time reference and creates the chord list that
 * pen holds add to.
 */
package fr.weldalor.insitu.project.leroux.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.ShapeUtilities;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.project.leroux.JSonExporter;
import fr.weldalor.insitu.project.leroux.LerouxApp;
import fr.weldalor.insitu.project.leroux.MachautParametersPanel;
import fr.weldalor.insitu.project.leroux.PMachautShape;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class PMachaut extends PSubstrate
		implements PStrokeEventListener, PHoldEventListener, PEventListener, PMotionEventListener {

	private static final String ICON_FILENAME = "res/icons/machaut-icon.png";

	private static final String DESCRIPTION = "machaut";
	private static final String IMAGE_FOLDER = "./machaut";

	protected static final String DEFAULT_IMG_PATH = IMAGE_FOLDER + "/Export_orange.jpg";
	/**
	 * Shared by all instances and filled on the first call to getExistingTypes; its last entry
	 * "delete" removes a shape instead of setting its type.
	 */
	private static ArrayList<String> existingTypes = null;

	protected String backgroundimgFile = DEFAULT_IMG_PATH;

	/**
	 * The background image, read lazily from backgroundimgFile. It stays null
	 * until it has been read or if reading failed.
	 */
	private transient BufferedImage img = null;

	/**
	 * If the image of the PMachaut should keep its original ratio. If false the
	 * image is scaled without ratio.
	 */
	protected boolean keepRatio = true;

	/**
	 * Counts instances created; each one records its 1-based rank in pInstance.
	 */
	private static int pCount = 0;
	private int pInstance;

	/** Reference (0) time */
	private transient long time_ref = 0;

	/**
	 * Pitches currently in the chord, without duplicates, in the order first added; created by
	 * initLive.
	 */
	private transient ArrayList<Integer> chord;

	/**
	 * Number appended to "/machaut" to form the OSC address, so 0 gives "/machaut0".
	 */
	private int val_id = 0;

	private boolean isDoubleMode;

	/**
	 * When false, streamEvents sends nothing; shape, pitch and chord messages are still sent.
	 */
	private boolean streaming = true;
	private ArrayList<PMachautShape> elements = new ArrayList<PMachautShape>();

	/**
	 * Chooses in processStroke between grouping strokes into shapes (false) and assigning them as
	 * trajectories (true).
	 */
	private transient boolean editMode = false;

	public PMachaut() {
		acceptEvents(true);
		pCount++;
		this.pInstance = pCount;

		// Read while val_id is still 0, so address holds "/machaut0"; a later setNumber changes
		// only what getOSCAddress returns, which every message built here uses.
		this.address = getOSCAddress();

		// Axis transforms built with the range 0 to 1; getValueFromPosition converts millimetre
		// positions through them before they are sent.
		xTransform = new XCoordinatesTransform(this, 0f, 1f);
		yTransform = new YCoordinatesTransform(this, 0f, 1f);
	}

	@Override
	public void initLive() {
		super.initLive();

		this.addPStrokeEventListener(this);
		this.addPHoldEventListener(this);
		this.addPEventListener(this);
		this.addPMotionEventListener(this);

		setExplicitStrokeSizeInMM(1.5f);

		// Stream timestamps are sent as milliseconds elapsed since this moment.
		this.time_ref = System.currentTimeMillis();

		chord = new ArrayList<>();

		// Each restored shape is asked to store itself in memory once live; getPointContainers
		// finds shapes through the region memory manager.
		for (PMachautShape ms : elements) {
			ms.storeInMemory();
		}

	}
	protected void updateImage() {

	}
	@Override
	public void drawScale(Graphics2D g2) {
		// Without an image file nothing is drawn, not even the shapes.
		if (backgroundimgFile == null)
			return;

		// Read once and cached; if reading fails img stays null and the read is tried again on the
		// next paint.
		if (img == null) {

			try {
				img = ImageIO.read(new File(backgroundimgFile));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		Rectangle2D bounds = getBoundsInPixels();

		if (img != null) {

			if (keepRatio) {
				// scaling the image to the height of the bounds and painting once
				AffineTransform transform = AffineTransform.getTranslateInstance(bounds.getMinX(), bounds.getMinY());

				double scale = 1;
				// Only the height sets the scale, so the width follows the image ratio and may not
				// match the bounds; a 1000-pixel-high image in 500-pixel-high bounds is drawn at
				// half size.
				scale = bounds.getHeight() / img.getHeight();
				transform.scale(scale, scale);
				g2.drawImage(img, transform, null);
			} else {

				// Stretches the whole image onto the bounds rectangle, ignoring its ratio.
				g2.drawImage(img, (int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMaxX(),
						(int) bounds.getMaxY(), 0, 0, img.getWidth(), img.getHeight(), null);

			}

			// The scale is drawn only when an image was loaded.
			scaleDrawer.drawScale(g2);
		}

		if(elements==null)
			elements = new ArrayList<PMachautShape>();
		// Iterates a copy so that changes to elements during painting do not disturb the loop.
		for (PMachautShape ms : new ArrayList<PMachautShape>(elements)) {
			ms.paintOnScreen(g2);
		}
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	public boolean acceptsDataFromFile() {
		return true;
	}

	@Override
	public void loadDataFromFile(File file) throws FileNotFoundException, IOException {
		this.backgroundimgFile = file.getPath();
		// Clearing img makes the next drawScale read the new file.
		this.img = null;
	}

	/**
	 * a stroke is created...
	 * @see fr.weldalor.insitu.paper.event.PStrokeEventListener#strokeCreated(fr.weldalor.insitu.paper.event.PStrokeEvent)
	 */
	@Override
	public void strokeCreated(PStrokeEvent e) {
		processStroke(e.getStroke());
	}

		
	private void processStroke(PenStroke ps) {
		PMachautShape machautShape;
		if (!this.editMode) {
			machautShape = findExistingShape(ps);
			if (machautShape != null) {
				machautShape.addPenStroke(ps);
			} else {
				PMachautShape ms;
				ms = new PMachautShape(this, ps);
				elements.add(ms);
			}
		} else {
			// The stroke is not kept as a shape here; it becomes the trajectory of each shape
			// whose region contains its first point.
			ArrayList<PMachautShape> containers = getPointContainers(ps.getFirstPoint().getPosition());
			if (containers != null && containers.size() > 0) {
				for (PMachautShape mach : containers) {
					mach.setTrajectory(ps);
				}
			}
		}
		// Sent after every stroke, so receivers get the whole current set of shapes rather than a
		// change.
		sendCentroids();
		sendPitches();

	}

	/**
	 * Returns the first shape the stroke touches, where touching means crossing the shape's
	 * outline or passing within 1 mm of it, with bounding boxes checked first. Each further
	 * touched shape has its strokes moved into that first one and is removed from elements, so a
	 * stroke bridging shapes A and B merges B into A. Returns null when nothing is touched. It
	 * loops over a copy because it removes from elements meanwhile.
	 */
	private PMachautShape findExistingShape(PenStroke ps) {

		PMachautShape res = null;
		ArrayList<PMachautShape> tmp_elements = new ArrayList<>(elements);

		for (PMachautShape ms : tmp_elements) {

			if (ms.getShapeInMM() != null && ms.getBoundsInMM().intersects(ps.getBoundsInMM())) {
				if (ShapeUtilities.getIntersections(ms.getShapeInMM(), ps.getShapeInMM()).size() > 0
						|| ms.getDistanceInMMs(ps) < 1) {

					if (res != null) {
						// merge stroke with previously found shape
						for (PStroke p : ms.getStrokes()) {
							res.addPStroke(p);
						}
						this.elements.remove(ms);
					} else
						res = ms;
				}
			}
		}
		return res;
	}

	/**
	 * Returns the shapes whose stored regions contain the point, or null when no region contains
	 * it; if only other kinds of region contain it the list is empty. The substrate's page is
	 * created in the manager before it is queried.
	 */
	private ArrayList<PMachautShape> getPointContainers(Point2D p) {
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(this.isPortrait);
		manager.createPage(this.getSourcePageID());

		ArrayList<PRegionNode> nodes = manager.getContainerNodes(p);

		if (nodes == null || nodes.size() == 0) {
			return null;
		}
		ArrayList<PMachautShape> m_strokes = new ArrayList<PMachautShape>();

		for (PRegionNode n : nodes) {
			if (n.getComponent() instanceof PMachautShape) {
				m_strokes.add((PMachautShape) n.getComponent());
			}
		}
		return m_strokes;

	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// Escaped strokes are handled exactly like created ones.
		strokeCreated(e);
	}

	@Override
	public void PenHeld(PEvent e) {
		// Each shape found adds its pitch, and the chord is resent once per shape.
		ArrayList<PMachautShape> containers = getPointContainers(e.getPoint());
		if (containers != null) {
			for (PMachautShape mach : containers) {
				this.addNoteToChord(mach.getPitch());
			}
		}
	}

	private boolean is2ndPen(PEvent e) {
		return e.getPenSource().getID().equals("p22a1f1f8");

	}

	/**
	 * Sends seven arguments per shape, in elements order: centroid x and y through the axis
	 * transforms, duration and onset as ints, pitch, area and type. Onsets are taken relative to
	 * the earliest onset among all shapes.
	 */
	private void sendCentroids() {

		OSCMessage mess = new OSCMessage(getOSCAddress());
		mess.addArgument("centroids");
		long ref = getMachautShapeTimeRef();

		for (PMachautShape comp : new ArrayList<PMachautShape>(this.elements)) {
			Point2D centroid = comp.getCentroidInMM();
			// apply transforms
			mess.addArgument(this.xTransform.getValueFromPosition(centroid.getX()));
			mess.addArgument(this.yTransform.getValueFromPosition(centroid.getY()));
			
			mess.addArgument((int) comp.getDuration());
			mess.addArgument((int) comp.getRelativeOnset(ref));
			mess.addArgument(comp.getPitch());
			mess.addArgument(comp.getArea());
			mess.addArgument(comp.getType());

		}
		CommunicationManager.sendMessage(mess);
	}

	/**
	 * Smallest onset among the shapes, or 0 when there are none; onsets 5200, 3100 and 4000 give
	 * 3100.
	 */
	private long getMachautShapeTimeRef() {
		if (this.elements.size() == 0)
			return 0;
		long ref = Long.MAX_VALUE;
		for (PMachautShape comp : new ArrayList<PMachautShape>(this.elements)) {
			if (comp.getOnset() < ref)
				ref = comp.getOnset();
		}
		return ref;
	}

	/**
	 * Pitches follow the same shape order as sendCentroids.
	 */
	private void sendPitches() {
		OSCMessage mess = new OSCMessage(getOSCAddress());
		mess.addArgument("pitches");
		for (PMachautShape comp : new ArrayList<PMachautShape>(this.elements)) {
			mess.addArgument(comp.getPitch());
		}
		CommunicationManager.sendMessage(mess);

	}

	private void sendChord() {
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
		// Entering the substrate counts as a pen down, and exiting as a pen up.
		penDown(e);

	}

	@Override
	public void penExited(PEvent e) {
		penUp(e);
	}

	@Override
	public void penDown(PEvent e) {
		streamEvents(e);
		// A pen down also resends all shapes and pitches.
		sendCentroids();
		sendPitches();
	}

	@Override
	public void penUp(PEvent e) {
		streamEvents(e);
	}

	/**
	 * Sends "stream", the event kind, transformed x and y, milliseconds since time_ref as an int,
	 * and pressure. An event ID other than down, up or moved adds no kind, so that message is one
	 * argument shorter.
	 */
	private void streamEvents(PEvent e) {
		if (streaming) {
			OSCMessage mess = new OSCMessage();
			// TODO : discrimination de plume
			mess.setAddress(getOSCAddress());
			mess.addArgument("stream");

			switch (e.getID()) {
			case PEvent.PEN_DOWN:
				mess.addArgument("down");
				break;
			case PEvent.PEN_UP:
				mess.addArgument("up");

				break;
			case PEvent.PEN_MOVED:
				mess.addArgument("moved");
				break;
			}

			// apply transform
			mess.addArgument(this.xTransform.getValueFromPosition(e.getPositionInMM().getX()));
			mess.addArgument(this.yTransform.getValueFromPosition(e.getPositionInMM().getY()));

			mess.addArgument((int) (e.getWhen() - time_ref));
			mess.addArgument(e.getPressure());

			CommunicationManager.sendMessage(mess);

		}
	}

	@Override
	public void penTapped(PEvent e) {
		// Tapping submits an update for each shape under the pen; taps outside shapes do nothing.
		ArrayList<PMachautShape> containers = getPointContainers(e.getPoint());
		if (containers != null) {
			for (PMachautShape mach : containers) {
				mach.submitUpdate();
			}
		}
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

	@Override
	public JComponent getParametersPanel() {
		return new MachautParametersPanel(this);
	}

	@Override
	public boolean enableParamFrame() {
		return true;
	}

	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		// Strokes are replayed in order through the same grouping as live strokes, so messages are
		// sent for each one.
		for (PenStroke ps : strokes) {
			processStroke(ps);
		}
	}


	public void setNumber(int value) {
		this.val_id = value;
	}

	@Override
	public String getOSCAddress() {
		return "/machaut" + String.valueOf(this.val_id);
	}

	public void setStreaming(boolean stream) {
		this.streaming = stream;
	}

	public boolean isStreaming() {
		return this.streaming;
	}

	public int getNumberID() {
		return this.val_id;
	}

	public void addNoteToChord(int pitch) {
		// A pitch already in the chord is not added again, but the chord is still resent.
		if (!this.chord.contains(pitch)) {
			this.chord.add(pitch);
		}
		sendChord();

	}

	public void clearChord() {
		this.chord = new ArrayList<>();
		sendChord();
	}

	@Override
	public void clearPData() {
		// Empties the shapes and sends an empty chord; no centroid or pitch message is sent here.
		this.elements.clear();
		clearChord();

	}

	@Override
	public void processMousePressEventInPixels(Point2D pos) {
		// In mouse mode presses are ignored here.
		if (LerouxApp.getInstance().isMouseMode())
			return;

		// Pixels go to millimetres, then to paper coordinates, the space the region manager is
		// queried in.
		Point2D pos_paper = UnitConverter.fromMMToPaperCoords(UnitConverter.fromPixelsToMM(pos));
		ArrayList<PMachautShape> containers = getPointContainers(pos_paper);
		if (containers != null) {
			for (PMachautShape mach : containers) {
				showTypeSelectionMenu(mach);
			}
		}
	}

	private void showTypeSelectionMenu(PMachautShape mach) {
		try {
			// Offers the shared type list with the shape's current type preselected; cancelling
			// returns null and changes nothing.
			Object res = JOptionPane.showInputDialog(null, "Choix du type\n", "Type Dialog", JOptionPane.QUESTION_MESSAGE, null, this.getExistingTypes(),
					mach.getType());

			if (res instanceof String) {
				String cmd = (String) res;
				// Only removes the shape from elements; no message reports it until the next
				// stroke or pen down.
				if (cmd.equals("delete")) {
					this.elements.remove(mach);
					mach = null;
				} else {
					mach.setType(cmd);
					LerouxApp.refreshUI();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call appends the same seven entries; getExistingTypes calls it only while the list is
	 * null, so it is filled once.
	 */
	private void populate_types() {
		if (existingTypes == null)
			existingTypes = new ArrayList<String>();
		existingTypes.add("0");
		existingTypes.add("1");
		existingTypes.add("2");
		existingTypes.add("3");
		existingTypes.add("4");
		existingTypes.add("5");
		existingTypes.add("delete");

	}

	public String[] getExistingTypes() {
		if (existingTypes == null)
			populate_types();

		// A new array is built on each call from the shared list.
		String res[] = new String[existingTypes.size()];
		for (int i = 0; i < existingTypes.size(); i++) {
			res[i] = existingTypes.get(i);
		}
		return res;
	}

	@Override
	public void export() {
		JSonExporter.export2JSon(this);
	}

	public ArrayList<PMachautShape> getElements() {
		return elements;
	}
}
