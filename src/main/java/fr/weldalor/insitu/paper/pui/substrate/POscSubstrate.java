/*
 * Exposes a paper widget to OSC clients in both directions. Pen, motion, stroke and hold events on
 * the widget or on any child it listens to reach the listener methods. Each is flattened into an
 * OSC message addressed to the widget, or to widget/childID, and passed to CommunicationManager.
 * Client messages go through processOSCMessage, which picks a handler by function name and
 * argument count to create, move, delete or list children or to set a background image, then sends
 * the client one reply. A static counter shared by all instances numbers each widget to build its
 * address, and events are forwarded only after initLive has registered the listeners.
 */
package fr.weldalor.insitu.paper.pui.substrate;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.StrokePoint;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.Date;

import javax.swing.ImageIcon;

public class POscSubstrate extends PAttachableSubstrate implements PEventListener, PMotionEventListener, PStrokeEventListener, PHoldEventListener {

	private static final String DESCRIPTION = "oscWidget";
	private static final String IMAGE_FOLDER = "res/img/";
	/**
	 * Resolves to res/img/oscWidget-icon.jpeg.
	 */
	protected final static String DEFAULT_IMG_PATH = IMAGE_FOLDER + DESCRIPTION + "-icon.jpeg";
	/**
	 * Path last accepted by setImage; while null, drawScale paints nothing.
	 */
	private String backgroundimgFile;
	/**
	 * Shared by every instance and only ever incremented, by the constructor and by preload, so
	 * each increment yields a new instance number.
	 */
	private static int pCount = 0;
	/**
	 * When true, drawScale stretches the background image over the widget bounds; otherwise the
	 * image is drawn at its own size from the top-left corner.
	 */
	private boolean resizeImg = false;

	public POscSubstrate() {
		super();

		acceptEvents(true);
		// With pCount at 2 before this call, this widget becomes instance 3 with address
		// /oscWidget3.
		pCount += 1;
		pinstance = pCount;
		address = "/" + DESCRIPTION + String.valueOf(pinstance);

	}

	/**
	 * Registers this widget as listener on itself and on each current child, so child events reach
	 * the same handlers with the child as event source and get the child ID in their address.
	 * Children added later are registered by initLiveChild instead.
	 */
	public void initLive() {
		xTransform = new XCoordinatesTransform(this);
		yTransform = new YCoordinatesTransform(this);
		addPEventListener(this);
		addPMotionEventListener(this);
		addPStrokeEventListener(this);
		addPHoldEventListener(this);
		for (PComponent child : getChildren()) {
			child.addPEventListener(this);
			child.addPMotionEventListener(this);
			child.addPStrokeEventListener(this);
			child.addPHoldEventListener(this);
		}
	}

	/**
	 * Consumes a number from the shared counter without changing this instance's address, so the
	 * next constructed widget skips that number.
	 */
	public void preload() {
		pCount += 1;
	}

	public void finalize() {
		// instance numbers are not reused, so live widgets keep unique addresses
	}

	/**
	 * Children recompute their shapes from their relative shapes so they follow the new widget
	 * shape; the millimetre setter below does the same.
	 */
	public void setShapeInPixels(Shape s) {
		super.setShapeInPixels(s);
		for (PComponent pcomp : getChildren()) {
			pcomp.updateShapeFromRelativeShape();
		}
	}

	public void setShapeInMM(Shape s) {
		super.setShapeInMM(s);
		for (PComponent pcomp : getChildren()) {

			pcomp.updateShapeFromRelativeShape();
		}
	}

