/*
 * Replacement for the spatialindex library, written for this project: where an index keeps the
 * bytes of its entries, by page number.
 */
package spatialindex.storagemanager;

public interface IStorageManager {

	/**
	 * Page number asking storeByteArray for a new page.
	 */
	public static final int NewPage = -1;

	/**
	 * Stores the bytes in the given page, or in a new one for NewPage; returns the page used.
	 */
	public int storeByteArray(int page, byte[] data);

	public byte[] loadByteArray(int page);

	public void deleteByteArray(int page);
}
