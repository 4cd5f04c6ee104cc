package com.galsavex.wc.spatial_referencing.CS_CoordinateSystem;

import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

/**
 * 笛卡尔坐标系类。
 * 
 * 
 */
public class CS_CartesianCS extends CS_CoordinateSystem
{

    /**
     * 构造方法。
     * @param identifier 用于识别坐标参考系统。
     * @param name 坐标参考系统名称。
     * @param alias 名称或通用名称的别名。
     * @param remarks 对象描述。
     * @param axises 坐标系中的轴。必填。长度：2或3。
     */
    public CS_CartesianCS(RS_Identifier identifier, String name, String[] alias, String remarks,
            CS_CoordinateSystemAxis[] axises)
    {
        // The array goes to the superclass as given; its length and elements are not checked here.
        super(identifier, name, alias, remarks, axises);
    }

}
