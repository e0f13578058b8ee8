package org.talmeto.psi.iregion;

import org.mundo.rt.GUID;

/**
 * An event of a pen on a region.
 */
public class RegionEvent
{
	public int type;
	public GUID guid;
	/**
	 * Id of the pen that caused the event
	 */
	public String penID;
	
	public RegionEvent() {}
}
