/*
 * Converts WGS 84 latitude, longitude in place to SK-95 by undoing the SK-95 to WGS 84 seven
 * parameter shift between geocentric coordinates. The ellipsoids come from the source and target
 * datums, else WGS 84 and Krassovsky, and the shift comes from the SK-95 target, else the built-in
 * SK-95 values. All of them are fixed in the constructor.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * WGS 84 latitude, longitude to SK-95 (Krassovsky) by the seven parameter datum shift.
 */
public class CC_Conv_WGS84toCK95 extends CC_CoordinateOperation
{
	private final Geo.Ellipsoid from;
	private final Geo.Ellipsoid to;
	private final double[] towgs84;

	public CC_Conv_WGS84toCK95(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.SHIFT, null, null);
		from = Systems.ellipsoid(source, Geo.WGS84);
		to = Systems.ellipsoid(target, Geo.KRASSOVSKY);
		towgs84 = Systems.towgs84(target, Systems.CK95_TOWGS84);
	}

	@Override
	protected void transform(double[] xy)
	{
		// The point's height is taken as zero on the way in and discarded on the way out.
		Geo.shift(xy, from, to, towgs84, false);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.WGS84);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.CK95);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.CK95) ? new CC_Conv_WGS84toCK95(a, b) : null;
	}
}
