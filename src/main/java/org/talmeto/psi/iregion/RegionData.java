package org.talmeto.psi.iregion;

/**
 * The data of a region of a document, as passed to the document's listeners.
 */
public class RegionData
{
	public RegionData() {}
}
