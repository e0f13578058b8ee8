/*
 * Replacement for the $P point-cloud recogniser, written for this project: a named gesture,
 * resampled to NUM_POINTS points spread evenly along its strokes, scaled so that its larger side
 * is 1 and centred on its centroid. Only plain fields, so a library saved with XStream reloads
 * as it was.
 */
package dollar.p;

import java.util.ArrayList;

public class PointCloud {

	public static final int NUM_POINTS = 32;

	private String name;
	private ArrayList<PointCloudPoint> points;

	/**
	 * An empty list gives an empty cloud, which matches nothing.
	 */
	public PointCloud(String name, ArrayList<PointCloudPoint> points) {
		this.name = name;
		this.points = points.isEmpty() ? new ArrayList<PointCloudPoint>()
				: translateToOrigin(scale(resample(points, NUM_POINTS)));
	}

	public String getName() {
		return name;
	}

	public ArrayList<PointCloudPoint> getPoints() {
		return points;
	}

	/**
	 * n points at equal distances along the strokes (the gaps between strokes do not count).
	 */
	private static ArrayList<PointCloudPoint> resample(ArrayList<PointCloudPoint> pts, int n) {
		double length = 0;
		for (int i = 1; i < pts.size(); i++) {
			if (pts.get(i).strokeId == pts.get(i - 1).strokeId) {
				length += pts.get(i).distance(pts.get(i - 1));
			}
		}
		ArrayList<PointCloudPoint> result = new ArrayList<PointCloudPoint>();
		PointCloudPoint first = pts.get(0);
		result.add(new PointCloudPoint(first.x, first.y, first.strokeId));
		if (length == 0) {
			while (result.size() < n) {
				result.add(new PointCloudPoint(first.x, first.y, first.strokeId));
			}
			return result;
		}
		double interval = length / (n - 1);
		double walked = 0;
		PointCloudPoint prev = first;
		for (int i = 1; i < pts.size(); i++) {
			PointCloudPoint p = pts.get(i);
			if (p.strokeId == prev.strokeId) {
				double d = prev.distance(p);
				while (walked + d >= interval && result.size() < n) {
					double f = (interval - walked) / d;
					PointCloudPoint q = new PointCloudPoint(prev.x + f * (p.x - prev.x),
							prev.y + f * (p.y - prev.y), p.strokeId);
					result.add(q);
					d -= interval - walked;
					prev = q;
					walked = 0;
				}
				walked += d;
			}
			prev = p;
		}
		// rounding may leave the last point out
		PointCloudPoint last = pts.get(pts.size() - 1);
		while (result.size() < n) {
			result.add(new PointCloudPoint(last.x, last.y, last.strokeId));
		}
		return result;
	}

	private static ArrayList<PointCloudPoint> scale(ArrayList<PointCloudPoint> pts) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (PointCloudPoint p : pts) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		double size = Math.max(maxX - minX, maxY - minY);
		if (size == 0) {
			size = 1;
		}
		ArrayList<PointCloudPoint> result = new ArrayList<PointCloudPoint>();
		for (PointCloudPoint p : pts) {
			result.add(new PointCloudPoint((p.x - minX) / size, (p.y - minY) / size, p.strokeId));
		}
		return result;
	}

	private static ArrayList<PointCloudPoint> translateToOrigin(ArrayList<PointCloudPoint> pts) {
		double cx = 0, cy = 0;
		for (PointCloudPoint p : pts) {
			cx += p.x;
			cy += p.y;
		}
		cx /= pts.size();
		cy /= pts.size();
		ArrayList<PointCloudPoint> result = new ArrayList<PointCloudPoint>();
		for (PointCloudPoint p : pts) {
			result.add(new PointCloudPoint(p.x - cx, p.y - cy, p.strokeId));
		}
		return result;
	}
}
