/*
 * Defines an ellipsoid as a semi-major axis plus one second-parameter variant: semi-minor axis,
 * inverse flattening, or a sphere flag. The constructor passes the identification fields to the
 * parent, then stores both values through the setters without checks. clone gives the copy its own
 * parameter object. fullEquals extends the parent comparison with both values.
 */
package com.galsavex.wc.spatial_referencing.CD_Datum;

import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

/**
 * 椭球对象类。
 * 
 * 
 */
public class CD_Ellipsoid extends IO_IdentifiedObject
{

    /**
     * 长轴长度。必填。
     */
    private double semiMajorAxis;

    /**
     * 确定椭球的第二个参数，或者短轴长度，或者反曲率--逆扁率，或者一个布尔值表示是否是球体。必填。
     */
    private CD_SecondDefiningParameter secondDefiningParameter;

    /**
     * 构造方法。
     * @param identifier 用于识别坐标参考系统。
     * @param name 坐标参考系统名称。
     * @param alias 名称或通用名称的别名。
     * @param remarks 对象描述。
     * @param semiMajorAxis 长轴长度。必填。
     * @param secondDefiningParameter 其他定义参数。必填。
     */
    public CD_Ellipsoid(RS_Identifier identifier, String name, String[] alias, String remarks,
            double semiMajorAxis, CD_SecondDefiningParameter secondDefiningParameter)
    {
        super(identifier, name, alias, remarks);
        this.setSemiMajorAxis(semiMajorAxis);
        this.setSecondDefiningParameter(secondDefiningParameter);
    }

    /**
     * 获取secondDefiningParameter属性。
     * @return secondDefiningParameter
     */
    public CD_SecondDefiningParameter getSecondDefiningParameter()
    {
        return secondDefiningParameter;
    }

    /**
     * 设置secondDefiningParameter属性。
     * @param secondDefiningParameter 要设置的secondDefiningParameter值
     */
    public void setSecondDefiningParameter(CD_SecondDefiningParameter secondDefiningParameter)
    {
        this.secondDefiningParameter = secondDefiningParameter;
    }

    /**
     * 获取semiMajorAxis属性。
     * @return semiMajorAxis
     */
    public double getSemiMajorAxis()
    {
        return semiMajorAxis;
    }

    /**
     * 设置semiMajorAxis属性。
     * @param semiMajorAxis 要设置的semiMajorAxis值
     */
    public void setSemiMajorAxis(double semiMajorAxis)
    {
        this.semiMajorAxis = semiMajorAxis;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        CD_Ellipsoid other = (CD_Ellipsoid) super.clone();
        if (this.secondDefiningParameter != null)
        {
            // The parameter is cloned so that a setter call on the copy's parameter, such as
            // setSemiMinorAxis, cannot change the original ellipsoid. The cast is needed because
            // clone is declared to return Object.
            other.secondDefiningParameter = (CD_SecondDefiningParameter) this.secondDefiningParameter
                    .clone();
        }
        return other;
    }

    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject#fullEquals(java.lang.Object)
     */
    @Override
    public boolean fullEquals(Object obj)
    {
        if (!(obj instanceof CD_Ellipsoid))
        {
            return false;
        }
        CD_Ellipsoid other = (CD_Ellipsoid) obj;
        // The axis is compared with ==, so NaN never matches, and 0.0 matches -0.0. The second
        // parameter is compared with equals, which in each shown variant needs the same variant
        // class and the same value. For example, InverseFlattening(300) against SemiMinorAxis(300)
        // gives false.
        return super.fullEquals(obj)
                && this.semiMajorAxis == other.semiMajorAxis
                && ((this.secondDefiningParameter == null && other.secondDefiningParameter == null) || (this.secondDefiningParameter != null && this.secondDefiningParameter
                        .equals(other.secondDefiningParameter)));
    }
}
