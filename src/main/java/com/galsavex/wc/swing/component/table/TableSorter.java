/*
 * Sits between a TableModel and a JTable. Row indexes asked for by the view are mapped through
 * viewToModel to the wrapped model, and the inverse, modelToView, translates model events back to
 * view rows. Both arrays are built lazily from the keys in sortingColumns and dropped whenever the
 * keys or the rows change, so the next access sorts again. The header listener and
 * ArrowHeaderRenderer edit and show those keys, and ModelListener decides for each model event
 * whether the order must be rebuilt; columns are never remapped, only rows.
 */
package com.galsavex.wc.swing.component.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one or more columns. A click on a
 * column header steps that column through ascending, descending and unsorted (with Ctrl the other
 * sorted columns are kept as further keys). Status values: 1 ascending, -1 descending, 0 unsorted.
 * Cells are compared by the comparator set for the column class, else as Comparable, else by their
 * strings; nulls go first.
 */
public class TableSorter extends AbstractTableModel {

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    /**
     * Told before the rows are reordered by a sort and after it.
     */
    public interface SorterListener {
        void presort();

        void postsort();
    }

    private static final Comparator<Object> COMPARABLE_COMPARATOR = new Comparator<Object>() {
        @SuppressWarnings("unchecked")
        public int compare(Object o1, Object o2) {
            // Throws ClassCastException when the two values are not comparable with each other.
            return ((Comparable<Object>) o1).compareTo(o2);
        }
    };

