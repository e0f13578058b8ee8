// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

import java.util.HashMap;

/**
 * A map of named values, used for call parameters, replies and passivated objects.
 * A getter for a missing key throws NullPointerException.
 */
public class TypedMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void putString(String key, String value) { put(key, value); }
	public String getString(String key) { return (String)get(key); }

	public void putInt(String key, int value) { put(key, value); }
	public int getInt(String key) { return (Integer)get(key); }

	public void putLong(String key, long value) { put(key, value); }
	public long getLong(String key) { return (Long)get(key); }

	public void putDouble(String key, double value) { put(key, value); }
	public double getDouble(String key) { return (Double)get(key); }

	public void putBoolean(String key, boolean value) { put(key, value); }
	public boolean getBoolean(String key) { return (Boolean)get(key); }

	public GUID getGUID(String key) { return (GUID)get(key); }

	/**
	 * Stores the object as a TypedMap written by its metaclass, the class named "Meta" + its
	 * simple name in its package (MetaRegionData for RegionData), under "_type" its class name.
	 */
	public void putPassivated(String key, Object obj) throws Exception {
		if (obj == null) {
			put(key, null);
			return;
		}
		TypedMap map = new TypedMap();
		map.putString("_type", obj.getClass().getName());
		Metaclass.of(obj.getClass()).passivate(obj, map);
		put(key, map);
	}

	/**
	 * Rebuilds an object stored by putPassivated, with a new instance of its metaclass.
	 */
	public Object getActivated(String key, TypedMap argRef) throws Exception {
		TypedMap map = (TypedMap)get(key);
		if (map == null)
			return null;
		Metaclass meta = Metaclass.of(Class.forName(map.getString("_type")));
		Object obj = meta.newInstance();
		meta.activate(obj, map, argRef);
		return obj;
	}
}
