/*
 * Standard MBean interface of ProcDeployer, exposing its lookup by id and its per-type listing so
 * other components can reach the deployed procedures through the MBean server.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.metamodel.valueobject.CommonReportValue;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.util.List;

/**
 * The server's built-in procedures and reports (MBean gee.startup:service=ProcDeployer).
 */
public interface ProcDeployerMBean {
    ReportValue getProcedure(Object id);

    NamedTree<List<CommonReportValue>> getProcedures(ReportLogicalType logicalType, boolean modeling);
}
