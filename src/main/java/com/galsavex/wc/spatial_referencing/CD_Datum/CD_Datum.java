/*
 * Abstract base for datums that keeps the attributes shared by its subclasses: anchor-point
 * entries, a realization epoch, a bounding rectangle for the domain of validity, and a scope
 * string. The constructor hands the identification fields to the parent and stores the rest
 * through the setters. clone replaces the rectangle with its own copy. fullEquals adds null-safe
 * comparisons of the four fields to the parent's comparison.
 */
package com.galsavex.wc.spatial_referencing.CD_Datum;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

import java.util.Date;
import java.util.Map;

/**
 * 基准类。
 * 
 * 
 */
public abstract class CD_Datum extends IO_IdentifiedObject
{

	/**
	 * 一组控制点的标识，用于采样点（sample point）的坐标差修正。必填。
	 */
	private Map<String, String> anchorPoint;

	/**
	 * 指定基准参考框架将它与地球联系起来的日期。必填。
	 */
	private Date realizationEpoch;

	/**
	 * 定义基准使用区域的边界封闭矩形。必填。
	 */
	private BoundRect domainOfValidity;

	/**
	 * 使用该基准数据的行业或者上下文环境。
	 */
	private String scope;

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
	 * @param anchorPoint
	 *            一组控制点的标识。必填。
	 * @param realizationEpoch
	 *            指定日期。必填。
	 * @param domainOfValidity
	 *            定义有效域的边界矩形。必填。
	 * @param scope
	 *            使用范围。
	 */
	protected CD_Datum(RS_Identifier identifier, String name, String[] alias, String remarks, Map<String, String> anchorPoint,
			Date realizationEpoch, BoundRect domainOfValidity, String scope)
	{
		// Java requires the parent constructor to run before any field is set. The setters store
		// values with no checks, so each of the four values may be null even where the Javadoc
		// marks it required.
		super(identifier, name, alias, remarks);
		this.setAnchorPoint(anchorPoint);
		this.setRealizationEpoch(realizationEpoch);
		this.setDomainOfValidity(domainOfValidity);
		this.setScope(scope);
	}

	/**
	 * 获取anchorPoint属性。
	 * 
	 * @return anchorPoint
	 */
	public Map<String, String> getAnchorPoint()
	{
		return anchorPoint;
	}

	/**
	 * 设置anchorPoint属性。
	 * 
	 * @param anchorPoint
	 *            要设置的anchorPoint值
	 */
	public void setAnchorPoint(Map<String, String> anchorPoint)
	{
		this.anchorPoint = anchorPoint;
	}

	/**
	 * 根据键获取对应的值。
	 * @param key 键。
	 * @return 值。
	 */
	public String getAnchorPointValue(String key)
	{
		// This guard is needed because the map may be null, since the constructor and
		// setAnchorPoint accept null. In that case the method returns null, the same result
		// Map.get gives for an absent key, so a caller cannot tell the two cases apart.
		if (anchorPoint == null)
		{
			return null;
		}
		return this.anchorPoint.get(key);
	}

	/**
	 * 获取realizationEpoch属性。
	 * 
	 * @return realizationEpoch
	 */
	public Date getRealizationEpoch()
	{
		return realizationEpoch;
	}

	/**
	 * 设置realizationEpoch属性。
	 * 
	 * @param realizationEpoch
	 *            要设置的realizationEpoch值
	 */
	protected void setRealizationEpoch(Date realizationEpoch)
	{
		// This setter is protected, unlike the other setters, so only subclasses and classes in
		// this package can change the epoch after construction.
		this.realizationEpoch = realizationEpoch;
	}

	/**
	 * 获取scope属性。
	 * 
	 * @return scope
	 */
	public String getScope()
	{
		return scope;
	}

	/**
	 * 设置scope属性。
	 * 
	 * @param scope
	 *            要设置的scope值
	 */
	public void setScope(String scope)
	{
		this.scope = scope;
	}

	/**
	 * 获取domainOfValidity属性。
	 * 
	 * @return domainOfValidity
	 */
	public BoundRect getDomainOfValidity()
	{
		return domainOfValidity;
	}

	/**
	 * 设置domainOfValidity属性。
	 * 
	 * @param domainOfValidity
	 *            要设置的domainOfValidity值
	 */
	public void setDomainOfValidity(BoundRect domainOfValidity)
	{
		this.domainOfValidity = domainOfValidity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		CD_Datum other = (CD_Datum) super.clone();
		// Only the rectangle is replaced here, and only when it is present, so a null rectangle
		// stays null in the copy. The other fields keep whatever the parent clone gave them.
		if (this.domainOfValidity != null)
		{
			other.domainOfValidity = this.domainOfValidity.clone();
		}
		return other;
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
		if (!(obj instanceof CD_Datum))
		{
			return false;
		}
		CD_Datum other = (CD_Datum) obj;
		// A field pair matches when both values are null or when equals holds from this side.
		// Map.equals compares key-value pairs regardless of the map type, and Date.equals compares
		// millisecond values. A null argument has already failed the instanceof test.
		return super.fullEquals(other)
				&& ((this.anchorPoint == null && other.anchorPoint == null) || (this.anchorPoint != null && this.anchorPoint.equals(other.anchorPoint)))
				&& ((this.realizationEpoch == null && other.realizationEpoch == null) || (this.realizationEpoch != null && this.realizationEpoch.equals(other.realizationEpoch)))
				&& ((this.domainOfValidity == null && other.domainOfValidity == null) || (this.domainOfValidity != null && this.domainOfValidity.equals(other.domainOfValidity)))
				&& ((this.scope == null && other.scope == null) || (this.scope != null && this.scope.equals(other.scope)));
	}

}
