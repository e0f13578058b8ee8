/*
 * Keeps, for one orientation, a map from page index to the PRegionTable holding that page's
 * components and R-tree, plus which page is active. Two static instances exist, one portrait and
 * one landscape. getInstance hands one out and also records whether the requested orientation
 * differs from the previous request. RTreePRegionMemoryManager reads that flag in createPage and
 * setPage to decide whether to rebind its tree.
 */
package fr.weldalor.insitu.paper.regions;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.util.Hashtable;

import spatialindex.spatialindex.ISpatialIndex;

/***
 * Manage Page Components in regions and layer tables.
 * 
 */
public class PRegionIndexManager extends Hashtable<Integer, PRegionTable> {

	private int activePageIndex = -1;
	private static PRegionIndexManager portraitInstance = new PRegionIndexManager();
	private static PRegionIndexManager landscapeInstance = new PRegionIndexManager();
	/**
	 * Shared by both instances and overwritten by every getInstance call, including the calls made
	 * from PRegionNode.
	 */
	private static boolean switched = true;
	private static boolean isPortrait_ = true;

	private PRegionIndexManager() {
		super();
	}

	/***
	 * Return an instance of this manager and record whether the orientation
	 * changed since the previous call.
	 */
	protected static PRegionIndexManager getInstance(boolean isPortrait) {

		if (isPortrait_ == isPortrait) {
			switched = false;
		} else {
			switched = true;
			isPortrait_ = isPortrait;
		}

		return isPortrait ? portraitInstance : landscapeInstance;
	}

	/**
	 * Both instances are replaced by empty maps, but switched and isPortrait_ keep their values.
	 */
	public static void reset() {
		portraitInstance = new PRegionIndexManager();
		landscapeInstance = new PRegionIndexManager();
	}

	protected static boolean switched() {
		return switched;
	}

	protected ISpatialIndex getTree(int pageIndex) {
		PRegionTable p = get(pageIndex);
		if (p == null) {
			return null;
		}

		return p.getTree();
	}

	protected void addNewPage(int pageIndex, ISpatialIndex tree) {

		PRegionTable rt = new PRegionTable(tree);

		this.put(pageIndex, rt);
	}

	protected void setActivePage(int pageIndex) {
		activePageIndex = pageIndex;
	}

	protected int getActivePage() {
		return activePageIndex;
	}

	protected PRegionTable getActiveTable() {
		return this.get(activePageIndex);
	}

	protected PComponent getComponent(int page, int id) {
		return get(page).get(id);
	}
}
