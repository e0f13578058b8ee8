package fr.weldalor.insitu.paper.pui.components.music.hwr;

import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.music.MusicSymbols;
import fr.weldalor.insitu.paper.pui.components.music.PDurationModifier;
import fr.weldalor.insitu.paper.pui.components.music.POnsetModifier;
import fr.weldalor.insitu.paper.pui.components.music.PSymbolModifier;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PScoreHandWritten;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.PenStrokeTimeComparator;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A PHandwritten note is usually a note handwritten on the paper. The
 * PHandwritten has a pitch and an onset. It uses a given PenStroke to compute
 * its bounds and a given duration tail to compute its duration. When the
 * pitch changes (due to pen event), the component sends a MIDI signal
 * according to its current values of pitch.
 * 
 * It also incorporates a PSymbolModifier that is used to transpose the
 * pitch of the note, a POnsetModifier that can be used to change the onset 
 * of the note and a PDurationModifier that can be used to change the 
 * duration of the note
 */
public class PHandwrittenNote extends PComponent {

	// pitch of the note
	private int pitch;

	// Onset of the note
	private int onset;

	private int duration;

	// The PenStroke the note is made of
	private PenStroke stroke;

	// Modifiers
	private PDurationModifier duration_modifier = null;
	private POnsetModifier onsetModifier = null;
	private PSymbolModifier symbol_modifier = null;
	
	
	// Debug variable
	private static boolean DEBUG = false;
	
	// Strokes that represent Symbols
	private MultiStroke symbol = null;
	private long last_time_symbol = 0;

	private boolean isSelected = false;

	/**
	 * Creates a PNote provided that is has an initial pitch, a duration, and a
	 * PenStroke. The constructor also sends a MIDI signal.
	 * 
	 * @param parent
	 * @param pitch
	 * @param onset
	 * @param duration
	 * @param stroke
	 */
	public PHandwrittenNote(PComponent parent, int pitch, int onset,
			int duration, PenStroke stroke) {
		super(parent);
		this.pitch = pitch;
		this.onset = onset;
		this.duration = duration;
		this.stroke = stroke;
		// Bounds come from the stroke, so this constructor needs a non-null stroke. Unlike the
		// other constructor, it plays the note at once.
		this.setShapeInMM(stroke.getBoundsInMM());
		this.setPaint(true);
		sendNote();
	}

	public PHandwrittenNote(PComponent parent, int pitch, int onset,
			int duration, Shape s, PSymbolModifier pSymbolModifier) {
		super(parent);
		this.pitch = pitch;
		this.onset = onset;
		this.duration = duration;
		// Without a stroke, the own-stroke and line-extension checks in isAlreadyUsedStroke are
		// skipped.
		this.stroke = null;
		this.setShapeInMM(s);
		this.setPaint(true);
		symbol_modifier = pSymbolModifier;

	}

	/**
	 * Modify the note for the player, changing the pitch, the onset and the
	 * stroke
	 * 
	 * @param pitch2
	 * @param onset
	 * @param stroke
	 */
	public void edit(int pitch2, int onset, PenStroke stroke) {
		// The shape keeps its old bounds; only pitch, onset and stroke change before replaying.
		this.pitch = pitch2;
		this.onset = onset;
		this.stroke = stroke;
		sendNote();
	}

	public void sendNote() {
		// Velocity is fixed at 100. The getters apply the symbol, onset and duration modifiers.
		Player.sendNote(getPitch(), 100, getDuration());
	}

	/**
	 * Collects the strokes lying in the symbol area (except the note's own
	 * stroke) and hands them to the parent score
	 */
	public void updateUnderStrokes() {
		Rectangle2D bounds = UnitConverter
				.fromMMToPaperCoords(getSymbolArea()).getBounds2D();
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager
				.getInstance(getPage().isPortrait());
		manager.createPage(getSourcePageID());
		ArrayList<PRegionNode> nodes = manager.getIntersectingNodes(
				bounds.getX(), bounds.getY(), bounds.getWidth(),
				bounds.getHeight());
		// collect strokes and sort them according to time
		ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();
		for (PRegionNode n : nodes) {
			if (n.getComponent() instanceof PStroke) {
				PenStroke ps = ((PStroke) n.getComponent()).getStroke();
				// The note's own stroke is excluded, so it is not handed back as a candidate
				// symbol stroke.
				if (!((PStroke) n.getComponent()).getStroke().equals(stroke))
					strokes.add(ps);
			}
		}
		// Sorted by time, the order in which the parent receives them.
		Collections.sort(strokes, new PenStrokeTimeComparator());
		((PScoreHandWritten) parent).setExistingPStrokes(strokes);
	}

