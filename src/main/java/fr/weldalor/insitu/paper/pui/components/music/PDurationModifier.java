package fr.weldalor.insitu.paper.pui.components.music;

import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;

/**
 * 
 * This class defines a temporal modifier gesture on a horizontal on the lower
 * part of a music score
 * 
 */
public class PDurationModifier {
	// the end-time of the modified note
	private int endTime = 0;

	// the stroke defining the modification in end-time
	private PenStroke penStroke;

	/**
	 * 
	 * @param stroke
	 *            the stroke defining the duration-modifier
	 * @param xTrans
	 *            the transform from horizontal positions to time values
	 */
	public PDurationModifier(PenStroke stroke, XCoordinatesTransform xTrans) {
		// The end time comes from the stroke's rightmost x and is truncated to an int.
		endTime = (int) xTrans.getValueFromPosition(stroke.getMaxXInMM());
		penStroke = stroke;
	}

	public int getEndTime() {
		return endTime;
	}

	public PenStroke getStroke() {
		return penStroke;
	}
}
