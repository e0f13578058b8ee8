/*
 * Replacement for the $P point-cloud recogniser, written for this project: one point of a
 * gesture, with the number of the stroke it belongs to.
 */
package dollar.p;

public class PointCloudPoint {

	public double x;
	public double y;
	public int strokeId;

	public PointCloudPoint(double x, double y, int strokeId) {
		this.x = x;
		this.y = y;
		this.strokeId = strokeId;
	}

	public double distance(PointCloudPoint p) {
		return Math.hypot(x - p.x, y - p.y);
	}
}
