/*
 * Replacement for the spatialindex library, written for this project: a spatial index of byte
 * arrays stored with a shape and an id.
 */
package spatialindex.spatialindex;

public interface ISpatialIndex {

	public void insertData(byte[] data, IShape shape, int id);

	/**
	 * Removes one entry stored with this id and the same bounding region; false if none.
	 */
	public boolean deleteData(IShape shape, int id);

	/**
	 * Visits the entries whose region intersects the query shape.
	 */
	public void intersectionQuery(IShape query, IVisitor v);

	/**
	 * Visits the entries whose region lies inside the query shape.
	 */
	public void containmentQuery(IShape query, IVisitor v);
}
