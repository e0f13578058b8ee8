/*
 * Replacement for the spatialindex library, written for this project: keeps the pages in memory.
 * Several indexes may share one manager, each page having its own number.
 */
package spatialindex.storagemanager;

import java.util.HashMap;

public class MemoryStorageManager implements IStorageManager {

	private final HashMap<Integer, byte[]> pages = new HashMap<Integer, byte[]>();
	private int nextPage = 0;

	@Override
	public synchronized int storeByteArray(int page, byte[] data) {
		if (page == NewPage) {
			page = nextPage++;
		}
		pages.put(page, data);
		return page;
	}

	@Override
	public synchronized byte[] loadByteArray(int page) {
		return pages.get(page);
	}

	@Override
	public synchronized void deleteByteArray(int page) {
		pages.remove(page);
	}
}
