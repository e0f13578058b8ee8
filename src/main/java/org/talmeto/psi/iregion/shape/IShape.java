package org.talmeto.psi.iregion.shape;

/**
 * The shape of a region.
 */
public interface IShape
{
}
