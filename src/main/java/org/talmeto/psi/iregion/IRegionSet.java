package org.talmeto.psi.iregion;

import org.mundo.rt.TypedArray;

/**
 * Provides acess a set of {@link IRegion}s.
 *
 */
public interface IRegionSet
{
	String uri();
	
	String channel();
	
	/**
	 * Remote callers receive this through getObj rather than as a map value.
	 */
	TypedArray regions();
}
