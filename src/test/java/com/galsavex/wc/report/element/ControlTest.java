/*
 * Evaluates a control's expression "v" in a BeanShell interpreter that defines pushFactsInterval
 * and popFactsInterval as empty functions. An accumulating control printed twice must sum both
 * values.
 */
package com.galsavex.wc.report.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bsh.Interpreter;

import org.junit.jupiter.api.Test;

/**
 * A control that accumulates prints the running total of its expression over the sections.
 */
class ControlTest {

    @Test
    void aRunningTotalKeepsItsFraction() throws Exception {
        Interpreter ip = new Interpreter();
        ip.eval("import com.galsavex.wc.report.element.*; void pushFactsInterval(Class c, String n) {} void popFactsInterval() {}");
        Control c = new Control("total");
        c.setValue("v");
        c.setStyle(Style.Accumulation, Style.AccumulationList.All);
        ip.set("v", 1.5);
        c.cloneForPrint(ip);
        // Unresolving clears the printed state before the second pass, while the accumulated total
        // carries over.
        c.unresolve(false);
        ip.set("v", 2);
        // 1.5 + 2 = 3.5; the fraction from the first value must survive even though the second
        // value is an integer.
        assertEquals(3.5, c.cloneForPrint(ip).getStyle(Style.ControlValue));
    }
}
