package com.galsavex.wc.report.functions;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.report.StandaloneReportSource;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;

import bsh.EvalError;
import bsh.Interpreter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The report functions resource, evaluated as the report processor evaluates it, over the rows
 * of a report.
 */
class CommonFunctionsTest {
    private static Interpreter report() throws Exception {
        Interpreter ip = new Interpreter();
        ip.eval(new InputStreamReader(CommonFunctionsTest.class
                .getResourceAsStream("/com/galsavex/wc/report/functions/CommonFunctions.bsh")));
        InMemoryDataSet rows = new InMemoryDataSet(new String[]{"NAME", "CNTNUM", "AREA"}, new int[]{1, 0, 0});
        rows.addRow(Arrays.asList("a", 1, 10));
        rows.addRow(Arrays.asList("b", 1, null));
        rows.addRow(Arrays.asList("c", 2, 30));
        ip.set("dataSet", rows);
        return ip;
    }

    @Test
    void reportRowsAreGroupedByTheFieldOfTheirOwnRow() throws Exception {
        // the report processor sorts the rows of its source function by the group's value, each
        // row read through getVal; b, a, b make a group of "a" and one of "b"
        String rows = "ds = new com.galsavex.wc.dda.InMemoryDataSet(new String[]{&quot;NAME&quot;}, new int[]{1});"
                + " ds.addRow(java.util.Arrays.asList(new Object[]{&quot;b&quot;}));"
                + " ds.addRow(java.util.Arrays.asList(new Object[]{&quot;a&quot;}));"
                + " ds.addRow(java.util.Arrays.asList(new Object[]{&quot;b&quot;})); ds";
        String template = "<REPORT name=\"Roads\" margins=\"56.69 56.69 56.69 56.69\" source-function=\"" + rows + "\">"
                + "<DATA height=\"20\"/><GROUP field=\"getVal(&quot;name&quot;)\" order=\"asc\"><HEADER height=\"20\"/></GROUP>"
                + "</REPORT>";
        StandaloneReportSource rs = new StandaloneReportSource();
        rs.init(Collections.<String, Object>singletonMap(ReportSourceInterface.USER_TEMPLATE, template));
        // two group headers and three rows
        assertEquals(5, rs.prepareResult((Interpreter) null).sectionCount);
        rs.closing();
    }

    @Test
    void beginAndEndMarkTheEdgesOfTheInterval() throws Exception {
        Interpreter ip = report();
        ip.eval("pushFactsInterval(1, 3, 1);");
        assertEquals(Boolean.TRUE, ip.eval("getVal(\"%BEGIN\")"));
        assertEquals(Boolean.FALSE, ip.eval("getVal(\"%END\")"));
        ip.eval("pushFactsInterval(1, 3, 2);");
        assertEquals(Boolean.FALSE, ip.eval("getVal(\"%BEGIN\")"));
        assertEquals(Boolean.TRUE, ip.eval("getVal(\"%END\")"));
    }

    @Test
    void percentNamesAreOptionalFieldsWhileOtherNamesMustExist() throws Exception {
        Interpreter ip = report();
        ip.eval("pushFactsInterval(0, 3, 2);");
        assertEquals(2, ip.eval("getVal(\"%CNTNUM\")"));
        assertNull(ip.eval("getVal(\"%PTNUM\")"));
        assertThrows(EvalError.class, () -> ip.eval("getVal(\"PTNUM\")"));
    }
}
