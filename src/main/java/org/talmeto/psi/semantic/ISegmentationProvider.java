package org.talmeto.psi.semantic;

/**
 * Provides the segmentation of digital ink.
 */
public interface ISegmentationProvider
{
}