	@Override
	public void paintOnScreen(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		Stroke s = g2.getStroke();
		// Clip and stroke are saved here and restored at the end, so later painting is not clipped
		// to the parent.
		Shape clip = g2.getClip();
		g2.setClip(parent.getBoundsInPixels());

		// draw duration tail
		double h = getHeightInMM() / 3;
		// The tail length comes from the duration through the parent's x transform, so the parent
		// must be a PSubstrate. The tail starts at the note centre and is one third of the note
		// height.
		double tailLength = ((PSubstrate) parent).getXTransform()
				.getDistanceFromDeltaValue(getDuration());
		Rectangle2D tail = new Rectangle2D.Double(getCenterXInMM(),
				getCenterYInMM() - (h / 2), tailLength, h);
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(0.3f));
		g2.draw(UnitConverter.fromMMToPixels(tail));

	
		// draw Shape
		g2.setPaint(Color.BLUE);
		g2.draw(getShapeInPixels());

		// A modifier without handwritten strokes, as set by the second constructor, is drawn in a
		// box left of the note. The box is two note widths wide and three note heights tall,
		// starting one height above. A 10 x 8 px note at (100,50) gives (80,42,20,24).
		if (symbol == null && symbol_modifier!=null) {
			Rectangle2D b = getBoundsInPixels();
			Rectangle2D r = new Rectangle2D.Double(b.getMinX() - 2 * b.getWidth() , 
												b.getMinY() - b.getHeight(), 2.0*b.getWidth(),  
												3.0*b.getHeight());
			g2.draw(symbol_modifier.getShape(r));
		}
		
		if (DEBUG) {
			g2.setColor(Color.green);
			g2.draw(getShapeInPixels());
			g2.setColor(Color.YELLOW);
			g2.draw(UnitConverter.fromMMToPixels(getSymbolArea()));
		}

		// Fill the shape if the note is selected
		if (isSelected) {
			g2.setColor(Color.CYAN);
			g2.fill(getShapeInPixels());
		}

