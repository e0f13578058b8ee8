/*
 * Replacement for the signalprocesser Voronoi library, written for this project: collects the
 * Delaunay triangulation sent by VoronoiAlgorithm (sites and circle events) and gives the concave
 * hull of the points. Boundary edges longer than the cut-off are removed, longest first, by
 * taking away their triangle, as long as the triangle's third point is not on the boundary yet
 * (so the shape stays in one piece, without holes).
 */
package signalprocesser.voronoi.representation.triangulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.PriorityQueue;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.representation.RepresentationInterface;
import signalprocesser.voronoi.statusstructure.VLinkedNode;

public class TriangulationRepresentation implements RepresentationInterface {

	/**
	 * Gives the length above which boundary edges are removed.
	 */
	public interface CalcCutOff {
		public int calculateCutOff(TriangulationRepresentation rep);
	}

	/**
	 * By default the cut-off is the longest edge of the minimum spanning tree.
	 */
	private CalcCutOff calccutoff = new CalcCutOff() {
		@Override
		public int calculateCutOff(TriangulationRepresentation rep) {
			return rep.getMaxLengthOfMinimumSpanningTree();
		}
	};

	private final ArrayList<VPoint> vertices = new ArrayList<VPoint>();
	private final IdentityHashMap<VPoint, Integer> indices = new IdentityHashMap<VPoint, Integer>();
	private final ArrayList<int[]> triangles = new ArrayList<int[]>();
	private int maxMstLength = 0;

	public void setCalcCutOff(CalcCutOff calccutoff) {
		this.calccutoff = calccutoff;
	}

	@Override
	public void beginAlgorithm(Collection<VPoint> points) {
		vertices.clear();
		indices.clear();
		triangles.clear();
		maxMstLength = 0;
	}