    private static final Comparator<Object> LEXICAL_COMPARATOR = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            // Used when the column class is not Comparable; equal strings count as a tie and pass
            // on to the next key.
            return o1.toString().compareTo(o2.toString());
        }
    };

    private TableModel tableModel;
    /**
     * Maps view row to model row; null until getViewToModel rebuilds it.
     */
    private int[] viewToModel;
    /**
     * Inverse of viewToModel, built from it on demand.
     */
    private int[] modelToView;
    private JTableHeader tableHeader;
    private MouseAdapter headerListener = new HeaderListener();
    private TableModelListener modelListener = new ModelListener();
    /**
     * Sort keys as {model column, status}, the first one primary; a later key only breaks ties
     * left by the keys before it.
     */
    private List<int[]> sortingColumns = new ArrayList<int[]>();
    /**
     * Keys restored by clearSortingState after every other key is dropped.
     */
    private List<int[]> defDirectives = new ArrayList<int[]>();
    /**
     * Looked up by the exact column class, so a subclass of a registered class falls back to
     * Comparable or to strings.
     */
    private Map<Class<?>, Comparator> columnComparators = new HashMap<Class<?>, Comparator>();
    private List<SorterListener> sorterListeners = new ArrayList<SorterListener>();
    private boolean autosort = true;

    public TableSorter() {
    }

    public TableSorter(TableModel tableModel) {
        setTableModel(tableModel);
    }

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        setTableModel(tableModel);
        setTableHeader(tableHeader);
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(TableModel tableModel) {
        // The listener moves from the old model to the new one, so events of the old model are no
        // longer seen.
        if (this.tableModel != null)
            this.tableModel.removeTableModelListener(modelListener);
        this.tableModel = tableModel;
        if (tableModel != null)
            tableModel.addTableModelListener(modelListener);
        clearMapping();
        // A structure change makes the JTable rebuild its columns for the new model.
        fireTableStructureChanged();
    }

    public JTableHeader getTableHeader() {
        return tableHeader;
    }

    /**
     * The header gets the click listener and arrows on the sorted columns.
     */
    public void setTableHeader(JTableHeader tableHeader) {
        if (this.tableHeader != null) {
            this.tableHeader.removeMouseListener(headerListener);
            // Unwraps the arrow renderer set earlier, so the old header gets back the renderer it
            // had.
            TableCellRenderer r = this.tableHeader.getDefaultRenderer();
            if (r instanceof ArrowHeaderRenderer)
                this.tableHeader.setDefaultRenderer(((ArrowHeaderRenderer) r).delegate);
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
            // Wraps whatever renderer the header already has, keeping its look and adding only the
            // arrow.
            tableHeader.setDefaultRenderer(new ArrowHeaderRenderer(tableHeader.getDefaultRenderer()));
        }
    }

    public void addSorterListener(SorterListener listener) {
        sorterListeners.add(listener);
    }

    public void removeSorterListener(SorterListener listener) {
        sorterListeners.remove(listener);
    }

    /**
     * When false, changed cell values do not move rows; inserted or deleted rows still resort.
     */
    public void setAutosort(boolean autosort) {
        this.autosort = autosort;
    }

    public boolean isAutosort() {
        return autosort;
    }

    /**
     * Adds a sorting key applied now and again whenever the sorting state is cleared.
     */
    public void addDefDirective(int column, int status) {
        // The key goes after the current keys, so it ranks below any key already set.
        defDirectives.add(new int[] {column, status});
        setStatus(column, status);
        sortingChanged();
    }

    /**
     * Comparators for the classes every table shows: strings, numbers, dates and booleans by
     * their natural order.
     */
    public void initDefaultComparators() {
        // Registering these replaces any comparator set earlier for the same classes; they use the
        // same comparator as the Comparable fallback.
        setColumnComparator(String.class, COMPARABLE_COMPARATOR);
        setColumnComparator(Integer.class, COMPARABLE_COMPARATOR);
        setColumnComparator(Long.class, COMPARABLE_COMPARATOR);
        setColumnComparator(Double.class, COMPARABLE_COMPARATOR);
        setColumnComparator(Float.class, COMPARABLE_COMPARATOR);
        setColumnComparator(Short.class, COMPARABLE_COMPARATOR);
        setColumnComparator(java.math.BigDecimal.class, COMPARABLE_COMPARATOR);
        setColumnComparator(java.util.Date.class, COMPARABLE_COMPARATOR);
        setColumnComparator(Boolean.class, COMPARABLE_COMPARATOR);
    }

    /**
     * A null comparator removes the one set for the class.
     */
    public void setColumnComparator(Class<?> type, Comparator comparator) {
        if (comparator == null)
            columnComparators.remove(type);
        else
            columnComparators.put(type, comparator);
    }

    protected Comparator getComparator(int column) {
        // Needs a wrapped model. For example, an Object column has no entry and is not Comparable,
        // so its cells compare by toString.
        Class<?> columnType = tableModel.getColumnClass(column);
        Comparator comparator = columnComparators.get(columnType);
        if (comparator != null)
            return comparator;
        if (Comparable.class.isAssignableFrom(columnType))
            return COMPARABLE_COMPARATOR;
        return LEXICAL_COMPARATOR;
    }

    public boolean isSorting() {
        return !sortingColumns.isEmpty();
    }

    public int getSortingStatus(int column) {
        for (int[] directive : sortingColumns) {
            if (directive[0] == column)
                return directive[1];
        }
        return NOT_SORTED;
    }

    /**
     * Sorts by the column alone with the status.
     */
    public void setSortingStatus(int column, int status) {
        // Every key goes, the default directives too; NOT_SORTED leaves the table unsorted.
        sortingColumns.clear();
        setStatus(column, status);
        sortingChanged();
    }

    private void setStatus(int column, int status) {
        // A column holds at most one key: its old key is removed and the new one appended at the
        // end. Keys [(2, asc), (0, asc)] and a Ctrl-click on column 2 give [(0, asc), (2, desc)],
        // making column 0 primary.
        for (int i = 0; i < sortingColumns.size(); i++) {
            if (sortingColumns.get(i)[0] == column) {
                sortingColumns.remove(i);
                break;
            }
        }
        if (status != NOT_SORTED)
            sortingColumns.add(new int[] {column, status});
    }

    /**
     * Drops every sorting key but the default directives.
     */
    public void clearSortingState() {
        sortingColumns.clear();
        for (int[] directive : defDirectives)
            setStatus(directive[0], directive[1]);
        sortingChanged();
    }

    private void sortingChanged() {
        // presort runs while the old mapping still holds, so listeners can note selected rows by
        // model index. postsort runs after the event, when viewIndex already follows the new
        // order.
        for (SorterListener l : new ArrayList<SorterListener>(sorterListeners))
            l.presort();
        clearMapping();
        // The mapping itself is rebuilt on the next row access rather than here.
        fireTableDataChanged();
        if (tableHeader != null)
            tableHeader.repaint();
        for (SorterListener l : new ArrayList<SorterListener>(sorterListeners))
            l.postsort();
    }

    private void clearMapping() {
        viewToModel = null;
        modelToView = null;
    }

    private int[] getViewToModel() {
        if (viewToModel == null) {
            int rows = tableModel == null ? 0 : tableModel.getRowCount();
            // Integer boxes are needed for Arrays.sort with a comparator. First-column values [c,
            // a, b] sorted ascending give the order [1, 2, 0].
            Integer[] order = new Integer[rows];
            for (int i = 0; i < rows; i++)
                order[i] = i;
            if (isSorting())
                Arrays.sort(order, new RowComparator());
            viewToModel = new int[rows];
            for (int i = 0; i < rows; i++)
                viewToModel[i] = order[i];
        }
        return viewToModel;
    }

    private int[] getModelToView() {
        if (modelToView == null) {
            int[] v2m = getViewToModel();
            modelToView = new int[v2m.length];
            for (int i = 0; i < v2m.length; i++)
                modelToView[v2m[i]] = i;
        }
        return modelToView;
    }

    /**
     * The model row shown at viewIndex; an index outside the rows is returned unchanged.
     */
    public int modelIndex(int viewIndex) {
        int[] v2m = getViewToModel();
        // For example, -1 comes back as -1 rather than failing on the array.
        if (viewIndex < 0 || viewIndex >= v2m.length)
            return viewIndex;
        return v2m[viewIndex];
    }

    /**
     * The view row that shows modelIndex; an index outside the rows is returned unchanged.
     */
    public int viewIndex(int modelIndex) {
        int[] m2v = getModelToView();
        if (modelIndex < 0 || modelIndex >= m2v.length)
            return modelIndex;
        return m2v[modelIndex];
    }

    // TableModel

    public int getRowCount() {
        return tableModel == null ? 0 : tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        // Only the row is mapped; the column index goes to the model as it is.
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object aValue, int row, int column) {
        tableModel.setValueAt(aValue, modelIndex(row), column);
    }

    private class RowComparator implements Comparator<Integer> {
        @SuppressWarnings("unchecked")
        public int compare(Integer row1, Integer row2) {
            for (int[] directive : sortingColumns) {
                int column = directive[0];
                // Keys left over from before a structure change may name columns that no longer
                // exist; those keys are skipped.
                if (column >= tableModel.getColumnCount())
                    continue;
                Object o1 = tableModel.getValueAt(row1, column);
                Object o2 = tableModel.getValueAt(row2, column);
                int result;
                // Nulls sort before values when ascending, but the negation below puts them last
                // when descending.
                if (o1 == null && o2 == null)
                    result = 0;
                else if (o1 == null)
                    result = -1;
                else if (o2 == null)
                    result = 1;
                else
                    result = getComparator(column).compare(o1, o2);
                if (result != 0)
                    return directive[1] == DESCENDING ? -result : result;
            }
            // Rows equal on all keys keep model order; both indexes are non-negative, so the
            // difference cannot overflow.
            return row1 - row2;
        }
    }

    private class ModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                // A header-row event means a structure change: the order is dropped and the event
                // is passed on unchanged.
                clearMapping();
                fireTableChanged(e);
                return;
            }
            int column = e.getColumn();
            // an update of cells that leaves the sort keys alone (or any update without
            // autosort) keeps the order: only the changed rows are repainted
            if (e.getType() == TableModelEvent.UPDATE && viewToModel != null
                    && e.getFirstRow() == e.getLastRow() && e.getFirstRow() < viewToModel.length
                    && column != TableModelEvent.ALL_COLUMNS
                    && (!autosort || getSortingStatus(column) == NOT_SORTED)) {
                // The model row is translated to its current view row; with modelToView [2, 0, 1],
                // model row 0 becomes view row 2.
                int viewRow = viewIndex(e.getFirstRow());
                fireTableChanged(new TableModelEvent(TableSorter.this, viewRow, viewRow, column, e.getType()));
                return;
            }
            // Without autosort, a wider update keeps the old order and only repaints, as long as
            // no rows were added or removed.
            if (e.getType() == TableModelEvent.UPDATE && !autosort && viewToModel != null
                    && tableModel.getRowCount() == viewToModel.length) {
                fireTableDataChanged();
                return;
            }
            // Every other event, such as an insert, a delete or an update that touches a sort key,
            // rebuilds the order on the next access.
            clearMapping();
            fireTableDataChanged();
        }
    }

    private class HeaderListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            JTableHeader h = (JTableHeader) e.getSource();
            TableColumnModel columnModel = h.getColumnModel();
            // The click position gives a view column, which is converted to the model column
            // because columns may be reordered in the view.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn < 0)
                return;
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            if (column < 0)
                return;
            int status = getSortingStatus(column);
            // steps ascending -> descending -> unsorted
            status = status == ASCENDING ? DESCENDING : status == DESCENDING ? NOT_SORTED : ASCENDING;
            // A plain click drops every other key, default directives too; with Ctrl they are
            // kept.
            if (!e.isControlDown()) {
                sortingColumns.clear();
            }
            setStatus(column, status);
            sortingChanged();
        }
    }

    /**
     * A label itself, so that JTableModified measures the header by its insets and font.
     */
    private class ArrowHeaderRenderer extends DefaultTableCellRenderer {

        private TableCellRenderer delegate;

        private ArrowHeaderRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel) {
                JLabel l = (JLabel) c;
                // The text goes left of the icon, so the arrow shows after the title.
                l.setHorizontalTextPosition(JLabel.LEFT);
                // The renderer gets a view column, while the status is kept by model column.
                int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
                int status = getSortingStatus(modelColumn);
                l.setIcon(status == NOT_SORTED ? null : new Arrow(status == DESCENDING));
            }
            return c;
        }
    }

    private static class Arrow implements Icon {

        private boolean descending;

        private Arrow(boolean descending) {
            this.descending = descending;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Ascending draws a triangle pointing up and descending one pointing down, within the
            // 9 by 9 icon.
            int[] xs = {x, x + 8, x + 4};
            int[] ys = descending ? new int[] {y + 2, y + 2, y + 7} : new int[] {y + 7, y + 7, y + 2};
            g.setColor(c == null ? java.awt.Color.GRAY : c.getForeground());
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 9;
        }
    }
}
