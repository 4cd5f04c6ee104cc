/*
 * Keeps a grid of table cells as child panes of one report element, with the cell lists, row
 * heights, column widths and per-column vertical offsets held in parallel lists that every edit
 * keeps in step. Each structural change (adding or removing rows and columns, resizing,
 * offsetting) updates these lists, repositions the affected cells and then calls
 * recalculateRowBreaks, which lays all rows out top to bottom again. When the table sits in a page
 * container, that pass also finds rows that would cross a page boundary and inserts gaps so they
 * start on the next page. Deep copies for printing, clipboard export as panes, tab-separated text
 * or an HTML table, and tab-separated paste are built on the same row and column primitives.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.report.element.table.RTableTextPaneModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RTableModel extends AbstractPaneModel {
    private static final long serialVersionUID = -7947104367117514875L;
    public static final double DEFAULT_COLUMN_WIDTH = 85.03937007874016d;
    public static final double DEFAULT_ROW_HEIGHT = 14.173228346456694d;
    /**
     * One list per row, each holding that row's cells in column order; every cell also keeps a
     * reference to its own row list through setRow.
     */
    private List<List<RTablePaneModel>> rows;
    /**
     * Parallel to rows; getRowCount reads this list, so rows and rowHeights must always be changed
     * together.
     */
    private List<Double> rowHeights;
    /**
     * Page gaps found by recalculateRowBreaks, in row order; null means no gaps are inserted.
     */
    private List<BreakDescriptor> rowBreaks;
    /**
     * Parallel to colOffsets; getColumnCount reads this list, so both must always change together.
     */
    private List<Double> colWidths;
    /**
     * Extra downward shift applied to every cell in a column, except the header row when
     * TableHasHeader is set.
     */
    private List<Double> colOffsets;
    /**
     * Cached result of cloneForPrint, cleared by clone and unresolve so the next print builds a
     * fresh copy.
     */
    private RTableModel printClone;
    /**
     * Shared by every table instance; getDialogStyles hands out this same list.
     */
    private static final List<Element.DialogStyle> dialogStyles = new ArrayList(13);
    /**
     * Maps each style's XML name to the style, for the five styles listed in the static block;
     * shared by all instances.
     */
    private static final Map<String, Style> xmlStyles;
    public static final String EXCEL_SHEET_MAGIC_STRING = "<meta name=ProgId content=Excel.Sheet>";

    static {
        dialogStyles.add(new Element.DialogStyle(Style.Name, false, true, true, false));
        dialogStyles.add(new Element.DialogStyle(Style.Visible, false, true, true, false));
        dialogStyles.add(new Element.DialogStyle(Style.Printable, false, false, true, true));
        dialogStyles.add(new Element.DialogStyle(Style.PaneReadOnly, false, true, true, false));
        dialogStyles.add(new Element.DialogStyle(Style.TableHasHeader, false, false, true, true));
        dialogStyles.add(new Element.DialogStyle(Style.CoordinateX, false, false, true, true));
        dialogStyles.add(new Element.DialogStyle(Style.CoordinateY, false, false, true, true));
        dialogStyles.add(new Element.DialogStyle(Style.PaneLayer, false, false, true, true));
        xmlStyles = new HashMap(10);
        xmlStyles.put(Style.Visible.getXmlName(), Style.Visible);
        xmlStyles.put(Style.Printable.getXmlName(), Style.Printable);
        xmlStyles.put(Style.PaneReadOnly.getXmlName(), Style.PaneReadOnly);
        xmlStyles.put(Style.TableHasHeader.getXmlName(), Style.TableHasHeader);
        xmlStyles.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
    }

    /**
     * Builds a table of default-width columns with zero offsets, then appends the rows one by one.
     * For 3 columns the width is 3 × 85.03937007874016 = 255.11811023622048; the height starts at
     * zero and is set by recalculateRowBreaks as rows are added.
     */
    public RTableModel(int columns, int rows) {
        this.rows = new ArrayList();
        this.colWidths = new ArrayList(columns);
        this.colOffsets = new ArrayList(columns);
        this.rowHeights = new ArrayList(rows);
        for (int i = 0; i < columns; i++) {
            this.colWidths.add(Double.valueOf(DEFAULT_COLUMN_WIDTH));
            this.colOffsets.add(Double.valueOf(0.0d));
        }
        // Row appends below read getColumnCount, so the column lists must be filled before the row
        // loop runs.
        super.setWidth(DEFAULT_COLUMN_WIDTH * columns);
        super.setHeight(0.0d);
        for (int i2 = 0; i2 < rows; i2++) {
            addRow();
        }
    }

    /**
     * Sums the given widths to set the table width and starts with no rows. A non-null offsets
     * list must have exactly one entry per width, otherwise IllegalArgumentException; a null list
     * gives zero offsets for every column.
     */
    public RTableModel(List<Double> widths, List<Double> offsets) {
        double w = 0.0d;
        for (Double wd : widths) {
            w += wd.doubleValue();
        }
        super.setWidth(w);
        super.setHeight(0.0d);
        this.rows = new ArrayList();
        this.colWidths = new ArrayList(widths);
        if (offsets != null) {
            if (offsets.size() != widths.size()) {
                throw new IllegalArgumentException("widths!=offsets");
            }
            this.colOffsets = new ArrayList(offsets);
        } else {
            this.colOffsets = new ArrayList(this.colWidths.size());
            for (int i = 0; i < widths.size(); i++) {
                this.colOffsets.add(Double.valueOf(0.0d));
            }
        }
        this.rowHeights = new ArrayList();
    }

    public RTableModel(List<Double> widths) {
        this(widths, null);
    }

    @Override
    public List<Element.DialogStyle> getDialogStyles() {
        return dialogStyles;
    }

    @Override
    public Map<String, Style> getXMLStyles() {
        return xmlStyles;
    }

    /**
     * Appends one row whose height copies the last row, or uses the default height when the table
     * is empty, and returns its index.
     */
    public int addRow() {
        double rowHeight = DEFAULT_ROW_HEIGHT;
        if (getRowCount() > 0) {
            rowHeight = getRowHeight(getRowCount() - 1);
        }
        return addRow(rowHeight);
    }

    /**
     * Appends at the end, so the new row's index is the row count minus one after the insert.
     */
    public int addRow(double height) {
        addRow(getRowCount(), 1, height);
        return getRowCount() - 1;
    }

    /**
     * Appends an existing list of cells as the last row, which cloneChildren uses to fill a copy.
     * The list must have one cell per column, otherwise IllegalArgumentException; each cell is
     * placed at its column's x, at the current table bottom plus its column offset, linked to the
     * row and added as a child element.
     */
    public int addRow(double height, List<RTablePaneModel> row) {
        if (row.size() != this.colWidths.size()) {
            throw new IllegalArgumentException("Incorrect row size: " + row.size() + " instead of " + this.colWidths.size());
        }
        double rowY = getRowPosition(getRowCount());
        // Computed before the row is stored, so only the first row ever appended is treated as the
        // header and ignores column offsets.
        boolean header = getRowCount() == 0 && getStyle(Style.TableHasHeader).equals(Boolean.TRUE);
        for (int i = 0; i < row.size(); i++) {
            RTablePaneModel pane = row.get(i);
            pane.setStyle(Style.SectionResizeFix, Boolean.TRUE);
            pane.setRect(getColumnlPosition(i), rowY + (header ? 0.0d : getColumnOffset(i)), getColumnWidth(i), height);
            pane.setRow(row);
            addElement(pane);
        }
        this.rows.add(row);
        this.rowHeights.add(Double.valueOf(height));
        recalculateRowBreaks();
        return getRowCount() - 1;
    }

    /**
     * Inserts count rows of the given height before index, each cell cloned from the row above, or
     * from the first row when inserting at the top, or made fresh when the table is empty. Rows
     * below the insertion point are not shifted here; recalculateRowBreaks at the end recomputes
     * every row's y and moves them down.
     */
    public void addRow(int index, int count, double height) {
        int columnCount = this.colWidths.size();
        double rowY = getRowPosition(index);
        List<RTablePaneModel> template = null;
        if (index > 0) {
            template = this.rows.get(index - 1);
        } else if (getRowCount() > 0) {
            template = this.rows.get(0);
        }
        for (int j = 0; j < count; j++) {
            List<RTablePaneModel> row = new ArrayList<>(columnCount);
            double x = 0.0d;
            // Checked per new row: only the very first row of an empty table with a header skips
            // offsets, and later loop passes see a non-zero row count.
            boolean header = getRowCount() == 0 && getStyle(Style.TableHasHeader).equals(Boolean.TRUE);
            for (int i = 0; i < columnCount; i++) {
                double width = this.colWidths.get(i).doubleValue();
                double offset = header ? 0.0d : getColumnOffset(i);
                row.add(createCell(x, rowY + offset, width, height, template == null ? null : template.get(i), row));
                x += width;
            }
            this.rows.add(index + j, row);
            rowY += height;
            this.rowHeights.add(index + j, Double.valueOf(height));
        }
        recalculateRowBreaks();
    }

    /**
     * Removes the row from both parallel lists, unlinks each cell from the row and drops it from
     * the children; recalculateRowBreaks then closes the gap by moving the rows below up.
     */
    public void removeRow(int row) {
        List<RTablePaneModel> rowList = this.rows.remove(row);
        this.rowHeights.remove(row);
        Iterator<RTablePaneModel> it = rowList.iterator();
        while (it.hasNext()) {
            RTablePaneModel rTablePaneModel = it.next();
            rTablePaneModel.setRow(null);
            removeElement(rTablePaneModel);
        }
        recalculateRowBreaks();
    }

    /**
     * Fires a move event on every cell from the given row to the last, for listeners that redraw
     * after rows shift.
     */
    public void sendMoveRowToEndEvent(int index) {
        for (int i = index; i < getRowCount(); i++) {
            Iterator<RTablePaneModel> it = this.rows.get(i).iterator();
            while (it.hasNext()) {
                RTablePaneModel cell = it.next();
                cell.firePropertyChange("move", null, null);
            }
        }
    }

    public void sendMoveRowEvent(int index) {
        sendRowEvent(index, "move");
    }

    public void sendResizeRowEvent(int index) {
        sendRowEvent(index, "resize");
    }

    /**
     * Fires the named property change with null old and new values on each cell of one row; index
     * must be a valid row.
     */
    public void sendRowEvent(int index, String eventName) {
        Iterator<RTablePaneModel> it = this.rows.get(index).iterator();
        while (it.hasNext()) {
            RTablePaneModel cell = it.next();
            cell.firePropertyChange(eventName, null, null);
        }
    }

    /**
     * Appends one column that copies the last column's width and offset, or uses the default width
     * and zero offset for a table with no columns.
     */
    public void addColumn() {
        double w = DEFAULT_COLUMN_WIDTH;
        double off = 0.0d;
        if (getColumnCount() > 0) {
            w = getColumnWidth(getColumnCount() - 1);
            off = getColumnOffset(getColumnCount() - 1);
        }
        addColumn(w, off);
    }

    public void addColumn(double width, double offset) {
        addColumn(getColumnCount(), 1, width, offset);
    }

    /**
     * Inserts count columns of equal width and offset before index in every row. Each new cell is
     * cloned from the cell to its left in the same row, or from the first column when inserting at
     * index 0. Afterwards all cells that now sit right of the inserted block are shifted by count
     * × width; for three columns of width 85.04, inserting one 50-wide column at index 1 puts it
     * at x 85.04 and moves the old columns 1 and 2 from 85.04 and 170.08 to 135.04 and 220.08.
     */
    public void addColumn(int index, int count, double width, double offset) {
        double x = getColumnlPosition(index);
        List<RTablePaneModel> template = null;
        if (index > 0) {
            template = new ArrayList(getRowCount());
            Iterator<List<RTablePaneModel>> it = this.rows.iterator();
            while (it.hasNext()) {
                List<RTablePaneModel> r = it.next();
                template.add(r.get(index - 1));
            }
        } else if (getRowCount() > 0 && getColumnCount() > 0) {
            template = new ArrayList(getRowCount());
            Iterator<List<RTablePaneModel>> it2 = this.rows.iterator();
            while (it2.hasNext()) {
                List<RTablePaneModel> r2 = it2.next();
                template.add(r2.get(0));
            }
        }
        RTablePaneModel pane = null;
        for (int j = 0; j < count; j++) {
            double y = 0.0d;
            for (int i = 0; i < getRowCount(); i++) {
                double height = this.rowHeights.get(i).doubleValue();
                // Y is summed from row heights only, with no page gaps; recalculateRowBreaks at
                // the end puts the new cells at their final rows.
                pane = createCell(x, y + ((i == 0 && getStyle(Style.TableHasHeader).equals(Boolean.TRUE)) ? 0.0d : offset), width, height, template == null ? null : template.get(i), this.rows.get(i));
                this.rows.get(i).add(index + j, pane);
                y += height;
            }
            this.colWidths.add(index + j, Double.valueOf(width));
            this.colOffsets.add(index + j, Double.valueOf(offset));
            x += width;
        }
        // Uses getColumnCount after the insert, so the loop starts at the first old column that
        // lies past the new block.
        double delta = count * width;
        Iterator<List<RTablePaneModel>> it3 = this.rows.iterator();
        while (it3.hasNext()) {
            List<RTablePaneModel> row = it3.next();
            int i2 = index + count;
            while (i2 < getColumnCount()) {
                RTablePaneModel cell = row.get(i2);
                cell.moveX(delta);
                i2++;
            }
        }
        // The table width is recomputed as the sum of all column widths.
        super.setWidth(getColumnlPosition(getColumnCount()));
        recalculateRowBreaks();
    }

    /**
     * Removes the column from both parallel lists, drops its cell from each row and the children,
     * and shifts every cell to its right left by the removed width.
     */
    public void removeColumn(int column) {
        double delta = -this.colWidths.remove(column).doubleValue();
        this.colOffsets.remove(column);
        Iterator<List<RTablePaneModel>> it = this.rows.iterator();
        while (it.hasNext()) {
            List<RTablePaneModel> row = it.next();
            RTablePaneModel cell = row.remove(column);
            removeElement(cell);
            cell.setRow(null);
            for (int c = column; c < getColumnCount(); c++) {
                row.get(c).moveX(delta);
            }
        }
        super.setWidth(getColumnlPosition(getColumnCount()));
        recalculateRowBreaks();
    }

    /**
     * Fires a move event on every cell from the given column to the last column, row by row.
     */
    public void sendMoveColumnToEndEvent(int index) {
        Iterator<List<RTablePaneModel>> it = this.rows.iterator();
        while (it.hasNext()) {
            List<RTablePaneModel> row = it.next();
            for (int c = index; c < getColumnCount(); c++) {
                RTablePaneModel cell = row.get(c);
                cell.firePropertyChange("move", null, null);
            }
        }
    }

    public void sendMoveColumnEvent(int index) {
        sendColumnEvent(index, "move");
    }

    public void sendResizeColumnEvent(int index) {
        sendColumnEvent(index, "resize");
    }

    /**
     * Fires the named property change on the cell at this column in each row.
     */
    public void sendColumnEvent(int index, String eventName) {
        Iterator<List<RTablePaneModel>> it = this.rows.iterator();
        while (it.hasNext()) {
            List<RTablePaneModel> row = it.next();
            row.get(index).firePropertyChange(eventName, null, null);
        }
    }

    /**
     * Makes one cell at the given rectangle, links it to its row list and adds it as a child.
     * Without a template it is a new text pane holding one paragraph with a black border of
     * default width; with a template the cell and its children are cloned and processDelete is run
     * on the copy. If cloning fails the trace is printed and null is returned, so that null lands
     * in the row list.
     */
    private RTablePaneModel createCell(double x, double y, double width, double height, RTablePaneModel template, List<RTablePaneModel> row) {
        RTablePaneModel rTPMod;
        if (template == null) {
            rTPMod = new RTableTextPaneModel();
            rTPMod.addElement(new Paragraph());
            rTPMod.setStyle(Style.SectionResizeFix, Boolean.TRUE);
            rTPMod.setStyle(Style.BorderColor, Color.BLACK);
            rTPMod.setStyle(Style.BorderWidth, Style.BorderWidth.getDefaultValue());
        } else {
            try {
                rTPMod = (RTablePaneModel) template.clone();
                template.cloneChildren(rTPMod);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            rTPMod.processDelete();
        }
        rTPMod.setRow(row);
        rTPMod.setRect(x, y, width, height);
        addElement(rTPMod);
        return rTPMod;
    }

    public int getColumnCount() {
        return this.colWidths.size();
    }

    public int getRowCount() {
        return this.rowHeights.size();
    }

    public RTablePaneModel getCell(int column, int row) {
        return this.rows.get(row).get(column);
    }

    /**
     * Returns the cell's column in x and its row in y, or null when the cell is not in its own row
     * list or that list is not a row of this table.
     */
    public Point getCellIndex(RTablePaneModel cell) {
        Point result = new Point();
        result.x = cell.getRow().indexOf(cell);
        if (result.x == -1) {
            return null;
        }
        result.y = this.rows.indexOf(cell.getRow());
        if (result.y == -1) {
            return null;
        }
        return result;
    }

    public double getRowHeight(int index) {
        return this.rowHeights.get(index).doubleValue();
    }

    public double getColumnWidth(int index) {
        return this.colWidths.get(index).doubleValue();
    }

    public double getColumnOffset(int index) {
        return this.colOffsets.get(index).doubleValue();
    }

    private double getMaxColumnOffset() {
        double max = 0.0d;
        for (Double off : this.colOffsets) {
            if (off.doubleValue() > max) {
                max = off.doubleValue();
            }
        }
        return max;
    }

    /**
     * Sums the heights of the rows before index, ignoring page gaps and column offsets; with
     * heights 14, 20 and 14, position 2 is 34. Index equal to the row count gives the full height
     * of all rows.
     */
    public double getRowPosition(int index) {
        double position = 0.0d;
        for (int i = 0; i < index; i++) {
            position += this.rowHeights.get(i).doubleValue();
        }
        return position;
    }

    /**
     * Sums the widths of the columns before index; index equal to the column count gives the full
     * table width.
     */
    public double getColumnlPosition(int index) {
        double position = 0.0d;
        for (int i = 0; i < index; i++) {
            position += this.colWidths.get(i).doubleValue();
        }
        return position;
    }

    /**
     * Sets a row's height, raised to a fixed minimum, and returns the previous height. Equal
     * heights return at once; otherwise the row's cells take the new height and every later row
     * moves down by the difference, so a row going from 14 to 20 pushes all rows below it down by
     * 6 before the break pass runs.
     */
    public double setRowHeight(int row, double height) {
        if (height < 2.834645669291339d) {
            height = 2.834645669291339d;
        }
        Double old = this.rowHeights.get(row);
        double delta = height - old.doubleValue();
        if (delta == 0.0d) {
            return old.doubleValue();
        }
        this.rowHeights.set(row, Double.valueOf(height));
        Iterator<RTablePaneModel> it = this.rows.get(row).iterator();
        while (it.hasNext()) {
            RTablePaneModel rTablePaneModel = it.next();
            rTablePaneModel.setHeight(height);
        }
        for (int i = row + 1; i < getRowCount(); i++) {
            Iterator<RTablePaneModel> it2 = this.rows.get(i).iterator();
            while (it2.hasNext()) {
                RTablePaneModel rTablePaneModel2 = it2.next();
                rTablePaneModel2.moveY(delta);
            }
        }
        recalculateRowBreaks();
        return old.doubleValue();
    }

    /**
     * Sets a column's width, raised to the same minimum as row heights, and returns the previous
     * width. Cells in the column are resized in each row, cells to its right are shifted by the
     * difference, and the table width is recomputed.
     */
    public double setColumnWidth(int column, double width) {
        if (width < 2.834645669291339d) {
            width = 2.834645669291339d;
        }
        Double old = this.colWidths.get(column);
        double delta = width - old.doubleValue();
        if (delta == 0.0d) {
            return old.doubleValue();
        }
        this.colWidths.set(column, Double.valueOf(width));
        Iterator<List<RTablePaneModel>> it = this.rows.iterator();
        while (it.hasNext()) {
            List<RTablePaneModel> row = it.next();
            row.get(column).setWidth(width);
            for (int c = column + 1; c < getColumnCount(); c++) {
                row.get(c).moveX(delta);
            }
        }
        super.setWidth(getColumnlPosition(getColumnCount()));
        return old.doubleValue();
    }

    /**
     * Clamps negative offsets to zero and moves this column's cells down by the change; when
     * TableHasHeader is set the header row is skipped because it never uses offsets. Going from 0
     * to 5 moves each non-header cell in the column down by 5.
     */
    public void setColumnOffset(int column, double offset) {
        if (offset < 0.0d) {
            offset = 0.0d;
        }
        double delta = offset - getColumnOffset(column);
        if (delta == 0.0d) {
            return;
        }
        this.colOffsets.set(column, Double.valueOf(offset));
        int r = getStyle(Style.TableHasHeader).equals(Boolean.TRUE) ? 1 : 0;
        while (r < this.rows.size()) {
            List<RTablePaneModel> row = this.rows.get(r);
            row.get(column).moveY(delta);
            r++;
        }
        recalculateRowBreaks();
    }

    /**
     * Uses the widest width any cell asks for, plus a small fixed margin, but never more than the
     * given limit. As soon as one cell needs the limit or more, the column gets the limit and the
     * other cells are not checked.
     */
    public void setOptimalColumnWidth(Graphics2D g2d, int column, double width) {
        double maxSize = 0.0d;
        for (int r = 0; r < getRowCount(); r++) {
            RTablePaneModel current = getCell(column, r);
            double size = current.getOptimalWidth(g2d, width);
            if (size >= width) {
                setColumnWidth(column, width);
                return;
            } else if (size > maxSize) {
                maxSize = size;
            }
        }
        setColumnWidth(column, Math.min(maxSize + 2.834645669291339d, width));
    }

    /**
     * Like setOptimalColumnWidth but without a margin; when every cell returns zero, setRowHeight
     * raises the height to its minimum.
     */
    public void setOptimalRowHeight(Graphics2D g2d, int row, double height) {
        double maxSize = 0.0d;
        for (int c = 0; c < getColumnCount(); c++) {
            RTablePaneModel current = getCell(c, row);
            double size = current.getOptimalHeight(g2d, height);
            if (size >= height) {
                setRowHeight(row, height);
                return;
            } else if (size > maxSize) {
                maxSize = size;
            }
        }
        setRowHeight(row, maxSize);
        recalculateRowBreaks();
    }

    /**
     * The header change is applied before the style is stored, so setHeader relies on its argument
     * and not on the stored style.
     */
    @Override
    public Object setStyle(Style style, Object value) {
        if (style == Style.TableHasHeader && !super.getStyle(Style.TableHasHeader).equals(value)) {
            setHeader(Boolean.TRUE.equals(value));
        }
        return super.setStyle(style, value);
    }

    /**
     * Compares the header style before and after the whole map is applied, and repositions the
     * first row only when it actually changed.
     */
    @Override
    public void setStyles(StyleMap styles) {
        Object s = super.getStyle(Style.TableHasHeader);
        super.setStyles(styles);
        Object v = super.getStyle(Style.TableHasHeader);
        if (!s.equals(v)) {
            setHeader(Boolean.TRUE.equals(v));
        }
    }

    /**
     * Moves only the first-row cells of columns with a non-zero offset: a header puts them at the
     * row's top, otherwise their offset is added back. Does nothing on an empty table.
     */
    private void setHeader(boolean hasHeader) {
        if (getRowCount() == 0) {
            return;
        }
        double rowY = getRowPosition(0);
        if (hasHeader) {
            for (int i = 0; i < getColumnCount(); i++) {
                if (getColumnOffset(i) != 0.0d) {
                    getCell(i, 0).setY(rowY);
                }
            }
            return;
        }
        for (int i2 = 0; i2 < getColumnCount(); i2++) {
            if (getColumnOffset(i2) != 0.0d) {
                getCell(i2, 0).setY(rowY + getColumnOffset(i2));
            }
        }
    }

    /**
     * The page layout depends on the parent, so breaks are recomputed whenever the table is placed
     * in a new container.
     */
    @Override
    public void setParent(Element parent) {
        super.setParent(parent);
        recalculateRowBreaks();
    }

    public void recalculateRowBreaks() {
        recalculateRowBreaks(0);
    }

    /**
     * Does nothing on a table with no rows or columns. Inside a page container it walks the pages
     * and, for each page boundary the table crosses, records a gap after the last row that still
     * fits. Then it places every row at the summed heights of the rows above plus the gaps,
     * applies column offsets, and sets the table height to that total plus the largest column
     * offset.
     */
    public void recalculateRowBreaks(int rfrom) {
        if (getRowCount() == 0 || getColumnCount() == 0) {
            return;
        }
        // The largest column offset is added to every fit check and to the final height, because
        // offset cells reach that far below their row.
        double maxY = getMaxColumnOffset();
        if (getParent() instanceof PrintPageModel.PagesModel) {
            PrintPageModel.PagesModel pages = (PrintPageModel.PagesModel) getParent();
            // With a table at y 700, ten rows of 14, zero offsets and the next boundary at 800,
            // the rows end at 840, so the table is split. Rows 0 to 6 reach 798, row 7 would end
            // at 812, so the gap is recorded after row 6 with size 800 − 798 = 2.
            double rowY = getY();
            double avHeight = 0.0d;
            for (Double h : this.rowHeights) {
                avHeight += h.doubleValue();
            }
            double height = avHeight;
            int firstRow = 0;
            List<BreakDescriptor> results = null;
            int pageIndex = 0;
            while (pageIndex < pages.getPageCount()) {
                double pageBreak = pages.getPageOffset(pageIndex + 1);
                // A page boundary above the table's top is passed over without adding a gap.
                if (rowY > pageBreak) {
                    pageIndex++;
                } else if (rowY + height + maxY < pageBreak) {
                    break;
                } else {
                    // find the first row that no longer fits on this page
                    int j = firstRow;
                    while (true) {
                        if (j >= this.rowHeights.size()) {
                            break;
                        } else if (rowY + this.rowHeights.get(j).doubleValue() + maxY >= pageBreak) {
                            firstRow = j;
                            break;
                        } else {
                            rowY += this.rowHeights.get(j).doubleValue();
                            height -= this.rowHeights.get(j).doubleValue();
                            j++;
                        }
                    }
                    // The gap fills the rest of the page, so the next row starts exactly at the
                    // boundary that rowY is then moved to.
                    BreakDescriptor bd = new BreakDescriptor(firstRow - 1, pageBreak - rowY);
                    if (results == null) {
                        results = new ArrayList();
                    }
                    results.add(bd);
                    rowY = pageBreak;
                    pageIndex++;
                }
            }
            // Only set inside a page container; elsewhere the previously found breaks are kept and
            // applied below.
            this.rowBreaks = results;
        }
        Iterator<BreakDescriptor> it = null;
        double rowY2 = 0.0d;
        BreakDescriptor br = null;
        if (this.rowBreaks != null) {
            it = this.rowBreaks.iterator();
            br = it.next();
        }
        // Rows are placed by summing heights plus gaps. Only rows with a cell that has moved are
        // rewritten, and only those fire a move event.
        boolean header = getStyle(Style.TableHasHeader).equals(Boolean.TRUE);
        for (int i = 0; i < this.rowHeights.size(); i++) {
            boolean moved = false;
            for (int c = 0; c < getColumnCount(); c++) {
                // Y positions here are relative to the table, starting at zero, with the first row
                // of a header table ignoring offsets.
                if (getCell(c, i).getY() != rowY2 + ((i == 0 && header) ? 0.0d : getColumnOffset(c))) {
                    moved = true;
                }
            }
            if (moved) {
                for (int c = 0; c < getColumnCount(); c++) {
                    getCell(c, i).setY(rowY2 + ((i == 0 && header) ? 0.0d : getColumnOffset(c)));
                }
                sendMoveRowEvent(i);
            }
            rowY2 += this.rowHeights.get(i).doubleValue();
            // After a row that ends a page, the page gap is added before the next row and the next
            // break is taken up.
            if (br != null && br.afterRow == i) {
                rowY2 += br.gap;
                if (it.hasNext()) {
                    br = it.next();
                } else {
                    br = null;
                }
            }
        }
        // Listeners are told of the new height through the resize event.
        super.setHeight(rowY2 + maxY);
        firePropertyChange("resize", null, null);
    }

    /**
     * Copies the element through the parent clone with its own width and offset lists but no rows
     * or heights, so the copy must be filled by cloneChildren, which appends rows through addRow.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RTableModel clo = (RTableModel) super.clone();
        clo.rows = new ArrayList(getRowCount());
        clo.rowHeights = new ArrayList(getRowCount());
        clo.colWidths = new ArrayList(this.colWidths);
        clo.colOffsets = new ArrayList(this.colOffsets);
        this.rowBreaks = null;
        clo.printClone = null;
        return clo;
    }

    @Override
    public void unresolve(boolean deep) {
        super.unresolve(deep);
        this.printClone = null;
    }

    /**
     * Builds the print copy once, filling it through the interpreter-aware cloneChildren, and
     * returns the same copy until clone or unresolve clears it. Clone failures are rethrown as
     * ReportException.
     */
    @Override
    public Element cloneForPrint(Interpreter interpreter) throws ReportException {
        if (this.printClone == null) {
            try {
                this.printClone = (RTableModel) clone();
                cloneChildren(this.printClone, interpreter);
            } catch (CloneNotSupportedException e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }
        }
        return this.printClone;
    }

    /**
     * The cells print themselves at their places in the table.
     */
    @Override
    protected void printContent(Graphics2D g, com.galsavex.wc.kernel.session.SessionInstanceInterface si) {
        // Prints each child pane in turn; non-pane children are skipped.
        for (int i = 0; i < getElementCount(); i++) {
            if (getElement(i) instanceof AbstractPaneModel)
                ((AbstractPaneModel) getElement(i)).print(g, si);
        }
    }

    /**
     * Deep-copies each cell with its children, row by row, and appends the rows to the target,
     * which must be a table with the same column count and, after clone, no rows yet.
     */
    @Override
    public void cloneChildren(Element row) throws CloneNotSupportedException {
        for (int r = 0; r < getRowCount(); r++) {
            List<RTablePaneModel> row2 = new ArrayList<>(getColumnCount());
            for (int c = 0; c < getColumnCount(); c++) {
                RTablePaneModel current = getCell(c, r);
                RTablePaneModel clone = (RTablePaneModel) current.clone();
                current.cloneChildren(clone);
                row2.add(clone);
            }
            ((RTableModel) row).addRow(getRowHeight(r), row2);
        }
    }

    @Override
    public void cloneChildren(Element clone, Interpreter interpreter) throws ReportException {
        for (int r = 0; r < getRowCount(); r++) {
            List<RTablePaneModel> row = new ArrayList<>(getColumnCount());
            for (int c = 0; c < getColumnCount(); c++) {
                RTablePaneModel myClo = (RTablePaneModel) getCell(c, r).cloneForPrint(interpreter);
                row.add(myClo);
            }
            ((RTableModel) clone).addRow(getRowHeight(r), row);
        }
    }

    @Override
    public ReportSelection copyForClipboard(Set<DataFlavor> flavors) throws CloneNotSupportedException {
        if (flavors != null && !flavors.contains(ReportSelection.paneSelectionFlavor) && !flavors.contains(DataFlavor.stringFlavor) && !flavors.contains(ReportSelection.htmlFlavor)) {
            return null;
        }
        ReportSelection result = new ReportSelection();
        if (flavors == null || flavors.contains(ReportSelection.paneSelectionFlavor)) {
            try {
                Element sel = (Element) clone();
                cloneChildren(sel);
                result.addData(ReportSelection.paneSelectionFlavor, sel);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if (flavors == null || flavors.contains(DataFlavor.stringFlavor)) {
            result.addData(DataFlavor.stringFlavor, getText());
        }
        if (flavors == null || flavors.contains(ReportSelection.htmlFlavor)) {
            result.addData(ReportSelection.htmlFlavor, getTextHtml());
        }
        return result;
    }

    @Override
    public boolean pasteFromClipboard(Transferable trans) throws UnsupportedFlavorException, IOException {
        if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
        String str = (String) trans.getTransferData(DataFlavor.stringFlavor);
        getColumnCount();
        for (String row : str.split("\\n")) {
            // Each new row copies the height of the last row and clones its cells, so styles carry
            // over to pasted rows.
            int rn = addRow();
            String[] cols = row.split("\\t");
            int missing = cols.length - getColumnCount();
            for (int i = 0; i < missing; i++) {
                addColumn();
            }
            for (int i2 = 0; i2 < cols.length; i2++) {
                ((RTableTextPaneModel) getCell(i2, rn)).setText(cols[i2]);
            }
        }
        return true;
    }

    /**
     * Joins cell texts with tabs inside a row and newlines between rows, with no trailing
     * delimiter, matching the format pasteFromClipboard reads.
     */
    private String getText() {
        StringBuilder sb = new StringBuilder();
        String rowDelim = "";
        for (int i = 0; i < getRowCount(); i++) {
            sb.append(rowDelim);
            rowDelim = "\n";
            String colDelim = "";
            for (int j = 0; j < getColumnCount(); j++) {
                sb.append(colDelim).append(getCell(j, i).getText());
                colDelim = "\t";
            }
        }
        return sb.toString();
    }

    /**
     * Builds a bare HTML table with one tr per row and one escaped td per cell.
     */
    private String getTextHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><table>");
        for (int i = 0; i < getRowCount(); i++) {
            sb.append("<tr>");
            for (int j = 0; j < getColumnCount(); j++) {
                sb.append("<td>").append(escapeHtml(getCell(j, i).getText())).append("</td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table></html>");
        return sb.toString();
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Ampersands are replaced first so the entities added afterwards are not escaped a second
        // time; null passes through unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * One page gap: the row it follows and the vertical space inserted after that row.
     */
    private static class BreakDescriptor {
        private int afterRow;
        private double gap;

        private BreakDescriptor(int afterRow, double gap) {
            this.afterRow = afterRow;
            this.gap = gap;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof BreakDescriptor) {
                BreakDescriptor other = (BreakDescriptor) o;
                return other.afterRow == this.afterRow && other.gap == this.gap;
            }
            return false;
        }

        @Override
        public int hashCode() {
            long t = Double.doubleToLongBits(this.gap);
            // Folds the gap's 64 bits into an int and adds the row index times 31, consistent with
            // equals comparing both fields.
            return ((int) ((t >>> 32) ^ t)) + (this.afterRow * 31);
        }
    }
}
