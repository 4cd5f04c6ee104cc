/*
 * Geodetic datum that adds an ellipsoid and a prime meridian to the shared datum attributes. The
 * constructor lets the parent store the shared values, then sets both components as passed, nulls
 * included. clone copies each present component, so the copy does not share them. fullEquals
 * extends the datum comparison with a full comparison of each component.
 */
package com.galsavex.wc.spatial_referencing.CD_Datum;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

import java.util.Date;
import java.util.Map;

/**
 * 地理基准类。
 * 
 * 
 */
public class CD_GeodeticDatum extends CD_Datum
{

	/**
	 * 基准所参照的椭球体。必填。
	 */
	private CD_Ellipsoid ellipsoid;

	/**
	 * 基准所参照的首子午线。必填。
	 */
	private CD_PrimeMeridian primeMeridian;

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
	 * @param ellipsoid
	 *            基准所参照的椭球体。必填。
	 * @param primeMeridian
	 *            基准所参照的首子午线。必填。
	 */
	public CD_GeodeticDatum(RS_Identifier identifier, String name, String[] alias, String remarks, Map<String, String> anchorPoint,
			Date realizationEpoch, BoundRect domainOfValidity, String scope, CD_Ellipsoid ellipsoid, CD_PrimeMeridian primeMeridian)
	{
		super(identifier, name, alias, remarks, anchorPoint, realizationEpoch, domainOfValidity, scope);
		this.setEllipsoid(ellipsoid);
		this.setPrimeMeridian(primeMeridian);
	}

	/**
	 * 获取ellipsoid属性。
	 * 
	 * @return ellipsoid
	 */
	public CD_Ellipsoid getEllipsoid()
	{
		return ellipsoid;
	}

	/**
	 * 设置ellipsoid属性。
	 * 
	 * @param ellipsoid
	 *            要设置的ellipsoid值
	 */
	public void setEllipsoid(CD_Ellipsoid ellipsoid)
	{
		this.ellipsoid = ellipsoid;
	}

	/**
	 * 获取primeMeridian属性。
	 * 
	 * @return primeMeridian
	 */
	public CD_PrimeMeridian getPrimeMeridian()
	{
		return primeMeridian;
	}

	/**
	 * 设置primeMeridian属性。
	 * 
	 * @param primeMeridian
	 *            要设置的primeMeridian值
	 */
	public void setPrimeMeridian(CD_PrimeMeridian primeMeridian)
	{
		this.primeMeridian = primeMeridian;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		CD_GeodeticDatum other = (CD_GeodeticDatum) super.clone();

		if (this.ellipsoid != null)
		{
			// Each component is cloned only when present, so a null component stays null in the
			// copy. The casts are needed because clone is declared to return Object.
			other.ellipsoid = (CD_Ellipsoid) this.ellipsoid.clone();
		}
		if (this.primeMeridian != null)
		{
			other.primeMeridian = (CD_PrimeMeridian) this.primeMeridian.clone();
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
		if (!(obj instanceof CD_GeodeticDatum))
		{
			return false;
		}
		CD_GeodeticDatum other = (CD_GeodeticDatum) obj;
		// Because && binds tighter than ||, each component test reads as "both null, or this one
		// non-null and fullEquals". The component's own fullEquals decides, parent comparison
		// included. For example, if this datum has an ellipsoid and the other has null,
		// CD_Ellipsoid.fullEquals(null) fails its instanceof test and the result is false.
		return super.fullEquals(obj) && (this.ellipsoid == null && other.ellipsoid == null || this.ellipsoid != null && this.ellipsoid.fullEquals(other.ellipsoid))
				&& (this.primeMeridian == null && other.primeMeridian == null || this.primeMeridian != null && this.primeMeridian.fullEquals(other.primeMeridian));
	}

}
