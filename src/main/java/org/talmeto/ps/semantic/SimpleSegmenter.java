/*
 * Implements ISegmenter without any segmentation: getSegmentationProvider returns null on every
 * call, so callers receive no provider.
 */
package org.talmeto.ps.semantic;

import org.talmeto.psi.semantic.ISegmentationProvider;
import org.talmeto.psi.semantic.ISegmenter;

/**
 * Simple segmenter, provides no segmentation provider.
 *
 */
public class SimpleSegmenter implements ISegmenter 
{
	public ISegmentationProvider getSegmentationProvider() 
	{
		return null;
	}

}
