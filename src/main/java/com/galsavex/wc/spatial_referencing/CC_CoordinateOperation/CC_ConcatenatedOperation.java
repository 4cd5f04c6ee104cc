/*
 * Chains coordinate operations into one. Each point passes through the parts in array order, and
 * the output of one part feeds the next.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

/**
 * Operations applied one after the other. An accuracy below 0 stands for the worst accuracy of
 * the parts.
 */
public class CC_ConcatenatedOperation extends CC_CoordinateOperation
{
	private final CC_CoordinateOperation[] operations;

	public CC_ConcatenatedOperation(RS_Identifier identifier, String name, String[] alias, String remarks, SC_CRS sourceCRS,
			SC_CRS targetCRS, int coordinateOperationAccuracy, BoundRect domainOfValidity, String scope,
			CC_CoordinateOperation[] operations)
	{
		// A negative accuracy is replaced by the lowest accuracy among the parts; for example,
		// parts of 3 and 1 give 1. With no parts, worst returns Integer.MAX_VALUE.
		super(identifier, name, alias, remarks, sourceCRS, targetCRS,
				coordinateOperationAccuracy >= 0 ? coordinateOperationAccuracy : worst(operations), domainOfValidity, scope);
		// The array is copied, so later changes to the caller's array do not alter the chain.
		this.operations = operations.clone();
	}

	private static int worst(CC_CoordinateOperation[] operations)
	{
		int a = Integer.MAX_VALUE;
		for (CC_CoordinateOperation op : operations)
			a = Math.min(a, op.getCoordinateOperationAccuracy());
		return a;
	}

	public CC_CoordinateOperation[] getOperations()
	{
		return operations.clone();
	}

	@Override
	protected void transform(double[] xy)
	{
		for (CC_CoordinateOperation op : operations)
			op.transform(xy);
	}
}
