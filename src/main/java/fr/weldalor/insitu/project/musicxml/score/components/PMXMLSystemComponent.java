/*
 * Lays out one system, a row of staves across a page. The system's position comes from the page
 * margins and its index on the page, its width from the measures added to it, and its height from
 * its staves plus the distances between them. computeCoordinates places the system, then lays out
 * its measures and staff systems. Vertical gaps are kept in staffDistances, keyed by a staff's
 * index in the system: the entry for a key is the gap above that staff. The gaps above the first
 * staff and below the last come from the system distances and the page.
 */
package fr.weldalor.insitu.project.musicxml.score.components;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.interfaces.ISystemLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMXMLSystemComponent extends PMXMLAbstractComponent implements ISystemLayout {

	private PMXMLPageComponent MXMLpage;
	/**
	 * These initializers run after super(page.score), so score is already set. Each system starts
	 * with the score's margins and distances, and the setters can change them for this system
	 * alone.
	 */
	private double systemLeftMargin = score.getSystemLeftMargin();
	private double systemRightMargin = score.getSystemRightMargin();
	private double systemDistance = score.getSystemDistance();
	private double topSystemDistance = score.getTopSystemDistance();

	private List<PMXMLMeasureComponent> measures;
	private List<PMXMLStaffSystemComponent> staffSystems;

	//name is uncorrect, should be interStaffSystemDistances
	private Map<Integer, Double> staffDistances;

	/**
	 * Zero means the first system on the page, which uses topSystemDistance instead of
	 * systemDistance. It also locates the next system in getBelowStaffDistance.
	 */
	private int systemIndex;

	public PMXMLSystemComponent(PMXMLPageComponent page, int index) {
		super(page.score);
		this.MXMLpage = page;

		this.measures = new ArrayList<PMXMLMeasureComponent>();
		this.staffSystems = new ArrayList<PMXMLStaffSystemComponent>();
		this.staffDistances = new HashMap<Integer, Double>();

		this.systemIndex = index;
	}

	@Override
	public void paintOnScreen(Graphics g) {
		// The red 2-pixel outline is drawn only when the paint flag is set.
		if (paint) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(2));
			g2.draw(getShapeInPixels());
		}

	}

	@Override
	public void computeCoordinates() throws MXMLScoreException {

		this.x = this.MXMLpage.getLeftMargin() + this.systemLeftMargin;

		this.y = MXMLpage.distanceFromPageTop(systemIndex, systemDistance);

		// Height must be known before makeShape builds the rectangle. The measures and staff
		// systems are laid out only after the system's x, y and shape are set.
		computeHeight();
		makeShape();

		for (PMXMLMeasureComponent m : this.measures) {
			m.computeCoordinates();
		}

		for (PMXMLStaffSystemComponent ss : this.staffSystems) {
			ss.computeCoordinates();
		}
	}

	public void makeShape() {
		double coeff = MusicXMLParser.MXML_SCALE;
		setShapeInMM(new Rectangle2D.Double(x * coeff, y * coeff, width * coeff, height * coeff));
	}

	/**
	 * contains uses equals, so a measure added twice is neither duplicated nor counted twice in
	 * the width. The width is the sum of the measure widths, as the measures sit side by side.
	 */
	public void addMeasure(PMXMLMeasureComponent measure) {
		if (!this.measures.contains(measure)) {
			this.measures.add(measure);
			this.width += measure.getWidth();
		}
	}

	public void addStaffSystem(PMXMLStaffSystemComponent staffSystem) {
		if (!this.staffSystems.contains(staffSystem)) {
			this.staffSystems.add(staffSystem);
		}
	}

	/**
	 * Sums the gaps for indices 1 up to the target staff and the heights of the staves above it.
	 * For staves 0, 1 and 2 with target 2, the result is gap[1] + gap[2] + height0 + height1. An
	 * entry must exist for each such index.
	 */
	public double distanceFromSystemTop(PMXMLStaffComponent staff) {
		double res = 0;
		int staffIndex;
		for (PMXMLStaffSystemComponent staffSystem : this.staffSystems) {
			staffIndex = staffSystem.getStaff().getStaffIndexInSystems();
			if (staffIndex > 0 && staffIndex <= staff.getStaffIndexInSystems()) {
				res += this.staffDistances.get(staffIndex);
			}
			if (staffIndex < staff.getStaffIndexInSystems()) {
				res += staffSystem.getStaff().getHeight();
			}
		}
		return (res);
	}

	/**
	 * Adds the height of each staff that belongs to the same part and sits higher in it, plus the
	 * stored gap under that staff's system index.
	 */
	public double distanceFromPartTop(PMXMLStaffComponent staff) {
		double res = 0;

		for (PMXMLStaffSystemComponent staffSystem : this.staffSystems) {
			if (staffSystem.getStaff().getPart() == staff.getPart()) {
				if (staffSystem.getStaff().getStaffIndexInPart() < staff.getStaffIndexInPart()) {
					res += staffSystem.getStaff().getHeight()
							+ this.staffDistances.get(staffSystem.getStaff().getStaffIndexInSystems());
				}
			}
		}
		return res;
	}

	public void computeHeight() {

		// Key 0 is left out, because the gap above the first staff is the system distance (see
		// getAboveStaffDistance) and lies outside the system's own height.
		for (Map.Entry<Integer, Double> entry : this.staffDistances.entrySet()) {
			if (entry.getKey() > 0) {
				this.height += entry.getValue();
			}
		}

		for (PMXMLStaffSystemComponent sm : this.staffSystems) {
			this.height += sm.getStaff().getHeight();
		}
	}

	public List<PMXMLStaffSystemComponent> getStaffSystems() {
		return staffSystems;
	}

	public PMXMLPageComponent getMXMLpage() {
		return MXMLpage;
	}

	@Override
	public double getSystemLeftMargin() {
		return systemLeftMargin;
	}

	@Override
	public void setSystemLeftMargin(double systemLeftMargin) {
		this.systemLeftMargin = systemLeftMargin;
	}

	@Override
	public double getSystemRightMargin() {
		return systemRightMargin;
	}

	@Override
	public void setSystemRightMargin(double systemRightMargin) {
		this.systemRightMargin = systemRightMargin;
	}

	@Override
	public Map<Integer, Double> getStaffDistances() {
		return staffDistances;
	}

	/**
	 * For staff 0, the first system on the page returns topSystemDistance and any later system
	 * returns systemDistance.
	 */
	public double getAboveStaffDistance(int staffIndex) {
		if (staffIndex > 0) {
			return this.staffDistances.get(staffIndex);
		} else {
			if (this.systemIndex == 0) {
				return this.topSystemDistance;
			} else {
				return this.systemDistance;
			}
		}

	}

	/**
	 * For a staff that is not the last, the result is the gap above the next staff. After the last
	 * staff it is the next system's distance or, on the last system, what remains of the page
	 * below this system.
	 */
	public double getBelowStaffDistance(int staffIndex) {
		if (staffIndex < this.staffSystems.size() - 1) {
			return this.staffDistances.get(staffIndex + 1);
		} else {
			if (this.systemIndex < this.MXMLpage.getSystems().size() - 1) {
				return this.MXMLpage.getSystems().get(this.systemIndex + 1).getSystemDistance();
			} else {
				//remaining space down to the bottom of the page
				return this.MXMLpage.getHeight() - this.height - this.y;
			}
		}
	}

	@Override
	public void setStaffDistance(double staffDistance, int staffIndex) {
		// An existing key is updated in place, and the method returns early.
		for (Map.Entry<Integer, Double> entry : this.staffDistances.entrySet()) {
			if (entry.getKey() == staffIndex) {
				entry.setValue(staffDistance);
				return;
			}

		}

		this.staffDistances.put(staffIndex, staffDistance);
		// Every missing lower index is filled with the same value. For an empty map,
		// setStaffDistance(12, 2) yields keys 0, 1 and 2, all set to 12.
		for (int i = 0; i < staffIndex; i++) {
			if (!this.staffDistances.containsKey(i)) {
				this.staffDistances.put(i, staffDistance);
			}

		}
	}

	public int getSystemIndex() {
		return systemIndex;
	}

	@Override
	public double getSystemDistance() {
		return systemDistance;
	}

	@Override
	public void setSystemDistance(double systemDistance) {
		this.systemDistance = systemDistance;
	}

	@Override
	public double getTopSystemDistance() {
		return topSystemDistance;
	}

	@Override
	public void setTopSystemDistance(double topSystemDistance) {
		this.topSystemDistance = topSystemDistance;
		// Keeps the page's top distance in step with this system's.
		this.MXMLpage.setTopSystemDistance(topSystemDistance);
	}

	public List<PMXMLMeasureComponent> getMeasures() {
		return measures;
	}

	public void setMeasures(List<PMXMLMeasureComponent> measures) {
		this.measures = measures;
	}

	@Override
	public String toString() {
		return "System " + this.systemIndex;
	}

}
