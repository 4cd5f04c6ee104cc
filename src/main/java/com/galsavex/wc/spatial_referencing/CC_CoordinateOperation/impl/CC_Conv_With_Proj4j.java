/*
 * Converts points between two single CRS with proj4j, building both proj4j systems once in the
 * constructor from the proj.4 parameters of their coordinate systems. The factories are static and
 * shared by all instances. Each transform call swaps the model's {northing, easting} order into
 * proj4j's {x, y} and back, and holds the transform's lock during the computation.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Conversion between two CRS whose coordinate systems carry proj.4 parameters, computed by
 * proj4j. proj4j takes easting (or longitude) first, the graphic model northing (or latitude).
 */
public class CC_Conv_With_Proj4j extends CC_CoordinateOperation
{
	private static final CRSFactory CRS_FACTORY = new CRSFactory();
	private static final CoordinateTransformFactory CT_FACTORY = new CoordinateTransformFactory();

	private final CoordinateTransform transform;

	public CC_Conv_With_Proj4j(SC_SingleCRS source, SC_SingleCRS target)
	{
		super(null, source + "->" + target, null, null, source, target, Systems.EXACT, null, null);
		CoordinateReferenceSystem from = CRS_FACTORY.createFromParameters(String.valueOf(source),
				source.getCoordinateSystem().getParamForProj4j());
		CoordinateReferenceSystem to = CRS_FACTORY.createFromParameters(String.valueOf(target),
				target.getCoordinateSystem().getParamForProj4j());
		transform = CT_FACTORY.createTransform(from, to);
	}

	@Override
	protected void transform(double[] xy)
	{
		ProjCoordinate out = new ProjCoordinate();
		// Calls on one operation from several threads take turns on the shared transform, while
		// the output object is new for each call.
		synchronized (transform)
		{
			transform.transform(new ProjCoordinate(xy[1], xy[0]), out);
		}
		// out.y is the northing or latitude, which goes back into the model's first place.
		xy[0] = out.y;
		xy[1] = out.x;
	}
}
