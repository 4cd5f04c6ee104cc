/*
 * Lets the user pair each item of a fixed list with a value taken from a second list. The fixed
 * items and their chosen values form a two-column table in the left pane of a split pane. The
 * candidate values form a list in the right pane, and each pane has a filter field above it.
 * Selecting or left-clicking a list item writes it into the value column of the selected table
 * row, while the delete button or the Delete key clears that cell. The pairs are read back as two
 * parallel arrays: value i belongs to fixed item i.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.table.TableSorter;
import com.galsavex.wc.swing.component.util.FilteredListModel;
import com.galsavex.wc.swing.component.util.FilteredTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

public class SelectLink extends JComponent {
    private JTable table;
    private JList list;

    /**
     * Filtering wrappers: the list shows filteredListModel, and the table sees tableModel through
     * filteredTableModel and then the sorter.
     */
    private FilteredListModel filteredListModel;
    private FilteredTableModel filteredTableModel;

    private MyTableModel tableModel;

    private JTextField filterList, filterTable;
    private JButton delButton;
    private String leftDescr, rightDescr;

    private boolean p2p = true;

    public SelectLink(List<?> fixList, List<?> listItems, String leftDescr, String rightDescr) {
        this.leftDescr = leftDescr;
        this.rightDescr = rightDescr;
        initContent(fixList, listItems);
    }

    private void initContent(List<?> fixList, List<?> listItems) {
        // The fixed items are copied into an array once, so later changes to fixList do not reach
        // the table.
        tableModel = new MyTableModel(fixList.toArray(), leftDescr, rightDescr);
        filteredListModel = new FilteredListModel(listItems);
        filteredTableModel = new FilteredTableModel(tableModel);

        TableSorter tableSorter = new TableSorter(filteredTableModel);

        table = new JTable(tableSorter);
        list = new JList(filteredListModel);

        filterList = new JTextField(20);
        filterTable = new JTextField();

        delButton = new JButton(new ImageIcon(getClass().getResource("/pictures/delete_1.gif")));
        delButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        delButton.addActionListener(new DeleteAction());
        delButton.setToolTipText("Очистить выбранное поле");
        // Not focusable, so clicking it leaves keyboard focus where it was.
        delButton.setFocusable(false);

        list.addListSelectionListener(new ListSelectElement());
        list.addMouseListener(new ListClickMouse());
        // The list never takes focus; it is driven by clicks and by Up/Down in its filter field.
        list.setFocusable(false);

        filterList.addKeyListener(new ListFilteredPress());
        filterTable.addKeyListener(new TableFilteredPress());

        table.addKeyListener(new TablePress());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setBorder(null);
        // Starts with the first row selected so that a pick from the list has a row to land in.
        if (filteredTableModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }

        tableSorter.initDefaultComparators();
        // Text columns sort case-insensitively.
        tableSorter.setColumnComparator(String.class, String.CASE_INSENSITIVE_ORDER);
        tableSorter.setTableHeader(table.getTableHeader());

        JPanel spListFilterP = new JPanel(new BorderLayout(0, 0));
        spListFilterP.add(filterList, BorderLayout.CENTER);
        spListFilterP.setBorder(BorderFactory.createTitledBorder("Фильтр"));

        JPanel leftPanel = new JPanel(new BorderLayout(2, 2));

        JScrollPane spList = new JScrollPane(list);
        spList.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        leftPanel.add(spListFilterP, BorderLayout.PAGE_START);
        leftPanel.add(spList, BorderLayout.CENTER);

        JPanel spTableFilterP = new JPanel(new BorderLayout(0, 0));
        spTableFilterP.add(delButton, BorderLayout.LINE_END);
        spTableFilterP.add(filterTable, BorderLayout.CENTER);
        spTableFilterP.setBorder(BorderFactory.createTitledBorder("Фильтр"));

        JPanel rigthPanel = new JPanel(new BorderLayout(2, 2));
        rigthPanel.add(spTableFilterP, BorderLayout.PAGE_START);
        JScrollPane spTable = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        spTable.setPreferredSize(new Dimension(spTable.getPreferredSize().width, 200));
        spTable.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        rigthPanel.add(spTable, BorderLayout.CENTER);
        // The table panel is the left component and the list panel the right one.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, rigthPanel, leftPanel);
        splitPane.setBorder(null);

        setLayout(new BorderLayout(0, 0));
        add(splitPane, BorderLayout.CENTER);
    }


    public Object[] getFixRows() {
        return tableModel.getFixRows();
    }

    public Object[] getValueRows() {
        return tableModel.getValueRows();
    }

    /**
     * Writes into column 1 of the table's selected row: the selected list item, or null when
     * delete is true. Nothing happens when no row is selected or the list selection is empty, so
     * clearing also needs some list item to be selected.
     */
    private void updateValue(boolean delete) {
        int row = table.getSelectedRow();
        if (row == -1) return;
        if (!list.isSelectionEmpty()) {
            if (delete)
                table.setValueAt(null, row, 1);
            else
                table.setValueAt(list.getSelectedValue(), row, 1);
        }
    }

    private class DeleteAction implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            updateValue(true);
        }
    }

    /**
     * Delete goes through doClick, so the key and the button share the same path.
     */
    private class TablePress extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                delButton.doClick();
            }
        }
    }

    /**
     * Runs on every change of list selection, including those made by Up/Down in the list filter
     * field. Stepping through the list therefore writes each item in turn into the selected row.
     */
    private class ListSelectElement implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent listSelectionEvent) {
            updateValue(false);
        }
    }

    /**
     * After refiltering, the first remaining item is selected. Any resulting selection change
     * reaches ListSelectElement and is written to the selected row.
     */
    private void updateListFilter() {
        filteredListModel.setFilter(filterList.getText());
        if (filteredListModel.getSize() > 0)
            list.setSelectedIndex(0);
    }

    /**
     * Reselects the first remaining row after the filter is applied, so when any rows remain the
     * target is a visible one.
     */
    private void updateTableFilter() {
        filteredTableModel.setFilter(filterTable.getText());
        if (filteredTableModel.getRowCount() > 0)
            table.setRowSelectionInterval(0, 0);
    }

    /**
     * Clicking the item that is already selected does not change the selection, so this handler is
     * what writes it again, for example after another table row has been selected.
     */
    private class ListClickMouse extends MouseAdapter {
        public void mouseClicked(MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == MouseEvent.BUTTON1)
                updateValue(false);
        }
    }

    /**
     * Up and Down move the table selection while focus stays in the filter field; any other key
     * reapplies the filter. At row 0 Up does nothing, at the last row Down does nothing, and Down
     * with no selection picks row 0 if there is one.
     */
    private class TableFilteredPress extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    int rowIndex = table.getSelectedRow();
                    if (rowIndex > 0) {
                        rowIndex--;
                        table.setRowSelectionInterval(rowIndex, rowIndex);
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    rowIndex = table.getSelectedRow();
                    if (rowIndex == -1) {
                        if (filteredTableModel.getRowCount() > 0)
                            table.setRowSelectionInterval(0, 0);
                    } else {
                        if (rowIndex < filteredTableModel.getRowCount() - 1) {
                            rowIndex++;
                            table.setRowSelectionInterval(rowIndex, rowIndex);
                        }
                    }
                    break;
                default:
                    updateTableFilter();
                    break;
            }
        }
    }

    /**
     * Same keys for the list: Up/Down move its selection, and every other key refilters it.
     */
    private class ListFilteredPress extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    int rowIndex = list.getSelectedIndex();
                    if (rowIndex > 0) {
                        rowIndex--;
                        list.setSelectedIndex(rowIndex);
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    rowIndex = list.getSelectedIndex();
                    if (rowIndex == -1) {
                        list.setSelectedIndex(0);
                    } else {
                        if (rowIndex < filteredListModel.getSize() - 1) {
                            rowIndex++;
                            list.setSelectedIndex(rowIndex);
                        }
                    }
                    break;
                default:
                    updateListFilter();
                    break;
            }
        }
    }

    /**
     * Two-column model: column 0 shows the fixed items and column 1 the value chosen for each.
     * valueRows has the same length as fixRows and starts all null.
     */
    private class MyTableModel extends AbstractTableModel {
        private Object[] fixRows;
        private Object[] valueRows;
        private String fixName;
        private String valueName;

        private MyTableModel(@NotNull Object[] fixRows, String fixName, String valueName) {
            this.fixRows = fixRows;
            this.fixName = fixName;
            this.valueName = valueName;
            valueRows = new Object[fixRows.length];
        }

        public String getColumnName(int i) {
            if (i == 0) return fixName;
            else return valueName;
        }

        public int getRowCount() {
            return fixRows.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int colIndex) {
            if (colIndex == 0) {
                return fixRows[rowIndex];
            }
            return valueRows[rowIndex];
        }

        /**
         * No cell is edited in place; values arrive only through setValueAt from updateValue and
         * through set from connect.
         */
        public boolean isCellEditable(int i, int i1) {
            return false;
        }

        public void setValueAt(Object object, int rowIndex, int colIndex) {
            // Writes to column 0 are ignored, so the fixed items never change.
            if (colIndex != 1) return;
            valueRows[rowIndex] = object;
            fireTableRowsUpdated(rowIndex, rowIndex);
        }

        public void set(int row, Object value) {
            valueRows[row] = value;
            fireTableCellUpdated(row, 1);
        }

        /**
         * Returns the model's own arrays, not copies.
         */
        public Object[] getFixRows() {
            return fixRows;
        }

        public Object[] getValueRows() {
            return valueRows;
        }
    }

    /**
     * Sets the value for a row by model index and writes tableModel directly, unlike updateValue,
     * which works from the table's selected view row.
     */
    public void connect(int modelIndex, Object selectedValue) {
        tableModel.set(modelIndex, selectedValue);
    }
}
