package fr.weldalor.insitu.paper.pui.components.music;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrates.old.PScoreChordLines;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangular component representing a note in a score.
 * 
 */
public class PNoteComponent extends PComponent {

	private static final float HEIGHT = 1.8f;

	public static final int SOL = 6700;

	public static final int FA = 5300;

	private static final Color PAINT = new Color(120, 124, 180);

	// the (default) velocity at which the note will be played (in the MIDI
	// 0-127 range)
	private static final int DEFAULT_VELOCITY = 120;

	// the pitch of the note
	private int pitch;

	// the onset of the note (in milliseconds)
	private int onset;

	// the duration of the note (in milliseconds)
	private int duration;

	private PNoteModifier leftModifier = null;

	private PNoteModifier rightModifier = null;

	public PNoteComponent(PComponent parent, int pitch, int onset, int duration) {
		super(parent);
		this.pitch = pitch;
		this.onset = onset;
		this.duration = duration;
		setPaint(true);
		this.parent = parent;
	}

	@Override
	public void initLive() {
		super.initLive();
		acceptEvents(true);
	}

	// reshapes the rectangle (when moving and/or scaling)
	public void reshape(XCoordinatesTransform xTransform,
			YCoordinatesTransform yTransform) {
		// Uses the modified onset and duration, so the rectangle reflects any attached modifiers.
		double x = xTransform.getPositionFromValue(getOnset());
		double y = yTransform.getPositionFromValue(getPitch());
		double width = xTransform.getDistanceFromDeltaValue(getDuration());
		shape = new Rectangle2D.Double(x, y, width, HEIGHT);
	}

	@Override
	public void paintOnScreen(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		g2.setPaint(PAINT);

		Rectangle2D bounds = getBoundsInPixels();
		g2.draw(bounds);
	}

	/**
	 * Uses the original duration over the current width. Example: 1000 ms drawn 20 mm wide gives
	 * 250 ms for 5 mm.
	 */
	public int getMMToMilliseconds(double mm) {
		return (int) Math.round(mm * duration / getWidthInMM());
	}

	// the original (unmodified) pitch of the note
	public int getOriginalPitches() {
		return pitch;
	}

	// the original (unmodified) onset of the note
	public int getOriginalOnset() {
		return onset;
	}

	// the original (unmodified) duration of the note
	public int getOriginalDuration() {
		return duration;
	}

	public int getPitch() {
		return pitch;
	}

	// get the modified onset (or the original one)
	public int getOnset() {
		// Example: onset 1000, duration 500. A left modifier at 800 gives onset 800. A right
		// modifier alone at 900 keeps 1000, because only an earlier value wins.
		if (leftModifier != null && rightModifier != null) {
			return Math.min(leftModifier.getOnset(), rightModifier.getOnset());
		} else if (leftModifier != null) {
			return leftModifier.getOnset();
		} else if (rightModifier != null) {
			return Math.min(onset, rightModifier.getOnset());
		}
		return onset;
	}

	// get the modified duration (or the original one)
	public int getDuration() {
		// The end is the later modifier, or the original end if only a left modifier exists.
		// Example: onset 1000, duration 500, left at 800 gives 700. A right modifier at 1200 alone
		// gives 200.
		if (leftModifier != null && rightModifier != null) {
			return Math.max(leftModifier.getOnset(), rightModifier.getOnset())
					- getOnset();
		} else if (rightModifier != null) {
			return rightModifier.getOnset() - getOnset();
		} else if (leftModifier != null) {
			return Math.max(onset + duration, leftModifier.getOnset())
					- getOnset();
		}
		return onset + duration - getOnset();
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(pitch).append(", ").append(
				this.getOnset()).append(", ").append(this.getDuration()).append(
				"]").toString();
	}

	public void play() {
		OSCMessage message = new OSCMessage();
		// The parent must be a PScoreChordLines, which supplies the target address.
		message.setAddress(((PScoreChordLines) parent).getAddress());
		// Arguments are sent in this order: "note", pitch, duration, velocity.
		message.addArgument("note");
		message.addArgument(getPitch());
		message.addArgument(getDuration());
		message.addArgument(getVelocity());
		CommunicationManager.sendMessage(message);
	}

	// set the left or right end modifier of the note
	public void addModifier(PNoteModifier noteModifier) {
		// A second modifier on the same end replaces the first.
		if (noteModifier.isLeftEnd())
			leftModifier = noteModifier;
		else
			rightModifier = noteModifier;
	}

	public int getVelocity() {
		return DEFAULT_VELOCITY;
	}

}
