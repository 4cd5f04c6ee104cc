/*
 * Converts local MSK plane points in place to the SK-63 plane, undoing a similarity read once from
 * the source datum with the CK63-prefixed attributes taking precedence. getInstance returns null
 * unless the source is a plane MCKP and the target a CK63 plane; the same source pairs with SK-95
 * in CC_Conv_MCKPtoCK95P.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * Local (MSK) plane to the SK-63 plane.
 */
public class CC_Conv_MCKPtoCK63 extends CC_CoordinateOperation
{
	private final Geo.Similarity similarity;

	public CC_Conv_MCKPtoCK63(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.LOCAL, null, null);
		similarity = Systems.similarity(source, Systems.CK63);
	}

	@Override
	protected void transform(double[] xy)
	{
		// The parameters map SK-63 to the local plane, so the inverse gives the SK-63 point.
		similarity.inverse(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.MCKP);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.CK63);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.CK63) ? new CC_Conv_MCKPtoCK63(a, b) : null;
	}
}
