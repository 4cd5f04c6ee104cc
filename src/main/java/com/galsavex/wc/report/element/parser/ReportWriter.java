/*
 * Writes a ReportModel as the REPORT XML that ReportHandler reads back. Root attributes carry the
 * name, page format, styles and descriptor. Next come whichever of the report header, report
 * footer, page header, page footer and detail sections exist, then one GROUP per group in index
 * order. The tag names here must match the handler's dispatch.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.report.element.GroupModel;
import com.galsavex.wc.report.element.ReportModel;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReportWriter extends SaxWriter {

    public ReportWriter() {
    }

    public void writeReport(ReportModel r, TransformerHandler handler) throws
        SAXException {
        handler.startDocument();
        AttributesImpl a = new AttributesImpl();
        // A null name is left out, so on reading the model keeps its default name.
        if (r.getName() != null)
            a.addAttribute("", "", "name", "CDATA", r.getName());
        writePageFormat(r.getPageFormat(), a);
        writeStyles(r,a);
        writeDocumentDescriptor(r.getDescriptor(), a);

        handler.startElement("", "", "REPORT", a);

        if (r.hasReportHeader())
            writeSection(r.getReportHeader(), "HEADER", handler);
        if (r.hasReportFooter())
            writeSection(r.getReportFooter(), "FOOTER", handler);
        if (r.hasPageHeader())
            writeSection(r.getPageHeader(), "HEADCOLON", handler);
        if (r.hasPageFooter())
            writeSection(r.getPageFooter(), "BOTTOMCOLON", handler);
        if (r.hasDetail()) {
            writeSection(r.getDetail(), "DATA", handler);
        }

        for (int i = 0; i < r.getGroupCount();i++) {
            GroupModel gm = r.getGroup(i);
            a.clear();
            // The field and order attributes are written together only when a group value exists,
            // as "asc" or "desc" to match parseGroup; the GROUP element itself is always written,
            // even when empty.
            if (gm.getGroupValue() != null) {
                a.addAttribute("", "", "field", "CDATA", gm.getGroupValue());
                a.addAttribute("", "", "order", "CDATA", gm.isOrderAsc()?"asc":"desc");
            }
            handler.startElement("", "", "GROUP", a);
            if (gm.hasGroupHeader())
                writeSection(gm.getGroupHeader(), "HEADER", handler);
            if (gm.hasGroupFooter())
                writeSection(gm.getGroupFooter(), "FOOTER", handler);
            handler.endElement("", "", "GROUP");
        }
        handler.endElement("", "", "REPORT");
        handler.endDocument();
    }

}
