/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

public class SeExtent
{
	private final double minX;
	private final double minY;
	private final double maxX;
	private final double maxY;

	public SeExtent(final double minX, final double minY, final double maxX, final double maxY)
	{
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public double getMinX()
	{
		return minX;
	}

	public double getMinY()
	{
		return minY;
	}

	public double getMaxX()
	{
		return maxX;
	}

	public double getMaxY()
	{
		return maxY;
	}
}
