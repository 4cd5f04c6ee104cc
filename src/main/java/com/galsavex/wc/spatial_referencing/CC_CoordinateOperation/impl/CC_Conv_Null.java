/*
 * The identity operation of one CRS onto itself: its accuracy of Integer.MAX_VALUE ranks above
 * every Systems accuracy, and transform leaves the array untouched.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

/**
 * The identity of a CRS onto itself.
 */
public class CC_Conv_Null extends CC_CoordinateOperation
{
	public CC_Conv_Null(SC_CRS crs)
	{
		super(null, String.valueOf(crs), null, null, crs, crs, Integer.MAX_VALUE, null, null);
	}

	@Override
	protected void transform(double[] xy)
	{
		// the coordinates stay as they are
	}
}
