/*
 * Maps points of an SK-95 plane CRS onto an MSK local plane with one Geo.Similarity, built once
 * and applied forward to each point. isFrom, getTo and getInstance pair CRSs for it.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * SK-95 plane to a local (MSK) plane, by the shift, rotation and scale of the local datum.
 */
public class CC_Conv_CK95PtoMCKP extends CC_CoordinateOperation
{
	private final Geo.Similarity similarity;

	public CC_Conv_CK95PtoMCKP(SC_CRS source, SC_CRS target)
	{
		// The accuracy is Systems.LOCAL, and the name is the two CRSs joined by "->".
		super(null, source + "->" + target, null, null, source, target, Systems.LOCAL, null, null);
		// The similarity is looked up for the target local CRS against Systems.CK95P, the system
		// of the source.
		similarity = Systems.similarity(target, Systems.CK95P);
	}

	@Override
	protected void transform(double[] xy)
	{
		similarity.forward(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.CK95P);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.MCKP);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		// Returns null unless a is of Systems.CK95P and b is of Systems.MCKP.
		return isFrom(a) && Systems.is(b, Systems.MCKP) ? new CC_Conv_CK95PtoMCKP(a, b) : null;
	}
}
