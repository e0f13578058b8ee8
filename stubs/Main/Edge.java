/*
 * Replacement for the HexaChord library, written for this project: a link between two
 * neighbouring notes of a Tonnetz grid, from one node's centre to the other's, in pixels.
 */
package Main;

import java.awt.geom.Point2D;

public class Edge {

	private Point2D p0;
	private Point2D p1;

	public Edge(Point2D p0, Point2D p1) {
		this.p0 = p0;
		this.p1 = p1;
	}

	public Point2D getP0() {
		return p0;
	}

	public Point2D getP1() {
		return p1;
	}
}
