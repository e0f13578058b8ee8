/*
 * Replacement for the signalprocesser Voronoi library, written for this project: a site of the
 * diagram, with the time of the stroke point it comes from.
 */
package signalprocesser.voronoi;

public class VPoint {

	public int x;
	public int y;
	/**
	 * Time of the pen sample, 0 when not given.
	 */
	public long t;

	public VPoint(int x, int y) {
		this(x, y, 0);
	}

	public VPoint(int x, int y, long t) {
		this.x = x;
		this.y = y;
		this.t = t;
	}
}
