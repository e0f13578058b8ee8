/*
 * Replacement for the spatialindex library, written for this project: an entry of the index as
 * handed to a visitor.
 */
package spatialindex.spatialindex;

public interface IData {

	/**
	 * The bytes given to insertData.
	 */
	public byte[] getData();
}
