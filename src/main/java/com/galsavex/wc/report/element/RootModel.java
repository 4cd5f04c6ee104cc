/*
 * Declares the operations a root document model offers: edit mode, page format, pane selection,
 * and its document descriptor.
 */
package com.galsavex.wc.report.element;

import java.awt.print.PageFormat;

public interface RootModel {
    /**
     * Interface fields are implicitly public.
     */
    static final String[] ORIENTATION = new String[] { "landscape", "portrait", "reverse-landscape" };

    void unsetEditMode();
    void setPageFormat(PageFormat pf);
    PageFormat getPageFormat();
    void selectAllPanes();

    DocumentDescriptor getDescriptor();
    void setDescriptor(DocumentDescriptor descriptor);
    void setPaneSelectionManager(PaneSelectionManager paneSelectionManager);
}
