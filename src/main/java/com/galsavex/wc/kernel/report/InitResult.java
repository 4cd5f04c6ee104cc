/*
 * Plain serializable carrier with public mutable fields and no checks; toString shows only the
 * name, section count and page count.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.report.element.Style;

import java.awt.print.PageFormat;
import java.io.Serializable;

/**
 * What a prepared report tells its printer before the pages are loaded: name, page format,
 * number of sections, which headers and footers it has and its page numbering.
 */
public class InitResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String reportName;
    public PageFormat pageFormat;
    public int sectionCount;
    public boolean hasPageHeader;
    public boolean hasPageFooter;
    public Style.PageHeaderVisibilityList pageHeaderVisibility;
    public Style.PageHeaderVisibilityList pageFooterVisibility;
    public boolean hasReportHeader;
    public boolean hasReportFooter;
    /**
     * Boxed so null can mean not given; PrintPageLoader reads null or a value below 1 as a cue to
     * call askPages.
     */
    public Integer firstPageNumber;
    public Integer pageCount;
    /**
     * Only Boolean.TRUE counts; PrintPageLoader reads null as false.
     */
    public Boolean commonGraphSource;

    @Override
    public String toString() {
        return "InitResult{reportName=" + reportName + ", sectionCount=" + sectionCount + // NON-NLS
                ", pageCount=" + pageCount + '}'; // NON-NLS
    }
}
