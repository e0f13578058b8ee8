/*
 * A measure spanning a whole system, holding one staff measure per staff system at that horizontal
 * position. Its x is the system's x plus the widths of the measures listed before it, and its top
 * and height come from the system. So computeCoordinates gives the right result only after the
 * earlier measures' widths are set.
 */
package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.ScorePartwise;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The PMXMLMeasureComponent inherits PMXMLAbstractComponent. The field
 * staffMeasures is a collection of StaffMeasures that are part of the measure
 */
public class PMXMLMeasureComponent extends PMXMLAbstractComponent implements
		PEventListener {

	/**
	 * Index of the measure, not its number.
	 */
	private int measureIndex;
	private PMXMLSystemComponent system;
	private List<PMXMLStaffMeasureComponent> staffMeasures;

	public PMXMLMeasureComponent(PMXMLSystemComponent system) {
		super(system.score);

		this.system = system;
		this.staffMeasures = new ArrayList<PMXMLStaffMeasureComponent>();

		// Listens to its own pen events; of these handlers only a double tap does anything,
		// printing the index.
		acceptEvents(true);
		addPEventListener(this);
	}

	/**
	 * A staff measure already in the list is not added again.
	 */
	public void addStaffMeasure(PMXMLStaffMeasureComponent staffMeasure) {
		if (!staffMeasures.contains(staffMeasure))
			staffMeasures.add(staffMeasure);
	}

	public void makeShape() {
		double scale = MusicXMLParser.MXML_SCALE;
		// Coordinates are in score units and are multiplied by MXML_SCALE before the shape is set;
		// the height is taken from the system.
		setShapeInMM(new Rectangle2D.Double(x * scale, y * scale, width * scale,
				system.getHeight() * scale));
	}

	@Override
	public void computeCoordinates() {
		x = xFromSystem();
		y = system.getY();

		makeShape();
	}

	public double xFromSystem() {
		double res = system.getX();

		// For example, a system x of 10 and earlier widths of 100 and 120 give 230; if this
		// measure is not in the list, every width is summed.
		for (PMXMLMeasureComponent m : system.getMeasures()) {
			if (m == this) // We exclude current measure
				break;

			res += m.width;
		}

		return res;
	}

	public int getMeasureIndex() {
		return measureIndex;
	}

	public void setMeasureIndex(int _measureIndex) {
		measureIndex = _measureIndex;
	}

	/**
	 * Get the staffMeasure of the staffSystem that is part of the measure
	 */
	public PMXMLStaffMeasureComponent getStaffMeasure(
			PMXMLStaffSystemComponent staffSystem,
			ScorePartwise.Part.Measure xmlMeasure) {
		// Returns the first staff measure tied to this staff system; only when none matches is a
		// new one built from the given measure data.
		for (PMXMLStaffMeasureComponent sm : getStaffMeasures()) {
			if (sm.getStaffSystem() == staffSystem)
				return sm;
		}

		// If no staffMeasure was found, it is created
		return new PMXMLStaffMeasureComponent(
				staffSystem, this, xmlMeasure);
	}

	public List<PMXMLStaffMeasureComponent> getStaffMeasures() {
		return staffMeasures;
	}

	public PMXMLSystemComponent getSystem() {
		return system;
	}

	@Override
	public String toString() {
		return "Measure " + measureIndex;
	}

	@Override
	public void penDown(PEvent e) {

	}

	@Override
	public void penUp(PEvent e) {

	}

	@Override
	public void penTapped(PEvent e) {

	}

	@Override
	public void penDoubleTapped(PEvent e) {
		System.out.println("Double tapping on measure " + measureIndex);
	}
}
