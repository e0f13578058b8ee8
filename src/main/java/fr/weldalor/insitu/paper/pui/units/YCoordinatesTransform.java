package fr.weldalor.insitu.paper.pui.units;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;

/**
 * Class which sets the lower left of the widget as origine : Left bottom  
 *            
 *    Y
 *    |
 *    |
 *    |
 *   *------- X
 */

public class YCoordinatesTransform extends CoordinatesTransform
{
	
	/**
	 * Coordinate system position types
	 */
	public final static short TOP=1; // top edge
	public final static short CENTER=2; // vertical center
	public final static short BOTTOM=3; // bottom edge

	/**
	 * Creates a new YCoordinatesTransform Object
	 * 
	 * 
	 */
	public YCoordinatesTransform(PComponent component) {
		super(component);
	}

	public YCoordinatesTransform(PComponent component,short positionType, double yRef,double ytoMMscale) {
		super(component,positionType,yRef,ytoMMscale);
	}

	public YCoordinatesTransform(PComponent component,double yMin,double yMax) {
		super(component,yMin,yMax);
	}

	/**
	 * implements the getValueFromPosition(double pos) method
	 */
	public double getValueFromPosition(double mm)
	{
		// Positions grow downward, so the value is measured up from the bottom edge.
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getValueFromPosition(mm+getLinkOffsetInMM());
		else
		{
			// reset position for the linear scale
			mm -= component.getMinYInMM();

			update();
			// Example: minY 10, height 50, Ref 0, Max 25 gives a scale of 2. The bottom edge (60
			// mm) gives 0, and the top edge (10 mm) gives 50/2 = 25.
			if ((positionType == BOTTOM) || (positionType == DEFAULT))
			return (component.getHeightInMM()-mm) / toMMScale + Ref;

			if (positionType == CENTER)
				return (component.getHeightInMM()/2.0 - mm) / toMMScale + Ref;

			// TOP: values grow downward from the top edge.
			return mm / toMMScale + Ref;
		}
	}

	/**
	 * implements the getPositionFromValue(double value) method
	 */
	public double getPositionFromValue(double value)
	{
	
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getPositionFromValue(value)-getLinkOffsetInMM();
		else
		{
			
			update();
			double res;
			if ((positionType == BOTTOM) || (positionType == DEFAULT))
				res=(Ref-value) * toMMScale + component.getHeightInMM();
			else if (positionType == CENTER)
				res=((Ref-value) * toMMScale + component.getHeightInMM() / 2.0);
			else
				res=((value-Ref) * toMMScale);
			// The exact inverse of getValueFromPosition. Value 25 in the example gives 0 + 10 = 10
			// mm.
			return res+component.getMinYInMM();
		}
	}

	/**
	 * implements updateScale() method
	 * 
	 */
	protected void updateScale()
	{
		// an attached transform takes the scale of its master
		if (isAttachedToMasterWidget())
			toMMScale = getMasterCoordinateTransform().getValueToPositionScale();
		else
			toMMScale = component.getHeightInMM()
					/ (Max - Ref);
	}

	/**
	 * returns the transformation of the substrate to which the coordinate
	 * system is attached
	 */
	protected CoordinatesTransform getMasterCoordinateTransform()
	{
		if (isAttachedToMasterWidget())
			return ((PAttachableSubstrate) component).getLinkedSubstrate().getYTransform();
		else
			return null;
	}

	/**
	 * returns true if the source widget for this transformation is attached to
	 * a master widget
	 */
	protected boolean isAttachedToMasterWidget()
	{
		if (!(component instanceof PAttachableSubstrate))
			return false;

		PAttachableSubstrate widget = (PAttachableSubstrate) component;

		// Attached only when y-synchronisation is on and a linked substrate exists.
		if (widget.isSynchro_y_axis() && (widget.getLinkedSubstrate() != null))
			return true;

		return false;
	}

	protected double getAnchorMinCoordinMM()
	{
		// BOTTOM/DEFAULT places Ref at the maximum y, which is the lower edge because y grows
		// downward.
		if ((positionType == BOTTOM) || (positionType == DEFAULT))
			return component.getMaxYInMM();
		else if (positionType == CENTER)
			return component.getCenterYInMM();
		else
			return component.getMinYInMM();
	}

	/**
	 * get the dynamic link offset between the two y transforms if the link is dynamic  
	 */
	protected double dynamicOffset() {
		return ((PAttachableSubstrate)component).getPLink().getOffsetYinMM();
	}
	
	protected void updateMaximum() {
		// The top edge holds the largest value for BOTTOM/DEFAULT, so Max is read from the minimum
		// y.
		// For TOP the values grow downward, so the bottom edge (maximum y) holds the largest value.
		if (positionType == TOP)
			Max = getValueFromPosition(component.getMaxYInMM());
		else
			Max = getValueFromPosition(component.getMinYInMM());
	}
}
