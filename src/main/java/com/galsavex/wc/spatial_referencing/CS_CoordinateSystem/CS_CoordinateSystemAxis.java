/*
 * Describes one coordinate-system axis: abbreviation, direction, unit, minimum and maximum values,
 * and a range-meaning enum. The constructor passes the identification fields to the parent, then
 * stores every value through setters that assign without checks. fullEquals extends the parent
 * comparison with all six values. CS_CoordinateSystem compares its axis arrays slot by slot
 * through this method, so every value here affects whether two coordinate systems match.
 */
package com.galsavex.wc.spatial_referencing.CS_CoordinateSystem;

import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;
import com.galsavex.wc.spatial_referencing.units.UnitOfMeasure;

/**
 * 坐标系轴类。
 * 
 * 
 */
public class CS_CoordinateSystemAxis extends IO_IdentifiedObject
{

	/**
	 * 在坐标元组中使用的此轴的标识。必填。
	 */
	private String axisAbbrev;

	/**
	 * 坐标系中的轴点方向。必填。
	 */
	private CS_AxisDirection axisDirection;

	/**
	 * 坐标系轴测量使用的单位。必填。
	 */
	private UnitOfMeasure axisUnit;

	/**
	 * 此坐标系允许的最小坐标值。
	 */
	private double minimumValue;

	/**
	 * 此坐标系允许的最大坐标值。
	 */
	private double maximumValue;

	/**
	 * 当超过最大最小值时的处理。
	 */
	private CS_RangeMeaning rangeMeaning;

	/**
	 * 构造方法。
	 * 
	 * @param identifier
	 *            用于识别坐标参考系统。
	 * @param name
	 *            坐标参考系统名称。
	 * @param alias
	 *            名称或通用名称的别名。
	 * @param remarks
	 *            对象描述。
	 * @param axisAbbrev
	 *            在坐标元组中使用的此轴的标识。必填。
	 * @param axisDirection
	 *            坐标系中的轴点方向。必填。
	 * @param axisUnit
	 *            坐标系轴测量使用的单位。必填。
	 * @param minimumValue
	 *            此坐标系允许的最小坐标值。
	 * @param maximumValue
	 *            此坐标系允许的最大坐标值。
	 * @param rangeMeaning
	 *            当超过最大最小值时的处理。
	 */
	public CS_CoordinateSystemAxis(RS_Identifier identifier, String name, String[] alias, String remarks, String axisAbbrev, CS_AxisDirection axisDirection,
			UnitOfMeasure axisUnit, double minimumValue, double maximumValue, CS_RangeMeaning rangeMeaning)
	{
		// None of the setters reads another field, so the order of these calls does not matter.
		// Storing the maximum before the minimum changes nothing. No rule links the bounds, so a
		// minimum above the maximum is stored as given, and null object values are accepted.
		super(identifier, name, alias, remarks);
		this.setAxisAbbrev(axisAbbrev);
		this.setAxisDirection(axisDirection);
		this.setAxisUnit(axisUnit);
		this.setMaximumValue(maximumValue);
		this.setMinimumValue(minimumValue);
		this.setRangeMeaning(rangeMeaning);
	}

	/**
	 * 获取axisAbbrev属性。
	 * 
	 * @return axisAbbrev
	 */
	public String getAxisAbbrev()
	{
		return axisAbbrev;
	}

	/**
	 * 设置axisAbbrev属性。
	 * 
	 * @param axisAbbrev
	 *            要设置的axisAbbrev值
	 */
	public void setAxisAbbrev(String axisAbbrev)
	{
		this.axisAbbrev = axisAbbrev;
	}

	/**
	 * 获取axisDirection属性。
	 * 
	 * @return axisDirection
	 */
	public CS_AxisDirection getAxisDirection()
	{
		return axisDirection;
	}

	/**
	 * 设置axisDirection属性。
	 * 
	 * @param axisDirection
	 *            要设置的axisDirection值
	 */
	public void setAxisDirection(CS_AxisDirection axisDirection)
	{
		this.axisDirection = axisDirection;
	}

	/**
	 * 获取axisUnit属性。
	 * 
	 * @return axisUnit
	 */
	public UnitOfMeasure getAxisUnit()
	{
		return axisUnit;
	}

	/**
	 * 设置axisUnit属性。
	 * 
	 * @param axisUnit
	 *            要设置的axisUnit值
	 */
	public void setAxisUnit(UnitOfMeasure axisUnit)
	{
		this.axisUnit = axisUnit;
	}

	/**
	 * 获取maximumValue属性。
	 * 
	 * @return maximumValue
	 */
	public double getMaximumValue()
	{
		return maximumValue;
	}

	/**
	 * 设置maximumValue属性。
	 * 
	 * @param maximumValue
	 *            要设置的maximumValue值
	 */
	public void setMaximumValue(double maximumValue)
	{
		// The value is stored as given, with no comparison against minimumValue.
		this.maximumValue = maximumValue;
	}

	/**
	 * 获取minimumValue属性。
	 * 
	 * @return minimumValue
	 */
	public double getMinimumValue()
	{
		return minimumValue;
	}

	/**
	 * 设置minimumValue属性。
	 * 
	 * @param minimumValue
	 *            要设置的minimumValue值
	 */
	public void setMinimumValue(double minimumValue)
	{
		// The value is stored as given, with no comparison against maximumValue.
		this.minimumValue = minimumValue;
	}

	/**
	 * 获取rangeMeaning属性。
	 * 
	 * @return rangeMeaning
	 */
	public CS_RangeMeaning getRangeMeaning()
	{
		return rangeMeaning;
	}

	/**
	 * 设置rangeMeaning属性。
	 * 
	 * @param rangeMeaning
	 *            要设置的rangeMeaning值
	 */
	public void setRangeMeaning(CS_RangeMeaning rangeMeaning)
	{
		// Null is accepted. fullEquals then matches only another axis whose range meaning is also
		// null.
		this.rangeMeaning = rangeMeaning;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject#fullEquals(java.lang.Object
	 * )
	 */
	@Override
	public boolean fullEquals(Object obj)
	{
		if (!(obj instanceof CS_CoordinateSystemAxis))
		{
			return false;
		}
		CS_CoordinateSystemAxis other = (CS_CoordinateSystemAxis) obj;
		// Each object field matches when both are null or when equals holds from this side. For
		// rangeMeaning, an enum, equals is identity. The bounds use ==, so an axis with a NaN
		// bound never matches, not even itself, and a minimum of 0.0 matches one of -0.0. A null
		// argument fails the instanceof test first.
		return super.fullEquals(other)
				&& ((this.axisAbbrev == null && other.axisAbbrev == null) || (this.axisAbbrev != null && this.axisAbbrev.equals(other.axisAbbrev)))
				&& ((this.axisDirection == null && other.axisDirection == null) || (this.axisDirection != null && this.axisDirection.equals(other.axisDirection)))
				&& ((this.axisUnit == null && other.axisUnit == null) || (this.axisUnit != null && this.axisUnit.equals(other.axisUnit)))
				&& this.minimumValue == other.minimumValue && this.maximumValue == other.maximumValue
				&& ((this.rangeMeaning == null && other.rangeMeaning == null) || (this.rangeMeaning != null && this.rangeMeaning.equals(other.rangeMeaning)));
	}
}
