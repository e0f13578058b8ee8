/*
 * Replacement for the HexaChord library, written for this project: the angle by which a Tonnetz
 * grid is turned.
 */
package Utils;

public class Angle {

	/**
	 * In radians.
	 */
	public float theta;

	public Angle(float theta) {
		this.theta = theta;
	}
}