	@Override
	public void drawScale(Graphics2D g2) {
		if (backgroundimgFile != null) {
			// A new ImageIcon is built from the stored path on each paint call.
			Image backgroundimg = new ImageIcon(backgroundimgFile).getImage();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			Rectangle2D bounds = getBoundsInPixels();
			// The observer declines further image update notifications; sizes are read from the
			// image as ImageIcon returns it.
			ImageObserver obs = new ImageObserver() {

				@Override
				public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
					return false;
				}
			};
			if (backgroundimg != null) {
				// Maps the whole image onto the bounds corners, e.g. a 100x50 image into bounds
				// from 10,10 to 210,110 is scaled by 2 in both directions.
				if (resizeImg)
					g2.drawImage(backgroundimg, (int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMaxX(), (int) bounds.getMaxY(), 0, 0, backgroundimg.getWidth(obs), backgroundimg.getHeight(obs),
							obs);
				else
					g2.drawImage(backgroundimg, (int) bounds.getMinX(), (int) bounds.getMinY(), obs);
			}
		}
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	public boolean isResizeImg() {
		return resizeImg;
	}

	public void setResizeImg(boolean resizeImg) {
		this.resizeImg = resizeImg;
	}

	private void sendOSCMess(PEvent e, String cmd) {

		// Argument order is command, relative x and y in mm as floats, pressure, event time as a
		// string, then pen ID (see addArguments).
		OSCMessage mess = new OSCMessage();
		mess.setAddress(createAddress(e.getSource()));
		mess.addArgument(cmd);
		addArguments(e, mess);
		CommunicationManager.sendMessage(mess);

	}

	/**
	 * The widget itself answers at its own address, e.g. /oscWidget3, and a child with ID b
	 * answers at /oscWidget3/b.
	 */
	protected String createAddress(PComponent source) {
		if (source == this)
			return getAddress();
		else
			return getAddress() + "/" + source.getID();
	}

	/**
	 * Arguments are command and pen ID, then four per stroke point: x and y relative to the source
	 * in mm, force, and the event time repeated, so a 2-point stroke gives 10 arguments.
	 */
	protected void sendOSCMess(PStrokeEvent e, String cmd) {
		OSCMessage mess = new OSCMessage(createAddress(e.getSource()));
		mess.addArgument(cmd);
		mess.addArgument(e.getPenSource().getID());
		for (StrokePoint sp : e.getStroke().getStrokePoints()) {
			mess.addArgument((float) sp.getRelativePositionInMM(e.getSource()).getX());
			mess.addArgument((float) sp.getRelativePositionInMM(e.getSource()).getY());
			mess.addArgument(sp.getForce());
			mess.addArgument(String.valueOf(e.getWhen()));
		}

		CommunicationManager.sendMessage(mess);

	}

	private String createAddress(PComponent source, String cmd) {
		if (source == this)
			return getAddress() + cmd;
		else
			return getAddress() + "/" + source.getID() + cmd;
	}

	protected void addArguments(PEvent e, OSCMessage mess) {
		mess.addArgument((float) e.getRelativePositionInMM().getX());
		mess.addArgument((float) e.getRelativePositionInMM().getY());
		mess.addArgument(e.getPressure());
		mess.addArgument(String.valueOf(e.getWhen()));
		mess.addArgument(e.getPenSource().getID());

	}

	/**
	 * Every listener method below sends the event with one fixed lowercase command name.
	 */
	@Override
	public void strokeCreated(PStrokeEvent e) {
		sendOSCMess(e, "strokecreated");
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		sendOSCMess(e, "strokeescaped");

	}

	@Override
	public void penMoved(PEvent e) {
		sendOSCMess(e, "penmoved");

	}

	@Override
	public void penEntered(PEvent e) {
		sendOSCMess(e, "penentered");

	}

	@Override
	public void penExited(PEvent e) {
		sendOSCMess(e, "penexited");

	}

	@Override
	public void penDown(PEvent e) {
		sendOSCMess(e, "pendown");

	}

	@Override
	public void penUp(PEvent e) {
		sendOSCMess(e, "penup");

	}

	@Override
	public void penTapped(PEvent e) {
		sendOSCMess(e, "pentap");

	}

	@Override
	public void penDoubleTapped(PEvent e) {
		sendOSCMess(e, "pendoubletap");

	}

	@Override
	public void PenHeld(PEvent e) {
		sendOSCMess(e, "penheld");

	}

	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {

		// Exactly four arguments to add, addrelative or addscalable describe a rectangle (x, y,
		// width, height), and more than four are read as polygon vertex pairs. Arguments that are
		// not Float make the casts throw ClassCastException.
		String funName = OSCManager.getFunName(mess);
		Object[] args = OSCManager.getArgs(mess);
		if (funName.equals("add") && args.length == 4) {
			client.sendOSCMessage(add((Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]));
		} else if (funName.equals("add") && args.length > 4) {
			client.sendOSCMessage(add(args));

		} else if (funName.equals("addrelative") && args.length == 4) {
			client.sendOSCMessage(addRelative((Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]));
		} else if (funName.equals("addrelative") && args.length > 4) {
			client.sendOSCMessage(addRelative(args));

		} else if (funName.equals("addscalable") && args.length == 4) {
			client.sendOSCMessage(addScalable((Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]));
		} else if (funName.equals("addscalable") && args.length > 4) {
			client.sendOSCMessage(addScalable(args));

		} else if (funName.equals("delete") && args.length == 1) {
			client.sendOSCMessage(delete((String) args[0]));
		} else if (funName.equals("info") && args.length == 0) {
			client.sendOSCMessage(info());
		} else if (funName.equals("move") && args.length == 5) {
			client.sendOSCMessage(move((String) args[0], (Float) args[1], (Float) args[2], (Float) args[3], (Float) args[4]));
		} else if (funName.equals("setImage") && args.length >= 1) {
			// leading String arguments form the path (joined by spaces), an optional Integer toggles resizing
			String path = "";
			int i = 0;
			// Leading String arguments are joined with spaces, so "my", "pic.png", 1 gives the
			// path "my pic.png" and turns resizing on. The first non-String argument must be an
			// Integer.
			while (args.length > i && args[i].getClass() == String.class) {
				if (i != 0)
					path += " ";
				path += (String) args[i];
				i++;
			}
			// The reply is sent before the resize flag is applied, and a bad path still lets the
			// flag change.
			client.sendOSCMessage(setImage(path));
			if (args.length > i) {
				boolean bool = (Integer) args[i] > 0;
				setResizeImg(bool);
			}
		} else {
			// Unmatched name or argument count: the reply echoes the incoming address and its
			// arguments.
			OSCMessage reply = new OSCMessage();
			reply.setAddress(getOSCAddress());
			reply.addArgument("error: Message: " + mess.getAddress() + java.util.Arrays.toString(mess.getArguments()) + " not accepted");
			client.sendOSCMessage(reply);
		}

	}

	@Override
	public String getOSCAddress() {
		// For a document named doc, page 2 and instance 3 this yields /doc/2/oscWidget3.
		return "/" + getDocument().getName() + "/" + getPage().getNumber() + getAddress();

	}

	/**
	 * The path is kept only if the file exists; otherwise the previous background stays and the
	 * reply carries an error text.
	 */
	public OSCMessage setImage(String path) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress("/" + getDocument().getName() + "/" + getPage().getNumber() + getAddress());
		reply.addArgument("setImage");

		File imagePath = new File(path);
		if (imagePath.exists()) {
			backgroundimgFile = path;
			reply.addArgument(imagePath.getPath() + " added");
		} else {
			reply.addArgument("error file path does not exists : " + imagePath.getPath());

		}
		return reply;

	}

