/*
 * Prime meridian as an identified object with one number, its longitude difference from Greenwich.
 * The constructor passes the identification fields to the parent and stores the number through an
 * unchecked setter. fullEquals adds that number to the parent comparison.
 */
package com.galsavex.wc.spatial_referencing.CD_Datum;

import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

/**
 * 首子午线类。
 * 
 * 
 */
public class CD_PrimeMeridian extends IO_IdentifiedObject
{

    /**
     * 此子午线与格林威治子午线的经度差，按照标准化单位度量。必填。
     */
    private double greenwichLongitude;

    /**
     * 构造方法。
     * @param identifier 用于识别坐标参考系统。
     * @param name 坐标参考系统名称。
     * @param alias 名称或通用名称的别名。
     * @param remarks 对象描述。
     * @param greenwichLongitude 此子午线与格林威治子午线的经度差。必填。
     */
    public CD_PrimeMeridian(RS_Identifier identifier, String name, String[] alias, String remarks,
            double greenwichLongitude)
    {
        super(identifier, name, alias, remarks);
        this.setGreenwichLongitude(greenwichLongitude);
    }

    /**
     * 获取greenwichLongitude属性。
     * @return greenwichLongitude
     */
    public double getGreenwichLongitude()
    {
        return greenwichLongitude;
    }

    /**
     * 设置greenwichLongitude属性。
     * @param greenwichLongitude 要设置的greenwichLongitude值
     */
    public void setGreenwichLongitude(double greenwichLongitude)
    {
        this.greenwichLongitude = greenwichLongitude;
    }

    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject#fullEquals(java.lang.Object)
     */
    @Override
    public boolean fullEquals(Object obj)
    {
        if (!(obj instanceof CD_PrimeMeridian))
        {
            return false;
        }
        CD_PrimeMeridian other = (CD_PrimeMeridian) obj;
        // Comparing doubles with == means NaN never matches, not even itself, while 0.0 matches
        // -0.0. A null argument fails the instanceof test and gives false.
        return super.fullEquals(obj) && this.greenwichLongitude == other.greenwichLongitude;
    }

}
