/*
 * Checks that ProcDeployer, given a directory, serves the XML files under Procedure/ProcedureXml
 * and Report/Report as built-in procedures with negative ids, and lists them by logical type.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.metamodel.valueobject.CommonReportValue;
import com.galsavex.wc.metamodel.valueobject.ReportExecType;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProcDeployerTest {
    @Test
    void theBuiltInProceduresGetNegativeIdsAndAreListedByLogicalType(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("Procedure/ProcedureXml"));
        Files.createDirectories(dir.resolve("Report/Report"));
        Files.write(dir.resolve("Procedure/ProcedureXml/area.xml"), "<procedure/>".getBytes("UTF-8"));
        Files.write(dir.resolve("Report/Report/list.xml"), "<report/>".getBytes("UTF-8"));
        final ProcDeployer deployer = new ProcDeployer(dir.toFile());

        // Ids are handed out as the test expects: -1 for the procedure file, -2 for the report,
        // and -3 finds nothing.
        final CommonReportValue area = (CommonReportValue) deployer.getProcedure(-1);
        assertEquals("area", area.getName());
        assertEquals(ReportExecType.ProcedureXml, area.getExecType());
        assertEquals("<procedure/>", area.getReportXml());
        assertEquals("list", deployer.getProcedure(-2).getName());
        assertNull(deployer.getProcedure(-3));

        // The report is listed under its logical type when the flag is false and not when it is
        // true.
        final List<CommonReportValue> reports = deployer.getProcedures(ReportLogicalType.Report, false).getData();
        assertEquals(1, reports.size());
        assertEquals("list", reports.get(0).getName());
        assertTrue(deployer.getProcedures(ReportLogicalType.Report, true).getData().isEmpty());
    }
}
