package com.galsavex.wc.spatial_referencing.CS_CoordinateSystem;

/**
 * 范围意义枚举类。用于表示当坐标超过最大最小值的处理标准。
 * 
 * 
 */
public enum CS_RangeMeaning
{
	/**
	 * 精确值。
	 */
	exact,
	/**
	 * 回卷（either greater than the maximum or less than minimum）
	 * 每旋转一周增减。
	 */
	wraparound
}
