/*
 * Describes RegionData to the org.mundo.rt type system. It adds no fields of its own, so
 * serialization relies only on the superclass.
 */
package org.talmeto.psi.iregion;

import org.mundo.rt.Metaclass;

public class MetaRegionData
	extends Metaclass
{
	public String getExternalTypeName()		{ return "org.talmeto.psi.iregion.RegionData"; }
	public Class  getJavaClass()			{ return RegionData.class; }
	public String getFields()               { return super.getFields() + ""; }
	
	public RegionData newInstance() throws InstantiationException {
		return 	new RegionData();}
	
}
