/*
 * Replacement for the HexaChord library, written for this project: a note of a Tonnetz grid, with
 * its disc in pixels and its MIDI pitch.
 */
package Main;

import java.awt.Shape;

public class Node {

	private static final String[] NAMES = {"C","C#","D","Eb","E","F","F#","G","G#","A","Bb","B"};

	private Shape shape;
	private int pitch;

	public Node(Shape shape, int pitch) {
		this.shape = shape;
		this.pitch = pitch;
	}

	public Shape getShape() {
		return shape;
	}

	public int getPitch() {
		return pitch;
	}

	/**
	 * Note name and octave, middle C (60) being "C4".
	 */
	public String getDecoration() {
		return getPCDecoration() + (Math.floorDiv(pitch, 12) - 1);
	}

	/**
	 * Note name alone, e.g. "C#".
	 */
	public String getPCDecoration() {
		return NAMES[Math.floorMod(pitch, 12)];
	}
}
