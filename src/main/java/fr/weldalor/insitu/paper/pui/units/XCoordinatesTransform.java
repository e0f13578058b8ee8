package fr.weldalor.insitu.paper.pui.units;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;

/**
 * Transformation class between two coordinates system Value/Position
 * units on the X axis. Positions are in Millimeters
 */

public class XCoordinatesTransform extends CoordinatesTransform {

	/**
	 * Coordinate system position types
	 */
	public final static short RIGHT = 1;
	public final static short CENTER = 2; // horizontal center
	public final static short LEFT = 3;
	
	/**
	 * Creates a new XCoordinatesTransform object
	 * 
	 */
	public XCoordinatesTransform(PComponent component) {
		super(component);
	}

	public XCoordinatesTransform(PComponent component, short positionType,
			double xRef, double xtoMMscale) {
		super(component, positionType, xRef, xtoMMscale);
	}

	public XCoordinatesTransform(PComponent component, double xMin, double xMax) {
		super(component, xMin, xMax);
	}

	/**
	 * implements the getValueFromPosition(double pos) method
	 */
	public double getValueFromPosition(double mm) {
		// An attached transform converts through the master, shifted by the link offset.
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getValueFromPosition(
					mm + getLinkOffsetInMM());
		else {
			// reset position for the linear scale
			mm -= component.getMinXInMM();
			// The scale is refreshed before use so it follows the component's current width.
			update();
			// DEFAULT is handled the same way as RIGHT
			if ((positionType == RIGHT) || (positionType == DEFAULT))
				return mm / toMMScale + Ref;
			if (positionType == CENTER)
				return (mm - component.getWidthInMM() / 2.0) / toMMScale + Ref;
			else // other cases is LEFT
				return (mm - component.getWidthInMM()) / toMMScale + Ref;
		}
	}

	/**
	 * implements the getPositionFromValue(double value) method
	 */
	public double getPositionFromValue(double value) {
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getPositionFromValue(value)
					- getLinkOffsetInMM();
		else {
			update();
			double res;

			// DEFAULT is handled the same way as RIGHT
			if ((positionType == RIGHT) || (positionType == DEFAULT))
				res = (value - Ref) * toMMScale;
			else if (positionType == CENTER)
				res = ((value - Ref) * toMMScale + component.getWidthInMM() / 2.0);
			else
				// LEFT
				res = ((value - Ref) * toMMScale + component.getWidthInMM());

			// The exact inverse of getValueFromPosition. Value 20 in the example gives 40 + 20 =
			// 60 mm.
			return res + component.getMinXInMM();
		}
	}

	/**
	 * implements updateScale() method
	 */
	protected void updateScale() {
		// an attached transform takes the scale of its master
		if (isAttachedToMasterWidget())
			toMMScale = getMasterCoordinateTransform()
					.getValueToPositionScale();
		else
			toMMScale = component.getWidthInMM() / (Max - Ref);
	}

	/**
	 * returns true if the source widget for this transformation is attached to
	 * a master widget
	 */
	protected boolean isAttachedToMasterWidget() {
		if (!(component instanceof PAttachableSubstrate))
			return false;

		PAttachableSubstrate widget = ((PAttachableSubstrate) component);

		// Attached only when x-synchronisation is on and a linked substrate exists.
		if (widget.isSynchro_x_axis() && (widget.getLinkedSubstrate() != null))
			return true;

		return false;
	}
	/**
	 * returns the transformation of the substrate to which the coordinate
	 * system is attached
	 */
	protected CoordinatesTransform getMasterCoordinateTransform() {
		if (isAttachedToMasterWidget())
			return ((PAttachableSubstrate) component).getLinkedSubstrate()
					.getXTransform();
		else
			return null;
	}

	/**
	 * Returns the anchor coordinate of the link for the current position type
	 */
	protected double getAnchorMinCoordinMM() {
		// The edge or centre where the value Ref sits for each position type. Link offsets are
		// measured between these anchors.
		if ((positionType == RIGHT) || (positionType == DEFAULT))
			return component.getMinXInMM();
		else if (positionType == CENTER)
			return component.getCenterXInMM();
		else
			// LEFT
			return component.getMaxXInMM();
	}
	
	/**
	 * get the dynamic link offset between the two x transforms if the link is dynamic  
	 */
	protected double dynamicOffset() {
		return ((PAttachableSubstrate)component).getPLink().getOffsetXinMM();
	}

	protected void updateMaximum() {
		// The value at the right edge. For RIGHT/DEFAULT this equals Ref + width / scale.
		Max = getValueFromPosition(component.getMaxXInMM());
	}
}