	@Override
	public void siteEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3) {
		indices.put(n2.point, vertices.size());
		vertices.add(n2.point);
	}

	@Override
	public void circleEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3, int circle_x, int circle_y) {
		int a = indices.get(n1.point), b = indices.get(n2.point), c = indices.get(n3.point);
		// counter-clockwise (x right, y up)
		if (cross(a, b, c) < 0) {
			triangles.add(new int[] { a, c, b });
		} else {
			triangles.add(new int[] { a, b, c });
		}
	}

	/**
	 * Computes the minimum spanning tree (Kruskal on the triangulation's edges).
	 */
	@Override
	public void endAlgorithm(Collection<VPoint> points, int lastsweeplineposition, VLinkedNode headnode) {
		ArrayList<Long> edges = new ArrayList<Long>(edgeTriangles().keySet());
		Collections.sort(edges, new Comparator<Long>() {
			@Override
			public int compare(Long e1, Long e2) {
				return Double.compare(length(e1), length(e2));
			}
		});
		int[] parent = new int[vertices.size()];
		for (int i = 0; i < parent.length; i++) {
			parent[i] = i;
		}
		double max = 0;
		for (long e : edges) {
			int ra = root(parent, (int) (e >> 32)), rb = root(parent, (int) e);
			if (ra != rb) {
				parent[ra] = rb;
				max = length(e);
			}
		}
		maxMstLength = (int) Math.ceil(max);
	}

	/**
	 * Length of the longest edge of the minimum spanning tree, rounded up; 0 without triangles.
	 */
	public int getMaxLengthOfMinimumSpanningTree() {
		return maxMstLength;
	}

	/**
	 * The concave hull: its boundary points in order, as the VPoint objects given as sites, the
	 * first repeated at the end to close the ring. Without triangles (fewer than three points, or
	 * all on a line) the points sorted by x then y, closed the same way; null when there were no
	 * points.
	 */
	public ArrayList<VPoint> getPointsFormingOutterBoundary() {
		if (vertices.isEmpty()) {
			return null;
		}
		if (triangles.isEmpty()) {
			ArrayList<VPoint> sorted = new ArrayList<VPoint>(vertices);
			Collections.sort(sorted, new Comparator<VPoint>() {
				@Override
				public int compare(VPoint p, VPoint q) {
					return p.x != q.x ? Integer.compare(p.x, q.x) : Integer.compare(p.y, q.y);
				}
			});
			sorted.add(sorted.get(0));
			return sorted;
		}

		int cutoff = calccutoff.calculateCutOff(this);
		HashMap<Long, ArrayList<int[]>> edgeTriangles = edgeTriangles();
		boolean[] onBoundary = new boolean[vertices.size()];
		PriorityQueue<Long> queue = new PriorityQueue<Long>(11, new Comparator<Long>() {
			@Override
			public int compare(Long e1, Long e2) {
				return Double.compare(length(e2), length(e1));
			}
		});
		for (Map.Entry<Long, ArrayList<int[]>> e : edgeTriangles.entrySet()) {
			if (e.getValue().size() == 1) {
				onBoundary[(int) (e.getKey() >> 32)] = true;
				onBoundary[(int) e.getKey().longValue()] = true;
				queue.add(e.getKey());
			}
		}

		while (!queue.isEmpty() && length(queue.peek()) > cutoff) {
			long edge = queue.poll();
			ArrayList<int[]> owners = edgeTriangles.get(edge);
			if (owners.size() != 1) {
				continue;
			}
			int[] t = owners.get(0);
			int third = -1;
			for (int v : t) {
				if (v != (int) (edge >> 32) && v != (int) edge) {
					third = v;
				}
			}
			if (onBoundary[third]) {
				continue;
			}
			// take the triangle away: its two other edges become boundary edges
			onBoundary[third] = true;
			for (int k = 0; k < 3; k++) {
				long e = key(t[k], t[(k + 1) % 3]);
				edgeTriangles.get(e).remove(t);
				if (e != edge) {
					queue.add(e);
				}
			}
		}

		// boundary edges keep the direction of their counter-clockwise triangle
		int[] next = new int[vertices.size()];
		Arrays.fill(next, -1);
		int start = Integer.MAX_VALUE;
		for (ArrayList<int[]> owners : edgeTriangles.values()) {
			if (owners.size() == 1) {
				int[] t = owners.get(0);
				for (int k = 0; k < 3; k++) {
					int a = t[k], b = t[(k + 1) % 3];
					if (edgeTriangles.get(key(a, b)).size() == 1) {
						next[a] = b;
						start = Math.min(start, a);
					}
				}
			}
		}
		ArrayList<VPoint> boundary = new ArrayList<VPoint>();
		int v = start;
		do {
			boundary.add(vertices.get(v));
			v = next[v];
		} while (v != start && v != -1 && boundary.size() <= vertices.size());
		boundary.add(vertices.get(start));
		return boundary;
	}

	/**
	 * Each edge (key of its two vertices) with the triangles that hold it.
	 */
	private HashMap<Long, ArrayList<int[]>> edgeTriangles() {
		HashMap<Long, ArrayList<int[]>> map = new HashMap<Long, ArrayList<int[]>>();
		for (int[] t : triangles) {
			for (int k = 0; k < 3; k++) {
				long e = key(t[k], t[(k + 1) % 3]);
				ArrayList<int[]> owners = map.get(e);
				if (owners == null) {
					owners = new ArrayList<int[]>(2);
					map.put(e, owners);
				}
				owners.add(t);
			}
		}
		return map;
	}

	private static long key(int a, int b) {
		return a < b ? ((long) a << 32) | b : ((long) b << 32) | a;
	}

	private double length(long edge) {
		VPoint p = vertices.get((int) (edge >> 32)), q = vertices.get((int) edge);
		return Math.hypot(p.x - q.x, p.y - q.y);
	}

	private long cross(int a, int b, int c) {
		VPoint p = vertices.get(a), q = vertices.get(b), r = vertices.get(c);
		return (long) (q.x - p.x) * (r.y - p.y) - (long) (q.y - p.y) * (r.x - p.x);
	}

	private static int root(int[] parent, int i) {
		while (parent[i] != i) {
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}
}
