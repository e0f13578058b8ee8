package org.talmeto.psi.iregion;

/**
 * Interface that will produce notfications when the set of regions is changed
 *
 */
public interface IRegionSetListener
{
	/**
	 * The notification carries no details, so a listener has to query the set again to learn what
	 * changed.
	 */
	void regionSetUpdated();
}
