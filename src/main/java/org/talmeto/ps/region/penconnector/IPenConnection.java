package org.talmeto.ps.region.penconnector;

/**
 * The connection of a pen to the regions.
 */
public interface IPenConnection
{
}
