/*
 * Stores the source, model, init result and graphics in fields at the start of load, for newPage
 * and numberPages to use during and after layout. Layout adds the first page with its headers,
 * then reads sectionCount sections in order, one fewer when the page header took in the first. It
 * opens new pages on overflow, on breaks and for KeepTogether sections. Header read errors before
 * the loop propagate; errors in the loop are caught, and the pages built so far are still trimmed
 * and numbered.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.XMLParser;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays a prepared report out on pages: reads the sections and page headers from the report source
 * (as final XML, the way the report client reads them), breaks pages, keeps sections together,
 * drops the headers of the last page as the report says and puts the page numbers in.
 * askPages gives the page numbering when the report leaves it to its styles; loadLayerAttributes
 * sets up the graphic panes after loading.
 */
public abstract class PrintPageLoader {
    private PrintPageModel model;
    private ReportSourceInterface rsi;
    private InitResult ir;
    private Graphics2D g;
    private final XMLParser xparser = new XMLParser();

    /**
     * Called when the report gives no first page number: the model's FirstPageNumber and
     * PageCount styles, preset to 1 and the page count, are to be settled here.
     */
    protected abstract void askPages(PrintPageModel ppm);

    /**
     * Called after the pages are loaded, for the attributes of the graphic panes' layers.
     */
    protected abstract void loadLayerAttributes(PrintPageModel ppm);

    /**
     * Loads the pages into ppm. Errors of the source are returned, not thrown, once the pages
     * built so far are numbered; a missing-data error (PRINT_ABORT, NO_DATA) is thrown.
     */
    public Throwable load(ReportSourceInterface rsi, PrintPageModel ppm, InitResult ir, Graphics2D g) throws ReportException {
        this.model = ppm;
        this.rsi = rsi;
        this.ir = ir;
        this.g = g;
        boolean usePercents = Boolean.TRUE.equals(ir.commonGraphSource);
        PrintPageModel.PagesModel pages = ppm.getPages();
        int count = ir.sectionCount;
        int start = 0;
        if (!ir.hasPageHeader && !ir.hasPageFooter) {
            // Neither headers nor footers: the first page gets an empty pair, slot 0 header and
            // slot 1 footer, as newPage uses.
            ppm.addPage(new SectionModel[2]);
        } else {
            SectionModel[] h = xparser.readFinalHeaders(rsi.getPageHeaders(), usePercents);
            if (h[0] == null) {
                // no header from the source
            } else if (ir.hasPageHeader && hides(ir.pageHeaderVisibility, Style.PageHeaderVisibilityList.NoHeader)) {
                h[0] = null;
            } else if (ir.hasReportHeader && count > 0) {
                // the page header is merged with the first section
                h[0].recalculateHeight(g, true);
                // Takes the first section from the source, so start becomes 1 and the loop reads
                // one fewer; count > 0 ensures one exists.
                SectionModel hs = xparser.readFinalSection(rsi.getNextSection(), usePercents);
                hs.recalculateHeight(g, true);
                // The section goes on top: header elements move down by its height, so a 20-high
                // header and a 30-high section make 50, with the old elements shifted 30.
                h[0].setHeight(h[0].getHeight() + hs.getHeight());
                for (int i = 0; i < h[0].getElementCount(); ++i)
                    h[0].getElement(i).moveY(hs.getHeight());
                for (int i = 0; i < hs.getElementCount(); ++i)
                    h[0].addElement(hs.getElement(i));
                start = 1;
            } else {
                h[0].recalculateHeight(g, true);
            }
            if (h[1] != null) {
                if (ir.hasPageFooter && hides(ir.pageFooterVisibility, Style.PageHeaderVisibilityList.NoHeader))
                    h[1] = null;
                else
                    h[1].recalculateHeight(g, true);
            }
            ppm.addPage(h);
        }

        // The last section counts as last only when the report has a footer.
        boolean removeLast = ir.hasReportFooter;
        double curHeight = 0;
        Throwable startException = null;
        try {
            pages.setStyle(Style.SectionResizeFix, Boolean.TRUE);
            for (int k = start; k < count; ++k) {
                SectionModel sp = xparser.readFinalSection(rsi.getNextSection(), usePercents);
                sp.recalculateHeight(g, false);
                // Space below the section's lowest element, e.g. height 100 with lowest y 80 gives
                // 20, carried into curHeight after placing.
                double hso = sp.getHeight() - sp.getLowestY();
                Object fpb = sp.getStyle(Style.ForcePageBreak);
                boolean last = k == count - 1 && removeLast;
                // Break before the section only if the page already holds content and this is not
                // the first section read. Then break for a forced break before, or for a
                // KeepTogether section whose height plus the used height exceeds the page, e.g.
                // 700 + 150 > 800.
                if (curHeight > 0 && k != start && (
                        fpb.equals(Style.ForcePageBreakList.Before) || fpb.equals(Style.ForcePageBreakList.Both) ||
                        curHeight + sp.getHeight() > pages.getPageHeight(pages.getPageCount() - 1) &&
                                sp.getStyle(Style.KeepTogether).equals(Boolean.TRUE))) {
                    newPage(last);
                    curHeight = 0;
                } else if (last) {
                    // Without a break, the last section stays here and this page's headers are
                    // dropped by the NoFooter choice; after a break, newPage(last) applies that
                    // choice.
                    ppm.removeHeaders(pages.getPageCount() - 1,
                            hides(ir.pageHeaderVisibility, Style.PageHeaderVisibilityList.NoFooter),
                            hides(ir.pageFooterVisibility, Style.PageHeaderVisibilityList.NoFooter));
                }

                double lastY = 0;
                for (int i = 0; i < sp.getElementCount(); ++i) {
                    Element el = sp.getElement(i);
                    double os = pages.getPageOffset(pages.getPageCount() - 1);
                    double ph = pages.getPageHeight(pages.getPageCount() - 1);
                    // Page offset plus used height plus the element's y counted from lastY, which
                    // moves only at breaks: offset 800, used 100, y 50 and lastY 0 give 950.
                    double cy = os + curHeight + (el.getY() - lastY);
                    if (el instanceof PageBreakModel) {
                        // A break element is never added; following elements are counted from its
                        // bottom on the new page.
                        lastY = el.getY() + el.getHeight();
                        newPage(last);
                        curHeight = 0;
                    } else if (cy > os + ph) {
                        // Advances lastY by the space that was left, e.g. 800 high with 700 used
                        // adds 100.
                        lastY = lastY + (ph - curHeight);
                        newPage(last);
                        curHeight = 0;
                    }
                    if (!(el instanceof PageBreakModel)) {
                        pages.addElement(el);
                        el.setY(cy);
                    }
                }

                // How far content plus trailing space reaches into the last page; beyond a page
                // height, whole pages are added, so 1900 on 800-high pages adds two and leaves
                // 300.
                double lowest = pages.getLowestY() + hso - pages.getPageOffset(pages.getPageCount() - 1);
                if (lowest > 0) {
                    while (lowest > pages.getPageHeight(pages.getPageCount() - 1)) {
                        lowest -= pages.getPageHeight(pages.getPageCount() - 1);
                        newPage(last);
                    }
                    curHeight = lowest;
                } else {
                    curHeight = hso;
                }
                if ((fpb.equals(Style.ForcePageBreakList.After) || fpb.equals(Style.ForcePageBreakList.Both)) &&
                        k != count - 1) {
                    newPage(false);
                    curHeight = 0;
                }
            }
        } catch (Throwable t) {
            startException = t;
        } finally {
            // Empty trailing pages go before numbering, so a count taken from the pages matches
            // what is kept.
            ppm.removeEmptyPagesAtEnd();
            pages.setCurrentPageNumber(0);
            numberPages(pages);
            pages.setStyle(Style.SectionResizeFix, Boolean.FALSE);
        }
        // When one of these codes is thrown, loadLayerAttributes is skipped; other errors are
        // returned after it runs.
        if (startException instanceof ReportException &&
                (((ReportException) startException).getErrorCode() == ReportErrors.NO_DATA || ((ReportException) startException).getErrorCode() == ReportErrors.PRINT_ABORT))
            throw (ReportException) startException;
        loadLayerAttributes(ppm);
        return startException;
    }

