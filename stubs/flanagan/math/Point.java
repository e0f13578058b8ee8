/*
 * Replacement for the flanagan library's point, written for this project: a point in the plane.
 */
package flanagan.math;

public class Point {

	private final double[] coordinates;

	public Point(double x, double y) {
		coordinates = new double[] { x, y };
	}

	/**
	 * {x, y}.
	 */
	public double[] getPointCoordinates() {
		return coordinates.clone();
	}
}
