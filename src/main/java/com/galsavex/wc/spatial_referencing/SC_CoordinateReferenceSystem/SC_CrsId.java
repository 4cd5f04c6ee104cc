/*
 * Integer identifier for coordinate reference systems; zero, negative and positive values are told
 * apart by isDefault, isGroup and isOrdinary.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

public class SC_CrsId extends RS_Identifier
{
	private static final long	serialVersionUID	= -7059006370209049412L;

	public static final SC_CrsId DEFAULT_CRS = new SC_CrsId(0);

	public SC_CrsId(int id)
	{
		super(id);
	}

	public SC_CrsId(String id)
	{
		super(id);
	}

	/**
	 * Returns true for every value.
	 */
	public boolean isSet()
	{
		return true;
	}

	/**
	 * The three tests split the integers into disjoint ranges, e.g. -3 is a group, 0 default, 7
	 * ordinary.
	 */
	public boolean isDefault()
	{
		return getIntValue() == 0;
	}

	public boolean isGroup()
	{
		return getIntValue() < 0;
	}

	public boolean isOrdinary()
	{
		return getIntValue() > 0;
	}
}
