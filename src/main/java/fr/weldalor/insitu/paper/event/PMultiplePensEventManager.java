package fr.weldalor.insitu.paper.event;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.link.PLinkZone;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.pen.client.SimpleJavaPenEventManager;
import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;
import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.sound.record.AudioPlayer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class PMultiplePensEventManager implements ServerListener, PenListener,
		PenConnectionListener {

	/**
	 * Milliseconds after pen down during which an up can still count as a tap; TapTimerTask marks
	 * the tap expired when this elapses.
	 */
	private static final long TAP_DELAY = 280;

	/**
	 * Compared with squared distances, so the radius is about 18.7 position units (18.7 squared is
	 * about 350).
	 */
	private static final int DISTANCE_TAP_SQR_THRESHOLD = 350; // squared
																// distance

	private static final int DISTANCE_DOUBLETAP_SQR_THRESHOLD = 800; // squared
																		// distance

	private static final int LENGHT_TAP_SQR_TRESHOLD = 200;

	private static final long DOUBLE_TAP_DELAY = 300;

	/**
	 * Half-size of the box searched around the pen position by getIntersectingNodes.
	 */
	private static final int STROKE_TOUCH_BOX = 20;
	
	private static final String SOUND_FOLDER = "res/snd/";

	private boolean DEBUG = false;

	/**
	 * Created lazily by getEventManager; the constructor is protected.
	 */
	private static PMultiplePensEventManager singleton;

	boolean connected = false;

	/**
	 * Static and changed only by non-mouse pens, so mouse connections never change isPenConnected.
	 */
	private static boolean penconnected = false;

	// looking for the closest node, list of nodes that are already activated
	private HashMap<String, ArrayList<PRegionNode>> activeNodes_landscape = new HashMap<String, ArrayList<PRegionNode>>();

	// looking for the closest node, list of nodes that are already activated
	private HashMap<String, ArrayList<PRegionNode>> activeNodes_portrait = new HashMap<String, ArrayList<PRegionNode>>();

	private HashMap<String, Point2D> pointDown = new HashMap<String, Point2D>();

	private HashMap<String, Point2D> pointTapped = new HashMap<String, Point2D>();

	private HashMap<String, Point2D> lastPoint = new HashMap<String, Point2D>();

	private HashMap<String, Timer> tapTimer = new HashMap<String, Timer>();

	private HashMap<String, Boolean> tap_expired = new HashMap<String, Boolean>();

	public HashMap<String, Boolean> tappedNodes = new HashMap<String, Boolean>();

	private HashMap<String, Double> currentMoveDist = new HashMap<String, Double>();

	private HashMap<String, PenEvent> lastEvent_portrait = new HashMap<String, PenEvent>();

	private HashMap<String, PenEvent> lastEvent_landscape = new HashMap<String, PenEvent>();

	/**
	 * Registers this manager as listener of the pen event manager
	 * 
	 */
	public void start() {
		/*
		 * make sure that no previous eventmanager is registered and register
		 * listeners
		 */
		if (connected) {
			System.err.println("PSimpleEventManager already registered");
			return;
		}
		// Guarded by connected, so calling start twice registers these listeners once.
		SimpleJavaPenEventManager.getInstance().addServerListener(this);
		SimpleJavaPenEventManager.getInstance().addPenListener(this);
		SimpleJavaPenEventManager.getInstance().addPenConnectionListener(this);

		connected = true;
	}

	protected PMultiplePensEventManager() {
		super();
	}

	public static PMultiplePensEventManager getEventManager() {
		if (singleton == null) {

			singleton = new PMultiplePensEventManager();
		}
		return singleton;
	}

	/**
	 * shuts down the pen event manager if it was connected
	 * 
	 */
	public void disconnect() {
		if (connected) {
			// This shuts down the shared pen event manager instance, not only this listener.
			SimpleJavaPenEventManager.getInstance().shutdown();
		}
		connected = false;
	}

	/**
	 * Callbacks from the PEN Server
	 */

	public void receivedPensList(ServerEvent e) {
		System.err.println("Received pens list:");
		for (String[] pens : e.getPens().values()) {
			for (String pen : pens) {
				System.err.print(pen + " ");
			}
		}
		System.err.println();
	}

	public void receivedSourcesList(ServerEvent e) {
	}

	public void registrationConfirmed(ServerEvent e) {
	}

	public void sourceAdded(ServerEvent e) {
	}

	public void sourceRemoved(ServerEvent e) {
	}

	public void unregisterConfirmed(ServerEvent e) {
	}

	/**
	 * Dispatching events to the PRegionNodes
	 */

	public void tapExpired(String id, boolean expired) {
		// Also called from the tap timer thread; penUp reads tap_expired under the same lock.
		synchronized (this) {
			tap_expired.put(id, expired);
			if (expired) {
				// A tap that expires also ends any pending double tap for this pen.
				tappedNodes.put(id, false);
			}
		}
	}

	public ArrayList<PRegionNode> getContainerNodes(PenEvent event,
			RTreePRegionMemoryManager rtree) {
		// The tree is set to the event's page before it is queried.
		rtree.setPage(event.getPageID());

		// list of the nodes the event is in
		return rtree.getContainerNodes(event.getPosition());
	}

	public ArrayList<PRegionNode> getIntersectingNodes(PenEvent event,
			RTreePRegionMemoryManager rtree) {

		rtree.setPage(event.getPageID());

		// list of the nodes near the event
		return rtree.getIntersectingNodes(event.getPosition(),
				STROKE_TOUCH_BOX);
	}

	private void processDownEvent(PenEvent event) {
		String id = event.getPenID();
		RTreePRegionMemoryManager rtree = RTreePRegionMemoryManager
				.getInstance(true);

		// put found nodes in activeNodes
		activeNodes_portrait.put(id, getIntersectingNodes(event, rtree));

		// for each node in the list
		for (PRegionNode n : activeNodes_portrait.get(id)) {
			// Activate the node
			PComponent component = n.getComponent();
			// Down events are sent as type 3 to every node near the pen.
			component.processPEvent(new PEvent(component, PEvent.PEN_DOWN, event));
		}

		// store last event
		lastEvent_portrait.put(id, event);

		/* Again for landscape mode */
		rtree = RTreePRegionMemoryManager.getInstance(false);

		// The landscape tree uses its own coordinates, so the event is rebuilt with converted
		// positions. The id was read before this, so both modes use the same pen key.
		Point2D p = UnitConverter.getLandscapePaperCoordinates(event
				.getPosition());
		event = new PenEvent((Pen) event.getSource(), event.getID(),
				event.getWhen(), event.getPageID(), p.getX(), p.getY(),
				event.getAngle(), event.getPressure());

		activeNodes_landscape.put(id, getIntersectingNodes(event, rtree));

		for (PRegionNode n : activeNodes_landscape.get(id)) {
			PComponent component = n.getComponent();
			component.processPEvent(new PEvent(component, PEvent.PEN_DOWN, event));
		}

		lastEvent_landscape.put(id, event);
	}

	private void processMovedEvent(PenEvent event) {
		String id = event.getPenID();
		RTreePRegionMemoryManager rtree = RTreePRegionMemoryManager
				.getInstance(true);

		// Portrait moves use only the nodes containing the point, while landscape moves use the
		// wider intersecting box.
		ArrayList<PRegionNode> tmpList = getContainerNodes(event, rtree);

		if (activeNodes_portrait.get(id) != null) {
			/*
			 * for each node in the list that has been activated but is no
			 * longer in the new list deactivate it
			 */
			for (PRegionNode n_old : activeNodes_portrait.get(id)) {
				// Nodes the pen has left get type 7 at the previous stored position, not at the
				// new one.
				if (!isMatchingID(n_old, tmpList)) {
					PComponent component = n_old.getComponent();
					component.processPEvent(new PEvent(component, PEvent.PEN_EXITED,
							event.getWhen(), (Pen) event.getSource(), event
									.getPressure(), lastEvent_portrait.get(id)
									.getPosition()));
				}
			}
		}

		// for each node in the new list
		for (PRegionNode n_new : tmpList) {
			PComponent component = n_new.getComponent();
			/*
			 * If it is not already in the old activated list activate it
			 */
			if (activeNodes_portrait.get(id) == null
					|| !isMatchingID(n_new, activeNodes_portrait.get(id))) {
				// Newly reached nodes get type 6 before the type 5 move, which every current node
				// receives.
				component.processPEvent(new PEvent(component, PEvent.PEN_ENTERED, event
						.getWhen(), (Pen) event.getSource(),
						event.getPressure(), event.getPosition()));
			}
			component.processPEvent(new PEvent(component, PEvent.PEN_MOVED, event));
		}

		// The new list becomes the reference for the next move's leave and enter checks.
		activeNodes_portrait.put(id, tmpList);

		// store last event
		lastEvent_portrait.put(id, event);

		// same for landscape mode

		rtree = RTreePRegionMemoryManager.getInstance(false);

		Point2D p = UnitConverter.getLandscapePaperCoordinates(event
				.getPosition());
		event = new PenEvent((Pen) event.getSource(), event.getID(),
				event.getWhen(), event.getPageID(), p.getX(), p.getY(),
				event.getAngle(), event.getPressure());

		tmpList = getIntersectingNodes(event, rtree);

		if (activeNodes_landscape.get(id) != null) {
			for (PRegionNode n_old : activeNodes_landscape.get(id)) {
				if (!isMatchingID(n_old, tmpList)) {
					PComponent component = n_old.getComponent();
					component.processPEvent(new PEvent(component, PEvent.PEN_EXITED, event
							.getWhen(), (Pen) event.getSource(), event
							.getPressure(), lastEvent_landscape.get(id)
							.getPosition()));
				}
			}
		}

		for (PRegionNode n_new : tmpList) {
			PComponent component = n_new.getComponent();
			if (activeNodes_landscape.get(id) == null
					|| !isMatchingID(n_new, activeNodes_landscape.get(id))) {
				component.processPEvent(new PEvent(component, PEvent.PEN_ENTERED, event
						.getWhen(), (Pen) event.getSource(),
						event.getPressure(), event.getPosition()));
			}
			component.processPEvent(new PEvent(component, PEvent.PEN_MOVED, event));
		}

		activeNodes_landscape.put(id, tmpList);

		// store last event
		lastEvent_landscape.put(id, event);
	}

	private boolean isMatchingID(PRegionNode n_old, ArrayList<PRegionNode> list) {

		for (Iterator<PRegionNode> iterator = list.iterator(); iterator
				.hasNext();) {
			PRegionNode n_new = iterator.next();
			// Nodes are matched by getId, not by reference.
			if (n_new.getId() == n_old.getId()) {
				return true;
			}
		}
		return false;
	}

	private void processUpEvent(PenEvent event, short type) {
		RTreePRegionMemoryManager rtree = RTreePRegionMemoryManager
				.getInstance(true);

		ArrayList<PRegionNode> tmpList = getIntersectingNodes(event, rtree);

		// for each node in the list
		for (PRegionNode n : tmpList) {
			// Activate the node
			PComponent component = n.getComponent();
			// Up-type events go to nodes near the pen, not to those stored at pen down.
			component.processPEvent(new PEvent(component, type, event));
		}

		// Again for landscape mode
		rtree = RTreePRegionMemoryManager.getInstance(false);

		Point2D p = UnitConverter.getLandscapePaperCoordinates(event
				.getPosition());
		event = new PenEvent((Pen) event.getSource(), event.getID(),
				event.getWhen(), event.getPageID(), p.getX(), p.getY(),
				event.getAngle(), event.getPressure());

		tmpList = getIntersectingNodes(event, rtree);

		for (PRegionNode n : tmpList) {
			// Activate the node
			PComponent component = n.getComponent();
			component.processPEvent(new PEvent(component, type, event));
		}
	}

	//
	// Other pen related events
	//

	public void penEnteredProximity(PenEvent event) {
	}

	public void penExitedProximity(PenEvent event) {
	}

	public void penHovered(PenEvent event) {
	}

	/**
	 * Processes pen down event by dispatching it to the nodes under the pen
	 * and starting the tap time out
	 * 
	 */
	public void penDown(PenEvent event) {
		String id = event.getPenID();
		if (DEBUG)
			System.out.println(event);
		// After a single tap this holds the double-tap timer. Cancelling it keeps tappedNodes true
		// so this press can finish a double tap.
		if (tapTimer.get(id) != null) {
			tapTimer.get(id).cancel();
		}

		pointDown.put(id, event.getPosition());
		currentMoveDist.put(id, 0.0);
		lastPoint.put(id, pointDown.get(id));

		processDownEvent(event);

		// Reset only after dispatch, so a new tap starts unexpired.
		tapExpired(id, false);

		// Set time out of a tap
		Timer timer = new Timer();
		timer.schedule(new TapTimerTask(this, id), TAP_DELAY);
		tapTimer.put(id, timer);
	}

	public void penMoved(PenEvent event) {
		String id = event.getPenID();
		if (DEBUG)
			System.out.println(event);
		// Movement is tracked only while a tap is still possible.
		boolean tapOpen;
		synchronized (this) {
			tapOpen = tap_expired.get(id) == false;
		}
		if (tapOpen) {
			currentMoveDist.put(id, currentMoveDist.get(id)
					+ event.getPosition().distanceSq(lastPoint.get(id)));

			lastPoint.put(id, event.getPosition());

			// Verify that we are still in a tap
			if (event.getPosition().distanceSq(pointDown.get(id)) > DISTANCE_TAP_SQR_THRESHOLD
					|| currentMoveDist.get(id) > LENGHT_TAP_SQR_TRESHOLD) {
				tapExpired(id, true);
			}

		}
		processMovedEvent(event);
	}

	/**
	 * Processes the up events. When the motion was under a certain time
	 * threshold it is considered a tap.
	 * 
	 */
	public void penUp(PenEvent event) {
		if (DEBUG)
			System.out.println(event);

		boolean expired = false;
		boolean tapped = false;

		String id = event.getPenID();

		synchronized (this) {
			// The timer is cancelled under the lock so an expiry cannot race this read.
			expired = tap_expired.get(id);
			tapped = tappedNodes.get(id) != null && tappedNodes.get(id) == true;
			if (tapTimer.get(id) != null) {
				tapTimer.get(id).cancel();

			}
		}

		/*
		 * Detect a tap
		 */
		if (!expired) {
			// double tap
			if (tapped
					&& event.getPosition().distanceSq(pointTapped.get(id)) < DISTANCE_DOUBLETAP_SQR_THRESHOLD) {
				// The first tap already sent type 1, so a double tap yields type 1 then type 2.
				processUpEvent(event, PEvent.PEN_DOUBLETAP);
				// we've got the tap, next one is not a double tap
				synchronized (this) {
					tappedNodes.put(id, false);
				}
			} else { // tap
				// A single tap sends type 1 and arms a double-tap window of DOUBLE_TAP_DELAY at
				// this point.
				processUpEvent(event, PEvent.PEN_TAP);
				// Sends a simple tap if no other tap occurs immediately
				synchronized (this) {
					tappedNodes.put(id, true);
				}
				pointTapped.put(id, event.getPosition());
				// Set time out of a double tap
				Timer timer = new Timer();
				timer.schedule(new DoubleTapTimerTask(this, id), DOUBLE_TAP_DELAY);
				tapTimer.put(id, timer);
			}

		}

		// Type 4 is always sent on up, after any tap type.
		processUpEvent(event, PEvent.PEN_UP);

	}

	/**
	 * Returns the point where the line from p through pc crosses the node's paper bounds. For
	 * example, p=(0,0), pc=(10,10) and minY=5 give (5,5).
	 */
	private Point2D findIntersectionPoint(Point2D p, Point2D pc,
			PComponent node, boolean clicked) {
		// obj found which is not inside an other
		// compute intersection point

		// no intersection point for connected regions links
		// because without interaction objects there is no intersection
		// with paper border
		if (node instanceof PLinkZone) {
			if (clicked) {
				return pc;
			} else {
				return p;
			}
		}

		Rectangle2D node_DonPaperBound = node.getBoundsOnPaper();

		if (node_DonPaperBound == null) {
			if (clicked) {
				return pc;
			} else {
				return p;
			}
		}

		// for an objet no include in this one, compute intersection point
		if (((p.getY() < node_DonPaperBound.getMinY()) && (node_DonPaperBound
				.getMinY() <= pc.getY()))) { // upper intersection
			double y_io = node_DonPaperBound.getMinY();
			double x_io = p.getX() + (p.getX() - pc.getX())
					* (y_io - p.getY()) / (p.getY() - pc.getY());
			return new Point2D.Double(x_io, y_io);
		}

		else if (((p.getY() > node_DonPaperBound.getMaxY()) && (node_DonPaperBound
				.getMaxY() >= pc.getY()))) { // lower intersection

			double y_io = node_DonPaperBound.getMaxY();
			double x_io = p.getX() + (p.getX() - pc.getX())
					* (y_io - p.getY()) / (p.getY() - pc.getY());

			return new Point2D.Double(x_io, y_io);
		}

		else if (((p.getX() < node_DonPaperBound.getMinX()) && (node_DonPaperBound
				.getMinX() <= pc.getX()))) { // far left intersection

			double x_io = node_DonPaperBound.getMinX();
			double y_io = p.getY() + (p.getY() - pc.getY())
					* (x_io - p.getX()) / (p.getX() - pc.getX());

			return new Point2D.Double(x_io, y_io);
		} else if (((p.getX() > node_DonPaperBound.getMaxX()) && (node_DonPaperBound
				.getMaxX() >= pc.getX()))) { // far right intersection

			double x_io = node_DonPaperBound.getMaxX();

			double y_io = p.getY() + (p.getY() - pc.getY())
					* (x_io - p.getX()) / (p.getX() - pc.getX());

			return new Point2D.Double(x_io, y_io);

		}

		// we have somehow a pen on the paper border -- it happens !
		else
			return clicked ? pc : p;
	}

	@Override
	public void penConnected(PenEvent event) {

		// Pen ids containing "MOUSE" do not affect penconnected.
		if (!event.getPenID().contains("MOUSE")) {
			penconnected = true;
		}

		// OSC status message: "penstatus", 1 for connected, then the pen id.
		OSCMessage msg = new OSCMessage();
		msg.addArgument("penstatus");
		msg.addArgument(1);
		msg.addArgument(event.getPenID());
		CommunicationManager.sendMessage(msg);
		
		AudioPlayer player = AudioPlayer
				.getInstance(SOUND_FOLDER+"pen-connected.wav");
		// If no player is available, the event is still reported, but no sound plays.
		if (player != null) {
			player.playAll();
		}

	}

	@Override
	public void penDisconnected(PenEvent event) {

		if (!event.getPenID().contains("MOUSE")) {
			penconnected = false;
		}
		// Same message as on connect, with 0 for disconnected.
		OSCMessage msg = new OSCMessage();
		msg.addArgument("penstatus");
		msg.addArgument(0);
		msg.addArgument(event.getPenID());
		CommunicationManager.sendMessage(msg);
		
		AudioPlayer player = AudioPlayer
				.getInstance(SOUND_FOLDER+"pen-disconnected.wav");
		if (player != null) {
			player.playAll();
		}

	}

	/**
	 * @return the penConnected
	 */
	public static boolean isPenConnected() {
		return penconnected;
	}

}
