package fr.weldalor.insitu.paper.pui.units;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

/**
 * Abstract transformation class between two coordinates system Value/Position units. Positions are in Millimeters.
 * 
 * The zero can be placed at a specific area of the coordinates system (Left, Right, Center).
 */
public abstract class CoordinatesTransform {

	/**
	 * reference to the parent PComponent
	 */
	protected PComponent component;

	/**
	 * scale from value units to millimeters
	 */
	protected double toMMScale;

	/**
	 * Initial Reference value associated to zero position
	 */
	protected double Ref;

	/**
	 * Maximum value
	 */
	protected double Max;

	public final static short DEFAULT = 0; // standard case
	/**
	 * Type of positioning in the coordinates system of the new substrate.
	 */
	protected short positionType;

	/**
	 * Creates a new CoordinatesTransform object
	 * 
	 */
	public CoordinatesTransform(PComponent component) {
		// Delegates to the Min/Max constructor: Ref = 0 and Max = 1.0.
		this(component, 0, 1.0);
	}

	/**
	 * positionType is set before update() so that the scale is only recomputed in DEFAULT mode.
	 * Other types keep the toMMScale given here.
	 */
	public CoordinatesTransform(PComponent component, short positionType,
			double Ref, double toMMScale) {
		this.component = component;
		this.Ref = Ref;
		this.toMMScale = toMMScale;
		this.positionType = positionType;
		update();
	}

	/**
	 * No scale is computed here. It is computed lazily by update() when a conversion runs.
	 */
	public CoordinatesTransform(PComponent component, double Min, double Max) {
		this.component = component;
		this.Ref = Min;
		this.Max = Max;
		this.positionType = DEFAULT;
	}

	/**
	 * Other position types keep a fixed scale. DEFAULT refits the scale to the component's current
	 * size.
	 */
	public void update() {
		// the scale is only recomputed for the default position type
		if (positionType == DEFAULT)
			updateScale();
	}

	/**
	 * update the fix scale between value and position units
	 */
	protected abstract void updateScale();

	public abstract double getValueFromPosition(double pos);

	public abstract double getPositionFromValue(double value);

	/**
	 * returns true if the source widget for this transformation is attached to
	 * a master widget
	 */
	protected abstract boolean isAttachedToMasterWidget();

	/**
	 * returns true if the current substrate is a master widget otherwise false
	 */
	protected boolean isMasterWidget() {
		return (component instanceof PSubstrate);
	}

	/**
	 * returns the transformation of the substrate to which the coordinate
	 * system is attached
	 */
	protected abstract CoordinatesTransform getMasterCoordinateTransform();

	/**
	 * Returns a distance in position from a difference in value
	 */
	public double getDistanceFromDeltaValue(double dvalue) {
		// An attached transform uses its master's scale; its own toMMScale is not used.
		if (isAttachedToMasterWidget())
			return dvalue * getMasterCoordinateTransform().getValueToPositionScale();
		else {
			update();
			return dvalue * toMMScale;
		}
	}

	/**
	 * Returns a difference in value from a distance in position
	 */
	public double getDeltaValueFromDistance(double dmm) {
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getDeltaValueFromDistance(dmm);
		else {
			update();
			return dmm / toMMScale;
		}
	}

	/**
	 * Returns the reference value associated to the zero position
	 */
	public double getReferenceValue() {
		// The master's reference value shifted by the link offset, converted to a value delta.
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getReferenceValue()
					+ getMasterCoordinateTransform().getDeltaValueFromDistance(
					getLinkOffsetInMM());
		else
			return Ref;
	}

	/**
	 * Returns the link offset in millimeters
	 */
	public double getLinkOffsetInMM() {
		if (!isAttachedToMasterWidget())
			return 0;

		// A dynamic link supplies its own offset. Otherwise the offset is the distance between
		// this anchor and the master's anchor.
		if (isDynamicLink())
			return dynamicOffset();
		return getAnchorMinCoordinMM()
				- getMasterCoordinateTransform().getAnchorMinCoordinMM();
	}
	
	/**
	 * get the dynamic link offset between the two transforms if the link is dynamic  
	 */
	protected abstract double dynamicOffset();
	
	/**
	 * returns true if the link with the master is dynamic
	 */
	private boolean isDynamicLink() {
		// Only a PAttachableSubstrate with a non-null PLink has a dynamic link.
		if (!(component instanceof PAttachableSubstrate))
			return false;
		
		if (((PAttachableSubstrate)component).getPLink() !=null)
			return true;
		
		return false;		
	}

	/**
	 * Gets the minimum coordinate of the link
	 */
	protected abstract double getAnchorMinCoordinMM();

	public double getMaximumValue() {
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getMaximumValue();

		// Max is re-derived from the shape only for a PSubstrate whose shape is set. Otherwise the
		// stored Max is returned.
		if (!(component.getShapeInMM() == null) && isMasterWidget())
			updateMaximum();

		return Max;
	}

	protected abstract void updateMaximum();

	public short getPositionType() {
		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getPositionType();
		else
			return positionType;
	}

	/**
	 * returns the scale between position and value units
	 * 
	 * @return the scale
	 */
	public double getValueToPositionScale() {

		if (isAttachedToMasterWidget())
			return getMasterCoordinateTransform().getValueToPositionScale();
		else
			update();
		return toMMScale;
	}

	/**
	 * The component is notified so it can react to the new scale.
	 */
	public void setMaximumValue(double max_value) {
		this.Max = max_value;
		this.component.scaleUpdated();
	}

	public void setReferenceValue(double ref_value) {
		this.Ref = ref_value;
		this.component.scaleUpdated();
	}
}
