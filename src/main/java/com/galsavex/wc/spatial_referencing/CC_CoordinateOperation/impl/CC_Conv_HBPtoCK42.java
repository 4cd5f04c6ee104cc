/*
 * Converts HBP plane northing, easting in place to SK-42 latitude, longitude by an inverse
 * transverse Mercator. The projection parameters come from the HBP datum, and the ellipsoid comes
 * from the SK-42 target, Krassovsky when that gives none. getInstance accepts only a plane HBP
 * source and a geographic CK42 target.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * HBP plane to SK-42 latitude, longitude: inverse transverse Mercator with the parameters of the HBP datum.
 */
public class CC_Conv_HBPtoCK42 extends CC_CoordinateOperation
{
	private final Geo.TM tm;

	public CC_Conv_HBPtoCK42(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.EXACT, null, null);
		// Without lon0 on the source the plane is zoned, so each easting must carry its zone
		// number in the millions.
		tm = Systems.tm(source, Systems.ellipsoid(target, Geo.KRASSOVSKY));
	}

	@Override
	protected void transform(double[] xy)
	{
		tm.inverse(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.HBP);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.CK42);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.CK42) ? new CC_Conv_HBPtoCK42(a, b) : null;
	}
}
