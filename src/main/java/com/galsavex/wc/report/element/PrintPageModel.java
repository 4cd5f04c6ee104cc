/*
 * Models a printable report as a vertical strip of pages. Element 0 is a PagesModel body section
 * whose height covers every page, and each page can own up to two header sections, which are kept
 * in colons and also added as elements of this model. The page operations take each page's usable
 * body height as the PageFormat imageable height minus that page's headers. They keep colons and
 * the PagesModel offsets in step, then fire PROP_PAGES_COMPOSITION. A PageFormat must be set
 * before pages are added or resized, because those paths read pf directly.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.report.element.snr.EmptySearchInfo;
import com.galsavex.wc.report.element.snr.SearchInfo;
import com.galsavex.wc.report.element.snr.SnrElement;
import com.galsavex.wc.report.element.snr.SuperSearchInfo;
import com.galsavex.wc.util.collections.DoubleArray;

import java.awt.print.PageFormat;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrintPageModel extends AbstractElement implements RootModel {
    public static final String PROP_PAGES_COMPOSITION = "pgc";

    private ElementManager elementManager;
    private UndoManager undoManager;
    private PaneSelectionManager paneSelectionManager;
    private File filename;
    /**
     * One two-slot array per page, in page order, holding that page's header sections; a null slot
     * means the page has no such header. Every method that adds or removes pages updates this list
     * together with the PagesModel offsets, so index i describes page i.
     */
    private List<SectionModel[]> colons;
    /**
     * Search order cache: the body section followed by each page's headers. It is held softly, so
     * it is rebuilt when the collector clears it or when a search restarts.
     */
    private transient Reference<List<Element>> sortedSections; // поиск
    private DocumentDescriptor descriptor;
    private PageFormat pf;

    /**
     * Static, so every instance returns the same list from getDialogStyles.
     */
    private static final List<DialogStyle> cpds = new ArrayList<>(2);
    static {
        cpds.add(new DialogStyle(Style.FirstPageNumber, true, false, false, true));
        cpds.add(new DialogStyle(Style.PageCount, true, false, false, true));
    }
    public List<DialogStyle> getDialogStyles() {
        return cpds;
    }

    /**
     * The undo manager is bound to this model. PagesModel is added first so that getPages can find
     * it at index 0. It starts with no pages, so addPage must be called before any page exists.
     */
    public PrintPageModel(ElementManager elementManager, UndoManager undoManager) {
        this.elementManager = elementManager;
        this.undoManager = undoManager;
        this.undoManager.setOwner(this);
        addElement(new PagesModel());
        colons = new ArrayList<>();
    }

    public DocumentDescriptor getDescriptor() {
        if (descriptor == null)
            descriptor = new DocumentDescriptor();
        return descriptor;
    }
    public void setDescriptor(DocumentDescriptor descriptor) {
        this.descriptor = descriptor;
    }
    public ElementManager getElementManager() {
        return elementManager;
    }
    public UndoManager getUndoManager() {
        return undoManager;
    }
    public PaneSelectionManager getPaneSelectionManager() {
        return paneSelectionManager;
    }
    public void setPaneSelectionManager(PaneSelectionManager paneSelectionManager) {
        this.paneSelectionManager = paneSelectionManager;
    }
    public PageFormat getPageFormat() {
        return pf;
    }
    public void setPageFormat(PageFormat pf) {
        this.pf = pf;
        // Every element, the body and all headers alike, is set to the imageable width. Heights
        // are left unchanged here.
        double width = pf.getImageableWidth();
        for (int i = 0; i < getElementCount(); i++)
            getElement(i).setWidth(width);
    }
    public File getFile() {
        return filename;
    }
    public void setFile(File file) {
        filename = file;
    }
    public PagesModel getPages() {
        // Relies on the constructor and removeAll both placing PagesModel at index 0.
        return (PagesModel)getElement(0);
    }
    public SectionModel[] getHeaders(int page) {
        // Returns the stored array itself, so writing to its slots, as removeHeaders does, changes
        // that page's record.
        return colons.get(page);
    }
    /**
     * Restores the freshly constructed state: a new empty PagesModel at index 0 and no pages. The
     * element manager is cleared as well.
     */
    public void removeAll() {
        while (getElementCount() != 0)
            removeElement(0);
        getElementManager().removeAll();
        PagesModel pages = new PagesModel();
        if (pf != null)
            pages.setWidth(pf.getImageableWidth());
        addElement(pages);
        colons.clear();
    }
    public double addPage(SectionModel[] headers) { // заголовки колонтитулов
        // A null argument means a page without headers. Example: imageable height 800 with headers
        // of 50 and 30 gives a body height of 720. That value is appended as the new last page and
        // returned.
        if (headers == null)
            headers = new SectionModel[2];
        // вычисление позиции оффсета добавляемой страницы
        double width = pf.getImageableWidth();
        double y = pf.getImageableHeight();
        colons.add(headers);
        if (headers[0] != null) {
            headers[0].setWidth(width);
            addElement(headers[0]);
            y -= headers[0].getHeight();
        }
        if (headers[1] != null) {
            headers[1].setWidth(width);
            addElement(headers[1]);
            y -= headers[1].getHeight();
        }
        getPages().addPage(y);
        firePagesComposition();
        return y;
    }
    public void addPages(int from, int count, boolean ch1, boolean ch2) {
        // Inserts count pages directly after page from, copying only the headers selected by ch1
        // and ch2. Each new body page gets the imageable height minus those copied headers'
        // heights. Every iteration inserts at the same index, so earlier insertions are pushed
        // down, but all the new pages are identical.
        double addYi = pf.getImageableHeight();
        SectionModel[] headers = getHeaders(from < 0 ? 0 : from);
        if (ch1 && headers[0] != null)
            addYi -= headers[0].getHeight();
        if (ch2 && headers[1] != null)
            addYi -= headers[1].getHeight();
        int index = from + 1;
        for (int i = 0; i < count; i++) {
            // Each new page gets its own copies of the headers, including their children, so pages
            // never share a header section.
            SectionModel[] clone = new SectionModel[2];
            try {
                if (ch1 && headers[0] != null) {
                    clone[0] = (SectionModel)headers[0].clone();
                    headers[0].cloneChildren(clone[0]);
                    addElement(clone[0]);
                }
                if (ch2 && headers[1] != null) {
                    clone[1] = (SectionModel)headers[1].clone();
                    headers[1].cloneChildren(clone[1]);
                    addElement(clone[1]);
                }
            } catch (CloneNotSupportedException e) {
                // On a cloning failure the page is still inserted, holding whichever slots were
                // filled before the exception.
                e.printStackTrace();
            }

            colons.add(index, clone);
            getPages().addPage(from, addYi);
        }
        firePagesComposition();
    }
    public void removeHeaders(int from, boolean ch1, boolean ch2) {
        // Headers removed from page from give their height back to its body. Example: removing
        // headers of 50 and 30 makes page from 80 taller and moves every later page boundary 80
        // down. Elements inside the body are not moved.
        double height = 0;
        SectionModel[] headers = getHeaders(from);
        if (ch1 && headers[0] != null) {
            height += headers[0].getHeight();
            removeElement(headers[0]);
            headers[0] = null;
        }
        if (ch2 && headers[1] != null) {
            height += headers[1].getHeight();
            removeElement(headers[1]);
            headers[1] = null;
        }
        getPages().addPageSize(from, height);
        firePagesComposition();
    }
    public void removePage(int pageNumber) {
        // The last remaining page is never removed.
        if (getPages().getPageCount() == 1)
            return;
        SectionModel[] cs = colons.remove(pageNumber);
        if (cs[0] != null)
            removeElement(cs[0]);
        if (cs[1] != null)
            removeElement(cs[1]);
        getPages().removePage(pageNumber);
        firePagesComposition();
    }
    public void removeEmptyPagesAtEnd() {
        // The body decides how many pages remain, then the colons entries and header elements past
        // that count are dropped from the end.
        getPages().removeEmptyPagesAtEnd();
        for (int i = colons.size() - 1; i >= getPages().getPageCount() ; i--) {
            SectionModel[] cs = colons.remove(i);
            if (cs[0] != null)
                removeElement(cs[0]);
            if (cs[1] != null)
                removeElement(cs[1]);
        }
        firePagesComposition();
    }

    public void unsetEditMode() {
        // Only panes registered under GraphicPaneModel are affected. A null map does nothing.
        unsetEditModeForPanes(elementManager.getAll(GraphicPaneModel.class));
    }
    private void unsetEditModeForPanes(Map<String, Element> map) {
        if (map != null)
            for (Map.Entry<String, Element> me : map.entrySet())
                ((AbstractPaneModel)me.getValue()).setEditMode(false);
    }
    public void selectAllPanes() {
        // Every element is treated as a SectionModel. The "sel" change is fired only for the first
        // pane of the first section that has any, once the whole selection is made.
        boolean first = true;
        for (int i = 0; i < getElementCount(); i++) {
            SectionModel section = (SectionModel)getElement(i);
            section.selectAllPanes();
            if (first && section.getElementCount() > 0) {
                section.getElement(0).firePropertyChange(
                        "sel", false, true);
                first = false;
            }
        }
    }
    public Element cloneForPrint(Interpreter bsh) throws ReportException {
        throw new UnsupportedOperationException("cloneForPrint in PrintPageModel not implemented");
    }
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("clone() in PrintPageModel not implemented");
    }
    /******************************************************************************/
    /************************************ SEARCH **********************************/
    @Override
    public SearchInfo search(SearchInfo searchInfo, String searchText, boolean caseSensitive, boolean wholeWords) {
        // A null searchInfo starts a new search: all elements are re-sorted, and if panes are
        // selected the search starts from the last selected one. It is wrapped first in its parent
        // section's info and then in this model's info. With no selection, the null searchInfo is
        // passed through unchanged.
        boolean reset = false;
        if (searchInfo == null) {
            reset = true;
        }
        if (reset) {
            for (Element e : this)
                ((AbstractElement)e).sortElements();
            int count = getPaneSelectionManager().getSelectedCount();
            if (count > 0) {
                // Чтобы начать с последней активной прямоугольной панели.
                AbstractPaneModel pm = getPaneSelectionManager().getSelected(count - 1);
                searchInfo = new SuperSearchInfo(this, new SuperSearchInfo((SnrElement)pm.getParent(), new EmptySearchInfo(pm)));
            }
        }

        // Сортирование секций
        List<Element> searchElements = null;
        if (!reset) {
            if (sortedSections != null)
                searchElements = sortedSections.get();
        }
        // Order: the body first, then the first and second headers of each page in turn.
        if (searchElements == null) {
            searchElements = new ArrayList<>();
            searchElements.add(getPages());
            for (int i = 0; i < getPages().getPageCount(); i++) {
                SectionModel[] colons = getHeaders(i);
                if (colons[0] != null)
                    searchElements.add(colons[0]);
                if (colons[1] != null)
                    searchElements.add(colons[1]);
            }
            sortedSections = new SoftReference<>(searchElements);
        }

        return searchImpl(searchElements, searchInfo, searchText, caseSensitive, wholeWords);
    }
    /******************************************************************************/



    private void firePagesComposition() {
        // Fired after every change to the page layout, including those driven through
        // PagesModel.setHeight.
        firePropertyChange(PROP_PAGES_COMPOSITION, null, null);
    }

    /**
     * Body section that spans all pages. Its page boundaries are cumulative y offsets, and its
     * elements are moved whenever pages are inserted or removed in the middle.
     */
    public class PagesModel extends SectionModel {
        /**
         * Entry i is where page i starts, and the last entry is where the last page ends, so there
         * is one more entry than pages. Entry 0 is always 0.
         */
        private DoubleArray pagesOffset;
        private int currentPage;

        /**
         * The section is kept this much taller than the last page boundary.
         */
        private static final double HEIGHT_ADDON = 1.0;

        private PagesModel() {
            pagesOffset = new DoubleArray();
            pagesOffset.add(0.0); // оффсет первой страницы, равен нулю
            super.setHeight(HEIGHT_ADDON);
        }

        private void addPage(double pageHeight) {
            // Appends after the last page. With no pages, from is -1, which inserts boundary 1.
            addPage(getPageCount() - 1, pageHeight);
        }
        /**
         * Example: offsets [0,100,200] with from=0 and height 50 give [0,100,150,250]. Elements at
         * y of 100 or more move down 50 and fire "move". Appending at the end moves no elements.
         */
        private void addPage(int from, double pageHeight) {
            boolean last = from == getPageCount() - 1;
            double offset = getPageOffset(from + 1);
            double prev = pagesOffset.get(from + 1);
            // values[0 .. период] - последовательность оффесетов
            pagesOffset.add(from + 2, prev + pageHeight); // values[период + 1]
            int size = pagesOffset.size();
            // values[период + 1 .. последнее значение]
            for (int i = from + 3; i < size; i++)
                pagesOffset.set(i, pagesOffset.get(i) + pageHeight);
            // изменение размера секции-обложки
            super.setHeight(getHeight() + pageHeight);
            // перемещение всех прямоугольников ниже y
            if (!last)
                for (int i = 0; i < getElementCount(); i++) {
                    Element element = getElement(i);
                    if (element.getY() >= offset) {
                        element.moveY(pageHeight);
                        element.firePropertyChange("move", null, null);
                    }
                }
        }
        private void addPageSize(int from, double h) {
            // Widens page from by h and shifts every later boundary by h. The section height grows
            // by the same amount.
            for (int i = from + 1; i <= getPageCount(); i++)
                pagesOffset.set(i, pagesOffset.get(i) + h);
            // изменение размера секции-обложки
            super.setHeight(getHeight() + h);
        }
        public double getPageOffset(int page) {
            return pagesOffset.get(page);
        }
        public double getPageHeight(int page) {
            return pagesOffset.get(page + 1) - pagesOffset.get(page);
        }
        public int getPageCount() {
            // One less than the number of boundaries, so a new PagesModel reports 0 pages.
            return pagesOffset.size() - 1;
        }
        public boolean hasNextPage() {
            return getCurrentPageNumber() < getPageCount() - 1;
        }
        public boolean hasPrevPage() {
            return getCurrentPageNumber() > 0;
        }
        public void nextPage() {
            if (hasNextPage())
                currentPage++;
        }
        public void prevPage() {
            if (hasPrevPage())
                currentPage--;
        }
        public void setCurrentPageNumber(int pageNo) {
            // Clamps the request into the range of existing pages.
            if (pageNo < 0)
                currentPage = 0;
            else if (pageNo > getPageCount() - 1)
                currentPage = getPageCount() - 1;
            else
                currentPage = pageNo;
        }
        public int getCurrentPageNumber() {
            return currentPage;
        }
        public double getPageOriginY() {
            return getPageOffset(getCurrentPageNumber());
        }
        @Override
        public void setHeight(double newHeight) {
            // With undo paused, the requested height is passed through the superclass to get the
            // value it actually accepts, then the old height is restored. The real height is then
            // reached only by removing or adding whole pages.
            getUndoManager().stop();
            double oldHeight = super.getHeight();
            super.setHeight(newHeight);
            newHeight = super.getHeight();
            super.setHeight(oldHeight);
            getUndoManager().start();
            if (newHeight < oldHeight) {
                // Drops last pages until the requested height no longer falls before the last
                // page's start. It goes through the outer removePage so that the headers and
                // colons follow.
                while (newHeight < pagesOffset.get(pagesOffset.size() - 2))
                    PrintPageModel.this.removePage(getPageCount() - 1);
            } else if (newHeight > oldHeight) {
                // Example: an old height of 801 with last page 800 and a new height of 1700 gives
                // 1700-801-1=898, so ceil(898/800)=2 pages are added with both headers copied.
                newHeight = newHeight - oldHeight - HEIGHT_ADDON;
                // Целое чило добавляемых страниц
                int pages = (int)Math.ceil(newHeight / getPageHeight(getPageCount() - 1));
                addPages(getPageCount() - 1, pages, true, true);
            }
        }
        public void resizeWithNewPageFormat() {
            // Acts only on a single-page document. It recomputes the body height from the current
            // PageFormat minus the first page's headers, and sets boundary 1 and the section
            // height to that value plus HEIGHT_ADDON.
            if (getPageCount() == 1) {
                PrintPageModel ppm = (PrintPageModel)getParent();
                double y = ppm.getPageFormat().getImageableHeight();
                SectionModel[] colons = ppm.getHeaders(0);
                if (colons[0] != null)
                    y -= colons[0].getHeight();
                if (colons[1] != null)
                    y -= colons[1].getHeight();
                super.setHeight(y + HEIGHT_ADDON);
                pagesOffset.set(1, y + HEIGHT_ADDON);
            }
        }
        private void removePage(int pageNumber) {
            // Example: offsets [0,100,200,300] with page 1 removed. Elements at y of 200 or more
            // move up 100, and the offsets become [0,100,200]. Elements lying inside the removed
            // page are not moved.
            double offset = getPageOffset(pageNumber + 1);
            double pageHeight = getPageHeight(pageNumber);
            // перемещение всех прямоугольников
            for (int i = 0; i < getElementCount(); i++) {
                Element element = getElement(i);
                if (element.getY() >= offset) {
                    element.moveY(-pageHeight);
                    element.firePropertyChange("move", null, null);
                }
            }
            // обновление значений пересмещенных страниц
            pagesOffset.removeByIndex(pageNumber + 1);
            for (int i = pageNumber + 1; i < pagesOffset.size(); i++)
                pagesOffset.set(i, pagesOffset.get(i) - pageHeight);
            if (currentPage >= getPageCount())
                currentPage = getPageCount() - 1;
            // изменение размера секции-обложки
            super.setHeight(pagesOffset.get(pagesOffset.size() - 1) + HEIGHT_ADDON);
        }
        private void removeEmptyPagesAtEnd() {
            // Finds the first interior boundary past the lowest y and keeps pages only up to it.
            // Example: [0,100,200,300] with lowest y 150 trims to [0,100,200]. The last boundary
            // is never tested, and at least one page stays.
            double maxy = getLowestY();
            for (int i = 1; i < pagesOffset.size() - 1; i++) {
                if (pagesOffset.get(i) > maxy) {
                    // Удаление страниц
                    pagesOffset.trimToSize(i + 1);
                    super.setHeight(pagesOffset.get(i) + HEIGHT_ADDON);
                    if (currentPage >= i)
                        currentPage = i - 1;
                    break;
                }
            }
        }
    }
}
