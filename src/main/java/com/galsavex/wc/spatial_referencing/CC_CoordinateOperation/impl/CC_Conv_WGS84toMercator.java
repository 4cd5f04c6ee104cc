/*
 * Projects WGS 84 latitude, longitude in place onto a Mercator plane. The target datum gives the
 * ellipsoid and lon0, k0, x0, y0 (defaults WGS 84, 0, 1, 0, 0), read once in the constructor.
 * getInstance pairs a geographic WGS84 source with a plane MERCATOR target and returns null
 * otherwise.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * WGS 84 latitude, longitude to the Mercator plane (on a sphere when the Mercator datum ellipsoid is one).
 */
public class CC_Conv_WGS84toMercator extends CC_CoordinateOperation
{
	private final Geo.Mercator mercator;

	public CC_Conv_WGS84toMercator(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.EXACT, null, null);
		mercator = new Geo.Mercator(Systems.ellipsoid(target, Geo.WGS84), Systems.param(target, "lon0", 0),
				Systems.param(target, "k0", 1), Systems.param(target, "x0", 0), Systems.param(target, "y0", 0));
	}

	@Override
	protected void transform(double[] xy)
	{
		// A latitude of ±90 gives an infinite northing, since atanh of ±1 is infinite.
		mercator.forward(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.WGS84);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.MERCATOR);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.MERCATOR) ? new CC_Conv_WGS84toMercator(a, b) : null;
	}
}
