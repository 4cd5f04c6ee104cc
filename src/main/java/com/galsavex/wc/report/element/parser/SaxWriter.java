/*
 * Serializes a report model into SAX events on a TransformerHandler, turning each element's
 * geometry and styles into XML attributes. writeSection is the main entry: it opens the section
 * element, sends each child element to a private writer chosen by runtime type, and closes it.
 * Subreports recurse back into writeSection for their own sections. Each writer follows the same
 * steps: build an AttributesImpl, let writeStyles append style attributes, call startElement,
 * write any children, then call endElement. The ignoreInvisible flag, fixed at construction, is
 * shared by the section and table loops. writeDocumentDescriptor also updates the descriptor it is
 * given.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.report.element.BookmarkPaneModel;
import com.galsavex.wc.report.element.Control;
import com.galsavex.wc.report.element.DocumentDescriptor;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ImagePaneModel;
import com.galsavex.wc.report.element.Letter;
import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.Paragraph;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.RectangleModel;
import com.galsavex.wc.report.element.RootModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.StyleMap;
import com.galsavex.wc.report.element.SubReportModel;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.util.Math2;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

class SaxWriter {

    /**
     * Attribute type string passed to every addAttribute call; all attributes are written as plain
     * character data.
     */
    protected static final String CDATA = "CDATA";

    /**
     * When true, writeSection and writeTable skip any element whose Visible style equals FALSE;
     * the no-arg constructor leaves it false.
     */
    private boolean ignoreInvisible = false;

    protected SaxWriter(boolean ignoreInvisible) {
        this();
        this.ignoreInvisible = ignoreInvisible;
    }

    protected SaxWriter() {
    }

    /**
     * Adds three attributes, taken from the Paper in its unrotated form: size as "width height" (a
     * 612.0 by 792.0 sheet gives "612.0 792.0"), imageable as "x y width height", and orientation
     * as the RootModel.ORIENTATION entry indexed by the PageFormat constant (LANDSCAPE 0, PORTRAIT
     * 1, REVERSE_LANDSCAPE 2).
     */
    protected void writePageFormat(PageFormat pf, AttributesImpl attrs) {
        Paper paper = pf.getPaper();
        // size
        attrs.addAttribute("", "", "size", CDATA,paper.getWidth() + " " + paper.getHeight());
        // imageable
        attrs.addAttribute("", "", "imageable", CDATA, paper.getImageableX() + " " + paper.getImageableY() + ' ' + paper.getImageableWidth() + ' ' + paper.getImageableHeight());
        // orientation
        attrs.addAttribute("", "", "orientation", CDATA, RootModel.ORIENTATION[pf.getOrientation()]);
    }

    /**
     * Appends one attribute per entry of the element's XML style map, keyed by the map's attribute
     * name; a null map adds nothing. The way each value is written depends on the Style's type.
     */
    protected void writeStyles(Element pl, AttributesImpl attrs) {
        Map xstyles = pl.getXMLStyles();
        if (xstyles == null) return;

        for (Iterator i = xstyles.entrySet().iterator(); i.hasNext();) {
            Map.Entry xstyle = (Map.Entry) i.next();
            String xkey = (String)xstyle.getKey();
            Style style = (Style)xstyle.getValue();
            if (style.getType() == Style.Type.Color) {
                Color color = (Color) pl.getStyle(style);
                if (color != null) {
                    // Colors are stored as the signed ARGB int, so opaque red (0xFFFF0000) is
                    // written as "-65536".
                    attrs.addAttribute("", "", xkey, CDATA, Integer.toString(color.getRGB()));
                } else if (style.getConstraint(Style.Constraint.ColorAllowAbsent).equals(Boolean.TRUE)) {
                    attrs.addAttribute("", "", xkey, CDATA, "null");
                }
            } else if (style.getType() == Style.Type.ChoiceString && Boolean.FALSE.equals(style.getConstraint(Style.Constraint.ChoiceEditable))) {
                // Editable ChoiceString is stored as string, not constant
                String sname = (String) pl.getStyle(style);
                // A fixed-choice string keeps only the text after its last dot, so "Align.CENTER"
                // becomes "CENTER"; with no dot, lastIndexOf gives -1 and the whole string is
                // kept.
                attrs.addAttribute("", "", xkey, CDATA, sname.substring(sname.lastIndexOf(".") + 1));
            } else {
                attrs.addAttribute("", "", xkey, CDATA, pl.getStyle(style).toString());
            }
        }
    }
    
    /**
     * creator and creationDate are written only when set. editor and editionDate are always
     * replaced on dd with the current OS user and the current time, so the caller's descriptor is
     * changed as a side effect. Dates use the pattern above in the default locale.
     */
    protected void writeDocumentDescriptor(DocumentDescriptor dd, AttributesImpl attrs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.getDefault());
        if (dd.creator != null) {
            attrs.addAttribute("","","creator", CDATA, dd.creator);
        }
        if (dd.creationDate != null) {
            attrs.addAttribute("","","creationDate", CDATA, sdf.format(dd.creationDate));
        }
        dd.editor = System.getProperty("user.name");
        attrs.addAttribute("","","editor", CDATA, dd.editor);
        dd.editionDate = new Date();
        attrs.addAttribute("","","editionDate", CDATA, sdf.format(dd.editionDate));
        // Software text comes from the package's manifest metadata. Missing version parts become
        // empty strings, so a package with only a title gives the title followed by two spaces.
        // Any exception is printed, and the software attribute is then left out.
        try {
            Package p = getClass().getPackage();
            String vi = p.getSpecificationVersion();
            String bi = p.getImplementationVersion();
            String sw = p.getSpecificationTitle();
            if (vi ==  null) vi = "";
            if (bi == null) bi = "";
            if (sw == null) sw = "GEE LogicReports";
            dd.software = sw + ' ' + vi + ' ' + bi;
            attrs.addAttribute("", "", "software", CDATA, dd.software);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * attrs may already hold attributes from the caller, for example a page format, so the height
     * and styles are appended to them on the opening tag named by elem. The first matching
     * instanceof test wins, and elements of no listed type are skipped without output.
     */
    protected void writeSection(SectionModel section, String elem, TransformerHandler tc, AttributesImpl attrs) throws SAXException {
        attrs.addAttribute("", "", "height", CDATA, Double.toString(section.getHeight()));
        writeStyles(section, attrs);
        tc.startElement("", "", elem, attrs);
        for (int i = 0; i < section.getElementCount(); i++) {
            Element pl = section.getElement(i);
            if (ignoreInvisible && pl.getStyle(Style.Visible).equals(Boolean.FALSE))
                continue;
            if (pl instanceof BookmarkPaneModel) writeBookmarkPane((BookmarkPaneModel) pl, tc);
            else if (pl instanceof TextPaneModel) writeTextPane((TextPaneModel) pl, tc);
            else if (pl instanceof GraphicPaneModel) writeGraphPane((GraphicPaneModel) pl, tc);
            else if (pl instanceof SubReportModel) writeSubReport((SubReportModel) pl, tc);
            else if (pl instanceof PageBreakModel) writePageBreak((PageBreakModel) pl, tc);
            else if (pl instanceof RectangleModel) writeRectangle((RectangleModel) pl, tc);
            else if (pl instanceof ImagePaneModel) writeImagePane((ImagePaneModel) pl, tc);
            else if (pl instanceof RTableModel) writeTable((RTableModel) pl, tc);
        }
        tc.endElement("", "", elem);
    }

    /**
     * Same as above, but it starts with no attributes; subreports use this for their nested
     * SECTION elements.
     */
    protected void writeSection(SectionModel section, String elem, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        writeSection(section, elem, tc, attrs);
    }

    /**
     * Table-cell panes are marked cell="true" and get no rect attribute. Other text panes carry
     * their own rectangle. Every child is cast to Paragraph and written in order.
     */
    private void writeTextPane(TextPaneModel pane, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (pane instanceof RTablePaneModel) attrs.addAttribute("", "", "cell", CDATA, "true");
        if (pane.getName() != null) attrs.addAttribute("", "", "name", CDATA, pane.getName());
        // rectangle
        if (!(pane instanceof RTablePaneModel)) {
            attrs.addAttribute("", "", "rect", CDATA, pane.getX() + " " + pane.getY() + ' ' + pane.getWidth() + ' ' + pane.getHeight());
        }
        writeStyles(pane, attrs);
        // Pane
        tc.startElement("", "", "PANE", attrs);
        for (int i = 0; i < pane.getElementCount(); i++) {
            Paragraph para = (Paragraph)pane.getElement(i);
            writePara(para, tc);
        }
        tc.endElement("", "", "PANE");
    }
    
    /**
     * Paragraph children are written before the BOOKMARK children, so in the output all P elements
     * come first. master-width, master-height and selected come straight from the pane's fields. A
     * null bookmark list just writes no BOOKMARK elements.
     */
    private void writeBookmarkPane(BookmarkPaneModel pane, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (pane.getName() != null) attrs.addAttribute("", "", "name", CDATA, pane.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, pane.getX() + " " + pane.getY() + ' ' + pane.getWidth() + ' ' + pane.getHeight());
        // Master dimensions
        attrs.addAttribute("", "", "master-width", CDATA, Double.toString(pane.masterPaneWidth));
        attrs.addAttribute("", "", "master-height", CDATA, Double.toString(pane.masterPaneHeight));
        attrs.addAttribute("", "", "selected", CDATA, Integer.toString(pane.selectedMark));
        writeStyles(pane, attrs);
        // Pane
        tc.startElement("", "", "BOOKMARKS", attrs);
        for (int i = 0; i < pane.getElementCount(); i++) {
            Paragraph para = (Paragraph)pane.getElement(i);
            writePara(para, tc);
        }
        if (pane.bookmarks != null) {
            for (int i = 0; i < pane.bookmarks.size(); i++) {
                writeBookmark(pane.bookmarks.get(i), tc);
            }
        }
        tc.endElement("", "", "BOOKMARKS");
    }
    
    /**
     * Writes an empty BOOKMARK element holding the name, the scale and the center point as
     * separate x and y attributes.
     */
    private void writeBookmark(Bookmark bm, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "", "name", CDATA, bm.getName());
        attrs.addAttribute("", "", "scale", CDATA, Double.toString(bm.getScale()));
        attrs.addAttribute("", "", "x", CDATA, Double.toString(bm.getCenter().getX()));
        attrs.addAttribute("", "", "y", CDATA, Double.toString(bm.getCenter().getY()));
        tc.startElement("", "", "BOOKMARK", attrs);
        tc.endElement("", "", "BOOKMARK");
    }    
    
    /**
     * mode is written as its integer value. Graphic parameters come from the live view when there
     * is one, with onCopy called on the view before its parameters are read. Otherwise they come
     * from the source kept from XML. If both are null, GRPANE is written with no content.
     */
    private void writeGraphPane(GraphicPaneModel pane, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (pane.getName() != null) attrs.addAttribute("", "", "name", CDATA, pane.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, pane.getX() + " " + pane.getY() + ' ' + pane.getWidth() + ' ' + pane.getHeight());
        attrs.addAttribute("", "", "mode", CDATA, Integer.toString(pane.getMode()));
        writeStyles(pane, attrs);
        // Pane
        tc.startElement("", "", "GRPANE", attrs);
        RGPParams grp = null;
        if (pane.getView() != null) {
            pane.getView().onCopy();
            grp = pane.getView().getRGPParams();
        } else {
            grp = pane.getSourceFromXml();
        }
        if (grp != null) {
            grp.writeParams(tc);
        }
        tc.endElement("", "", "GRPANE");
    }

    /**
     * Link pairs are numbered from zero, so two links give linkmaster0, linkchild0, linkmaster1
     * and linkchild1. Each child is cast to SectionModel and written as SECTION through
     * writeSection, so the invisibility filter also applies inside subreports.
     */
    private void writeSubReport(SubReportModel subr, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (subr.getName() != null) attrs.addAttribute("", "", "name", CDATA, subr.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, subr.getX() + " " + subr.getY() + ' ' + subr.getWidth() + ' ' + subr.getHeight() );
        for (int i = 0; i < subr.getLinkCount(); i++) {
            attrs.addAttribute("", "", "linkmaster" + i, CDATA, subr.getLinkMaster(i));
            attrs.addAttribute("", "", "linkchild" + i, CDATA, subr.getLinkChild(i));
        }
        writeStyles(subr, attrs);
        tc.startElement("", "", "SUBREPORT", attrs);
        for (int i = 0; i < subr.getElementCount(); i++) {
            writeSection((SectionModel)subr.getElement(i), "SECTION", tc);
        }
        tc.endElement("", "", "SUBREPORT");
    }

    /**
     * Writes an empty PAGEBREAK element holding only its name, rectangle and styles.
     */
    private void writePageBreak(PageBreakModel pbreak, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (pbreak.getName() != null) attrs.addAttribute("", "", "name", CDATA, pbreak.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, pbreak.getX() + " " + pbreak.getY() + ' ' + pbreak.getWidth() + ' ' + pbreak.getHeight() );
        writeStyles(pbreak, attrs);
        tc.startElement("", "", "PAGEBREAK", attrs);
        tc.endElement("", "", "PAGEBREAK");
    }

    /**
     * Writes an empty RECTANGLE element holding only its name, rectangle and styles.
     */
    private void writeRectangle(RectangleModel rect, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (rect.getName() != null) attrs.addAttribute("", "", "name", CDATA, rect.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, rect.getX() + " " + rect.getY() + ' ' + rect.getWidth() + ' ' + rect.getHeight() );
        writeStyles(rect, attrs);
        tc.startElement("", "", "RECTANGLE", attrs);
        tc.endElement("", "", "RECTANGLE");
    }

    /**
     * Style attributes go on IMAGE. The raw bytes of the Image style are written as hex text from
     * Math2.bytesToHexChars inside a SER child. Without image bytes, the SER child is left out.
     */
    private void writeImagePane(ImagePaneModel imgp, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (imgp.getName() != null) attrs.addAttribute("", "", "name", CDATA, imgp.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, imgp.getX() + " " + imgp.getY() + ' ' + imgp.getWidth() + ' ' + imgp.getHeight() );
        writeStyles(imgp, attrs);
        tc.startElement("", "", "IMAGE", attrs);
        byte[] img = (byte[])imgp.getStyle(Style.Image);
        if (img != null) {
            char chr[] = Math2.bytesToHexChars(img);
            tc.startElement("", "", "SER", new AttributesImpl());
            tc.characters(chr, 0, chr.length);
            tc.endElement("", "", "SER");
        }
        tc.endElement("", "", "IMAGE");
    }

    /**
     * columns and column-offsets are comma-joined lists built in one StringBuilder. A trailing
     * comma follows each value and the last one is cut by shortening the builder by one, so widths
     * 100.0 and 50.0 give "100.0,50.0". The builder is emptied before the offsets are built.
     */
    private void writeTable(RTableModel table, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (table.getName() != null) attrs.addAttribute("", "", "name", CDATA, table.getName());
        // rectangle
        attrs.addAttribute("", "", "rect", CDATA, table.getX() + " " + table.getY() + ' ' + table.getWidth() + ' ' + table.getHeight() );
        StringBuilder str = new StringBuilder();
        for (int c = 0; c < table.getColumnCount(); c++) {
            str.append(table.getColumnWidth(c)).append(',');
        }
        str.setLength(str.length() - 1);
        attrs.addAttribute("", "", "columns", CDATA, str.toString());
        str.setLength(0);
        for (int c = 0; c < table.getColumnCount(); c++) {
            str.append(table.getColumnOffset(c)).append(',');
        }
        str.setLength(str.length() - 1);
        attrs.addAttribute("", "", "column-offsets", CDATA, str.toString());
        writeStyles(table, attrs);
        tc.startElement("", "", "TABLE", attrs);
        for (int r = 0; r < table.getRowCount(); r++) {
            // The same attrs object is reused for each ROW. This works because SAX attribute lists
            // only need to stay valid during the startElement call. Clearing is needed, or each
            // row would also carry the table's rect, columns and styles.
            attrs.clear();
            attrs.addAttribute("", "", "height", CDATA, Double.toString(table.getRowHeight(r)));
            tc.startElement("", "", "ROW", attrs);
            for (int c = 0; c < table.getColumnCount(); c++) {
                // Cells are fetched column first. A skipped invisible cell leaves no placeholder,
                // so a ROW can hold fewer children than there are columns. Unlike writeSection,
                // there is no RTableModel branch here, so a cell that is a table is not written.
                Element pl = (Element)table.getCell(c, r);
                if (ignoreInvisible && pl.getStyle(Style.Visible).equals(Boolean.FALSE))
                    continue;
                if (pl instanceof BookmarkPaneModel) writeBookmarkPane((BookmarkPaneModel) pl, tc);
                else if (pl instanceof TextPaneModel) writeTextPane((TextPaneModel) pl, tc);
                else if (pl instanceof GraphicPaneModel) writeGraphPane((GraphicPaneModel) pl, tc);
                else if (pl instanceof SubReportModel) writeSubReport((SubReportModel) pl, tc);
                else if (pl instanceof PageBreakModel) writePageBreak((PageBreakModel) pl, tc);
                else if (pl instanceof RectangleModel) writeRectangle((RectangleModel) pl, tc);
                else if (pl instanceof ImagePaneModel) writeImagePane((ImagePaneModel) pl, tc);
            }
            tc.endElement("", "", "ROW");
        }
        tc.endElement("", "", "TABLE");
    }

    /**
     * indent is written only when at least one of the three values is non-zero, in the order
     * first, left, right; for example 10.0, 0, 0 gives "10.0 0.0 0.0".
     */
    private void writePara(Paragraph para, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        Double indfirst = (Double) para.getStyle(Style.ParaIndentFirst);
        Double indleft = (Double) para.getStyle(Style.ParaIndentLeft);
        Double indright = (Double) para.getStyle(Style.ParaIndentRight);
        if (indfirst.doubleValue() != 0 || indleft.doubleValue() != 0 || indright.doubleValue() != 0) {
            attrs.addAttribute("", "", "indent", CDATA,indfirst + " " + indleft + ' ' + indright);
        }
        Double spaceline = (Double) para.getStyle(Style.ParaSpaceLine);
        Double spaceabove = (Double) para.getStyle(Style.ParaSpaceAbove);
        Double spacebelow = (Double) para.getStyle(Style.ParaSpaceBelow);
        // space is written by the same rule, in the order line, above, below.
        if (spaceline.doubleValue() != 0 || spaceabove.doubleValue() != 0 || spacebelow.doubleValue() != 0) {
            attrs.addAttribute("", "", "space", CDATA, spaceline + " " + spaceabove + ' ' + spacebelow);
        }
        writeStyles(para, attrs);
        // Paragraph
        tc.startElement("", "", "P", attrs);
        // An empty paragraph still records its default font as a STYLE element marked
        // default="true", since there are no letters to carry a style.
        if (para.getElementCount() == 0) {
            writeStyle(para.getDefFontStyle(), tc, true);
        }
        // txt collects consecutive letters that share a style, and pstyle is the last style
        // written as a STYLE element. For example, bold "ab" followed by plain "c" gives
        // STYLE(bold), "ab", STYLE(plain), "c". Elements that are neither Letter nor Control are
        // ignored.
        StringBuilder txt = new StringBuilder();
        StyleMap pstyle = null;
        for (int i = 0; i < para.getElementCount(); i++) {
            Element el = para.getElement(i);
            if (el instanceof Letter) {
                StyleMap lstyle = el.getStyles();
                if (!lstyle.equals(pstyle)) {
                    // Pending text is flushed before the new STYLE element so that it stays after
                    // the style it was typed in; the event order is what links text to style.
                    if (txt.length() > 0) {
                        tc.characters(txt.toString().toCharArray(), 0, txt.length());
                        txt.setLength(0);
                    }
                    writeStyle(lstyle, tc, false);
                    pstyle = lstyle;
                }
                txt.append(((Letter) el).getChar());
            } else if (el instanceof Control) {
                // Text is flushed before every control, even when the style does not change, so
                // the CONTROL element keeps its position within the characters.
                if (txt.length() > 0) {
                    tc.characters(txt.toString().toCharArray(), 0, txt.length());
                    txt.setLength(0);
                }
                StyleMap lstyle = el.getStyles();
                if (!lstyle.equals(pstyle)) {
                    writeStyle(lstyle, tc, false);
                    pstyle = lstyle;
                }
                writeControl((Control) el, tc);
            }
        }
        // Sends the last run, which no later style change or control has flushed.
        if (txt.length() > 0) {
            tc.characters(txt.toString().toCharArray(), 0, txt.length());
        }
        tc.endElement("", "", "P");
    }

    /**
     * Writes an empty CONTROL element holding its name and styles.
     */
    private void writeControl(Control control, TransformerHandler tc) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "", "name", CDATA, control.getName());
        writeStyles(control, attrs);
        tc.startElement("", "", "CONTROL", attrs);
        tc.endElement("", "", "CONTROL");
    }

    /**
     * Font name and size fall back to the Style defaults when they are absent from the map. Flags
     * are joined with spaces, and italic and underline always add a leading space, so italic plus
     * underline without bold gives " italic underline". font-style is omitted when no flag is set.
     */
    private void writeStyle(StyleMap style, TransformerHandler tc, boolean def) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        Object fontname = style.get(Style.FontName);
        if (fontname == null) fontname = Style.FontName.getDefaultValue();
        attrs.addAttribute("", "", "font-name", CDATA, (String) fontname);
        Object fontsize = style.get(Style.FontSize);
        if (fontsize == null) fontsize = Style.FontSize.getDefaultValue();
        attrs.addAttribute("", "", "font-size", CDATA, fontsize.toString());
        String fontstyle = "";
        if (Boolean.TRUE.equals(style.get(Style.FontBold))) fontstyle = "bold";
        if (Boolean.TRUE.equals(style.get(Style.FontItalic))) fontstyle += " italic";
        if (Boolean.TRUE.equals(style.get(Style.FontUnderline))) fontstyle += " underline";
        if (fontstyle.length() != 0) {
            attrs.addAttribute("", "", "font-style", CDATA, fontstyle);
        }
        if (def) attrs.addAttribute("", "", "default", CDATA, "true");
        tc.startElement("", "", "STYLE", attrs);
        tc.endElement("", "", "STYLE");
    }

}
