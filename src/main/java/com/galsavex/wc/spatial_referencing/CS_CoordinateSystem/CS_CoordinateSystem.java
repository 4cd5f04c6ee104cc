package com.galsavex.wc.spatial_referencing.CS_CoordinateSystem;

import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

import java.util.Arrays;

/**
 * 坐标系类。
 * 
 * 
 */
public abstract class CS_CoordinateSystem extends IO_IdentifiedObject
{

	/**
	 * 坐标系中的轴。必填。长度：2或3。
	 */
	private CS_CoordinateSystemAxis[] axises;

	/** proj.4 parameters of the system (attribute paramForProj4j), or null. */
	private String paramForProj4j;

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
	 * @param axises
	 *            坐标系中的轴。必填。长度：2或3。
	 */
	protected CS_CoordinateSystem(RS_Identifier identifier, String name, String[] alias, String remarks, CS_CoordinateSystemAxis[] axises)
	{
		super(identifier, name, alias, remarks);
		this.setAxises(axises);
	}

	/**
	 * 获取axises属性。
	 * 
	 * @return axises
	 */
	public CS_CoordinateSystemAxis[] getAxises()
	{
		return axises;
	}

	/**
	 * 设置axises属性。
	 * 
	 * @param axises
	 *            要设置的axises值
	 */
	public void setAxises(CS_CoordinateSystemAxis[] axises)
	{
		// Stores the caller's array itself. Later changes to that array, or to the one getAxises
		// returns, show in this object.
		this.axises = axises;
	}

	public String getParamForProj4j()
	{
		return paramForProj4j;
	}

	public void setParamForProj4j(String paramForProj4j)
	{
		this.paramForProj4j = paramForProj4j != null && paramForProj4j.trim().length() > 0 ? paramForProj4j.trim() : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		CS_CoordinateSystem other = (CS_CoordinateSystem) super.clone();
		if (this.axises != null)
		{
			// A fresh array of cloned axes, so the copy shares neither the array nor any axis.
			// Every element must be non-null, or this throws NullPointerException.
			other.axises = new CS_CoordinateSystemAxis[this.axises.length];
			for (int i = 0; i < this.axises.length; i++)
			{
				other.axises[i] = (CS_CoordinateSystemAxis) this.axises[i].clone();
			}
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
		if (!(obj instanceof CS_CoordinateSystem))
		{
			return false;
		}
		CS_CoordinateSystem other = (CS_CoordinateSystem) obj;
		// Axes are compared in order with fullEquals, so the same axes in another order
		// do not match. Two null arrays match.
		return super.fullEquals(obj) && axisesFullEqual(this.axises, other.axises);
	}

	private static boolean axisesFullEqual(CS_CoordinateSystemAxis[] a, CS_CoordinateSystemAxis[] b)
	{
		if (a == b)
		{
			return true;
		}
		if (a == null || b == null || a.length != b.length)
		{
			return false;
		}
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] == null ? b[i] != null : !a[i].fullEquals(b[i]))
			{
				return false;
			}
		}
		return true;
	}
}
