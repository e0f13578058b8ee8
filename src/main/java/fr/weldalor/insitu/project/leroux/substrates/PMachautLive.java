/*
 * Collects pen strokes drawn on a substrate, keeping a copy of each resampled with DISTANCE, and
 * paints a background image. Pen movement is streamed live over OSC through CommunicationManager,
 * thinned so that a moved event is sent only after the pen goes more than DISTANCE from the last
 * sent point. Holding the pen sends the whole stroke set as a sequence: a clear message, one
 * points message per stroke, then an end message. initLive registers this object as listener for
 * its own events and sets the time reference for all timestamps.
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
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.strokes.StrokePoint;

import java.awt.Graphics2D;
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

public class PMachautLive extends PSubstrate
		implements PStrokeEventListener, PHoldEventListener, PEventListener, PMotionEventListener {

	private static final String ICON_FILENAME = "res/icons/machautlive-icon.png";

	private static final String DESCRIPTION = "machautlive";
	private static final String IMAGE_FOLDER = "./machaut";

	protected static final String DEFAULT_IMG_PATH = IMAGE_FOLDER + "/blue1.png";

	protected String backgroundimgFile = DEFAULT_IMG_PATH;

	/**
	 * The background image, read lazily from backgroundimgFile. It stays null
	 * until it has been read or if reading failed.
	 */
	private transient BufferedImage img = null;

	/**
	 * If the image should keep its original ratio. If false the image is scaled
	 * without ratio.
	 */
	protected boolean keepRatio = true;

	private static int pCount = 0;
	private int pInstance;

	/** Reference (0) time */
	private transient long time_ref = 0;

	private int val_id = 0;

	private boolean streaming = true;
	/**
	 * Resampled copies, one per source stroke, in arrival order; this is the list sendAllStrokes
	 * sends.
	 */
	private ArrayList<PenStroke> strokes;
	/** The original strokes whose resampled copies are held in strokes. */
	private transient ArrayList<PenStroke> sourceStrokes;
	/**
	 * Millimetre position of the last streamed down or moved event, the reference for thinning in
	 * penMoved.
	 */
	transient Point2D prev_p;
	/**
	 * Shared spacing used both to resample strokes and as the movement threshold in penMoved.
	 */
	private static transient double DISTANCE = 1;

	public PMachautLive() {
		acceptEvents(true);
		pCount++;
		this.pInstance = pCount;

		// Read while val_id is still 0; outgoing messages call getOSCAddress instead, so they
		// follow setNumber.
		this.address = getOSCAddress();

		xTransform = new XCoordinatesTransform(this, 0f, 1f);
		yTransform = new YCoordinatesTransform(this, 0f, 1f);

		strokes = new ArrayList<PenStroke>();

	}

	@Override
	public void initLive() {
		super.initLive();

		this.addPStrokeEventListener(this);
		this.addPHoldEventListener(this);
		this.addPEventListener(this);
		this.addPMotionEventListener(this);

		setExplicitStrokeSizeInMM(0.5f);

		// Stream and stroke timestamps are sent as milliseconds elapsed since this moment.
		this.time_ref = System.currentTimeMillis();


	}
	protected void updateImage() {

	}
	@Override
	public void drawLabel(Graphics2D g2) {
		//Does nothing
	}
	@Override
	public void drawScale(Graphics2D g2) {
		// Only the background image and scale are painted here; the collected strokes are not
		// drawn by this method.
		if (backgroundimgFile != null) {

			// Read once and cached; on failure img stays null and the read is tried again on the
			// next paint.
			if (img == null) {

				try {
					img = ImageIO.read(new File(backgroundimgFile));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			Rectangle2D bounds = getBoundsInPixels();
	
			if (img != null) {
	
				if (keepRatio) {
					// scaling the image to the height of the bounds and painting once
					AffineTransform transform = AffineTransform.getTranslateInstance(bounds.getMinX(), bounds.getMinY());
	
					double scale = 1;
					// Only the height sets the scale, so a 1000-pixel-high image in 500-pixel-high
					// bounds is drawn at half size with its ratio kept.
					scale = bounds.getHeight() / img.getHeight();
					transform.scale(scale, scale);
					g2.drawImage(img, transform, null);
				} else {
	
					g2.drawImage(img, (int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMaxX(),
							(int) bounds.getMaxY(), 0, 0, img.getWidth(), img.getHeight(), null);
	
				}
	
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

	@Override
	public boolean acceptsDataFromFile() {
		return true;
	}

	@Override
	public void loadDataFromFile(File file) throws FileNotFoundException, IOException {
		this.backgroundimgFile = file.getPath();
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
		if (sourceStrokes == null) {
			// Created here when null; as a transient field it is not kept through serialization.
			sourceStrokes = new ArrayList<PenStroke>();
		}
		// A stroke already held is ignored, so replaying the same strokes adds no duplicate
		// copies.
		if (!sourceStrokes.contains(ps)) {
			sourceStrokes.add(ps);
			strokes.add(ps.getResampled(DISTANCE));
		}
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	@Override
	public void PenHeld(PEvent e) {
		// Holding the pen anywhere on the substrate resends every stroke.
		sendAllStrokes();
	}

	/**
	 * Each points message carries four values per point: transformed x and y, milliseconds since
	 * time_ref as an int, and force, so a 3-point stroke gives 2 + 12 arguments.
	 */
	private void sendAllStrokes() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		// clearing points
		mess.addArgument("stroke");
		mess.addArgument("clear");
		CommunicationManager.sendMessage(mess);
		// sending existing strokes
		for (PenStroke ps : strokes) {
			mess = new OSCMessage(getOSCAddress());
			mess.addArgument("stroke");
			mess.addArgument("points");
			for (StrokePoint sp : ps.getStrokePoints()) {
				mess.addArgument(this.xTransform.getValueFromPosition(sp.getPositionInMM().getX()));
				mess.addArgument(this.yTransform.getValueFromPosition(sp.getPositionInMM().getY()));
				mess.addArgument((int) (sp.getTime() - time_ref));
				mess.addArgument(sp.getForce());
			}
			CommunicationManager.sendMessage(mess);
		}
		mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument("stroke");
		mess.addArgument("end");
		CommunicationManager.sendMessage(mess);
	}

	private boolean is2ndPen(PEvent e) {
		return e.getPenSource().getID().equals("p22a1f1f8");

	}

	@Override
	public void penMoved(PEvent e) {
		// The reference moves only when an event is sent, so slow drift is streamed once it adds
		// up to more than DISTANCE from the last sent point.
		if (StrokeGeometryUtils.distance(prev_p, e.getPositionInMM()) > DISTANCE) {
			streamEvents(e);
			prev_p = e.getPositionInMM();
		}

	}

	@Override
	public void penEntered(PEvent e) {
		penDown(e);

	}

	@Override
	public void penExited(PEvent e) {
		penUp(e);
	}

	@Override
	public void penDown(PEvent e) {
		streamEvents(e);
		// Resets the thinning reference to where the pen landed.
		prev_p = e.getPositionInMM();
	}

	@Override
	public void penUp(PEvent e) {
		streamEvents(e);
	}

	/**
	 * Same format as sendAllStrokes points, preceded by "stream" and the event kind; an event ID
	 * other than down, up or moved adds no kind.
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
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		// Existing strokes go through the same duplicate check, so passing strokes already held
		// changes nothing.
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

	@Override
	public void clearPData() {
		super.clearPData();
		// Both lists are replaced before sending, so receivers get a clear followed directly by an
		// end.
		this.strokes = new ArrayList<PenStroke>();
		this.sourceStrokes = new ArrayList<PenStroke>();
		sendAllStrokes();
	}

	public int getNumberID() {
		return this.val_id;
	}

}
