package org.talmeto.psi.ipen;

/**
 * One sample read from a pen: its position, the force on its tip and when it was read.
 * The fields are public so that MetaPenSample can (de)serialise them.
 */
public class PenSample
{
	public double x, y;
	public int force;
	/**
	 * Time the sample was read, in milliseconds
	 */
	public long timestamp;
	
	public PenSample() {}
	
	public double getX() { return x; }
	
	public double getY() { return y; }
	
	public int getForce() { return force; }
	
	public long getTimestamp() { return timestamp; }
}
