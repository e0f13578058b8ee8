/*
 * Replacement for the spatialindex library, written for this project: a point, seen by the index
 * as a region whose corners are the same.
 */
package spatialindex.spatialindex;

public class Point implements IShape {

	private final Region mbr;

	public Point(double[] coords) {
		mbr = new Region(coords, coords);
	}

	@Override
	public boolean intersects(IShape s) {
		return mbr.intersects(s);
	}

	@Override
	public boolean contains(IShape s) {
		return mbr.contains(s);
	}

	@Override
	public Region getMBR() {
		return mbr;
	}
}
