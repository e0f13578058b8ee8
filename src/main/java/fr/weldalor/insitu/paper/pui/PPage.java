package fr.weldalor.insitu.paper.pui;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.substrate.POscSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.soundstroke.PSoundRecorder;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;

import javax.print.attribute.standard.MediaSize;

/**
 * An instance of this class represents a page in a PDocument. Such page can
 * contains subcomponent, which tells which part of the page contains a
 * particular widget.
 */
public class PPage extends PComponent implements PStrokeEventListener {

	private int num = 0;

	private MediaSize pageSize = MediaSize.ISO.A4;

	/**
	 * Static, so every page shares it: turning sound off on one page through enableSoundWidget
	 * also decides whether pages built afterwards attach a recorder.
	 */
	private static boolean isSound = true;

	PSoundRecorder soundRecorder = null;

	private transient String title;

	/**
	 * Constructor of a new PPage in document, at the position num. isPortrait is
	 * used to tell if a page is in portrait, or landscape mode. pageSize is used
	 * to describe the physical format of the paper.
	 * 
	 * @param document
	 * @param num
	 * @param isPortrait
	 * @param pageSize
	 */

	public PPage(PDocument document, int num, boolean isPortrait, MediaSize pageSize) {
		super();
		this.isPortrait = isPortrait;
		this.pageSize = pageSize;
		this.num = num;
		this.parent = document;
		acceptEvents(true);

		// The shape is in millimetres, and landscape swaps the two sides. A4 gives 210 x 297 in
		// portrait and 297 x 210 in landscape.
		if (isPortrait) {
			shape = new Rectangle2D.Float(0, 0, pageSize.getX(MediaSize.MM), pageSize.getY(MediaSize.MM));
		} else {
			shape = new Rectangle2D.Float(0, 0, pageSize.getY(MediaSize.MM), pageSize.getX(MediaSize.MM));
		}

		// The recorder is always built, even when sound is off, so enableSoundWidget can attach it
		// later without creating a new one.
		soundRecorder = new PSoundRecorder(this);

		if (PPage.isSound) {
			soundRecorder.addSoundRecorderListener(SessionStorageManager.getInstance());
			addChild(soundRecorder);
		}
		this.updatePageTitle();
	}

	/**
	 * Initialize variables that should be reset for live session before
	 * starting, or changing running session.
	 */

	public void initLive() {
		this.setExplicitStrokeSizeInMM(0);

		// This page will listen to stroke created
		this.addPStrokeEventListener(this);
	}

	/**
	 * Returns the size of the PPage.
	 * 
	 * @return
	 */

	public MediaSize getSize() {
		return this.pageSize;
	}

	/**
	 * Returns a string with the number of the PPage.
	 */

	public String toString() {
		return "Page " + this.num;
	}

	/**
	 * Returns the number of the page.
	 * 
	 * @return
	 */

	public int getNumber() {
		return this.num;
	}

	/**
	 * Sets the number of the page.
	 * 
	 * @param number
	 */

	public void setNumber(int number) {
		// Only 1 to 20 inclusive is accepted; on rejection the page keeps its previous number.
		if (number < 1 || number > 20) {
			throw new IllegalArgumentException("Index should be between 1 and 20");
		} else {
			this.num = number;
		}
	}

	/**
	 * Draws the contents of PPage in the screen.
	 * 
	 */

	public void paintOnScreen(Graphics g) {
		for (PComponent comp : getChildren()) {
			if (!(comp instanceof PSubstrate))
				comp.paintOnScreen(g);
		}
	}

	/**
	 * Displays a legend on PPage containing the PDocument name, as well as the
	 * number of page in PPage.
	 * 
	 * @param g
	 */

