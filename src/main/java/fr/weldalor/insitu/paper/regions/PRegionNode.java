/*
 * Records one component's place on a page. The constructor appends the component to the active
 * table of its orientation's PRegionIndexManager and keeps the resulting index, the page, the
 * paper shape and its bounding box. Nodes are serialized into the R-tree, so getComponent later
 * resolves the component through the static manager by page and id instead of holding it.
 */
package fr.weldalor.insitu.paper.regions;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import spatialindex.spatialindex.IShape;
import spatialindex.spatialindex.Region;

/**
 * Represent a node in a region file.
 * 
 */
public class PRegionNode implements Serializable {

	private static final long serialVersionUID = -4067821612842434067L;

	// id in the region index table
	private int id = -1;

	// page of the component which is represent by this node
	private int page;

	// shape of the region
	protected Shape shape;

	private boolean isPortrait = true;

	private boolean notBounded = false;

	// bounds
	protected double xmin, ymin, xmax, ymax;

	/***
	 * Default constructor.
	 * 
	 * @param component
	 */
	public PRegionNode(PComponent component) {
		PRegionIndexManager idManager = PRegionIndexManager
				.getInstance(component.isPortrait());
		PRegionTable table = idManager.getActiveTable();
		// The id is the position in the active table, so getComponent finds the right component
		// only if the active page equals the component's source page ID.
		id = table.addComponent(component);

		isPortrait = component.isPortrait();
		page = component.getSourcePageID();
		shape = component.getShapeOnPaper();
		notBounded = !component.isBounded();

		// With a null shape the bounds stay at 0, giving the point region (0,0)-(0,0).
		if (shape != null) {
			Rectangle2D rect = shape.getBounds2D();
			xmin = rect.getMinX();
			xmax = rect.getMaxX();
			ymin = rect.getMinY();
			ymax = rect.getMaxY();
		}

	}

	/***
	 * Return the component saved in this node.
	 */
	public PComponent getComponent() {
		return PRegionIndexManager.getInstance(isPortrait).getComponent(page,
				id);
	}

	public int getPageID() {
		return this.page;
	}

	public int getId() {
		return id;
	}

	public Shape getShape() {
		return this.shape;
	}

	public boolean intersects(Region region) {

		if (notBounded) {
			return false;
		}
		// Region stores low and high corners while Shape wants x, y, width, height; for example,
		// low (7,17) and high (13,23) become 7, 17, 6, 6.
		return shape.intersects(region.m_pLow[0], region.m_pLow[1],
				region.m_pHigh[0] - region.m_pLow[0], region.m_pHigh[1]
						- region.m_pLow[1]);

	}

	public boolean contains(double x, double y) {

		if (notBounded) {
			return false;
		}
		return shape.contains(x, y);
	}

	public boolean containedIn(Region region) {

		return region.contains(this.getBounds());
	}

	public IShape getBounds() {
		return new Region(new double[] { xmin, ymin },
				new double[] { xmax, ymax });
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares only id, not page or orientation.
		if (o instanceof PRegionNode) {
			if (id == ((PRegionNode) o).id) {
				return true;
			}
		}
		return false;
	}
}
