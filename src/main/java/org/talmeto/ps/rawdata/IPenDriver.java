package org.talmeto.ps.rawdata;

/**
 * A driver that reads pens of one kind and hands their data to adapters made by the injected
 * factory.
 */
public interface IPenDriver
{
	void inject(IPenAdapterFactory factory);
	
	/**
	 * Starts looking for pens. Adapters are created as pens are found.
	 */
	void init();
	
	void shutdown();
}
