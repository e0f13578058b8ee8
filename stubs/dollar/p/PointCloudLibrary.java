/*
 * Replacement for the $P point-cloud recogniser, written for this project: the templates, and the
 * greedy cloud matching of $P to find the one nearest to a gesture. Only plain fields, so it can
 * be saved with XStream.
 */
package dollar.p;

import java.util.ArrayList;

public class PointCloudLibrary {

	private ArrayList<PointCloud> pointClouds = new ArrayList<PointCloud>();

	public void addPointCloud(PointCloud cloud) {
		pointClouds.add(cloud);
	}

	/**
	 * The template nearest to the gesture, by greedy matching from several starting points in
	 * both directions; "No match" with score 0 when the library or the gesture is empty.
	 */
	public PointCloudMatchResult originalRecognize(PointCloud gesture) {
		double best = Double.MAX_VALUE;
		PointCloud bestCloud = null;
		for (PointCloud template : pointClouds) {
			if (gesture.getPoints().isEmpty() || template.getPoints().isEmpty()) {
				continue;
			}
			double d = greedyCloudMatch(gesture.getPoints(), template.getPoints());
			if (d < best) {
				best = d;
				bestCloud = template;
			}
		}
		if (bestCloud == null) {
			return new PointCloudMatchResult("No match", 0);
		}
		return new PointCloudMatchResult(bestCloud.getName(), 1 / (1 + best));
	}

	private static double greedyCloudMatch(ArrayList<PointCloudPoint> a, ArrayList<PointCloudPoint> b) {
		int n = a.size();
		int step = (int) Math.floor(Math.sqrt(n));
		double min = Double.MAX_VALUE;
		for (int start = 0; start < n; start += step) {
			min = Math.min(min, Math.min(cloudDistance(a, b, start), cloudDistance(b, a, start)));
		}
		return min;
	}

	/**
	 * Each point of a from start on (wrapping round) takes the nearest point of b not yet taken;
	 * earlier pairs weigh more.
	 */
	private static double cloudDistance(ArrayList<PointCloudPoint> a, ArrayList<PointCloudPoint> b, int start) {
		int n = a.size();
		boolean[] taken = new boolean[b.size()];
		double sum = 0;
		for (int k = 0; k < n; k++) {
			PointCloudPoint p = a.get((start + k) % n);
			int nearest = -1;
			double dmin = Double.MAX_VALUE;
			for (int j = 0; j < b.size(); j++) {
				if (!taken[j]) {
					double d = p.distance(b.get(j));
					if (d < dmin) {
						dmin = d;
						nearest = j;
					}
				}
			}
			taken[nearest] = true;
			sum += (1 - (double) k / n) * dmin;
		}
		return sum;
	}
}
