/*
 * Unprojects points of an SK-95 Gauss-Kruger plane CRS into SK-95 geographic coordinates through
 * one Geo.TM used in inverse. isFrom, getTo and getInstance pair CRSs for it.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * SK-95 Gauss-Kruger plane to SK-95 latitude, longitude.
 */
public class CC_Conv_CK95PtoCK95 extends CC_CoordinateOperation
{
	private final Geo.TM tm;

	public CC_Conv_CK95PtoCK95(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.EXACT, null, null);
		// The projection comes from the source plane CRS and the ellipsoid from the target CRS.
		// This is how CC_Conv_CK95toCK95P builds it with the roles swapped, so for the same CRSs
		// the two undo each other.
		tm = Systems.tm(source, Systems.ellipsoid(target, Geo.KRASSOVSKY));
	}

	@Override
	protected void transform(double[] xy)
	{
		tm.inverse(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.CK95P);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.CK95);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		// Returns null unless a is of Systems.CK95P and b is of Systems.CK95.
		return isFrom(a) && Systems.is(b, Systems.CK95) ? new CC_Conv_CK95PtoCK95(a, b) : null;
	}
}
