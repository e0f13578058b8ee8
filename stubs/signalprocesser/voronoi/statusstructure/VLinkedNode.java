/*
 * Replacement for the signalprocesser Voronoi library, written for this project: the node of one
 * site, as the events hand it on.
 */
package signalprocesser.voronoi.statusstructure;

import signalprocesser.voronoi.VPoint;

public class VLinkedNode {

	public final VPoint point;

	public VLinkedNode(VPoint point) {
		this.point = point;
	}
}
