package org.talmeto.ps.rawdata;

/**
 * Injected into a pen driver, which asks it for an adapter for each pen it finds.
 */
public interface IPenAdapterFactory
{
	/**
	 * @param driver the driver that found the pen
	 * @param token the driver's name for the pen (e.g. its serial number)
	 */
	IPenAdapter create(IPenDriver driver, String token);
}
