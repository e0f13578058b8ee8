package fr.weldalor.insitu.paper.pui.components.music;

import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;

/**
 * 
 * This class defines a temporal modifier gesture on a horizontal on the upper
 * part of a music score
 * 
 */
public class POnsetModifier {
	// the onset of the note
	private int onset = 0;

	// the stroke defining the onset-modifier
	private PenStroke penStroke;

	public POnsetModifier(PenStroke stroke, XCoordinatesTransform xTrans) {
		// The onset comes from the stroke's leftmost x and is truncated to an int.
		onset = (int) xTrans.getValueFromPosition(stroke.getMinXInMM());
		penStroke = stroke;
	}

	public int getOnset() {
		return onset;
	}

	public PenStroke getStroke() {
		return penStroke;
	}
}
