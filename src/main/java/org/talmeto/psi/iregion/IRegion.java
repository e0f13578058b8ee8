package org.talmeto.psi.iregion;

import org.talmeto.psi.iregion.shape.IShape;

/**
 * This interface allows the acess to a IRegion.
 *
 */
public interface IRegion
{
	String uri();
	
	IShape shape();
	
	String channel();

	/**
	 * The generated remote stubs carry this as a boolean with type code "t".
	 */
	boolean hungry();
}
