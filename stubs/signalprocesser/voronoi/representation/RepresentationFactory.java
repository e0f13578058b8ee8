/*
 * Replacement for the signalprocesser Voronoi library, written for this project.
 */
package signalprocesser.voronoi.representation;

import java.util.ArrayList;
import java.util.HashSet;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.representation.triangulation.TriangulationRepresentation;

public class RepresentationFactory {

	/**
	 * Returns the points a triangulation can take: one per position, the first of the points found
	 * there (same objects, times kept).
	 */
	public static ArrayList<VPoint> convertPointsToTriangulationPoints(ArrayList<VPoint> points) {
		ArrayList<VPoint> result = new ArrayList<VPoint>();
		HashSet<Long> seen = new HashSet<Long>();
		for (VPoint p : points) {
			if (seen.add(((long) p.x << 32) | (p.y & 0xffffffffL))) {
				result.add(p);
			}
		}
		return result;
	}

	public static RepresentationInterface createTriangulationRepresentation() {
		return new TriangulationRepresentation();
	}
}
