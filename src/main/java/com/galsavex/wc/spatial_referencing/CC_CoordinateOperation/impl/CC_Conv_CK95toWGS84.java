/*
 * Converts SK-95 latitude, longitude in place to WGS 84 through geocentric coordinates and a seven
 * parameter shift. getInstance accepts only a geographic SK-95 source with a geographic WGS 84
 * target. The constructor reads both ellipsoids and the shift values from the datums once, and
 * transform reuses them for every point.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * SK-95 (Krassovsky) latitude, longitude to WGS 84 by the seven parameter datum shift.
 */
public class CC_Conv_CK95toWGS84 extends CC_CoordinateOperation
{
	private final Geo.Ellipsoid from;
	private final Geo.Ellipsoid to;
	private final double[] towgs84;

	public CC_Conv_CK95toWGS84(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.SHIFT, null, null);
		from = Systems.ellipsoid(source, Geo.KRASSOVSKY);
		to = Systems.ellipsoid(target, Geo.WGS84);
		// The shift is read from the source, the SK-95 side, falling back to the built-in SK-95
		// values; a towgs84 attribute without exactly seven values throws here.
		towgs84 = Systems.towgs84(source, Systems.CK95_TOWGS84);
	}

	@Override
	protected void transform(double[] xy)
	{
		// true runs helmert forward (SK-95 to WGS 84); height enters as 0 and the result's height
		// is dropped.
		Geo.shift(xy, from, to, towgs84, true);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.CK95);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.WGS84);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.WGS84) ? new CC_Conv_CK95toWGS84(a, b) : null;
	}
}
