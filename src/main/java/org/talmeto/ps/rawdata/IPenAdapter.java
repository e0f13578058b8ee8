package org.talmeto.ps.rawdata;

import org.talmeto.psi.ipen.PenSample;

/**
 * Receives what a pen driver reads from one pen: its state changes (see
 * {@link org.talmeto.psi.ipen.IPenState}) and its samples.
 */
public interface IPenAdapter
{
	String penId();
	
	void penState(int state);
	
	void publishSample(PenSample sample);
}
