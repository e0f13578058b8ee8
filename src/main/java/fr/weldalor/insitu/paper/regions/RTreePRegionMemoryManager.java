/*
 * Stores PRegionNode objects in one in-memory R-tree per page and orientation, and answers spatial
 * queries against the tree of the current page. createPage or setPage binds the tree field through
 * the orientation's PRegionIndexManager, and createPage builds an R-tree on first use. storeNode
 * serializes a node into the tree, keyed by its bounds and id. Each query runs a coarse R-tree
 * query, then deserializes every hit and filters it by the node's exact shape or bounds. While no
 * tree is bound, queries return empty lists and changes are ignored.
 */
package fr.weldalor.insitu.paper.regions;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import spatialindex.rtree.RTree;
import spatialindex.spatialindex.IData;
import spatialindex.spatialindex.INode;
import spatialindex.spatialindex.ISpatialIndex;
import spatialindex.spatialindex.IVisitor;
import spatialindex.spatialindex.Point;
import spatialindex.spatialindex.Region;
import spatialindex.storagemanager.IStorageManager;
import spatialindex.storagemanager.MemoryStorageManager;
import spatialindex.storagemanager.PropertySet;

/**
 * Basic Region manager based on memory to do query operation on PComponents.
 * 
 */
public class RTreePRegionMemoryManager implements PRegionStorageManager {

	private ISpatialIndex tree;
	private IStorageManager memoryStorageManager;
	private static final int LEAF_CAPACITY = 4;
	private boolean isPortrait = true;
	private static RTreePRegionMemoryManager portraitRegionManager = new RTreePRegionMemoryManager(
			true);
	private static RTreePRegionMemoryManager landscapeRegionManager = new RTreePRegionMemoryManager(
			false);

	/**
	 * Protected constructor; instances are obtained through getInstance().
	 */
	protected RTreePRegionMemoryManager(boolean isPortrait) {
		this.isPortrait = isPortrait;
		// One memory store per instance, shared by every page tree that this instance creates.
		memoryStorageManager = new MemoryStorageManager();
	}

	public boolean isPortrait() {
		return isPortrait;
	}

	@Override
	public void createPage(int pageIndex) {

		// getInstance must run before switched() because it sets the flag tested below.
		PRegionIndexManager indexManager = PRegionIndexManager
				.getInstance(isPortrait);

		// nothing to do if this page is already active in the same orientation
		if (!PRegionIndexManager.switched()
				&& pageIndex == indexManager.getActivePage()
				&& indexManager.getActiveTable() != null) {
			return;
		}

		// Rebinding happens when the orientation changed, the page differs, or the active page has
		// no table yet.
		indexManager.setActivePage(pageIndex);
		tree = indexManager.getTree(pageIndex);

		// A page seen for the first time gets a new R-tree, registered so that later createPage or
		// setPage calls for this page find it again.
		if (tree == null) {
			PropertySet ps = new PropertySet();
			ps.setProperty("LeafCapacity", Integer.valueOf(LEAF_CAPACITY));
			tree = new RTree(ps, memoryStorageManager);

			indexManager.addNewPage(pageIndex, tree);
		}
	}

	@Override
	public void setPage(int pageIndex) {

		PRegionIndexManager indexManager = PRegionIndexManager
				.getInstance(isPortrait);

		// Unlike createPage, this never builds a tree, so an unknown page leaves tree null and
		// later stores and queries do nothing.
		if (!PRegionIndexManager.switched()
				&& pageIndex == indexManager.getActivePage()) {
			return;
		}

		indexManager.setActivePage(pageIndex);
		tree = indexManager.getTree(pageIndex);
	}

	/***
	 * Returned a RTreePInterface manager in order to manage portrait and
	 * landscape UIs.
	 */
	public static RTreePRegionMemoryManager getInstance(boolean isPortrait) {
		return isPortrait ? portraitRegionManager : landscapeRegionManager;

	}

	@Override
	public ArrayList<PRegionNode> getNodesInRectangle(double x, double y,
			double width, double height) {
		final ArrayList<PRegionNode> nodes = new ArrayList<PRegionNode>();

		if (tree == null) {
			return nodes;
		}

		// The query box runs from (x,y) to (x+width,y+height); for example, 10, 20, 5, 5 gives
		// (10,20)-(15,25).
		double[] p1 = { x, y };
		double[] p2 = { x + width, y + height };
		final Region query = new Region(p1, p2);

		IVisitor vis = new IVisitor() {

			@Override
			public void visitNode(INode n) {
			}

			@Override
			public void visitData(IData d) {
				PRegionNode node = (PRegionNode) bytesToNode(d.getData());
				// Keeps only nodes whose whole bounding box lies in the query region.
				if (node.containedIn(query)) {
					nodes.add(node);
				}
			}
		};

		tree.containmentQuery(query, vis);
		return nodes;
	}

