package fr.weldalor.insitu.paper.pui.components.music.hwr;

import fr.weldalor.insitu.paper.pui.components.music.MusicSymbols;
import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * This class is used to determine a MultiStroke symbol.
 */
public class SymbolRecognizer {

	private static int PRECISION_LINE = 30;
	private static long TIME_PROXIMITY_TRESHOLD = 500;
	private static double DIST_PROXIMITI_TRESHOLD = 2;
	private static boolean debug = false;
	private static double ANGULAR_OFFSET = 20.;

	/**
	 * Returns the symbol category: 0 sharp, 1 flat, 3 half sharp,
	 * 4 sharp and a half, -1 if no symbol is recognized
	 */
	public static int getPitchSymbol(MultiStroke multiStrokes) {
		ArrayList<PenStroke> strokes = multiStrokes.getStrokes();
		int count = strokes.size();
		int vertical_bars = getVerticalBars(multiStrokes);
		int horizontal_bars = getHorizontalBars(multiStrokes);
		int intersections = getIntersections(multiStrokes);
		if(debug)
			System.out.println("c " + count + "  V " + vertical_bars + "  H "
					+ horizontal_bars + "  I " + intersections);
		
		// Flat symbol ------------------------------------------------------
		// one stroke that can be flat
		if (count == 1 && canBeFlat(strokes.get(0))) {
			return MusicSymbols.FLAT;
		}

		// two strokes but no horizontal bar one vertical bar : one slope too.
		if (count == 2 
				&& vertical_bars == 1
				&& horizontal_bars == 0
				&& spaceAndTimeProximity(multiStrokes.getStrokes().get(0),
						multiStrokes.getStrokes().get(1)))
			return MusicSymbols.FLAT;

		// two strokes, one vertical bar and one intersection No horizontal bar
		if (count == 2 && vertical_bars == 1 && intersections >= 1
				&& horizontal_bars == 0)
			return MusicSymbols.FLAT;

		// Cases with three strokes or more ----------------------------------
		if (count >= 3 && horizontal_bars >= 1) {
			// half sharp
			if (vertical_bars == 1 && intersections <= 2)
				return MusicSymbols.HALF_SHARP;

			// sharp
			if (vertical_bars == 2 && intersections >= 2)
				return MusicSymbols.SHARP;

			// sharp and a half
			if (vertical_bars >= 3 && intersections >= 4)
				return MusicSymbols.SHARP_AND_HALF;

		}

		return MusicSymbols.NONE;
	}

	private static boolean spaceAndTimeProximity(PenStroke penStroke,
			PenStroke penStroke2) {
		// Strokes must be within 500 in time and 2 mm in distance, and must not both be lines.
		if (penStroke.getTimeProximity(penStroke2) > TIME_PROXIMITY_TRESHOLD)
			return false;

		if (penStroke.getDistanceInMMs(penStroke2) > DIST_PROXIMITI_TRESHOLD)
			return false;

		if (penStroke.isLine() && penStroke2.isLine())
			return false;

		return true;
	}

	/***
	 * A Stroke can be a flat symbol if it is not a line and its leading points,
	 * up to the first one below the upper 80% of its height, are more than 3 and
	 * form a vertical line
	 * 
	 * @param penStroke
	 * @return true if the stroke can be a flat
	 */
	private static boolean canBeFlat(PenStroke penStroke) {
		if (penStroke.isLine())
			return false;
		double height = penStroke.getBoundsInMM().getHeight();
		// Points are kept up to the first one beyond 80% of the height from minY. For example,
		// minY 10 and height 5 give a cutoff of 14.
		double max = penStroke.getBoundsInMM().getMinY() + (0.8 * height);
		PenStroke begin = new PenStroke();
		for (Point2D p : penStroke.getPointsInMM()) {
			if (p.getY() > max)
				break;
			begin.addPoint(0, p, 0);
		}

		// More than three leading points are needed before the vertical-line test applies.
		if (begin.getStrokePoints().size() == 0)
			return false;
		else if (begin.getStrokePoints().size() > 3
				&& begin.isVerticalLine(PRECISION_LINE, ANGULAR_OFFSET))
			return true;

		return false;
	}

	private static int getSelfIntersections(MultiStroke multiStrokes) {
		int sum = 0;
		for (PenStroke ps : multiStrokes.getStrokes())
			if (ps.selfIntersect())
				sum++;
		return sum;
	}

	/**
	 * Returns the number of horizontal lines contained in this
	 * MultiStrokes Symbol
	 * @return count
	 */
	private static int getHorizontalBars(MultiStroke multiStrokes) {
		int count = 0;
		for (PenStroke ps : multiStrokes.getStrokes())
			if (ps.isHorizontalLine(PRECISION_LINE, -ANGULAR_OFFSET))
				count++;
		return count;
	}

	/**
	 * Returns the number of vertical strokes of this MultiStrokes symbol
	 * @param multiStrokes
	 * @return count 
	 */
	private static int getVerticalBars(MultiStroke multiStrokes) {
		int count = 0;
		for (PenStroke ps : multiStrokes.getStrokes())
			if (ps.isVerticalLine(PRECISION_LINE))
				count++;
		return count;
	}

	/**
	 * Returns the number of intersections between all strokes of the
	 * multistrokes symbol
	 * @param multiStrokes
	 * @return the number of intersection points
	 */
	private static int getIntersections(MultiStroke multiStrokes) {
		return multiStrokes.getIntersectionPoints().size();
	}
	
	/***
	 * An other way to determine the kind of symbol used
	 * @param keySymbol
	 * @param mm_interline
	 * @return 'u', 'c', 'f', or 'o' when nothing matches
	 */
	public static char getKeySignature(MultiStroke keySymbol, double mm_interline) {

		// Only the last stroke's shape is examined. A line yields 'u' only with at least two lines
		// among three or more strokes; otherwise the result is 'o'.
		char res = 'o';

		// Get last stroke
		PenStroke last = keySymbol.getLastStroke();

		double height = last.getBoundsInMM().getHeight();
		double width = last.getBoundsInMM().getWidth();

		// if the stroke is a line, check the number of lines and strokes
		if (last.isLine()) {
			int nb = keySymbol.getStrokes().size();
			if (keySymbol.getNumberOfLines() >= 2 && nb >= 3)
				return 'u';
		}

		// if it's not a line, check its height.
		else {

			// The stroke must be wider than one interline. With an interline of 2 mm and a width
			// of 3, a height of 9 gives 'c', 5 gives 'f' and 3 gives 'o'.
			if (width > mm_interline) {
				if (height > 4 * mm_interline)
					res = 'c';
				else if (height > 2 * mm_interline)
					res = 'f';
			}
		}
		return res;
	}
}
