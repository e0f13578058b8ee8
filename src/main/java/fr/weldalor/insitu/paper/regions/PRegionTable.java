package fr.weldalor.insitu.paper.regions;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.util.ArrayList;

import spatialindex.spatialindex.ISpatialIndex;

/**
 * Table containing PComponent and their R-Trees.
 * 
 */
public class PRegionTable extends ArrayList<PComponent> {

	private ISpatialIndex tree;

	public PRegionTable(ISpatialIndex tree) {
		super();
		this.tree = tree;
	}

	/**
	 * Adds the component and returns its index in this table.
	 */
	public int addComponent(PComponent component) {
		// The returned position is the id a node keeps for this component.
		add(component);
		return size() - 1;
	}

	public PComponent getComponentAt(int index) {
		return get(index);
	}

	/***
	 * Returned the R-Trees linked to components stored in this table.
	 */
	public ISpatialIndex getTree() {
		return this.tree;
	}

	/**
	 * Later components shift down by one, so ids taken before the removal no longer point at them.
	 */
	public int removeComponentAt(int index) {
		remove(index);
		return size() - 1;
	}
}
