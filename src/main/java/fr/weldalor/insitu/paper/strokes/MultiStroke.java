package fr.weldalor.insitu.paper.strokes;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The Class MultiStroke.
 */
public class MultiStroke {
	
	/** The strokes. */
	private ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();

	/**
	 * Instantiates a new multi stroke.
	 *
	 * @param stroke
	 *            the stroke
	 */
	public MultiStroke(PenStroke stroke) {
		strokes.add(stroke);
	}

	/**
	 * Gets the strokes.
	 *
	 * @return the strokes
	 */
	public ArrayList<PenStroke> getStrokes() {
		// Returns the live list, not a copy, so changes made through it change this multi stroke.
		return strokes;
	}

	/**
	 * Adds the pen stroke.
	 *
	 * @param stroke
	 *            the stroke
	 */
	public void addPenStroke(PenStroke stroke) {
		strokes.add(stroke);
	}

	/**
	 * Gets the intersection points.
	 *
	 * @return the intersection points
	 */
	public ArrayList<Point2D> getIntersectionPoints() {
		ArrayList<Point2D> intersections = new ArrayList<Point2D>();
		// Visits each unordered pair once (j > i), e.g. 4 strokes give 6 pairs; fewer than two
		// strokes give an empty list. The outer loop stops one early because the last stroke has
		// no later partner.
		for (int i = 0; i < strokes.size() - 1; i++) {
			PenStroke ps = strokes.get(i);
			for (int j = 0; j < strokes.size(); j++) {
				if (j > i) {
					PenStroke ps2 = strokes.get(j);
					// Points shared by several pairs are added once per pair, with no duplicate
					// removal.
					intersections.addAll(ps.getIntersectionPointsInMM(ps2));
				}
			}
		}
		return intersections;
	}

	/**
	 * Contains.
	 *
	 * @param stroke2
	 *            the stroke2
	 * @return true, if the stroke is part of this multi stroke
	 */
	public boolean contains(PenStroke stroke2) {
		return strokes.contains(stroke2);
	}

	/**
	 * Gets the parallels strokes.
	 *
	 * @param ps
	 *            the ps
	 * @return the parallels strokes
	 */
	public ArrayList<PenStroke> getParallelsStrokes(PenStroke ps) {
		ArrayList<PenStroke> parall = new ArrayList<PenStroke>();
		for (PenStroke p : getStrokes()) {
			if(p.isParrallel(ps))
				parall.add(p);
		}
		return parall;
	}

	/**
	 * Gets the othogonal strokes.
	 *
	 * @param ps
	 *            the ps
	 * @return the othogonal strokes
	 */
	public ArrayList<PenStroke> getOthogonalStrokes(PenStroke ps) {
		ArrayList<PenStroke> orth = new ArrayList<PenStroke>();
		for (PenStroke p : getStrokes()) {
			if(p.isOrthogonal(ps))
				orth.add(p);
		}
		return orth;
	}

	/**
	 * Gets the last stroke.
	 *
	 * @return the last stroke
	 */
	public PenStroke getLastStroke() {
		if(strokes==null) return null;
		// The constructor adds one stroke, so the list starts non-empty.
		return strokes.get(strokes.size()-1);
	}

	/**
	 * Gets the number of lines.
	 *
	 * @return the number of lines
	 */
	public int getNumberOfLines() {
		int ct = 0;
		for (PenStroke ps : strokes) {
			if(ps.isLine()) ct++;
		}
		return ct;
	}

}
