/*
 * Replacement for the spatialindex library, written for this project: a shape stored in or
 * queried from a spatial index.
 */
package spatialindex.spatialindex;

public interface IShape {

	/**
	 * True when this shape and s share at least one point (borders included).
	 */
	public boolean intersects(IShape s);

	/**
	 * True when s lies wholly inside this shape (borders included).
	 */
	public boolean contains(IShape s);

	/**
	 * Minimum bounding region of this shape.
	 */
	public Region getMBR();
}
