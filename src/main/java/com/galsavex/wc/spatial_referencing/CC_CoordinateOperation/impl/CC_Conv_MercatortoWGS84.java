/*
 * Converts Mercator plane northing, easting in place to WGS 84 latitude, longitude. The
 * constructor takes the ellipsoid and lon0, k0, x0, y0 from the Mercator source datum, defaulting
 * to WGS 84, 0, 1, 0 and 0, so a datum with a sphere gives the spherical inverse. getInstance
 * builds the operation only for a plane MERCATOR source and a geographic WGS84 target.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * Mercator plane to WGS 84 latitude, longitude.
 */
public class CC_Conv_MercatortoWGS84 extends CC_CoordinateOperation
{
	private final Geo.Mercator mercator;

	public CC_Conv_MercatortoWGS84(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.EXACT, null, null);
		mercator = new Geo.Mercator(Systems.ellipsoid(source, Geo.WGS84), Systems.param(source, "lon0", 0),
				Systems.param(source, "k0", 1), Systems.param(source, "x0", 0), Systems.param(source, "y0", 0));
	}

	@Override
	protected void transform(double[] xy)
	{
		mercator.inverse(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.MERCATOR);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.WGS84);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.WGS84) ? new CC_Conv_MercatortoWGS84(a, b) : null;
	}
}
