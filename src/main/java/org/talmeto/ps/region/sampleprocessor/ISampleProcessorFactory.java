package org.talmeto.ps.region.sampleprocessor;

import org.talmeto.ps.region.penconnector.IPenConnection;
import org.talmeto.ps.region.penconnector.ISampleProcessor;

/**
 * Generates a new sample processor object for pen connection.
 * 
 */
public interface ISampleProcessorFactory {

	/**
	 * Implementations supply the processor that will handle samples arriving on this pen
	 * connection.
	 */
	ISampleProcessor createSampleProcessor(IPenConnection penConnection);
}
