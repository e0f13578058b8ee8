/*
 * Names pitch modifier symbols by integer codes, with NONE as -1 and the others from 0 to 4;
 * getShapeForSymbol returns null for every symbol and bounds.
 */
package fr.weldalor.insitu.paper.pui.components.music;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 
 * miscellaneous class handling music symbols, textures and shapes
 * 
 */

public class MusicSymbols {

	public final static int NONE = -1;

	public final static int SHARP = 0;

	public final static int FLAT = 1;

	public final static int BECARE = 2;

	public final static int HALF_SHARP = 3;

	public final static int SHARP_AND_HALF = 4;

	public static Shape getShapeForSymbol(int symbol, Rectangle2D bounds) {
		return null;
	}

}
