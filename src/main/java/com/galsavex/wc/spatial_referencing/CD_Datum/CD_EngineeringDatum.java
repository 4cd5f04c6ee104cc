package com.galsavex.wc.spatial_referencing.CD_Datum;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;

import java.util.Date;
import java.util.Map;

/**
 * 工程基准类。
 * 
 * 
 */
public class CD_EngineeringDatum extends CD_Datum
{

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
    public CD_EngineeringDatum(RS_Identifier identifier, String name, String[] alias,
            String remarks, Map<String, String> anchorPoint, Date realizationEpoch,
            BoundRect domainOfValidity, String scope)
    {
        // Adds no fields of its own, so the clone and fullEquals of CD_Datum cover it fully. All
        // arguments pass unchanged to CD_Datum.
        super(identifier, name, alias, remarks, anchorPoint, realizationEpoch, domainOfValidity,
                scope);
    }

}