	public void paintDocInfo(Graphics g) {
		// The title is rebuilt on every paint so a renamed document or a changed page count shows
		// up at once.
		this.updatePageTitle();
		Font previousFont = g.getFont();
		g.setFont(new Font("SansSerif", Font.PLAIN, 8));
		g.setColor(Color.DARK_GRAY);
		// The baseline sits one line height plus 3 pixels above the bottom edge, 30 pixels from
		// the left.
		g.drawString(	this.title, 30,
						this.getHeightInPixels() - g.getFontMetrics().getHeight() - 3);
		// Only the font is restored; the colour stays dark gray on the caller's Graphics.
		g.setFont(previousFont);
	}

	/**
	 * Changes PPage's title by generating a new String containing the Document
	 * name plus the number of the current page.
	 */

	public void updatePageTitle() {
		if (getDocument() != null) {
			// Every ".pdoc" in the name is dropped. The shown page number is relative to the first
			// page: with max 12 and total 5, origine is 7, so page 9 reads "2/5".
			String name = getDocument().getName().replace(".pdoc", "");
			int total = getDocument().getPageCount();
			int max = getDocument().getMaxPageNum();
			int origine = max - total;
			int num = getNumber();
			title = name + " " + (num - origine) + "/" + total;
		} else {
			// Without a document the title is empty rather than null, so paintDocInfo still has a
			// string to draw.
			title = "";
		}
	}

	/**
	 * Returns the source page ID of the PPage.
	 */

	public int getSourcePageID() {
		// Zero-based, so page 1 maps to source page 0.
		return num - 1;
	}

	/**
	 * Returns this element.
	 */

	public PPage getPage() {
		return this;
	}

	/**
	 * Returns the list of PenStroke situated on page num.
	 * 
	 * @return The list of PenStroke situated on the page num.
	 */

	public ArrayList<PenStroke> getStrokes() {
		// Outside the range 1 to 20 the result is null, not an empty list.
		if (num < 1 || num > 20) {
			return null;
		} else {
			return SessionStorageManager.getInstance().getCurrentSession().getStrokes(num);
		}
	}

	/**
	 * Stores a newly created stroke of this page in the current session.
	 */

	public void strokeCreated(PStrokeEvent e) {
		SessionStorageManager.getInstance().addStrokeToCurrentSession(e.getStroke(), this);
	}

	/**
	 * Escaped strokes are stored the same way as created ones.
	 */

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	/**
	 * Enables the recording sound functionality in this page. It creates and
	 * adds a SoundRecorder on it.
	 * 
	 * @param active
	 */

	public void enableSoundWidget(boolean active) {
		if (soundRecorder == null) {
			soundRecorder = new PSoundRecorder(this);
		}
		isSound = active;
		if (isSound) {
			addChild(soundRecorder);
			soundRecorder.addSoundRecorderListener(SessionStorageManager.getInstance());
		} else {
			removeChild(soundRecorder);
			soundRecorder
					.removeSoundRecorderListener(SessionStorageManager.getInstance());
		}
	}

	/**
	 * Returns the {@link PSubstrate} with the ID {@code id}, ignoring case.
	 * 
	 * @param id
	 * @return
	 */

	public PSubstrate loadWidget(String id) {
		for (PComponent pw : getChildren())
			if (pw instanceof PSubstrate) {
				PSubstrate w = (PSubstrate) pw;
				// Matching ignores case and the first match wins; id must not be null.
				if (w.getID().toLowerCase().equals(id.toLowerCase()))
					return w;
			}
		return null;
	}

	/*********************************************************************************************
	 * Methods for OSC control
	 *********************************************************************************************/
	@Override
	public String getOSCAddress() {
		// Unlike the title, the address keeps the full document name, including any ".pdoc".
		return "/" + getDocument().getName() + "/" + getNumber();
	}

