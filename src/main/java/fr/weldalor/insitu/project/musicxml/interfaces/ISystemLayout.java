package fr.weldalor.insitu.project.musicxml.interfaces;

import java.util.Map;

/**
 * Interface of a MusicXML system layout. The class implementing this interface
 * must be also inherit PComponent or be associated with a PComponent.
 * 
 */
public interface ISystemLayout {
	public double getSystemLeftMargin();

	public void setSystemLeftMargin(double systemLeftMargin);

	public double getSystemRightMargin();

	public void setSystemRightMargin(double systemRightMargin);

	public double getSystemDistance();

	public void setSystemDistance(double systemDistance);

	public double getTopSystemDistance();

	public void setTopSystemDistance(double topSystemDistance);

	/**
	 * Staff distances are keyed by staff number; setting one distance stores one entry for that
	 * staff.
	 */
	public Map<Integer, Double> getStaffDistances();

	/**
	 * The distance comes first, then the staff number.
	 */
	public void setStaffDistance(double staffDistance, int staffNumber);
}