	/**
	 * Reply lists the IDs of all current children after the word info.
	 */
	public OSCMessage info() {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("info");
		for (PComponent pc : getChildren())
			reply.addArgument(pc.getID());
		return reply;

	}

	/**
	 * Differs from add and addScalable only in the PComponent shape setter that receives the
	 * rectangle. Arguments that fail testargs produce an error reply and no child.
	 */
	public OSCMessage addRelative(float x, float y, float width, float height) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("add");
		if (testargs(x, y, width, height)) {
			Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
			PComponent comp = new PComponent(this);
			comp.setRelativeShapeinMM(bounds);
			addChild(comp);
			comp.acceptEvents(true);
			initLiveChild(comp);
			reply.addArgument(comp.getID());
			comp.setPaint(true);
			System.err.println("pcomp " + comp.getID() + " successfully created");
		} else
			reply.addArgument("error while trying to create pcomponent");
		return reply;
	}

	/**
	 * Polygon form of addRelative; no argument check is made here, unlike the rectangle forms.
	 */
	public OSCMessage addRelative(Object[] args) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("add");
		GeneralPath gp = new GeneralPath();
		gp.moveTo((Float) args[0], (Float) args[1]);
		// Pairs after the first become line segments, so six values give a triangle, and with five
		// values the last one is ignored.
		for (int i = 2; i + 1 < args.length; i += 2)
			gp.lineTo((Float) args[i], (Float) args[i + 1]);
		gp.closePath();
		PComponent comp = new PComponent(this);
		comp.setPaint(true);
		comp.setRelativeShapeinMM(gp);
		addChild(comp);
		comp.acceptEvents(true);
		initLiveChild(comp);
		reply.addArgument(comp.getID());
		System.err.println("pcomp " + comp.getID() + " successfully created");
		return reply;

	}

	public OSCMessage addScalable(Object[] args) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("add");
		GeneralPath gp = new GeneralPath();
		gp.moveTo((Float) args[0], (Float) args[1]);
		for (int i = 2; i + 1 < args.length; i += 2)
			gp.lineTo((Float) args[i], (Float) args[i + 1]);
		gp.closePath();
		PComponent comp = new PComponent(this);
		comp.setPaint(true);
		comp.setScalableShapeinMM(gp);
		addChild(comp);
		comp.acceptEvents(true);
		initLiveChild(comp);
		reply.addArgument(comp.getID());
		System.err.println("pcomp " + comp.getID() + " successfully created");
		return reply;

	}

	public OSCMessage addScalable(float x, float y, float width, float height) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("add");
		if (testargs(x, y, width, height)) {
			Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
			PComponent comp = new PComponent(this);
			comp.setScalableShapeinMM(bounds);
			addChild(comp);
			comp.acceptEvents(true);
			initLiveChild(comp);
			reply.addArgument(comp.getID());
			comp.setPaint(true);
			System.err.println("pcomp " + comp.getID() + " successfully created");
		} else
			reply.addArgument("error while trying to create pcomponent");
		return reply;
	}

	/**
	 * A child added while this substrate is live (stored in the live regions) reports its events
	 * to it and joins the regions at once, as initLive and going live do for the others.
	 */
	private void initLiveChild(PComponent comp) {
		// The R-tree lookup for this widget's paper bounds tells whether the widget is live. Only
		// then are the child's listeners set and one node stored for it, and the loop returns
		// after the first match. Otherwise nothing happens here.
		RTreePRegionMemoryManager rtree = RTreePRegionMemoryManager.getInstance(isPortrait());
		rtree.setPage(getSourcePageID());
		Rectangle2D b = getBoundsOnPaper();
		for (PRegionNode node : rtree.getIntersectingNodes(b.getX(), b.getY(), b.getWidth(), b.getHeight())) {
			if (node.getComponent() == this) {
				comp.addPEventListener(this);
				comp.addPMotionEventListener(this);
				comp.addPStrokeEventListener(this);
				comp.addPHoldEventListener(this);
				rtree.storeNode(new PRegionNode(comp));
				return;
			}
		}
	}

	/**
	 * The origin must be non-negative, while width and height may be zero, e.g. (5,5,0,10) passes
	 * and (-1,0,10,10) fails.
	 */
	private boolean testargs(float x, float y, float width, float height) {
		if (!(x >= 0 && y >= 0)) {
			return false;
		}
		if (width < 0)
			return false;
		if (height < 0)
			return false;
		return true;
	}

	/**
	 * Creates a rectangular child whose shape is set with setShapeInMM, then makes it live and
	 * paintable; the reply carries the new child ID.
	 */
	public OSCMessage add(float x, float y, float width, float height) {

		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("add");
		if (testargs(x, y, width, height)) {
			Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
			PComponent comp = new PComponent(this);
			comp.setShapeInMM(bounds);
			addChild(comp);
			comp.acceptEvents(true);
			initLiveChild(comp);
			reply.addArgument(comp.getID());
			comp.setPaint(true);
			System.err.println("pcomp " + comp.getID() + " successfully created");
		} else
			reply.addArgument("error while trying to create pcomponent");
		return reply;
	}

	/**
	 * Polygon form of add, built the same way as the other polygon handlers.
	 */
	public OSCMessage add(Object[] args) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("add");
		GeneralPath gp = new GeneralPath();
		gp.moveTo((Float) args[0], (Float) args[1]);
		for (int i = 2; i + 1 < args.length; i += 2)
			gp.lineTo((Float) args[i], (Float) args[i + 1]);
		gp.closePath();
		PComponent comp = new PComponent(this);
		comp.setPaint(true);
		comp.setShapeInMM(gp);
		addChild(comp);
		comp.acceptEvents(true);
		initLiveChild(comp);
		reply.addArgument(comp.getID());
		System.err.println("pcomp " + comp.getID() + " successfully created");
		return reply;

	}

	/**
	 * Removes only the first child with a matching ID and stops there.
	 */
	public OSCMessage delete(String compID) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("delete");
		for (PComponent c : getChildren()) {
			if (c.getID().equals(compID)) {
				removeChild(c);
				reply.addArgument(c.getID() + " removed");
				break;
			}

		}
		// Only the word delete is in the reply when no child matched, which is how the missing
		// case is detected.
		if (reply.getArguments().length == 1)
			reply.addArgument("error " + compID + " not removed (does not exists)");
		return reply;

	}

	/**
	 * Compares the decimal text of the number with child IDs, so 7 matches ID "7" but not "07".
	 */
	public OSCMessage delete(int compID) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("delete");
		for (PComponent c : getChildren()) {
			if (c.getID().equals(String.valueOf(compID))) {
				removeChild(c);
				reply.addArgument(c.getID() + " removed");
				break;
			}
		}
		if (reply.getArguments().length == 1)
			reply.addArgument("error " + compID + " not removed (does not exists)");
		return reply;

	}

	/**
	 * Fits the child's current relative shape to the new rectangle, keeping its outline but
	 * stretching it to the new size. An unknown ID or invalid arguments give an error reply and
	 * change nothing.
	 */
	public OSCMessage move(String compID, float x, float y, float width, float height) {

		OSCMessage reply = new OSCMessage();
		reply.setAddress(getOSCAddress());
		reply.addArgument("move");
		if (testargs(x, y, width, height)) {

			for (PComponent c : getChildren()) {

				if (c.getID().equals(compID)) {
					Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
					Rectangle2D b2 = c.getRelativeShapeinMM().getBounds2D();

					AffineTransform at = new AffineTransform();
					// Moves the old bounds' corner to the origin, scales, then moves it to the new
					// corner. Old bounds 10,10 sized 20x20 into 0,0 sized 40x10 give sx 2 and sy
					// 0.5, so point 30,30 lands on 40,10.
					double sx = bounds.getWidth() / b2.getWidth();
					double sy = bounds.getHeight() / b2.getHeight();
					at.translate(bounds.getMinX(), bounds.getMinY());
					at.scale(sx, sy);
					at.translate(-b2.getMinX(), -b2.getMinY());

					c.setRelativeShapeinMM(at.createTransformedShape(c.getRelativeShapeinMM()));
					reply.addArgument(compID + " moved");
					break;

				}

			}
			if (reply.getArguments().length == 1)
				reply.addArgument("error " + compID + " not moved (does not exists)");
		} else
			reply.addArgument("error arguments are not valid");
		return reply;

	}

	@Override
	public PComponent loadPComp(String id) {
		for (PComponent pc : getChildren())
			if (pc.getID().equals(id))
				return pc;
		return null;
	}

}
