/*
 * A JTable that every constructor sets up the same way. Typing in a cell starts editing, editing
 * ends when focus leaves, and an edit in progress is stopped before a column is resized or moved.
 * Copy goes through a nested TransferHandler that turns the chosen rows and columns into
 * tab-separated text and an HTML table, taking cell text from the renderers. Width helpers measure
 * header titles and cell text with font metrics. A double-click on a header column border fits
 * that column to its content.
 */
package com.galsavex.wc.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class JTableModified extends JTable {

    public JTableModified() {
        initialize();
    }

    public JTableModified(TableModel dm) {
        super(dm);
        initialize();
    }

    public JTableModified(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        initialize();
    }

    public JTableModified(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        initialize();
    }

    public JTableModified(int numRows, int numColumns) {
        super(numRows, numColumns);
        initialize();
    }

    public JTableModified(final Vector rowData, final Vector columnNames) {
        super(rowData, columnNames);
        initialize();
    }

    public JTableModified(final Object[][] rowData, final Object[] columnNames) {
        super(rowData, columnNames);
        initialize();
    }

    /**
     * Runs after the superclass constructor, so the table header already exists when the mouse
     * listener is attached.
     */
    private void initialize() {
        // A key typed in a cell starts editing and moves keyboard focus into the editor component.
        setSurrendersFocusOnKeystroke(true);
        // JTable reads this client property and ends the edit in progress when focus moves to
        // another component.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setTransferHandler(new TransferHandlerModified());
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The header reports a resizing column only for a press on a column border, so
                    // a double-click anywhere else does nothing.
                    TableColumn column = getTableHeader().getResizingColumn();
                    if (column != null) setNominalColumnWidth(column);
                }
            }
        });
    }

    /**
     * If the table is editing then terminates it when a column margin is changed.
     *
     * @param e the event received
     */
    public void columnMarginChanged(ChangeEvent e) {
        // Ends the edit in progress before the margin change is applied.
        if (isEditing())
            cellEditor.stopCellEditing();
        super.columnMarginChanged(e);
    }

    /**
     * If the table is editing then stops editing when a column changes its position.
     *
     * <code>columnMoved</code> in interface <code>TableColumnModelListener</code>.
     *
     * @param e the event received
     */
    public void columnMoved(TableColumnModelEvent e) {
        // Ends the edit in progress before the column moves to its new position.
        if (isEditing()) cellEditor.stopCellEditing();
        super.columnMoved(e);
    }

    /**
     * Returns width of a table column according to its header.
     *
     * @param column table column to compute a width
     * @param g graphics context
     * @return width of table column according to its header
     */
    public int getNominalWidthOfHeader(final int column, final Graphics2D g) {
        // Assumes the default header renderer is a JComponent; any other renderer causes a
        // ClassCastException here.
        JComponent header = (JComponent)getTableHeader().getDefaultRenderer();
        // Width is 8 pixels plus the renderer insets, the header insets and the title width: with
        // renderer insets 1+1, header insets 0+0 and a 52-pixel title, the result is 8+2+0+52 =
        // 62.
        int width = 8;
        Insets insets = header.getInsets();
        if (insets != null) {
            width += insets.left + insets.right;
        }
        insets = getTableHeader().getInsets();
        if (insets != null) {
            width += insets.left + insets.right;
        }
        Font font = header.getFont();
        // getColumnName takes a view index, so column counts in the current on-screen order.
        Rectangle2D rect = font.getStringBounds(getColumnName(column), g.getFontRenderContext());
        return width + rect.getBounds().width;
    }

    /**
     * Returns width of a table column according to its header.
     *
     * @param column table column to compute a width
     * @return width of table column according to its header
     */
    public int getNominalWidthOfHeader(final int column) {
        // Needs a displayable table, because getGraphics gives null before the table is shown.
        return getNominalWidthOfHeader(column, (Graphics2D)getGraphics());
    }

    /**
     * Sets column width to nominal values according to titles.
     *
     * @param g graphics context
     */
    public void setColumnsWidth(final Graphics2D g) {
        // Sets preferred widths only; the widths actually shown also depend on the table's
        // auto-resize mode.
        for (int col = 0; col < getColumnModel().getColumnCount(); col ++) {
            int width = getNominalWidthOfHeader(col, g);
            getColumnModel().getColumn(col).setPreferredWidth(width);
        }
    }

    /**
     * Sets column width to nominal values according to titles.
     */
    public void setColumnsWidth() {
        Graphics2D g = (Graphics2D)getGraphics();
        // Returns without changes before the table is displayable, when no graphics context
        // exists.
        if (g == null) return;
        setColumnsWidth(g);
    }

    /**
     * Sets maximum column width to width of column contents.
     *
     * @param column a table column to compute an optimal width
     */
    public void setNominalColumnWidth(TableColumn column) {
        // Get width of header
        int viewColumn = convertColumnIndexToView(column.getModelIndex());
        // The header width is the starting minimum; the loop below can only widen it.
        int maxWidth = getNominalWidthOfHeader(viewColumn);

        for (int row = 0; row < getRowCount(); row ++) {
            // Looks up the renderer for each row separately, so cells drawn with different fonts
            // or insets are each measured with their own.
            JComponent comp = (JComponent)getCellRenderer(row, viewColumn);
            Insets insets = comp.getInsets();
            int shift = insets.left + insets.right;
            Font font = comp.getFont();
            String cellValue;
            // A null cell counts as empty text and adds only the renderer insets.
            if (getValueAt(row, viewColumn) == null) {
                cellValue = "";
            } else {
                cellValue = getValueAt(row, viewColumn).toString();
            }
            Rectangle2D rect = font.getStringBounds(cellValue, ((Graphics2D)getGraphics()).getFontRenderContext());
            // For example, a 62-pixel header and a cell 80 pixels wide with insets 1+1 give 82,
            // which becomes the new maximum.
            if (rect.getBounds().width + shift > maxWidth) {
                maxWidth = rect.getBounds().width + shift;
            }
        }
        // Sets the current width directly, whereas setColumnsWidth sets only preferred widths.
        column.setWidth(maxWidth);
    }

    /**
     * Sets all columns in the table to be equal in width.
     */
    public void setColumnsWidthEqual() {
        // Integer division with at least one column required: a 450-pixel viewport over 4 columns
        // gives 112 each, dropping 2 pixels.
        int width = getPreferredScrollableViewportSize().width / getColumnCount();
        for (int col = 0; col < getColumnModel().getColumnCount(); col ++) {
            getColumnModel().getColumn(col).setPreferredWidth(width);
        }
    }

    /**
     * Copies the current selection through the handler's single-argument createTransferable.
     */
    public void copyToClipboard() {
        TransferHandler handler = getTransferHandler();
        if (handler != null)
            handler.exportToClipboard(this, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
    }

    /**
     * Copies a table content to a system clipboard without respect to selection.
     */
    public void copyAllToClipboard() {
        TransferHandler handler = getTransferHandler();
        if (handler instanceof TransferHandlerModified) {
            TransferHandlerModified h = (TransferHandlerModified)handler;
            // Lists every row and every column by view index, so selection and selection modes are
            // ignored.
            int[] selRows = new int[getRowCount()];
            for (int i = 0; i < selRows.length; i ++)
                selRows[i] = i;
            int[] selCols = new int[getColumnCount()];
            for (int i = 0; i < selCols.length; i ++)
                selCols[i] = i;
            Transferable transferable = h.createTransferable(this, selRows, selCols);
            // Null comes back only when the table has no rows or no columns, and then the
            // clipboard is left unchanged.
            if (transferable == null) return;
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(transferable, null);
        }
    }

    /**
     * Exports a table's cells as both plain text and HTML; only copying is supported.
     */
    public static class TransferHandlerModified extends TransferHandler {

        protected Transferable createTransferable(JComponent c) {
            if (c instanceof JTable) {
                JTable t = (JTable) c;
                // With both row and column selection disabled, nothing can be chosen, so nothing
                // is exported.
                if (!t.getRowSelectionAllowed() && !t.getColumnSelectionAllowed()) {
                    // no cells are selected
                    return null;
                }
                int[] selRows;
                // Each axis uses its selection when that selection is allowed and all indices
                // otherwise: with only column selection enabled and columns 1 and 3 selected,
                // every row of those two columns is copied.
                if (t.getRowSelectionAllowed()) {
                    selRows = t.getSelectedRows();
                } else {
                    selRows = new int[t.getRowCount()];
                    for (int i = 0; i < selRows.length; i ++)
                        selRows[i] = i;
                }

                int[] selCols;
                if (t.getColumnSelectionAllowed()) {
                    selCols = t.getSelectedColumns();
                } else {
                    selCols = new int[t.getColumnCount()];
                    for (int i = 0; i < selCols.length; i ++)
                        selCols[i] = i;
                }
                return createTransferable(t, selRows, selCols);
            }
            return null;
        }

        private Transferable createTransferable(JTable t, int[] selRows, int[] selCols) {
            // An empty selection on either axis yields null, so no clipboard content is made.
            if (selRows == null || selCols == null || selRows.length == 0 || selCols.length == 0)
                return null;

            StringBuilder plainStr = new StringBuilder();
            StringBuilder htmlStr = new StringBuilder();
            htmlStr.append("<html>\n<body>\n<table>\n");

            // The header row comes first in both formats, built from the selected columns' names.
            int hColsCount = selCols.length;
            htmlStr.append("<thead><tr>\n");
            for (int j = 0; j < hColsCount; j ++) {
                String colName = t.getColumnName(selCols[j]);
                htmlStr.append("<td>").append(escapeHtml(colName)).append("</td>\n");
                plainStr.append(colName).append('\t');
            }
            // Turns the trailing tab into a line break; the non-empty column list guarantees at
            // least one tab was written.
            plainStr.setCharAt(plainStr.length() - 1, '\n');
            htmlStr.append("</tr></thead>\n");

            htmlStr.append("<tbody>\n");
            for (int i = 0; i < selRows.length; i ++) {
                htmlStr.append("<tr>\n");
                for (int j = 0; j < selCols.length; j ++) {
                    Object content = t.getValueAt(selRows[i], selCols[j]);
                    // Enforce string conversion according to the TableCellRendered
                    Component c = t.getCellRenderer(selRows[i], selCols[j]).getTableCellRendererComponent(t, content, false, false, selRows[i], selCols[j]);
                    String contentStr;
                    // Text comes from the configured renderer component, so the clipboard shows
                    // what the cell displays. Renderers other than text components or labels fall
                    // back to the value's toString, and a null value becomes empty text.
                    if (c instanceof JTextComponent) {
                        contentStr = ((JTextComponent)c).getText();
                    } else if(c instanceof JLabel) {
                        contentStr = ((JLabel)c).getText();
                    } else {
                        contentStr = content == null ? "" : content.toString();
                    }
                    plainStr.append(contentStr).append('\t');
                    htmlStr.append("<td>").append(escapeHtml(contentStr)).append("</td>\n");
                }
                // we want a newline at the end of each line and not a tab, so we use CharAt() to remove the tab ...
                plainStr.setCharAt(plainStr.length() - 1, '\n');
                // ... then we add the newline
                htmlStr.append("</tr>\n");
            }
            htmlStr.append("</tbody>\n");

            // remove last newline for both formats
            plainStr.setLength(plainStr.length() - 1);
            htmlStr.append("</table>\n</body>\n</html>");
            // For headers A and B with rows 1, 2 and 3, 4, the plain text is "A\tB\n1\t2\n3\t4",
            // with no final line break.
            return new TransferableModified(plainStr.toString(), htmlStr.toString());
        }

        private static String escapeHtml(String s) {
            // A null string passes through unchanged, and StringBuilder then writes it as "null".
            if (s == null) return null;
            // Ampersands are replaced first; otherwise the "&" inside "&lt;" would be escaped
            // again into "&amp;lt;".
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        public int getSourceActions(JComponent c) {
            // Only COPY is offered, so export never removes data from the table.
            return COPY;
        }

        /**
         * This is where we define the data we pass along to other parts of the application.
         * See the DataFlavor class.
         */
        private static class TransferableModified implements Transferable {
            /**
             * Maps each supported flavor to its payload: the plain string and the HTML string.
             */
            private Map<DataFlavor, Object> data;

            private TransferableModified(String plainText, String html) {
                super();
                data = new HashMap<DataFlavor, Object>();
                data.put(DataFlavor.stringFlavor, plainText);
                try {
                    // If this flavor cannot be built, only the plain-text flavor is offered.
                    data.put(new DataFlavor("text/html;class=java.lang.String"), html);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            public DataFlavor[] getTransferDataFlavors() {
                // Flavors come back in HashMap order, not in the order they were added.
                return data.keySet().toArray(new DataFlavor[data.size()]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return data.containsKey(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                // A flavor not in the map raises UnsupportedFlavorException, as the Transferable
                // contract requires.
                if (data.containsKey(flavor))
                    return data.get(flavor);
                else
                    throw new UnsupportedFlavorException(flavor);
            }
        }
    }
}
