package org.talmeto.psi.ipen;

public interface IPenState 
{
	public final static int OFF    = 0;
    public final static int ON     = 1;
    public final static int UP     = 1; // same value as ON
    /**
     * The values are not contiguous: 2 is unassigned, and UP shares 1 with ON.
     */
    public final static int DOWN   = 3;
    public final static int EXCEPTION = 4; // Digitizer failure representation
	public final static int OUT_OF_REACH = 5; // Pen Out of the Surface
}
