package com.galsavex.wc.report.functions;

import com.galsavex.wc.dda.InMemoryDataSet;

import java.io.InputStreamReader;
import java.util.Arrays;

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
    void fieldsAreReadFromTheCurrentRowOfTheInnermostInterval() throws Exception {
        Interpreter ip = report();
        ip.eval("pushFactsInterval(0, 3, 1);");
        assertEquals("b", ip.eval("getVal(\"name\")"));
        ip.eval("pushFactsInterval(0, 3, 2);");
        assertEquals("c", ip.eval("getVal(\"NAME\")"));
        assertEquals(30, ip.eval("getInt(\"AREA\")"));
        ip.eval("popFactsInterval();");
        assertEquals("b", ip.eval("getVal(\"NAME\")"));
        assertEquals(0, ip.eval("getInt(\"AREA\")"));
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
