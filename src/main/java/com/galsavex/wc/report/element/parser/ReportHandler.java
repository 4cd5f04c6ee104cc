/*
 * Builds a ReportModel from REPORT XML as a SAX handler on top of SaxHandler's stack. The root
 * REPORT pushes the model. HEADER, FOOTER, HEADCOLON, BOTTOMCOLON and DATA under it push
 * SectionModels, and GROUP pushes a GroupModel whose HEADER and FOOTER become group sections. Tags
 * found deeper go to SaxHandler. Each callback first offers the event to an active sub-handler and
 * stops if that handler consumed it.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.report.element.ElementManager;
import com.galsavex.wc.report.element.GroupModel;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.UndoManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReportHandler extends SaxHandler{

    private ReportModel rm;

    public ReportHandler() {
        super(true);
    }


    public ReportModel getReport() {
        return rm;
    }

    public void startElement(String namespaceURI, String localName, String name,
                             Attributes attr) throws SAXException {
        if (ensureSubHandlerStartElement(namespaceURI, localName, name, attr)) {
            return;
        }

        // An empty stack means this is the root tag; any root other than REPORT is rejected with
        // NOT_REPORT_DOCUMENT wrapped in a SAXException.
        if (getStack().isEmpty()) {
            if (!name.equalsIgnoreCase("REPORT"))
                throw new SAXException(new ReportException(ReportErrors.NOT_REPORT_DOCUMENT, "root tag is " + name));
            rm = parseReport(attr);
            getStack().push(rm);
        } else if (getStack().peek() instanceof ReportModel) {
            ReportModel parent = (ReportModel)getStack().peek();
            // Under REPORT, HEADER and FOOTER are the report header and footer and HEADCOLON and
            // BOTTOMCOLON are the page ones; under GROUP, HEADER and FOOTER mean the group's own
            // sections.
            if (name.equalsIgnoreCase("HEADER")) {
                SectionModel sect = parseSection(attr);
                parent.setReportHeader(sect);
                getStack().push(sect);
            } else if (name.equalsIgnoreCase("FOOTER")) {
                SectionModel sect = parseSection(attr);
                parent.setReportFooter(sect);
                getStack().push(sect);
            } else if (name.equalsIgnoreCase("HEADCOLON")) {
                SectionModel sect = parseSection(attr);
                parent.setPageHeader(sect);
                getStack().push(sect);
            } else if (name.equalsIgnoreCase("BOTTOMCOLON")) {
                SectionModel sect = parseSection(attr);
                parent.setPageFooter(sect);
                getStack().push(sect);
            } else if (name.equalsIgnoreCase("DATA")) {
                SectionModel sect = parseSection(attr);
                parent.setDetail(sect);
                getStack().push(sect);
            } else if (name.equalsIgnoreCase("GROUP")) {
                GroupModel gm = parseGroup(attr);
                parent.addGroup(gm);
                getStack().push(gm);
            } else {
                // Any other tag directly under REPORT fails the parse with INVALID_TAG.
                throw new SAXException(new ReportException(ReportErrors.INVALID_TAG,
                    name));
            }
        } else if (getStack().peek() instanceof GroupModel) {
            GroupModel parent = (GroupModel)getStack().peek();
            if (name.equalsIgnoreCase("HEADER")) {
                SectionModel sect = parseSection(attr);
                parent.setGroupHeader(sect);
                getStack().push(sect);
            } else if (name.equalsIgnoreCase("FOOTER")) {
                SectionModel sect = parseSection(attr);
                parent.setGroupFooter(sect);
                getStack().push(sect);
            } else {
                throw new SAXException(new ReportException(ReportErrors.INVALID_TAG,
                    name + ", while must be <HEADER> or <FOOTER>"));
            }
        } else {
            // Tags inside a section are handled by the SaxHandler base.
            super.startElement(namespaceURI, localName, name, attr);
        }
    }

    public void endElement(String namespaceURI,
                           String localName,
                           String name) throws SAXException {
        if (ensureSubHandlerEndElement(namespaceURI, localName, name))
            return;
        // Popping the model and only now starting the undo manager keeps it stopped for the whole
        // parse, since parseReport stops it.
        if (name.equalsIgnoreCase("REPORT")) {
            getStack().pop();
            rm.getUndoManager().start();
        } else
            super.endElement(namespaceURI, localName, name);
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        if (ensureSubHandlerCharacters(ch, start, length)) {
            return;
        }
        super.characters(ch, start, length);
    }


    /**
     * Each report gets a new ElementManager and UndoManager; the undo manager is stopped here and
     * restarted when REPORT ends.
     */
    private ReportModel parseReport(Attributes attr) {
        UndoManager um = new UndoManager();
        um.stop();
        ElementManager ed = new ElementManager();
        ReportModel r = new ReportModel(ed, um);

        r.setPageFormat(parsePageFormat(attr));
        String s = attr.getValue("name");
        if (s != null)
            r.setName(s);
        parseStyles(r,attr);
        r.setDescriptor(parseDocumentDescription(attr));
        return r;
    }

    private GroupModel parseGroup(Attributes attr) {
        GroupModel gm = new GroupModel();
        String s = attr.getValue("field");
        if (s != null)
            gm.setGroupValue(s);
        s = attr.getValue("order");
        // Only "asc", ignoring case, means ascending; any other value means descending, and an
        // absent attribute keeps the GroupModel default.
        if (s != null)
            gm.setOrderAsc(s.equalsIgnoreCase("asc"));
        return gm;
    }


}
