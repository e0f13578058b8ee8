/*
 * Replacement for the signalprocesser Voronoi library, written for this project: the node of one
 * site in the chain of the sites already swept, ordered by x.
 */
package signalprocesser.voronoi.statusstructure;

import signalprocesser.voronoi.VPoint;

public class VLinkedNode {

	public final VPoint point;
	/**
	 * Neighbours in x order; null at the ends of the chain.
	 */
	public VLinkedNode prev, next;

	public VLinkedNode(VPoint point) {
		this.point = point;
	}
}
