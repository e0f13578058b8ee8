package org.talmeto.ps.region.penconnector;

/**
 * Handles the samples arriving on a pen connection.
 */
public interface ISampleProcessor
{
}
