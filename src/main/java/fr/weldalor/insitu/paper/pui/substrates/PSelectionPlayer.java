/*
 * Attachable substrate with a horizontal selector curve across its middle and a stop icon, turning
 * pen events on them into OSC playback commands. Setting the millimetre shape rebuilds the central
 * curve from the new paper bounds; once initLive has run, the curve is also registered with the
 * region memory manager and session storage, and this object listens to it. Strokes drawn on the
 * player become extra selector curves; tapping one calls its selectAndPlay, and pressing the stop
 * icon sends "/stop". submitUpdate clears the receiver and sends the visible x range.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.PIconComponent;
import fr.weldalor.insitu.paper.pui.components.selector.PSelectorCurve;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

// =========================================================================================================

public class PSelectionPlayer extends PAttachableSubstrate implements PStrokeEventListener, PEventListener {

	// Constants
	private static final String ICON_FILENAME = "res/icons/selector-icon.png";
	private static final String DESCRIPTION = "Player";
	/**
	 * Grid step and margin used by getGridValue.
	 */
	private static final int DELTA = 5;
	private static final int EXTRA = 1;

	// Class Variables
	private static int pCount = 0;
	private int pInstance;
	/**
	 * Marks that initLive has run, so that setShapeInMM registers each replacement curve itself.
	 */
	private transient boolean liveStarted = false;

	PSelectorCurve centralCurve;
	PIconComponent stopButton;
	
	public PSelectionPlayer() {
		super();
		// The class lock serializes updates to the shared counter across instances and threads.
		synchronized (PSelectionPlayer.class) {
			pCount ++;
			this.pInstance = pCount;
		}
		this.setSynchro_x_axis(true);
		// Uses pInstance, the value pCount had at construction.
		this.address = "/playbar:"+String.valueOf(pInstance);
		// Both axes default to the range 0 to 1.
		this.setXTransform( new XCoordinatesTransform(this, 0, 1) );
		this.setYTransform( new YCoordinatesTransform(this, 0, 1) ); // By default, for a sequence y is from 0 to 1
		scaleDrawer.setShowX(true);
		scaleDrawer.setShowLabelX(true);
		this.setExplicitStrokeSizeInMM(2);
	}

	public void preload() {
		synchronized (PSelectionPlayer.class) {
			pCount ++;
		}
	}
	
	public void init(int x, int y) {
		super.init(x, y);
		// Reapplies the shape through the override so the central curve and stop button are built
		// for it.
		setShapeInMM(shape);
	}

	@Override
	public void initLive() {
		super.initLive();
		this.addPStrokeEventListener(this);
		liveStarted = true;
		// Requires centralCurve to exist, so setShapeInMM must have run before initLive.
		this.centralCurve.addPEventListener(this);
		this.centralCurve.initLive();
		RTreePRegionMemoryManager.getInstance(this.isPortrait).storeNode(new PRegionNode(centralCurve));
		SessionStorageManager.getInstance().storeStroke(centralCurve);
		if (this.stopButton !=null)  this.stopButton.addPEventListener(this);
	}
	
	
	public void setShapeInMM(Shape s) {
		super.setShapeInMM(s);
		
		// maj de la courbe
		PenStroke stroke = new PenStroke();
		Rectangle2D b = getBoundsOnPaper();
		// The curve is two points along the vertical center, from the left edge to the right, with
		// time 0 and force 100.
		stroke.addPoint(0L,new Point2D.Double(b.getMinX(), b.getCenterY()),100);
		stroke.addPoint(0L,new Point2D.Double(b.getMaxX(), b.getCenterY()),100);
		// The previous curve is removed from session storage and from the children before being
		// replaced.
		if (this.centralCurve !=null) {
			SessionStorageManager.getInstance().removeStroke(this.centralCurve);
			this.removeChild(this.centralCurve);
		}
		this.centralCurve = new PSelectorCurve(this,stroke);
		this.centralCurve.acceptEvents(true);
		this.addChild(centralCurve);
		if (liveStarted) {
			this.centralCurve.addPEventListener(this);
			this.centralCurve.initLive();
			RTreePRegionMemoryManager.getInstance(this.isPortrait).storeNode(new PRegionNode(centralCurve));
			SessionStorageManager.getInstance().storeStroke(centralCurve);
		}
		
		// The stop button is created only on the first call; later reshapes keep the same button,
		// its rectangle and command 0.
		if (stopButton==null) {
			stopButton = new PIconComponent(this, "res/img/player-stop.png");
			stopButton.acceptEvents(true);
			Rectangle2D b2 = new Rectangle2D.Double(-0.03, 0.15, 0.028, 0.7);
			stopButton.setCommande(0);
			stopButton.setScalableShapeinMM(b2);
			this.addChild(stopButton);
		}
	}
	
	public static String getDescription() {
		return DESCRIPTION;
	}
	
	
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}
	
	
	public void submitUpdate() {	
		OSCMessage message =  new OSCMessage();
		// The suffix is appended with no separator, e.g. "/playbar:1clear".
		message.setAddress(address+"clear");
		CommunicationManager.sendMessage( message );
		
		message =  new OSCMessage();
		message.setAddress(address+"setrange");
		float x1 = (float) xTransform.getReferenceValue();
		// The upper bound adds the width converted to value units; with reference 0 and a width
		// mapping to 1, the range sent is 0 to 1.
		float x2 = (float) (x1 + xTransform.getDeltaValueFromDistance(getWidthInMM()));
		message.addArgument(x1 );
		message.addArgument(x2 );
		CommunicationManager.sendMessage( message );
	}

	public void finalize () {
		synchronized (PSelectionPlayer.class) {
			if (pInstance == pCount) pCount--;
		}
	}
	
	
	public void strokeCreated(PStrokeEvent e) {
		// Drawn strokes become extra selector curves registered with the region memory manager,
		// but not with session storage.
		PSelectorCurve curve = new PSelectorCurve(this,e.getStroke());
		curve.initLive();
		this.addChild(curve);
		RTreePRegionMemoryManager.getInstance(this.isPortrait).storeNode(new PRegionNode(curve));
		curve.addPEventListener(this);
	}

	public void strokeEscaped(PStrokeEvent e) {
		// An escaped stroke is handled exactly like a created one.
		strokeCreated(e);
	}
	
	public void penDown(PEvent e) {
		// Any icon source sends stop; the stop button is the only icon this class adds.
		if (e.getSource() instanceof PIconComponent)   sendStop();
	}
	
	
	private void sendStop() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/stop");
		CommunicationManager.sendMessage( mess );		
	}

	public void penUp(PEvent e) {
		
	}

	public void penTapped(PEvent e) {
		if (e.getSource() instanceof PSelectorCurve) {
			PSelectorCurve selectorCurve = (PSelectorCurve) e.getSource();
			selectorCurve.selectAndPlay();
		}
	}

	public void penDoubleTapped(PEvent e) {
		
	}

	
	public double getGridValue(double value, boolean leftPoint) {
		// For value 12: 12/5 = 2.4 rounds to 2, giving 10; a left point returns 9 and a right
		// point 11. For value 1 the grid value is 0, and the left point is clamped to 0.
		double gridValue =  Math.round( value / DELTA)*DELTA;
		if (leftPoint) return Math.max(0, gridValue-EXTRA);
		return gridValue+EXTRA;
	}
}
