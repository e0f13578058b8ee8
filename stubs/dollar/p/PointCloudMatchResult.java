/*
 * Replacement for the $P point-cloud recogniser, written for this project: the name of the best
 * matching template and how well it matches.
 */
package dollar.p;

public class PointCloudMatchResult {

	private final String name;
	private final double score;

	public PointCloudMatchResult(String name, double score) {
		this.name = name;
		this.score = score;
	}

	public String getName() {
		return name;
	}

	/**
	 * 1 for the same cloud, towards 0 as the clouds differ; 0 for "No match".
	 */
	public double getScore() {
		return score;
	}
}