	@Override
	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
		String funName = OSCManager.getFunName(mess);
		Object[] args = OSCManager.getArgs(mess);
		// A command is accepted only when both its name and its exact argument count match.
		// Numbers must arrive as Float and the widget ID as String, or the casts throw.
		if ((funName.equals("add")) && (args.length == 4)) {
			client.sendOSCMessage(add((Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]));
		} else if ((funName.equals("delete")) && (args.length == 1)) {
			client.sendOSCMessage(delete((String) args[0]));
		} else if ((funName.equals("info")) && (args.length == 0)) {
			client.sendOSCMessage(info());
		} else if ((funName.equals("move")) && (args.length == 5)) {
			client.sendOSCMessage(move((String) args[0], (Float) args[1], (Float) args[2], (Float) args[3], (Float) args[4]));
		} else {
			// Any other message gets an error reply at the page address, sent back to the same
			// client.
			OSCMessage reply = new OSCMessage();
			reply.setAddress(this.getOSCAddress());
			reply.addArgument("error: Message: " + mess.getAddress() + java.util.Arrays.toString(mess.getArguments()) + " not accepted");
			client.sendOSCMessage(reply);
		}
	}

	/**
	 * OSC call ! arguments : none
	 * 
	 * @return a message listing the IDs of the substrates of this page
	 */
	public OSCMessage info() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(this.getOSCAddress());
		// The command name is echoed first, followed by the substrate IDs in child order.
		mess.addArgument("info");
		for (PComponent pc : this.getChildren()) {
			if (pc instanceof PSubstrate) {
				mess.addArgument(((PSubstrate) pc).getID());
			}
		}
		return mess;
	}

	/**
	 * ajout d'un WigetOSC dans la page x,y,width,height en mm
	 * 
	 * @return le message contenant l'ID
	 */
	public OSCMessage add(float x, float y, float width, float height) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(this.getOSCAddress());
		reply.addArgument("add");
		// Invalid bounds create no widget; the reply then carries an error text in place of an ID.
		if (testargs(x, y, width, height)) {
			POscSubstrate widget = new POscSubstrate();
			Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
			widget.setShapeInMM(bounds);
			widget.setParent(this);
			this.addChild(widget);
			reply.addArgument(widget.getID());
		} else {
			reply.addArgument("error while trying to create oscWidget");
		}
		return reply;
	}

	/**
	 * Bounds are in millimetres. x and y must not be negative, and the right and bottom edges must
	 * each be at most 300.
	 */
	private boolean testargs(float x, float y, float width, float height) {
		if ((x < 0) || (y < 0)) {
			return false;
		}
		if (!(x + width <= 300)) {
			return false;
		}
		if (!(y + height <= 300)) {
			return false;
		}
		return true;
	}

	/**
	 * OSC call ! suppress a WidgetOSC arg1 : Identification of the widget
	 * 
	 * @return the reply message
	 */
	public OSCMessage delete(String widgetID) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress(this.getOSCAddress());
		reply.addArgument("delete");
		for (PComponent widget : getChildren()) {
			if (widget instanceof PSubstrate) {
				// Matching uses the ID ignoring case, as move does. The loop stops at the first
				// match, so at most one substrate is removed.
				if (((PSubstrate) widget).getID().equalsIgnoreCase(widgetID)) {
					this.removeChild(widget);
					reply.addArgument(widgetID + " removed");
					break;
				}
			}
		}
		// only the "delete" argument means nothing was removed
		if (reply.getArguments().length == 1) {
			reply.addArgument("error " + widgetID + " not removed (does not exists)");
		}

		return reply;
	}

	/**
	 * OSC call ! move a WidgetOSC arg1 : Identification of the widget
	 * arg2..5 : x,y,width,height
	 * 
	 * @return le message
	 */
	public OSCMessage move(String widgetID, float x, float y, float width, float height) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(this.getOSCAddress());
		mess.addArgument("move");
		// Bounds are checked before the lookup, so bad arguments are reported even when the widget
		// does not exist.
		if (testargs(x, y, width, height)) {
			PSubstrate widget = loadWidget(widgetID);
			if (widget != null) {
				Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
				widget.setShapeInMM(bounds);
				mess.addArgument(widgetID + " moved");
			}
			// only the "move" argument means nothing was moved
			if (mess.getArguments().length == 1)
				mess.addArgument("error " + widgetID + " not moved (does not exists)");
		} else {
			mess.addArgument("error arguments are not valid");
		}
		return mess;
	}
}
