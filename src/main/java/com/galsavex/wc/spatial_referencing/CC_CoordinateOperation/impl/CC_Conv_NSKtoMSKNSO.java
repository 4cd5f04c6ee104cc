/*
 * Converts Novosibirsk city plane points in place to the regional MSK NSO plane by applying the
 * nsk.txt similarity forward, the direction the file defines. The file is read each time an
 * instance is built, and building throws IllegalStateException when the file cannot be read.
 * getInstance returns null unless the source is a plane NSK and the target a plane MSKNSO.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import java.util.List;

/**
 * Novosibirsk city plane (NSK) to the regional MSK NSO plane, by the
 * similarity that nsk.txt of the working directory gives (see NskParams).
 */
public class CC_Conv_NSKtoMSKNSO extends CC_CoordinateOperation
{
	private final Geo.Similarity similarity;

	public CC_Conv_NSKtoMSKNSO(SC_CRS source, SC_CRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.LOCAL, null, null);
		similarity = NskParams.load();
	}

	@Override
	protected void transform(double[] xy)
	{
		similarity.forward(xy);
	}

	public static boolean isFrom(SC_CRS crs)
	{
		return Systems.is(crs, Systems.NSK);
	}

	public static List<SC_CRS> getTo(List<SC_CRS> all)
	{
		return Systems.of(all, Systems.MSKNSO);
	}

	/** The operation from a to b, or null when they are not of its systems. */
	public static CC_CoordinateOperation getInstance(SC_CRS a, SC_CRS b)
	{
		return isFrom(a) && Systems.is(b, Systems.MSKNSO) ? new CC_Conv_NSKtoMSKNSO(a, b) : null;
	}
}
