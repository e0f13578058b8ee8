package org.talmeto.ps.rawdata.penmanager;

/**
 * Names the pens of all drivers.
 */
public class PenManager
{
	/**
	 * The id of a pen, unique among drivers: the driver's simple class name and its token, e.g.
	 * "AnotoPenDriver:AJ3-AAB-F4K".
	 * 
	 * @param driverClass full class name of the driver
	 * @param token the driver's name for the pen
	 */
	public static String penId(String driverClass, String token)
	{
		return driverClass.substring(driverClass.lastIndexOf('.') + 1) + ":" + token;
	}
}
