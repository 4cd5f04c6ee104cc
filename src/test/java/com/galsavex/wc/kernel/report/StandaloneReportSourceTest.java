/*
 * Checks the server-less report source: a template passed under the user-template key of init's
 * parameter map must yield the client's page parameters and lay out onto one page through
 * PrintPageLoader. Without a template it must fail with error code 2, and user properties must
 * survive across instances. Every source is made through source(), which runs init with the
 * template before any prepareResult call; each test relies on that order.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.report.element.ElementManager;
import com.galsavex.wc.report.element.PrintPageFormat;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.UndoManager;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A report formed without a server: the designer's template over one empty row, prepared as the
 * report client reads it and laid out on pages.
 */
class StandaloneReportSourceTest {

    /**
     * A minimal template: a named report with four equal margins, a column header of height 20.0
     * and a data band of height 170.08, which the test expects to fit on one page.
     */
    private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<REPORT name=\"Roads\" margins=\"56.69 56.69 56.69 56.69\">"
            + "<HEADCOLON height=\"20.0\"/><DATA height=\"170.08\"/></REPORT>";

    private static StandaloneReportSource source(String template) throws ReportException {
        StandaloneReportSource rs = new StandaloneReportSource();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ReportSourceInterface.USER_TEMPLATE, template);
        rs.init(params);
        return rs;
    }

    @Test
    void templateIsPreparedForTheClientAndLaidOutOnOnePage() throws Throwable {
        // With both arguments null, prepareResult returns an array that the test reads as name,
        // page format, page count 1 and a TRUE flag; only positions 0 to 3 are checked.
        Object[] pageParams = source(DOC).prepareResult(null, null);
        assertEquals("Roads", pageParams[0]);
        assertTrue(pageParams[1] instanceof PrintPageFormat);
        assertEquals(1, pageParams[2]);
        assertEquals(Boolean.TRUE, pageParams[3]);

        // A fresh source is prepared through the overload that takes an interpreter, passed as
        // null here; it returns the InitResult whose page format the model and the loader need.
        StandaloneReportSource rs = source(DOC);
        InitResult ir = rs.prepareResult((bsh.Interpreter) null);
        PrintPageModel ppm = new PrintPageModel(new ElementManager(), new UndoManager());
        ppm.setPageFormat(ir.pageFormat);
        // askPages and loadLayerAttributes are overridden to do nothing, so load only lays out the
        // result. The 1x1 image supplies a Graphics2D for measuring, and the test treats a
        // non-null Throwable returned by load as the failure.
        Throwable failure = new PrintPageLoader() {
            protected void askPages(PrintPageModel m) {
            }

            protected void loadLayerAttributes(PrintPageModel m) {
            }
        }.load(rs, ppm, ir, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics());
        assertNull(failure);
        assertEquals(1, ppm.getPages().getPageCount());
        rs.closing();
    }

    @Test
    void withoutTemplateThereIsNoReport() {
        // With a null template, prepareResult is expected to throw a ReportException that carries
        // error code 2.
        ReportException e = assertThrows(ReportException.class, () -> source(null).prepareResult(null, null));
        assertEquals(2, e.getErrorCode());
    }

    @Test
    void userPropertiesOutliveTheSource() {
        // The nanoTime suffix gives a key that no earlier run can have left behind, since the
        // properties set here outlive the instance that set them.
        String key = "xyDecimal.test" + System.nanoTime();
        new StandaloneReportSource().setUserProperty(key, "3");
        try {
            assertEquals("3", new StandaloneReportSource().getUserProperty(key, null));
        } finally {
            // Setting null removes the key, as the last assertion checks; the finally block
            // removes it even when the assertion fails, so nothing stays in the shared store.
            new StandaloneReportSource().setUserProperty(key, null);
        }
        assertNull(new StandaloneReportSource().getUserProperty(key, null));
    }
}