	@Override
	public ArrayList<PRegionNode> getIntersectingNodes(Point2D p, int delta) {

		final ArrayList<PRegionNode> nodes = new ArrayList<PRegionNode>();

		if (tree == null) {
			return nodes;
		}

		// Builds a square of half-size delta around the point; for example, (10,20) with delta 3
		// gives (7,17)-(13,23).
		double[] p1 = { p.getX() - delta, p.getY() - delta };
		double[] p2 = { p.getX() + delta, p.getY() + delta };
		final Region query = new Region(p1, p2);

		IVisitor vis = new IVisitor() {

			@Override
			public void visitNode(INode n) {
			}

			@Override
			public void visitData(IData d) {
				PRegionNode node = (PRegionNode) bytesToNode(d.getData());
				// The R-tree matches bounding boxes, so this recheck against the exact shape drops
				// nodes whose box overlaps but whose shape does not, as well as unbounded nodes.
				if (node.intersects(query)) {
					nodes.add(node);
				}
			}
		};
		tree.intersectionQuery(query, vis);

		return nodes;
	}

	@Override
	public ArrayList<PRegionNode> getIntersectingNodes(double x, double y,
			double width, double height) {

		final ArrayList<PRegionNode> nodes = new ArrayList<PRegionNode>();

		if (tree == null) {
			return nodes;
		}

		double[] p1 = { x, y };
		double[] p2 = { x + width, y + height };
		final Region query = new Region(p1, p2);

		IVisitor vis = new IVisitor() {

			@Override
			public void visitNode(INode n) {
			}

			@Override
			public void visitData(IData d) {
				PRegionNode node = (PRegionNode) bytesToNode(d.getData());
				if (node.intersects(query)) {
					nodes.add(node);
				}
			}
		};
		tree.intersectionQuery(query, vis);

		return nodes;
	}

	@Override
	public ArrayList<PRegionNode> getContainerNodes(Point2D p) {

		final ArrayList<PRegionNode> nodes = new ArrayList<PRegionNode>();

		if (tree == null) {
			return nodes;
		}

		double[] p1 = { p.getX(), p.getY() };
		// A point query finds every box covering the point, and contains then keeps only the nodes
		// whose shape holds it.
		final Point query = new Point(p1);
		IVisitor vis = new IVisitor() {
			@Override
			public void visitNode(INode n) {
			}

			@Override
			public void visitData(IData d) {
				PRegionNode node = (PRegionNode) bytesToNode(d.getData());
				if (node.contains(p.getX(), p.getY())) {
					nodes.add(node);
				}
			}
		};
		tree.intersectionQuery(query, vis);

		return nodes;
	}

	/***
	 * Store a node in the tree.
	 */
	@Override
	public void storeNode(PRegionNode node) {
		if (tree != null) {
			// A node that fails to serialize is not stored.
			byte[] data = nodeToBytes(node);
			if (data != null) {
				// removeNode deletes with these same bounds and id as keys.
				tree.insertData(data, node.getBounds(), node.getId());
			}
		}
	}

	@Override
	public void removeNode(PRegionNode node) {
		if (tree != null) {
			tree.deleteData(node.getBounds(), node.getId());
		}
	}

	/***
	 * Removes the nodes belonging to the given component.
	 * 
	 * @param comp
	 */
	public void removeNodeFromPComponent(PComponent comp) {

		// A containment query over the component's paper bounds gives the candidates, and the
		// identity check keeps only the nodes that resolve to this exact component.
		Rectangle2D bounds = comp.getBoundsOnPaper();
		ArrayList<PRegionNode> al = getNodesInRectangle(bounds.getX(),
				bounds.getY(), bounds.getWidth(), bounds.getHeight());
		for (PRegionNode node : al) {
			if (node.getComponent() == comp) {
				removeNode(node);
			}
		}
	}

	@Override
	public void removeAllNodes() {
		// The tree fields stay null until createPage or setPage runs again.
		PRegionIndexManager.reset();
		// Both instances are cleared, because reset drops the index managers that registered their
		// trees.
		portraitRegionManager.tree = null;
		landscapeRegionManager.tree = null;
	}

	private byte[] nodeToBytes(Object node) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// writeObject throws if the node's shape is not serializable, and in that case null is
			// returned.
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(node);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bos.toByteArray();
	}

	private Object bytesToNode(byte[] nodeBytes) {

		ByteArrayInputStream bis = new ByteArrayInputStream(nodeBytes);
		try {
			ObjectInput in = new ObjectInputStream(bis);
			// Each call yields a new object, so query results are never the same instances that
			// were stored.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
