/*
 * Stores PRegionNode objects for the current page, chosen with createPage or setPage, and answers
 * spatial queries by point, point neighbourhood or rectangle.
 */
package fr.weldalor.insitu.paper.regions;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public interface PRegionStorageManager {

	public abstract void storeNode(PRegionNode node);

	public abstract void removeNode(PRegionNode node);

	public abstract void removeAllNodes();

	public abstract void createPage(int pageIndex);
	
	public abstract void setPage(int pageIndex);

	/**
	 * RTreePRegionMemoryManager reads the int as a half-size, so the query is a square of side
	 * twice that value centred on the point.
	 */
	public abstract ArrayList<PRegionNode> getIntersectingNodes(
			Point2D mouseposition, int farthestDepth);

	public abstract ArrayList<PRegionNode> getIntersectingNodes(double x,
			double y, double width, double height);

	public abstract ArrayList<PRegionNode> getContainerNodes(
			Point2D mouseposition);

	public abstract ArrayList<PRegionNode> getNodesInRectangle(double x,
			double y, double width, double height);

}
