package fr.weldalor.insitu.janoto.data;

import java.awt.Point;

/**
 * Represents a point on a dot pattern defined by a X and Y coordinate
 * (integer) as well a force and a page identifier.
 */
public class AnotoPoint extends Point {

	private static final long serialVersionUID = 7429288962370232548L;

	/** Maximum X coordinates */
	public static final int MAX_X = 5550;

	/** Maximum Y coordinates */
	public static final int MAX_Y = 7920;

	/** Maximum force coordinate */
	public static final int MAX_FORCE = 126;

	/* Force */
	public int force = 0x3f;
	
	/* Page */
	public String page = "";

	/**
	 * Constructs a AnotoPoint with an empty page
	 * 
	 * @param x
	 * @param y
	 * @param force
	 */
	public AnotoPoint(int x, int y, int force) {
		super(x, y);
		this.force = force;
	}

	/**
	 * Constructs a AnotoPoint
	 * 
	 * @param x
	 * @param y
	 * @param force
	 * @param page
	 */
	public AnotoPoint(int x, int y, int force, String page) {
		super(x, y);
		this.force = force;
		this.page = page;
	}

	/**
	 * Normalizes force.
	 * 
	 * @return the normalized force between 0 and 1
	 */
	public float normalizedForce() {
		// The float cast avoids integer division, which would give 0 for every force below
		// MAX_FORCE. Example: force 63 gives 0.5. The result is not clamped, so a force above
		// MAX_FORCE gives more than 1.
		return force / (float) MAX_FORCE;
	}

	/**
	 * Normalizes the X coordinate.
	 * 
	 * @return the normalized X between 0 and 1.
	 */
	public float normalizedX() {
		// Example: x 2775 gives 0.5. Negative or larger coordinates fall outside 0 to 1.
		return x / (float) MAX_X;
	}

	/**
	 * Normalizes the Y coordinate.
	 * 
	 * @return the normalized Y between 0 and 1.
	 */
	public float normalizedY() {
		return y / (float) MAX_Y;
	}

}
