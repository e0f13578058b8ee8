/*
 * Maps one MusicSymbols code, fixed at construction, to a pitch offset in MIDI cents and to a line
 * drawing fitted into given bounds. getMidiCentValue switches on the code to get a number.
 * getShape builds a GeneralPath of vertical and horizontal bars sized as fractions of the bounds.
 */
package fr.weldalor.insitu.paper.pui.components.music;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A pitch modifier symbol (sharp, flat, ...) giving a pitch offset in MIDI
 * cents and a drawable shape.
 * 
 */
public class PSymbolModifier {

	private int symbol;

	public PSymbolModifier(int type) {
		symbol = type;
	}

	public int getMidiCentValue() {

		// FLAT gives -100, SHARP +100, HALF_SHARP +50 and SHARP_AND_HALF +150; BECARE, NONE and
		// unknown codes give 0.
		int val = 0;
		switch (this.symbol) {
		case MusicSymbols.FLAT:
			val = -100;
			break;
		case MusicSymbols.SHARP:
			val = 100;
			break;
		case MusicSymbols.BECARE:
			val = 0;
			break;
		case MusicSymbols.HALF_SHARP:
			val = 50;
			break;
		case MusicSymbols.SHARP_AND_HALF:
			val = 150;
			break;
		default:
			val = 0;
			break;
		}
		return val;
	}

	public Shape getShape(Rectangle2D bounds) {
		GeneralPath gp = new GeneralPath();
		// off sets how far the bars sit inside the edges and decay trims their ends. Each case
		// recomputes both from the width for vertical bars and from the height for horizontal
		// ones.
		double off = bounds.getWidth() / 3.0;
		double decay = bounds.getWidth() / 10.0;

		switch (symbol) {
		// For 30 x 30 bounds at the origin, the vertical bars stand at x=10 and x=20 from y=3 to
		// 27, and the horizontal bars at y=12 and y=18 run from x=3 to 27.
		case MusicSymbols.SHARP:
			off = bounds.getWidth() / 3.0;
			decay = bounds.getWidth() / 10.0;
			Line2D l1 = new Line2D.Double(bounds.getMinX()+off, bounds.getMinY()+decay,
					bounds.getMinX()+off, bounds.getMaxY()-decay);
			Line2D l2 = new Line2D.Double(bounds.getMaxX()-off, bounds.getMinY()+decay,
					bounds.getMaxX()-off, bounds.getMaxY()-decay);

			off = bounds.getHeight() / 2.5;
			decay = bounds.getHeight() / 10.0;
			Line2D l3 = new Line2D.Double(bounds.getMinX()+decay, bounds.getMinY()+off,
					bounds.getMaxX()-decay, bounds.getMinY()+off);
			Line2D l4 = new Line2D.Double(bounds.getMinX()+decay, bounds.getMaxY()-off,
					bounds.getMaxX()-decay, bounds.getMaxY()-off);

			// With connect false, each bar stays a separate subpath instead of being joined to the
			// previous one.
			gp.append(l1.getPathIterator(null), false);
			gp.append(l2.getPathIterator(null), false);
			gp.append(l3.getPathIterator(null), false);
			gp.append(l4.getPathIterator(null), false);
			break;

		case MusicSymbols.HALF_SHARP:
			off = bounds.getWidth() / 4.0;
			decay = bounds.getWidth() / 10.0;
			l1 = new Line2D.Double(bounds.getCenterX(), bounds.getMinY()+decay,
					bounds.getCenterX(), bounds.getMaxY()-decay);

			off = bounds.getHeight() / 2.5;
			decay = bounds.getHeight() / 10.0;
			l3 = new Line2D.Double(bounds.getMinX()+decay, bounds.getMinY()+off,
					bounds.getMaxX()-decay, bounds.getMinY()+off);
			l4 = new Line2D.Double(bounds.getMinX()+decay, bounds.getMaxY()-off,
					bounds.getMaxX()-decay, bounds.getMaxY()-off);

			gp.append(l1.getPathIterator(null), false);
			gp.append(l3.getPathIterator(null), false);
			gp.append(l4.getPathIterator(null), false);
			break;

		case MusicSymbols.SHARP_AND_HALF:
			off = bounds.getWidth() / 4.0;
			decay = bounds.getWidth() / 10.0;
			// In 40-wide bounds the three vertical bars stand at x=10, 20 and 30 from the left
			// edge.
			l1 = new Line2D.Double(bounds.getMinX()+off, bounds.getMinY()+decay,
					bounds.getMinX()+off, bounds.getMaxY()-decay);
			Line2D l11 = new Line2D.Double(bounds.getCenterX(), bounds.getMinY()+decay,
					bounds.getCenterX(), bounds.getMaxY()-decay);
			Line2D l12 = new Line2D.Double(bounds.getMaxX()-off, bounds.getMinY()+decay,
					bounds.getMaxX()-off, bounds.getMaxY()-decay);

			off = bounds.getHeight() / 2.5;
			decay = bounds.getHeight() / 10.0;
			l3 = new Line2D.Double(bounds.getMinX()+decay, bounds.getMinY()+off,
					bounds.getMaxX()-decay, bounds.getMinY()+off);
			l4 = new Line2D.Double(bounds.getMinX()+decay, bounds.getMaxY()-off,
					bounds.getMaxX()-decay, bounds.getMaxY()-off);

			gp.append(l1.getPathIterator(null), false);
			gp.append(l11.getPathIterator(null), false);
			gp.append(l12.getPathIterator(null), false);
			gp.append(l3.getPathIterator(null), false);
			gp.append(l4.getPathIterator(null), false);
			break;
		}
		// FLAT, BECARE, NONE and unknown codes match no case and return an empty path.
		return gp;
	}
}
