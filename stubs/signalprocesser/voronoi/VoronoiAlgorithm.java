/*
 * Replacement for the signalprocesser Voronoi library, written for this project. The Delaunay
 * triangulation of jts-core gives the diagram (its triangles are the circle events); the events
 * are sent to the representation in the order of a sweep line moving towards larger y.
 */
package signalprocesser.voronoi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Triangle;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

import signalprocesser.voronoi.representation.RepresentationInterface;
import signalprocesser.voronoi.statusstructure.VLinkedNode;

public class VoronoiAlgorithm {

	/**
	 * Sends beginAlgorithm, one siteEvent per distinct position (the first point there), one
	 * circleEvent per Delaunay triangle, then endAlgorithm.
	 */
	public static void generateVoronoi(RepresentationInterface rep, Collection<VPoint> points) {
		rep.beginAlgorithm(points);

		HashMap<Coordinate, VLinkedNode> nodes = new HashMap<Coordinate, VLinkedNode>();
		for (VPoint p : points) {
			Coordinate c = new Coordinate(p.x, p.y);
			if (!nodes.containsKey(c)) {
				nodes.put(c, new VLinkedNode(p));
			}
		}

		List<Event> events = new ArrayList<Event>();
		for (VLinkedNode n : nodes.values()) {
			events.add(new Event(n.point.y, n.point.x, n, null, null));
		}
		if (nodes.size() >= 3) {
			DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
			builder.setSites(nodes.keySet());
			@SuppressWarnings("unchecked")
			List<Coordinate[]> triangles = builder.getSubdivision().getTriangleCoordinates(false);
			for (Coordinate[] t : triangles) {
				Coordinate centre = Triangle.circumcentre(t[0], t[1], t[2]);
				VLinkedNode[] tn = { nodes.get(t[0]), nodes.get(t[1]), nodes.get(t[2]) };
				// not before the sweep has passed its three sites, whatever the rounding of the centre
				double bottom = Math.max(centre.y + centre.distance(t[0]), Math.max(t[0].y, Math.max(t[1].y, t[2].y)));
				events.add(new Event(bottom, centre.x, null, tn, centre));
			}
		}
		// Sites before circles at the same position: a circle closes only over swept sites.
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event a, Event b) {
				if (a.sweep != b.sweep) {
					return Double.compare(a.sweep, b.sweep);
				}
				if ((a.site == null) != (b.site == null)) {
					return a.site != null ? -1 : 1;
				}
				return Double.compare(a.x, b.x);
			}
		});

		double sweep = 0;
		for (Event e : events) {
			sweep = e.sweep;
			if (e.site != null) {
				rep.siteEvent(null, e.site, null);
			} else {
				rep.circleEvent(e.triangle[0], e.triangle[1], e.triangle[2],
						(int) Math.round(e.centre.x), (int) Math.round(e.centre.y));
			}
		}

		rep.endAlgorithm(points, (int) Math.ceil(sweep), null);
	}

	/**
	 * A site event (site set) or a circle event (the triangle's nodes and its centre), at the
	 * sweep line position where it happens.
	 */
	private static class Event {

		private final double sweep;
		private final double x;
		private final VLinkedNode site;
		private final VLinkedNode[] triangle;
		private final Coordinate centre;

		private Event(double sweep, double x, VLinkedNode site, VLinkedNode[] triangle,
				Coordinate centre) {
			this.sweep = sweep;
			this.x = x;
			this.site = site;
			this.triangle = triangle;
			this.centre = centre;
		}
	}
}
