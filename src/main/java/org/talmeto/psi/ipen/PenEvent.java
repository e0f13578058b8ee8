package org.talmeto.psi.ipen;

/**
 * A change of the state of a pen, from one {@link IPenState} value to another.
 */
public class PenEvent
{
	public int oldState;
	public int newState;
	
	public PenEvent() {}
}
