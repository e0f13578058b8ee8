package fr.weldalor.insitu.paper.pui.components.music;

import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.geom.Point2D;

/**
 * A class that add specific function to pen strokes intended to modify a
 * PNoteComponent onset and/or offset.
 * 
 * Once the PNoteCompent associated to this modifier is selected, this modifier
 * acts as a "time-fader", and updates both the PNoteComponent's onset and
 * duration.
 * 
 */
public class PNoteModifier extends PStroke {

	// is the line close to the left end of the note ?
	private boolean left = true;

	/**
	 * Distance in millimetres from the stroke's outer extreme to the note end it modifies.
	 */
	private double dx = 0;

	// is this modifier close to the *start* of the line and extending to the
	// left (or to the end and going to the right)
	private boolean stretching = true;

	private int onset;

	private PNoteComponent note;

	public PNoteModifier(PNoteComponent note, PenStroke stroke) {
		// Attached to the note's parent, not to the note itself.
		super(note.getParent(), stroke);
		this.note = note;
		// Computed once here, from the note's width at creation time.
		process();
	}

	@Override
	public void initLive() {
		super.initLive();
	}

	public int getOnset() {
		return onset;
	}

	public double getDeltaInMM() {
		return dx;
	}

	public boolean isLeftEnd() {
		return left;
	}

	public boolean stretches() {
		return stretching;
	}

	// determine which end of the note the stroke modifies and the resulting
	// onset
	private void process() {

		// With no points, xmin stays at Float.MAX_VALUE and xmax at 0.
		float xmin = Float.MAX_VALUE, xmax = 0;
		for (Point2D p : stroke.getPointsInMM()) {
			xmin = (float) Math.min(xmin, p.getX());
			xmax = (float) Math.max(xmax, p.getX());
		}

		double x1 = note.getMinXInMM();
		double x2 = note.getMaxXInMM();

		// Treated as the left end if the stroke starts before the note, or if its ends sit closer
		// to the note's left edge than to its right.
		if (xmin < x1 || (xmax < x2 && xmin - x1 < x2 - xmax)) {
			// very left end
			left = true;
			// It stretches when more of the stroke lies outside the note than inside it. Example:
			// note 10 to 30 mm, stroke 5 to 12 mm gives a left stretcher with dx 5.
			if (xmin < x1 && x1 - xmin > xmax - x1) {
				stretching = true;
				dx = x1 - xmin;
				// Offsets are applied to the original onset, so modifiers never accumulate on each
				// other.
				onset = note.getOriginalOnset() - note.getMMToMilliseconds(dx);
			} else {
				stretching = false;
				dx = xmax - x1;
				onset = note.getOriginalOnset() + note.getMMToMilliseconds(dx);
			}
		} else {
			// very right end
			left = false;
			if (xmax > x2 && xmax - x2 > x2 - xmin) {
				stretching = true;
				dx = xmax - x2;
				onset = note.getOriginalOnset() + note.getOriginalDuration()
						+ note.getMMToMilliseconds(dx);
			} else {
				stretching = false;
				dx = x2 - xmin;
				onset = note.getOriginalOnset() + note.getOriginalDuration()
						- note.getMMToMilliseconds(dx);
			}
		}
	}

	@Override
	public String toString() {
		String str = "";
		if (left)
			str += "Left ";
		else
			str += "Right ";

		if (stretching)
			str += " stretcher";
		else
			str += " shrinker";
		return str + ": " + onset;
	}
}
