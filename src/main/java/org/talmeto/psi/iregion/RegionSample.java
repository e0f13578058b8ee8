package org.talmeto.psi.iregion;

/**
 * A pen sample received on a region.
 */
public class RegionSample
{
}
