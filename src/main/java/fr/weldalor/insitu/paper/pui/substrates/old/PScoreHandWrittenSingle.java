/*
 * A music staff on paper. Pen strokes in a narrow margin are read as a clef. Strokes on the staff
 * become handwritten notes, note edits, onset modifiers or erasures. Vertical position maps to
 * pitch through a 21-entry table chosen by the key, and horizontal position maps to time through
 * the X transform. After each stroke the notes are copied into a chord sequence data object and
 * pushed out, either through that data or as OSC messages and Player calls. Anything that changes
 * the height or clears the children must be followed by updateAreas, which derives the step size
 * and rebuilds the margin; setShapeInMM runs it each time.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.data.subtypes.PChord;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.music.MusicSymbols;
import fr.weldalor.insitu.paper.pui.components.music.POnsetModifier;
import fr.weldalor.insitu.paper.pui.components.music.PSymbolModifier;
import fr.weldalor.insitu.paper.pui.components.music.hwr.PHandwrittenNote;
import fr.weldalor.insitu.paper.pui.components.music.hwr.SymbolRecognizer;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpf;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Receives its own pen, stroke, hold and motion events only after initLive registers it as
 * listener on itself and on the margin component.
 */
public class PScoreHandWrittenSingle extends PSubstrate implements
		PHoldEventListener, PEventListener, PStrokeEventListener,
		PMotionEventListener {

	private static final String ICON_FILENAME = "res/icons/staff-icon.png";
	private static final String DESCRIPTION = "Staff";

	/**
	 * Shared by all instances and bumped both by the constructor and by preload; the value at
	 * construction becomes the instance number in the address and label.
	 */
	private static int pCount = 0;

	/**
	 * Upper value of the X transform built in the constructor, so the time axis spans 0 to 4000
	 * transform units.
	 */
	private int duration = 4000;
	/**
	 * Pixel height of one pitch step, recomputed in updateAreas as height divided by
	 * regionsNumber; a 60 px staff gives 3.
	 */
	private int half_line = 10;

	/**
	 * Number of half-line steps over the height; positions round to indices 0 to 20, hence 21
	 * entries per pitch table.
	 */
	static private transient int regionsNumber = 20;

	/**
	 * Only 'c', 'f' and 'u' are kept by setKey; updatePitches maps 'f' and 'u' to their tables and
	 * anything else to C.
	 */
	private char key = 'c';

	/**
	 * Active pitch table, ascending, so index 0 is the bottom of the staff; updatePitches points
	 * it at one of the static tables.
	 */
	private transient int[] pitches = { 5300, 5500, 5700, 5900, 6000, 6200, 6400, 6500, 6700,
			6900, 7100, 7200, 7400, 7600, 7700, 7900, 8100, 8300, 8400, 8600, 8800 }; 

	/**
	 * Grows with each margin stroke tall enough to count, and the recognizer reruns on the whole
	 * accumulated set each time.
	 */
	private MultiStroke keySymbol;
	/**
	 * Kept in step with the PHandwrittenNote children: createNote and processErase update both,
	 * and dataChanged rebuilds both.
	 */
	private ArrayList<PHandwrittenNote> notes = new ArrayList<PHandwrittenNote>();
	/**
	 * Strokes consumed by an erase, so setExistingPStrokes does not replay them as notes.
	 */
	private ArrayList<PenStroke> usedStrokes = new ArrayList<PenStroke>();

	private final static transient int DEFAULT_DURATION = 250;

	/**
	 * Largest allowed note box side, as a multiple of the interline.
	 */
	private final static transient double BBOX_RATIO = 1.8f;

	private final static transient int[] C_PITCHES = { 5300, 5500, 5700, 5900, 6000, 6200, 6400,
			6500, 6700, 6900, 7100, 7200, 7400, 7600, 7700, 7900, 8100, 8300, 8400, 8600, 8800 }; 
	private final static transient int[] F_PITCHES = { 3300, 3500, 3600, 3800, 4000, 4100, 4300,
			4500, 4700, 4800, 5000, 5200, 5300, 5500, 5700, 5900, 6000, 6200, 6400, 6500, 6700 }; 
	private final static transient int[] UT_PITCHES = { 4300, 4500, 4700, 4800, 5000, 5200, 5300,
			5500, 5700, 5900, 6000, 6200, 6400, 6500, 6700, 6900, 7100, 7200, 7400, 7600, 7700 }; 

	
	private final static transient int[] XP_PICTHES = { 3300, 3500, 3600, 3800, 4000, 4100, 4300,
			4500, 4700, 4800, 5000, 5200, 5300, 5500, 5700, 5900, 6000, 6200, 6400, 6500, 6700, 6900,
			7100, 7200, 7400, 7600, 7700, 7900, 8100, 8300, 8400, 8600, 8800, 8900, 9000 };

	
	/**
	 * Margin component 10 mm wide, left of the staff; taps there play the sequence and strokes
	 * fully inside it feed clef recognition.
	 */
	private PComponent SymbolArea = null;

	/**
	 * Sets address and label from the shared counter, selects the pitch table for the current key
	 * and makes a time axis from 0 to duration; the shape comes later through init or
	 * setShapeInMM.
	 */
	public PScoreHandWrittenSingle() {
		super();

		pCount++;

		pinstance = pCount;
		address = "/Staff:" + String.valueOf(pCount);

		label = "" + "Staff:" + pinstance;

		this.notes = new ArrayList<PHandwrittenNote>();
		updatePitches();

		setExplicitStrokeSizeInMM(0.2f);

		setXTransform(new XCoordinatesTransform(this, 0, duration));

		scaleDrawer.setShowLabelX(true);
		scaleDrawer.setShowX(true);
	}

	@Override
	public void init(int x, int y) {
		// Centres a 200 by 60 px staff on the given point; with 60 px the step size becomes 3 px
		// and the interline 6 px.
		setShapeInMM(new Rectangle2D.Double(
				UnitConverter.fromPixelsToMM(x - 100),
				UnitConverter.fromPixelsToMM(y - 30),
				UnitConverter.fromPixelsToMM(200),
				UnitConverter.fromPixelsToMM(60)));
	}

	/**
	 * The margin must be re-added here because dataChanged and clearPData clear all children,
	 * which removes it.
	 */
	public void updateAreas() {
		half_line = Math
				.round(getHeightInPixels() / regionsNumber);

		// TODO: encapsulate as a PComponent class
		if (SymbolArea == null) {
			SymbolArea = new PComponent(this);
			SymbolArea.acceptEvents(true);
			SymbolArea.setPaint(true);
		}

		// The margin lies outside the staff's own bounds, to the left of its minimum X.
		double width = 10;
		Rectangle2D b = new Rectangle2D.Double(getMinXInMM() - width,
				getMinYInMM(), width, getHeightInMM());

		SymbolArea.setShapeInMM(b);

		// Checked so repeated calls, one per shape change, do not add the margin twice.
		if (!this.children.contains(SymbolArea)) {
			this.addChild(SymbolArea);
		}

		setYTransform(new YCoordinatesTransform(this, 0, regionsNumber));
	}

	 @Override
	public void setShapeInMM(Shape s) {
		super.setShapeInMM(s);
		updateAreas();
	}

	@Override
	public void preload() {
		pCount++;
	}

	@Override
	public void initLive() {
		// Registration happens after updateAreas so that SymbolArea exists when listeners are
		// added to it.
		super.initLive();
		updateAreas();
		addPStrokeEventListener(this);
		addPEventListener(this);
		addPMotionEventListener(this);
		addPHoldEventListener(this);

		// pitches is transient, so the table is chosen again from key here.
		updatePitches();

		SymbolArea.addPEventListener(this);
		SymbolArea.addPStrokeEventListener(this);

		submitUpdate();
	}

	@Override
	public void submitUpdate() {
		if (this.data!=null)
			data.submitUpdate(this.getAddress(), this.xTransform
					.getReferenceValue(), this.xTransform.getMaximumValue());
		else {
			Player.sendSequence(getNotes(), (int) this.xTransform
					.getReferenceValue(), (int) this.xTransform.getMaximumValue());

			// add the attached curves if any
			if (getAttachedSubstrates() != null)
				for (PAttachableSubstrate attached : getAttachedSubstrates()) {
					if (attached instanceof PGraphBpf) {
						PGraphBpf bpf = (PGraphBpf) attached;
						Player.sendCurve(bpf.getCurve());
					}
				}
			
			// clear substrate
			OSCMessage mess = new OSCMessage();
			mess.setAddress(getAddress());

			mess.addArgument("clear");
			mess.addArgument((float) this.xTransform
					.getReferenceValue());
			mess.addArgument((float) this.xTransform
					.getMaximumValue());

			CommunicationManager.sendMessage(mess);

			// Add notes
			if (getNotes() != null)
				for (PHandwrittenNote note : getNotes()) {
					mess = new OSCMessage();
					mess.setAddress(getAddress());
					mess.addArgument("addnote");
					mess.addArgument(note.getPitch());
					mess.addArgument(note.getOnset());
					mess.addArgument(note.getDuration());
	
					CommunicationManager.sendMessage(mess);
				}

		}
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	/**
	 * Draws the staff lines instead of the default scale.
	 */
	@Override
	protected void drawScale(Graphics2D g2) {
		// Lines start at the margin so they run through the clef area. Lines at the even steps 2
		// to 18 are drawn; 6 to 14 are the five main lines and 2, 4, 16 and 18 are drawn pale.
		// With a 3 px step and top 100, lines fall at y 106 to 154.
		int x_min = this.SymbolArea.getXInPixels();
		int x_max = this.getWidthInPixels() + this.getXInPixels();
		int y_min = (int) this.getBoundsInPixels().getMinY();

		for (int i = 2; i < regionsNumber; i += 2) {
			g2.setColor(colorManager.SCALE_COLOR);
			if (i < 5 || i > 15)
				g2.setColor(new Color(200, 200, 220));
			int y = half_line * i + y_min;
			g2.drawLine(x_min, y, x_max, y);
		}

	}

	// PITCH STUFF
	private int getPitchFromCenterPosition(double y_pitch_mm) {

		// Measures from the top in half-line units and rounds, so index 0 is the top and reads the
		// highest table entry. With a 3 px step, an offset of 4 px gives 1.33, rounds to 1 and
		// returns pitches[19], 8600 in the C table.
		double mod_mm = UnitConverter.fromPixelsToMM(half_line);
		y_pitch_mm -= getBoundsInMM().getMinY();
		int index = (int) Math.round(y_pitch_mm / mod_mm);

		// Positions below the bottom are clamped to the lowest pitch, above the top to the highest.
		if (index > regionsNumber)
			index = regionsNumber;
		if (index < 0)
			index = 0;

		return pitches[regionsNumber - index];
	}

	// TODO add intermediate numbers for drawing the additional lines of the
	// staff
	public double getCenterPositionFromPitchInMMs(int pitch) {
		// Exact match only, first hit wins; a pitch missing from the current table, for instance
		// after a key change, gives -1.
		for (int i = 0; i < pitches.length; i++) {
			if (pitches[i] == pitch) {
				// Same layout as the reverse lookup. With half_line 3 and top 0, pitch 7700 in the C
				// table sits at 6 * 3 = 18 px.
				return UnitConverter
						.fromPixelsToMM((regionsNumber - i) * half_line
								+ (int) this.getBoundsInPixels().getMinY());
			}
		}

		return -1; // impossible pitch
	}

	// //////////////////////////////////////
	// EVENTS and SYMBOL RECOGNITION
	// //////////////////////////////////////

	public void penDown(PEvent e) {
	}

	@Override
	public void penUp(PEvent e) {
		// Clears the highlight that findClosestShape sets on the nearest note.
		for (PHandwrittenNote note : this.notes) {
			note.setSelectedShape(false);
		}
	}

	/**
	 * Sends the osc message to play the sequence substrate.
	 */
	@Override
	public void penTapped(PEvent e) {
		// Only taps inside the margin play: an OSC "play" goes to this staff's address, then the
		// local Player plays.
		if (SymbolArea.getBoundsInMM().contains(e.getPositionInMM())) {
			OSCMessage mess = new OSCMessage();
			mess.setAddress(getAddress());

			mess.addArgument("play");

			CommunicationManager.sendMessage(mess);
			
			Player.playSequence();
		}

	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

	/**
	 * The whole stroke must lie in the margin to be read as a clef. editData runs after every
	 * stroke, even one that changed nothing, so the data always mirrors the notes.
	 */
	public void strokeCreated(PStrokeEvent e) {

		if (isInSymbolArea(e.getStroke())) {
			processSymbolAreaRecognition(e);
		} else {
			processSymbolRecognition(e.getStroke());
		}

		editData();

	}

	/**
	 * True if both corners of the stroke bounds fall in the symbol area.
	 */
	private boolean isInSymbolArea(PenStroke stroke) {
		// Both rectangles are axis-aligned, so containing the top-left and bottom-right corners
		// means containing the whole stroke box.
		Rectangle2D b = stroke.getBoundsInMM();

		Point2D p1 = new Point2D.Double(b.getMinX(), b.getMinY());
		Point2D p2 = new Point2D.Double(b.getMaxX(), b.getMaxY());

		if (!SymbolArea.getBoundsInMM().contains(p1))
			return false;

		if (!SymbolArea.getBoundsInMM().contains(p2))
			return false;

		return true;
	}

	/**
	 * Build the symbol stroke that will be typically interpreted into keySymbol
	 * recognition.
	 */
	private void processSymbolAreaRecognition(PStrokeEvent e) {
		// Strokes shorter than one interline, 6 px on a 60 px staff, are ignored so small marks do
		// not join the clef.
		double height = e.getStroke().getBoundsInMM().getHeight();
		double mm_interline = UnitConverter.fromPixelsToMM(getInterline());

		if (height < mm_interline)
			return;

		if (this.keySymbol == null)
			this.keySymbol = new MultiStroke(e.getStroke());
		else
			this.keySymbol.addPenStroke(e.getStroke());

		// An unrecognized result is turned into 'c' by setKey. Notes already placed keep their
		// pitches; only later placements use the new table.
		char keySig = SymbolRecognizer.getKeySignature(this.keySymbol,
				mm_interline);

		this.setKey(keySig);
	}



	// ///////////////////////////////////////
	private void processSymbolRecognition(PenStroke ps) {
		// Tests run in order: a stroke starting inside a note edits it if it is note-shaped,
		// otherwise modifies its duration or onset; a tall near-vertical stroke crossing notes
		// sets an onset modifier; a tall diagonal stroke crossing notes erases; then a stroke in a
		// note's symbol area becomes a new note or a symbol on that note; a note-shaped stroke
		// elsewhere becomes a new note, and any other stroke is dropped.
		PComponent firstPointContainer = getFirstPointContainer(ps);

		if (firstPointContainer instanceof PHandwrittenNote) {
			if (isValidStroke4Note(ps)) {
				System.err.println("Update Existing Note");
				updateExistingNote((PHandwrittenNote) firstPointContainer, ps);
				return;
			} else {
				System.err.println("Duration/Onset Modifier");
				((PHandwrittenNote) firstPointContainer)
						.setDurationOnsetModifier(ps, this.getXTransform());
				return;
			}

		} else {
			// Tall means more than 1.5 interlines, 9 px on a 60 px staff.
			if (ps.isVerticalLine(10)
					&& ps.getBoundsInMM().getHeight() > 1.5
							* UnitConverter.fromPixelsToMM(getInterline())
					&& this.getLargeIntersectingNotes(ps).size() > 0) {
				System.err.println("Time Modifier");
				processTimeModifier(ps);
				return;

			} else if ((ps.isVerticalLine(15, 45) || ps.isVerticalLine(15, -45))
					&& ps.getBoundsInMM().getHeight() > 1.5
							* UnitConverter.fromPixelsToMM(getInterline())
					&& this.getLargeIntersectingNotes(ps).size() > 0) {
				System.err.println("Erasing note");
				// An erasing stroke does not go on to the note-container steps below.
				processErase(ps);
				return;
			}

			PHandwrittenNote noteContainer = getPHandwrittenNote2Modify(ps);

			if (noteContainer != null) { // A note or a symbol attached to a
											// note must be created
				System.err.println("Is in note container");
				if (isValidStroke4Note(ps)) {
					System.err
							.println("Is valid for note, even in existing note area");
					// A new note is made when the stroke quantizes to another pitch, or to the
					// same pitch but with centres more than one interline apart; otherwise it is a
					// symbol on the existing note.
					if (!isSamePitch(ps.getBoundsInMM(),
							noteContainer.getBoundsInMM())) {
						System.err.println("Is not same pitch");
						this.createNote(ps);
					} else if (StrokeGeometryUtils
							.distance(
									new Point2D.Double(noteContainer
											.getBoundsInMM().getCenterX(),
											noteContainer.getBoundsInMM()
													.getCenterY()),
									new Point2D.Double(ps.getBoundsInMM()
											.getCenterX(), ps.getBoundsInMM()
											.getCenterY())) > UnitConverter
									.fromPixelsToMM(getInterline())) {
						System.err
								.println("Are distant enought event with wame pitch");
						this.createNote(ps);
					} else {
						System.err.println("Are too close, the symbol");
						noteContainer.processSymbolStrokeEvent(ps);
					}
				} else {
					System.err.println("Apply as symbol, not valid for note..");
					noteContainer.processSymbolStrokeEvent(ps);
				}
			} else if (isValidStroke4Note(ps)) { // this must be a note
				System.err.println("Not on a area and valid for note!");
				this.createNote(ps);
				return;
			}

		}

	}

	/**
	 * Notes go from both the children and the list; the stroke is recorded so a later replay skips
	 * it.
	 */
	private void processErase(PenStroke ps) {
		for (PHandwrittenNote note : getLargeIntersectingNotes(ps)) {
			this.removeChild(note);
			notes.remove(note);
		}

		usedStrokes.add(ps);

		playAudioFeedback();
	}

	/**
	 * Same mapping as new notes: pitch from the vertical centre, onset from the right edge.
	 */
	private void updateExistingNote(PHandwrittenNote note, PenStroke ps) {
		double p_mm = ps.getBoundsInMM().getCenterY();
		int pitch = getPitchFromCenterPosition(p_mm);
		
		int onset = (int) this.xTransform.getValueFromPosition(ps
				.getBoundsInMM().getMaxX());

		note.edit(pitch, onset, ps);
	}

	private void processTimeModifier(PenStroke ps) {
		// A single modifier object is shared by every crossed note.
		POnsetModifier modifier = new POnsetModifier(ps, this.xTransform);

		for (PHandwrittenNote note : getLargeIntersectingNotes(ps)) {
			note.setOnsetModifier(modifier);
		}

	}

	/**
	 * The stroke box grows by half an interline on each side, so notes near the stroke also count.
	 * The result is a new list, which lets processErase remove from the field list while iterating
	 * this one.
	 */
	private ArrayList<PHandwrittenNote> getLargeIntersectingNotes(PenStroke ps) {
		ArrayList<PHandwrittenNote> notes = new ArrayList<PHandwrittenNote>();

		Rectangle2D b = ps.getBoundsInMM();

		double extent = UnitConverter.fromPixelsToMM(getInterline()) / 2;

		Rectangle2D extendedBounds = new Rectangle2D.Double(b.getX() - extent,
				b.getY() - extent, b.getWidth() + 2 * extent, b.getHeight()
						+ 2 * extent);

		for (PComponent comp : getChildren()) {
			if (comp instanceof PHandwrittenNote) {
				if (((PHandwrittenNote) comp).getBoundsInMM().intersects(
						extendedBounds)) {
					notes.add(((PHandwrittenNote) comp));
				}
			}
		}

		return notes;
	}

	/**
	 * Added to both the list and the children before updateUnderStrokes is called.
	 */
	private void createNote(PenStroke ps) {
		PHandwrittenNote note = createNoteFromStroke(ps);
		if (note != null) {
			this.notes.add(note);
			this.addChild(note);

			note.updateUnderStrokes();
		}
	}

	/**
	 * Compares quantized pitches of the two box centres, not raw heights.
	 */
	private boolean isSamePitch(Rectangle2D b1_mm, Rectangle2D b2_mm) {
		if (getPitchFromCenterPosition(b1_mm.getCenterY()) == getPitchFromCenterPosition(b2_mm
				.getCenterY()))
			return true;
		return false;
	}

	/**
	 * Uses each note's own symbol area; when several match, the one nearest the stroke centroid
	 * wins and is marked selected.
	 */
	private PHandwrittenNote getPHandwrittenNote2Modify(PenStroke stroke) {

		ArrayList<PComponent> comps = new ArrayList<PComponent>();

		for (PComponent comp : getChildren()) {
			if (comp instanceof PHandwrittenNote) {
				if (((PHandwrittenNote) comp).isInSymbolArea(stroke))
					comps.add(comp);
			}
		}

		if (comps.size() == 0)
			return null;
		else if (comps.size() == 1)
			return (PHandwrittenNote) comps.get(0);
		else {
			Point2D p = stroke.getCentroidinMM();
			return (PHandwrittenNote) findClosestShape(p, comps);
		}
	}

	/**
	 * Find the note containing the first point of the stroke.
	 */
	private PComponent getFirstPointContainer(PenStroke stroke) {

		// Tests only the stroke's first point against full note bounds.
		ArrayList<PComponent> comps = new ArrayList<PComponent>();

		for (PComponent comp : getChildren()) {
			if (comp instanceof PHandwrittenNote) {
				if (comp.getBoundsInMM().contains(
						stroke.getFirstPoint().getPositionInMM()))
					comps.add(comp);
			}
		}

		if (comps.size() == 0)
			return null;
		else if (comps.size() == 1)
			return comps.get(0);
		else
			return findClosestShape(stroke.getFirstPoint().getPositionInMM(),
					comps);
	}

	/**
	 * Point form used for pen holds; same nearest-centre choice when notes overlap.
	 */
	private PHandwrittenNote getFirstPointContainer(Point2D pMM) {

		ArrayList<PComponent> comps = new ArrayList<PComponent>();

		for (PComponent comp : getChildren()) {
			if (comp instanceof PHandwrittenNote) {
				if (comp.getBoundsInMM().contains(pMM))
					comps.add(comp);
			}
		}

		if (comps.size() == 0)
			return null;
		else if (comps.size() == 1)
			return (PHandwrittenNote) comps.get(0);
		else
			return (PHandwrittenNote) findClosestShape(pMM, comps);
	}

	/**
	 * Needs a non-empty list, since the first element is read before the loop; callers pass two or
	 * more.
	 */
	private PComponent findClosestShape(Point2D positionInMM,
			ArrayList<PComponent> comps) {
		// Squared distances are enough for ordering; on a tie the earlier component stays. The
		// winner is marked selected, and penUp clears it.
		double dist = Double.MAX_VALUE;
		PComponent res = comps.get(0); // works either if there is a result with
										// dist!=Double.MAX or dist with the
										// list 0

		for (PComponent comp : comps) {
			double d2 = Math.pow((positionInMM.getX() - comp.getCenterXInMM()),
					2)
					+ Math.pow((positionInMM.getY() - comp.getCenterYInMM()), 2);

			if (d2 < dist) {
				dist = d2;
				res = comp;
			}
		}
		if (res instanceof PHandwrittenNote)
			((PHandwrittenNote) res).setSelectedShape(true);
		return res;
	}

	/**
	 * Return the note created, or null if the stroke gives no valid pitch or
	 * time.
	 */
	private PHandwrittenNote createNoteFromStroke(PenStroke ps) {
		// The note's onset is taken from the stroke's right edge; onsets of 0 or less are
		// rejected.
		double t_mm = ps.getBoundsInMM().getMaxX();
		double p_mm = ps.getBoundsInMM().getCenterY();

		int time = (int) this.xTransform.getValueFromPosition(t_mm);
		int pitch = getPitchFromCenterPosition(p_mm);

		if (pitch != -1 && time > 0) {
			return new PHandwrittenNote(this, pitch, time, DEFAULT_DURATION, ps);
		}

		return null;
	}

	/**
	 * Evaluate if a stroke is correct in order to create a note.
	 * 
	 * @param stroke
	 * @return true if the stroke is valid in order to create a note
	 */
	private boolean isValidStroke4Note(PenStroke stroke) {
		// A note stroke must not be a line and must close within 0.2 interline. Each box side must
		// lie between 0.25 and 1.8 interlines, and the aspect ratio must be within 4 to 1. On a 6
		// px interline that means a gap under 1.2 px and sides from 1.5 to 10.8 px.
		if (stroke.isLine()) {

			// DEBUG
			System.err.println("is line");
			return false;
		} else {
			double mm_interline = UnitConverter.fromPixelsToMM(getInterline());

			// test1: does the stroke comes back to its first point ...
			if (!stroke.comeBackNearFirstPoint(mm_interline * 0.2,
					mm_interline * 0.2)) {
				System.err.println("Is not coming back to first point");
				return false;
			}

			// test2: bounding box size and aspect ratio
			double max_bbox_size_mm = mm_interline * BBOX_RATIO;
			double min_bbox_size_mm = mm_interline * 0.25;

			double height = stroke.getBoundsInMM().getHeight();
			double width = stroke.getBoundsInMM().getWidth();

			if (height > max_bbox_size_mm || width > max_bbox_size_mm) {
				System.err.println("not correct bbox_size");
				return false;
			} else if (height < min_bbox_size_mm || width < min_bbox_size_mm) {
				System.err.println("not correct bbox_size");
				return false;
			}

			if (height > 4 * width || height < width / 4) {
				System.err.println("not correct bbox_size");
				return false;
			} else {
				return true;
			}

		}
	}

	/**
	 * Escaped strokes follow the same path as created ones, including the data rewrite.
	 */
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	public void penMoved(PEvent e) {
	}

	public void penEntered(PEvent e) {
	}

	public void penExited(PEvent e) {
	}

	// GETTER-SETTER //
	public ArrayList<PHandwrittenNote> getNotes() {
		return this.notes;
	}

	public void setKey(char key) {

		if (key != 'c' && key != 'f' && key != 'u') {
			System.err.println("unknown key, set to c by default");
			this.key = 'c';
		} else
			this.key = key;

		System.out.println("Key set to  " + key);
		updatePitches();
	}

	/**
	 * The static tables are assigned by reference.
	 */
	private void updatePitches() {
		if (key == 'f')
			pitches = F_PITCHES;
		else if (key == 'u')
			pitches = UT_PITCHES;
		else
			pitches = C_PITCHES;

	}

	/**
	 * Two half-lines, the distance between adjacent drawn staff lines.
	 */
	public int getInterline() {
		return 2 * half_line;
	}

	public static boolean acceptPData(PData data) {
		return (data instanceof PChordSeq);
	}

	public PChordSeq getSeq() {
		return (PChordSeq) this.data;
	}

	/**
	 * A non-PChordSeq argument leaves the previous data in place, and that data is listened to
	 * again; dataChanged runs in every case.
	 */
	public void setPData(PData d) {
		if (this.data != null)
			this.data.RemoveDataChangeListener(this);

		if (acceptPData(d))
			this.data = d;

		if (this.data != null)
			this.data.AddDataChangeListener(this);

		dataChanged();

	}

	/**
	 * Clears all children, restores the margin, then rebuilds notes and children from the
	 * sequence; nothing happens when no sequence is attached.
	 */
	public void dataChanged() {

		PChordSeq seq = getSeq();

		if (seq != null) {
			this.children.clear();
			updateAreas();
			notes = Seq2notes(seq);
		}
	}

	/**
	 * One note per pitch of each chord, all at the chord's onset, each with the duration at the
	 * same index.
	 */
	private ArrayList<PHandwrittenNote> Seq2notes(PChordSeq seq) {
		ArrayList<PHandwrittenNote> nts = new ArrayList<PHandwrittenNote>();

		for (PChord c : seq.getChords()) {
			for (int i = 0; i < c.getPitches().getList().size(); i++) {
				PHandwrittenNote n = createNote(c.getPitches().get(i), c
						.getOnset(), c.getDurations().get(i));
				nts.add(n);
				this.addChild(n);
			}
		}

		return nts;
	}

	/**
	 * Places a stored note on a table index and records its offset from that entry as a modifier
	 * symbol.
	 */
	private PHandwrittenNote createNote(int pitch, int onset, int duration) {

		double min_dist = Double.MAX_VALUE;
		int index = 0;


		if (pitches == null)
			updatePitches();

		// Find closest pitch available
		for (int i = 0; i < pitches.length; i++) {
			if (Math.abs(pitch - pitches[i]) < min_dist) {
				min_dist = pitch - pitches[i];
				index = i;
			}
		}

		// For example, with entry 6000 and pitch 6100, diff is 100 and the note gets SHARP.
		int closepitch = pitches[index];
		int diff = pitch - closepitch;

		int type = MusicSymbols.NONE;

		// A pitch off the table gets a modifier symbol for its offset. At -50 the note is placed
		// one step lower, if any, and takes that lower table pitch. Any other non-zero offset keeps type
		// NONE.
		if (diff != 0) {
			switch (diff) {
			case -100:
				type = MusicSymbols.FLAT;
				break;
			case -50:
				type = MusicSymbols.SHARP_AND_HALF;
				// get the lower closest pitch (temp)
				if (index > 0) {
					index--;
					pitch = pitches[index];
				}
				break;
			case 50:
				type = MusicSymbols.HALF_SHARP;
				break;
			case 100:
				type = MusicSymbols.SHARP;
				break;
			}
		}

		// Same vertical layout as getCenterPositionFromPitchInMMs. The ellipse is one interline
		// tall and 90% as wide, with its left edge at the onset; a 3 px step gives 6 px by 5.4 px.
		double center_y = UnitConverter
				.fromPixelsToMM((regionsNumber - index) * half_line
						+ (int) this.getBoundsInPixels().getMinY());
		
		double l = 2.*UnitConverter.fromPixelsToMM(half_line);

		Ellipse2D e = new Ellipse2D.Double(
				xTransform.getPositionFromValue(onset),
				center_y-l/2, l*.9, l);

		// A modifier object is attached for every non-zero offset, even when its type stays NONE.
		PHandwrittenNote n;
		if (diff != 0)
			n = new PHandwrittenNote(this, pitch, onset, duration, e,
					new PSymbolModifier(type));
		else
			n = new PHandwrittenNote(this, pitch, onset, duration, e, null);

		return n;

	}

	/**
	 * Reuses the attached sequence after clearing its chords, or creates one whose id is the
	 * label; every note is then written back, so the data always matches the notes list.
	 */
	private void editData() {

		if (getSeq() != null) {
			this.getSeq().clearChords();
		} else {

			String label = getLabel();

			this.data = new PChordSeq();
			this.data.setId(label);
		}

		for (PHandwrittenNote note : this.notes) {
			this.getSeq().addNote(note.getPitch(), note.getOnset(),
					note.getDuration());
		}

		submitUpdate();
	}

	public void clearPData() {
		this.data = null;
		this.notes = new ArrayList<PHandwrittenNote>();
		this.children.clear();
		updateAreas();
	}

	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {

		for (PenStroke ps : strokes) {
			boolean isUsed = false;

			// Checks if that stroke is already used;
			if (!usedStrokes.contains(ps)) {

				for (PHandwrittenNote note : this.getNotes()) {
					if (note.isAlreadyUsedStroke(ps)) {
						isUsed = true;
						break;
					}
				}
			} else
				isUsed = true;

			if (!isUsed)
				processSymbolRecognition(ps);
		}
	}

	@Override
	public void PenHeld(PEvent e) {
		// Removes the symbol modifier of the note under the held point, then rewrites the data
		// even when no note was hit.
		PHandwrittenNote note = getFirstPointContainer(e.getPositionInMM());

		if (note != null) {
			note.removeSymbolModifier();
		}

		editData();
	}
}
