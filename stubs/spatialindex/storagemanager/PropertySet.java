/*
 * Replacement for the spatialindex library, written for this project: named settings given to an
 * index when it is built. The index of this replacement (rtree.RTree) needs none of them.
 */
package spatialindex.storagemanager;

import java.util.HashMap;

public class PropertySet {

	private final HashMap<String, Object> properties = new HashMap<String, Object>();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
