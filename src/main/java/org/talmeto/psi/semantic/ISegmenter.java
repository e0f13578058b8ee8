package org.talmeto.psi.semantic;

/**
 * Segments digital ink.
 */
public interface ISegmenter
{
	/**
	 * @return the segmentation provider, or null if there is none
	 */
	ISegmentationProvider getSegmentationProvider();
}
