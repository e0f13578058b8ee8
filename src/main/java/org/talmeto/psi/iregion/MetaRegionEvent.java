/*
 * Describes RegionEvent to the org.mundo.rt type system: type, guid and penID are written to a
 * TypedMap by passivate and restored by activate. Each field is read in its own try, so one bad
 * entry only prints a trace and leaves that field as it was.
 */
package org.talmeto.psi.iregion;

import org.mundo.rt.Metaclass;
import org.mundo.rt.TypedMap;

public class MetaRegionEvent
	extends Metaclass
{
	public String getExternalTypeName()		{ return "org.talmeto.psi.iregion.RegionEvent"; }
	public Class  getJavaClass()			{ return RegionEvent.class; }
	public String getFields()               { return super.getFields() + "i type;g guid;s penID;"; }
	
	public RegionEvent newInstance() throws InstantiationException {
		return 	new RegionEvent();}
	
	public void passivate(Object obj, TypedMap tmap)
		throws Exception {
		super.passivate(obj, tmap);
	
		tmap.putInt("type", ((RegionEvent)obj).type);
		// guid goes through the generic put but is read back with getGUID, matching its "g" code
		// in getFields.
		tmap.put("guid", ((RegionEvent)obj).guid);
		tmap.putString("penID", ((RegionEvent)obj).penID);
	}
	
	public void activate(Object obj, TypedMap tmap, TypedMap mm)
		throws Exception {
		super.activate(obj, tmap, mm);
	
		try {((RegionEvent)obj).type = tmap.getInt("type");}
		catch(Exception e) {e.printStackTrace();}
		try {((RegionEvent)obj).guid = tmap.getGUID("guid");}
		catch(Exception e) {e.printStackTrace();}
		try {((RegionEvent)obj).penID = tmap.getString("penID");}
		catch(Exception e) {e.printStackTrace();}
	}
}
