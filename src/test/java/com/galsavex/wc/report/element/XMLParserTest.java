/*
 * Parses report documents, writes them back and parses them again, checking that names, sections,
 * heights and the source function survive the round trip. A document with a different root and
 * text that isn't well-formed must each fail with their own error code. Print pages are written to
 * a temporary file and read back, and the empty header or footer slot of each page must stay
 * empty.
 */
package com.galsavex.wc.report.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.print.PageFormat;
import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Saving and opening a report document: what the designer writes it reads back.
 */
class XMLParserTest {

    /**
     * HEADCOLON gives a page header 20 high and DATA gives a detail section 170.08 high; the
     * document has no report header.
     */
    private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<REPORT name=\"Roads\" margins=\"56.69 56.69 56.69 56.69\">"
            + "<HEADCOLON height=\"20.0\"/><DATA height=\"170.08\"/></REPORT>";

    @Test
    void writtenReportReadsBackWithItsSectionsAndSourceFunction() throws Exception {
        XMLParser parser = new XMLParser();
        ReportModel model = parser.readDocument(DOC);
        assertEquals("Roads", model.getName());
        assertTrue(model.hasPageHeader());
        assertFalse(model.hasReportHeader());
        model.setStyle(Style.ReportSourceFunction, "getFacts()");

        // The source function is set only on the model, so reading it back proves that
        // writeDocument saved it.
        ReportModel again = parser.readDocument(parser.writeDocument(model));
        assertEquals("Roads", again.getName());
        assertTrue(again.hasPageHeader());
        assertEquals(170.08, again.getDetail().getHeight(), 1e-6);
        assertEquals(20.0, again.getPageHeader().getHeight(), 1e-6);
        assertEquals("getFacts()", again.getStyle(Style.ReportSourceFunction));
    }

    @Test
    void otherRootIsNotAReport() {
        // A well-formed document with a root other than REPORT must fail with 5401.
        ReportException e = assertThrows(ReportException.class,
                () -> new XMLParser().readDocument("<PAGE/>"));
        assertEquals(5401, e.getErrorCode());
        // Unfinished markup must fail with 5400 instead.
        e = assertThrows(ReportException.class, () -> new XMLParser().readDocument("<REPORT"));
        assertEquals(5400, e.getErrorCode());
    }

    @Test
    void savedPrintPagesKeepEachPagesHeaderAndFooter() throws Exception {
        PrintPageModel ppm = new PrintPageModel(new ElementManager(), new UndoManager());
        ppm.setName("R");
        ppm.setPageFormat(new PageFormat());
        // The first page has only slot 0 filled and the second page only slot 1.
        ppm.addPage(new SectionModel[] { new SectionModel(), null });
        ppm.addPage(new SectionModel[] { null, new SectionModel() });
        File file = File.createTempFile("pages", ".xml");
        try {
            XMLParser parser = new XMLParser();
            parser.writePrintPage(ppm, file);
            PrintPageModel again = parser.readPrintPage(file);
            assertEquals(2, again.getPages().getPageCount());
            // A null slot must read back as null and not as an empty section.
            assertNull(again.getHeaders(0)[1]);
            assertNull(again.getHeaders(1)[0]);
        } finally {
            // Runs even when an assertion fails, so the temporary file never stays behind.
            file.delete();
        }
    }
}