    /**
     * Whether a header visibility drops the header: the given choice or both.
     */
    private static boolean hides(Object visibility, Style.PageHeaderVisibilityList which) {
        return which.equals(visibility) || Style.PageHeaderVisibilityList.NoBoth.equals(visibility);
    }

    private void numberPages(PrintPageModel.PagesModel pages) {
        Map<String, String> replaceMap = new HashMap<String, String>(2);
        int fpn = ir.firstPageNumber == null ? 0 : ir.firstPageNumber;
        int pageCount = ir.pageCount == null ? 0 : ir.pageCount;
        // Missing values read as 0; ptc is the given count, or the laid-out page count when none
        // is given.
        int ptc = pageCount > 0 ? pageCount : pages.getPageCount();
        if (fpn < 1) {
            model.setStyle(Style.FirstPageNumber, 1);
            model.setStyle(Style.PageCount, ptc);
            askPages(model);
            // fpn is kept one below the first printed number, so page i prints i + fpn + 1.
            fpn = ((Number) model.getStyle(Style.FirstPageNumber)).intValue() - 1;
            ptc = ((Number) model.getStyle(Style.PageCount)).intValue();
        } else {
            // A given first number lifts a derived total: first page 5 over 3 pages with no count
            // gives fpn 4, total 7 and pages 5 to 7.
            --fpn;
            if (pageCount < 1)
                ptc += fpn;
        }
        replaceMap.put("{%pc}", Integer.toString(ptc));
        for (int i = 0; i < pages.getPageCount(); ++i) {
            replaceMap.put("{%pn}", Integer.toString(i + fpn + 1));
            if (model.getHeaders(i)[0] != null) model.getHeaders(i)[0].replaceAll(replaceMap);
            if (model.getHeaders(i)[1] != null) model.getHeaders(i)[1].replaceAll(replaceMap);
            pages.replaceAll(replaceMap, pages.getPageOffset(i), pages.getPageOffset(i + 1));
        }
    }

    private void newPage(boolean lastPage) throws ReportException {
        // Reads a fresh header pair from the source for each new page, so load must have set rsi
        // and ir first.
        SectionModel[] h = xparser.readFinalHeaders(rsi.getPageHeaders(), Boolean.TRUE.equals(ir.commonGraphSource));
        if (h[0] != null) {
            if (lastPage && hides(ir.pageHeaderVisibility, Style.PageHeaderVisibilityList.NoFooter))
                h[0] = null;
            else
                h[0].recalculateHeight(g, true);
        }
        if (h[1] != null) {
            if (lastPage && hides(ir.pageFooterVisibility, Style.PageHeaderVisibilityList.NoFooter))
                h[1] = null;
            else
                h[1].recalculateHeight(g, true);
        }
        model.addPage(h);
    }
}
