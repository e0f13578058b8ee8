package org.talmeto.util.region.document;

import org.talmeto.psi.iregion.RegionData;

/**
 * A region of a document, holding its data.
 */
public class RegionImpl
{
	public RegionData data;
	
	public RegionImpl() {}
}
