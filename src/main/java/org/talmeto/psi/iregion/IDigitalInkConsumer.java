package org.talmeto.psi.iregion;

/**
 * Implementors of this interface know how to interpret the digital ink recieved
 * on the regions.
 *
 */
public interface IDigitalInkConsumer
{
	/**
	 * Samples and events arrive through separate overloads, each paired with the region that
	 * received them.
	 */
	void consume(IRegion region, RegionSample evt);
	
	void consume(IRegion region, RegionEvent evt);
}