		g2.setClip(clip);
		g2.setStroke(s);

	}

	/**
	 * @return the pitch + the symbol modifier value (midi cent value separation
	 *         between the original note)
	 */
	public int getPitch() {
		// With a symbol modifier
		if (symbol_modifier == null)
			return pitch;
		else
			return pitch + symbol_modifier.getMidiCentValue();
	}

	public int getOnset() {
		if (onsetModifier != null)
			return onsetModifier.getOnset();
		else
			return onset;
	}

	/**
	 * With a duration modifier, duration is its end time minus the effective onset. For example,
	 * end 2000 and onset 1500 give 500.
	 */
	public int getDuration() {
		if (duration_modifier == null)
			return duration;
		else
			return duration_modifier.getEndTime() - getOnset();
	}

	public void setSymbolModifier(PSymbolModifier modifier) {
		symbol_modifier = modifier;
		sendNote();
	}

	/***
	 * Adds a stroke that make part of a symbol, and verifies if a symbol has been
	 * reunited. 
	 * @param ps PenStroke
	 */
	public void processSymbolStrokeEvent(PenStroke ps) {
		// Do we have a symbol?
		if (symbol == null) {
			// A new symbol drops any previous modifier until the strokes are recognized again.
			symbol = new MultiStroke(ps);
			symbol_modifier = null;
		} else {
			long t = ps.getOnset();
			long last = symbol.getLastStroke().getOnset()
					+ symbol.getLastStroke().getStrokeDuration();
			// If the threshold overflows we start anew
			if (t - last > 1000) {
				// Mark all strokes from last symbol as used.
				for (PenStroke s : symbol.getStrokes()) {
					((PScoreHandWritten) parent).addToUsedStrokes(s);
				}

				symbol = new MultiStroke(ps);
				symbol_modifier = null;
			} else
				symbol.addPenStroke(ps);
		}

		// Recognition reruns on the whole accumulated symbol after every stroke. A result of -1
		// leaves the modifier unchanged, which is null after a reset.
		int category = SymbolRecognizer.getPitchSymbol(symbol);
		if (category != MusicSymbols.NONE) 
			setSymbolModifier(new PSymbolModifier(category));

		// Report the recognized symbol
		switch (category) {
		case MusicSymbols.SHARP:
			System.out.println("is Sharp");
			break;
		case MusicSymbols.FLAT:
			System.out.println("is flat");
			break;
		case MusicSymbols.HALF_SHARP:
			System.out.println("is half Sharp");
			break;
		case MusicSymbols.SHARP_AND_HALF:
			System.out.println("is Sharp and a half");
			break;
		default: 
			System.out.println("not a symbol");
			break;
		}
	}

	/***
	 * A note has an area where a symbol should be written. This method returns true if the 
	 * bounds of the given stroke intersect this area
	 * @param penStroke
	 * @return true if the stroke bounds intersect the symbol area
	 */
	public boolean isInSymbolArea(PenStroke penStroke) {
		Rectangle2D bounds = getSymbolArea();
		double x = penStroke.getBoundsInMM().getMinX();
		double y = penStroke.getBoundsInMM().getMinY();
		double width = penStroke.getBoundsInMM().getWidth();
		double height = penStroke.getBoundsInMM().getHeight();
		// Rectangle2D.intersects is false for a zero width or height, so a perfectly straight
		// stroke gets 1 mm to still hit the area.
		if (width == 0)
			width = 1;
		if (height == 0)
			height = 1;
		return bounds.intersects(x, y, width, height);
	}

	/**
	 * A note has an area where a symbol should be written. This function
	 * returns true if the given point pMM is in this area.
	 * 
	 * @param pMM
	 * @return true if the point is in the symbol area
	 */
	public boolean isInSymbolArea(Point2D pMM) {
		return getSymbolArea().contains(pMM);
	}

	/**
	 * The area lies left of the note: six note widths wide and 3.4 note heights tall, centred on
	 * the note. For a 2 x 1.5 mm note at minX 50 and centerY 30, this gives x 38, y 27.45, width
	 * 12 and height 5.1.
	 */
	private Rectangle2D getSymbolArea() {
		double width_b = getWidthInMM() * 6;
		double y_b = getCenterYInMM() - (1.7 * getHeightInMM());
		return new Rectangle2D.Double(getMinXInMM() - width_b, y_b, width_b,
				3.4 * getHeightInMM());
	}

	/***
	 * Returns true if the given stroke has already been participating into the construction of the PNote. 
	 * @param stroke2
	 * @return true if the stroke is already used by this note
	 */
	public boolean isAlreadyUsedStroke(PenStroke stroke2) {

		if (stroke != null && stroke.equals(stroke2))
			return true;
		if (duration_modifier != null
				&& duration_modifier.getStroke().equals(stroke2))
			return true;
		if (onsetModifier != null
				&& onsetModifier.getStroke().equals(stroke2))
			return true;
		if (symbol != null && symbol.contains(stroke2))
			return true;

		// Check if extension of a line was used
		if (stroke != null && stroke2.isHorizontalLine(10.0)) {
			if (stroke2.getMinXInMM() < stroke.getMinXInMM()
					&& stroke2.getMaxXInMM() > stroke.getMaxXInMM()) {

				if(stroke2.getDistanceInMMs(stroke) < this.getHeightInMM())
					return true ;
			}
		}

		return false;
	}

	public PenStroke getStroke() {
		return stroke;
	}

	/**
	 * Sets a new onset for the note editing the onset modifier accordingly
	 * 
	 * @param modifier
	 */
	public void setOnsetModifier(POnsetModifier modifier) {
		onsetModifier = modifier;
		System.out.println("OnsetModifier " + modifier.getOnset());
		sendNote();
	}

	/**
	 * Sets a new duration for the note editing the duration modifier
	 * accordingly
	 * 
	 * @param modifier
	 */
	public void setDurationModifier(PDurationModifier modifier) {
		duration_modifier = modifier;
		sendNote();
	}

	public void setSelectedShape(boolean selected) {
		isSelected = selected;
	}

	public void removeSymbolModifier() {
		// Clearing the strokes as well lets the next symbol stroke start a fresh symbol.
		symbol_modifier = null;
		symbol = null;
		sendNote();
	}

	/**
	 * Depending on the given stroke, modify the time and the duration of the PNote
	 * @param ps
	 */
	public void setDurationOnsetModifier(PenStroke ps, XCoordinatesTransform xTransform) {
		// Onset is replaced before duration, so a duration modifier set in the same call subtracts
		// the new onset. Each setter calls sendNote, so a stroke past both ends plays the note
		// twice.
		if (ps.getMinXInMM() < getMinXInMM() - .5)
			setOnsetModifier(new POnsetModifier(ps,xTransform ));
		if (ps.getMaxXInMM() > getMaxXInMM() + .5)
			setDurationModifier(new PDurationModifier(ps, xTransform));
	}
	
}
