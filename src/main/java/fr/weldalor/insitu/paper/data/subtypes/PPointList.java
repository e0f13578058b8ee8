package fr.weldalor.insitu.paper.data.subtypes;

import java.util.ArrayList;

/**
 * A list of points with a range. A bound that has been set explicitly is kept
 * (even by clear); a bound that has not is taken from the points' extent.
 * The range never has a zero span: a collapsed range is widened by one unit.
 */
public class PPointList extends PObject {

	private ArrayList<PPoint> points;
	/** Explicit bounds, null until set. */
	private Double xmin, xmax, ymin, ymax;

	public PPointList() {
		super();
		this.points = new ArrayList<PPoint>();
	}

	public ArrayList<PPoint> getPoints() {
		return points;
	}

	public void addPoint(PPoint p) {
		points.add(p);
	}

	/**
	 * Removes the points; the explicit range stays.
	 */
	public void clear() {
		points.clear();
	}

	public void setXmin(double xmin) {
		this.xmin = xmin;
	}

	public void setXmax(double xmax) {
		this.xmax = xmax;
	}

	public void setYmin(double ymin) {
		this.ymin = ymin;
	}

	public void setYmax(double ymax) {
		this.ymax = ymax;
	}

	public double getMinX() {
		return range(xmin, xmax, true)[0];
	}

	public double getMaxX() {
		return range(xmin, xmax, true)[1];
	}

	public double getMinY() {
		return range(ymin, ymax, false)[0];
	}

	public double getMaxY() {
		return range(ymin, ymax, false)[1];
	}

	/**
	 * Returns {min, max} on one axis: the explicit bounds where set, else the
	 * extent of the points (0 to 1 without points). A span that is not
	 * positive is widened by one unit on a side not set explicitly; two
	 * explicit bounds are only widened when equal.
	 */
	private double[] range(Double min, Double max, boolean onX) {
		double lo = 0, hi = 1;
		if (!points.isEmpty()) {
			lo = Double.MAX_VALUE;
			hi = -Double.MAX_VALUE;
			for (PPoint p : points) {
				double v = onX ? p.getX() : p.getY();
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
		}
		if (min != null)
			lo = min;
		if (max != null)
			hi = max;
		if (min != null && max != null) {
			// both set: an inverted range is the caller's choice
			if (hi == lo)
				hi = lo + 1;
		} else if (hi <= lo) {
			if (max == null)
				hi = lo + 1;
			else
				lo = hi - 1;
		}
		return new double[] { lo, hi };
	}
}
