/*
 * Replacement for the HexaChord library, written for this project: lays a Tonnetz on a grid of
 * hexagonal cells filling a width x height area (pixels, origin at the area's top-left corner).
 * The central node sits at the area's centre. Its neighbours along the Tonnetz axes u and v are
 * up-left and up-right of it, u + v straight up, the six at the cells sharing its sides. The grid
 * is turned by -theta about the area's centre (the way PTonnetz turns each cell) and scaled by the
 * zoom. A plain object: no window.
 */
package Main;

import Model.Music.PlanarUnfoldedTonnetz;
import Utils.Angle;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GridFrame {

	/**
	 * Distance between the centres of neighbouring cells at zoom 1, in pixels.
	 */
	private static final double SPACING = 100;
	/**
	 * A node's disc is this many times the circumradius of its cell: PTonnetz rebuilds the cell
	 * from the disc's height divided by 1.28.
	 */
	private static final double DISC_RATIO = 1.28;
	/**
	 * In pixels.
	 */
	private static final double EPSILON = 1e-3;

	private PlanarUnfoldedTonnetz tonnetz;

	public GridFrame(PlanarUnfoldedTonnetz tonnetz) {
		this.tonnetz = tonnetz;
	}

	/**
	 * The nodes whose hexagonal cell meets the area, the central node first. Each node's shape is
	 * a disc around its cell's centre.
	 */
	public ArrayList<Node> getHexaList(int width, int height, float zoom, Angle angle) {
		double d = DISC_RATIO * zoom * SPACING / Math.sqrt(3);
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (Map.Entry<Point, Point2D> cell : getCells(width, height, zoom, angle).entrySet()) {
			Point2D c = cell.getValue();
			int pitch = tonnetz.getPitch(cell.getKey().x, cell.getKey().y);
			// Unfolded pitches far from the centre are moved by octaves into the MIDI range.
			while (pitch < 0)
				pitch += 12;
			while (pitch > 127)
				pitch -= 12;
			nodes.add(new Node(new Ellipse2D.Double(c.getX() - d / 2, c.getY() - d / 2, d, d), pitch));
		}
		return nodes;
	}

	/**
	 * One edge for each pair of neighbouring nodes of getHexaList, centre to centre.
	 */
	public ArrayList<Edge> getEdgeList(int width, int height, float zoom, Angle angle) {
		LinkedHashMap<Point, Point2D> cells = getCells(width, height, zoom, angle);
		ArrayList<Edge> edges = new ArrayList<Edge>();
		int[][] steps = {{1, 0}, {0, 1}, {1, 1}};
		for (Map.Entry<Point, Point2D> cell : cells.entrySet()) {
			for (int[] step : steps) {
				Point2D other = cells.get(new Point(cell.getKey().x + step[0], cell.getKey().y + step[1]));
				if (other != null)
					edges.add(new Edge(cell.getValue(), other));
			}
		}
		return edges;
	}

	/**
	 * Centres of the cells meeting the area, keyed by their steps (i along u, j along v) from the
	 * central cell, which comes first.
	 */
	private LinkedHashMap<Point, Point2D> getCells(int width, int height, float zoom, Angle angle) {
		double s = zoom * SPACING;
		double radius = s / Math.sqrt(3);
		double cx = width / 2.0;
		double cy = height / 2.0;
		AffineTransform rotation = AffineTransform.getRotateInstance(-angle.theta, cx, cy);
		// A cell i or j steps away lies at least s*sqrt(3)/2 times that many from the centre.
		int n = (int) Math.ceil((Math.hypot(width, height) / 2 + radius) / (s * Math.sqrt(3) / 2));
		LinkedHashMap<Point, Point2D> cells = new LinkedHashMap<Point, Point2D>();
		cells.put(new Point(0, 0), new Point2D.Double(cx, cy));
		for (int i = -n; i <= n; i++) {
			for (int j = -n; j <= n; j++) {
				if (i == 0 && j == 0)
					continue;
				// u is up-left, v up-right (y grows downwards).
				Point2D c = rotation.transform(new Point2D.Double(cx + (j - i) * s * Math.sqrt(3) / 2,
						cy - (i + j) * s / 2), null);
				Path2D.Double hexagon = new Path2D.Double();
				for (int k = 0; k < 6; k++) {
					double a = k * Math.PI / 3 - angle.theta;
					if (k == 0)
						hexagon.moveTo(c.getX() + radius * Math.cos(a), c.getY() + radius * Math.sin(a));
					else
						hexagon.lineTo(c.getX() + radius * Math.cos(a), c.getY() + radius * Math.sin(a));
				}
				hexagon.closePath();
				// A cell that only touches the area's border (up to rounding) is left out.
				if (hexagon.intersects(EPSILON, EPSILON, width - 2 * EPSILON, height - 2 * EPSILON))
					cells.put(new Point(i, j), c);
			}
		}
		return cells;
	}

	/**
	 * Drops the Tonnetz; the grid frame is not used after this.
	 */
	public void dispose() {
		tonnetz = null;
	}
}
