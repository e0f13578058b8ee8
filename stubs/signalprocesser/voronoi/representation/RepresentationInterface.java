/*
 * Replacement for the signalprocesser Voronoi library, written for this project: receives the
 * events of VoronoiAlgorithm.generateVoronoi.
 */
package signalprocesser.voronoi.representation;

import java.util.Collection;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.statusstructure.VLinkedNode;

public interface RepresentationInterface {

	/**
	 * Called first, with the points given to generateVoronoi.
	 */
	public void beginAlgorithm(Collection<VPoint> points);

	/**
	 * The sweep line reaches the site of n2 (n1 and n3 are null).
	 */
	public void siteEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3);

	/**
	 * The sweep line reaches the bottom of the empty circle through the three sites, that is a
	 * Delaunay triangle; its centre, a Voronoi vertex, is (circle_x, circle_y).
	 */
	public void circleEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3, int circle_x, int circle_y);

	/**
	 * Called last, with the last position of the sweep line (headnode is null).
	 */
	public void endAlgorithm(Collection<VPoint> points, int lastsweeplineposition, VLinkedNode headnode);
}
