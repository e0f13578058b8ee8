/*
 * Replacement for the spatialindex library's R-tree, written for this project. The regions are
 * indexed by the quadtree of jts-core; the bytes of each entry are kept in the storage manager.
 * Queries visit their matches in insertion order.
 */
package spatialindex.rtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.index.quadtree.Quadtree;

import spatialindex.spatialindex.IData;
import spatialindex.spatialindex.IShape;
import spatialindex.spatialindex.ISpatialIndex;
import spatialindex.spatialindex.IVisitor;
import spatialindex.spatialindex.Region;
import spatialindex.storagemanager.IStorageManager;
import spatialindex.storagemanager.PropertySet;

public class RTree implements ISpatialIndex {

	private final Quadtree index = new Quadtree();
	private final IStorageManager storage;
	private long count = 0;

	/**
	 * The quadtree sizes its nodes by itself, so settings such as LeafCapacity change nothing.
	 */
	public RTree(PropertySet ps, IStorageManager sm) {
		storage = sm;
	}

	@Override
	public synchronized void insertData(byte[] data, IShape shape, int id) {
		Region mbr = shape.getMBR();
		Entry e = new Entry(id, new Region(mbr.m_pLow, mbr.m_pHigh),
				storage.storeByteArray(IStorageManager.NewPage, data), count++);
		index.insert(envelope(e.region), e);
	}

	@Override
	public synchronized boolean deleteData(IShape shape, int id) {
		Region mbr = shape.getMBR();
		Envelope env = envelope(mbr);
		for (Object o : index.query(env)) {
			Entry e = (Entry) o;
			if (e.id == id && e.region.contains(mbr) && mbr.contains(e.region)) {
				index.remove(env, e);
				storage.deleteByteArray(e.page);
				return true;
			}
		}
		return false;
	}

	@Override
	public void intersectionQuery(IShape query, IVisitor v) {
		query(query, v, false);
	}

	@Override
	public void containmentQuery(IShape query, IVisitor v) {
		query(query, v, true);
	}

	/**
	 * Visits the entries whose region the query contains (or only intersects), in insertion order.
	 */
	private void query(IShape query, IVisitor v, boolean containment) {
		List<Entry> hits = new ArrayList<Entry>();
		synchronized (this) {
			for (Object o : index.query(envelope(query.getMBR()))) {
				Entry e = (Entry) o;
				if (containment ? query.contains(e.region) : query.intersects(e.region)) {
					hits.add(e);
				}
			}
		}
		Collections.sort(hits, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return Long.compare(a.order, b.order);
			}
		});
		for (Entry e : hits) {
			v.visitData(e);
		}
	}

	private static Envelope envelope(Region r) {
		return new Envelope(r.m_pLow[0], r.m_pHigh[0], r.m_pLow[1], r.m_pHigh[1]);
	}

	/**
	 * One stored entry: its id, its region and the storage page holding its bytes.
	 */
	private class Entry implements IData {

		private final int id;
		private final Region region;
		private final int page;
		private final long order;

		private Entry(int id, Region region, int page, long order) {
			this.id = id;
			this.region = region;
			this.page = page;
			this.order = order;
		}

		@Override
		public byte[] getData() {
			return storage.loadByteArray(page);
		}
	}
}
