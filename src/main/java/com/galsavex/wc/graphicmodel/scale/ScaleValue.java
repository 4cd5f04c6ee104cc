/*
 * Holds the chosen scale mode with its inputs for ScaleManager: default and user scale, and a zone
 * divisor that starts at 1.0.
 */
package com.galsavex.wc.graphicmodel.scale;

import java.io.Serializable;

public class ScaleValue implements Cloneable, Serializable{
	
	public static final int SCALE_SCALE=0;
	public static final int ROUND_SCALE=1;
	public static final int DEFAULT_SCALE=2;
	public static final int USER_SCALE=3;

	public int scaleType=DEFAULT_SCALE;
	public double zone=1.0;
	public double userScale;
	public double defaultScale;

	/**
	 * Standard scale denominators in ascending order, which ScaleManager searches for the nearest
	 * entry at or above a value.
	 */
	public static final int[] scaleBar={
		500, 1000, 2000, 5000, 10000,
		25000, 50000,100000, 200000, 500000, 1000000 };

	public static double MEASSURE_COEFF=2834.645669291339;

	public Object clone() throws CloneNotSupportedException {
		// Makes a field-by-field copy, and the static scaleBar is not part of it.
		return super.clone();
	}
}
