package com.galsavex.wc.graphicmodel;

import java.awt.geom.Path2D;

/**
 * Path of double precision coordinates, made like java.awt.geom.GeneralPath (winding rule and
 * initial capacity), so that map coordinates keep their precision until drawn.
 */
public class GeneralPathDouble extends Path2D.Double
{
	public GeneralPathDouble()
	{
		super();
	}

	/**
	 * @param rule WIND_EVEN_ODD or WIND_NON_ZERO
	 */
	public GeneralPathDouble(int rule)
	{
		super(rule);
	}

	public GeneralPathDouble(int rule, int initialCapacity)
	{
		super(rule, initialCapacity);
	}
}
