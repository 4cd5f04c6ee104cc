/*
 * A modal Swing dialog that turns a filter's where-tree into editable table rows and builds a new
 * tree from them. work() loads the attributes into the quick search list and passes the filter's
 * where-part to split(), which fills rows and collects everything else in kept. The user adds rows
 * from the list or the Add button and edits the operator and value cells through RowsModel.
 * okAction() parses each row with value(), joins the rows onto kept with AND and stores the result
 * in filter, creating it if needed.
 */
package com.galsavex.wc.swing.dialog.stylefilter;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartObject;
import com.galsavex.wc.factmodel.WherePartOper;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.dialog.QuickSearchList;
import com.galsavex.wc.util.FieldTypes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the conditions of a fact filter (AddSqlValue): a row per condition, attribute, operator
 * and value, all joined by AND. Attributes are picked from the quick search list. Conditions of
 * another shape (e.g. joined by OR) are kept as they are and joined to the edited ones by AND.
 */
public class FilterDialog extends EscapeDialogExt {

    /**
     * Offered in the operator column when the constructor is given null operators.
     */
    private static final List<WherePartTypes> DEFAULT_OPERATORS = Arrays.asList(WherePartTypes.EQUAL,
            WherePartTypes.NOT_EQUAL, WherePartTypes.LESS, WherePartTypes.LESS_EQUAL, WherePartTypes.GREATER,
            WherePartTypes.GREATER_EQUAL, WherePartTypes.STRING_CONTAINS, WherePartTypes.STRING_STARTS_WITH,
            WherePartTypes.IS_NULL, WherePartTypes.IS_NOT_NULL);
    /**
     * Used both to print Date values in split() and to parse them in value(), so a loaded date
     * such as 05.03.2021 reads back unchanged.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy";

    /** An attribute shown by its name. */
    private static class Attr {
        final FactDscrAttrValue fda;

        Attr(FactDscrAttrValue fda) {
            this.fda = fda;
        }

        @Override
        public String toString() {
            return fda.getName();
        }
    }

    /**
     * One table row; value holds the raw cell text, which is parsed only when OK is pressed.
     */
    private static class Row {
        Attr attr;
        WherePartTypes oper;
        String value;
    }

    private final QuickSearchList attrList;
    private final List<Row> rows = new ArrayList<Row>();
    private final RowsModel rowsModel = new RowsModel();
    private final JTable table = new JTable(rowsModel);
    private final List<Attr> attrs = new ArrayList<Attr>();
    private AddSqlValue filter;
    /**
     * The where-parts that split() could not turn into rows, joined by AND; reset on every work()
     * call so nothing carries over from the last use.
     */
    private WherePartObject kept;

    /**
     * title may be null for the default; operators are those offered (null: the usual
     * comparisons, text and null checks).
     */
    public FilterDialog(Window owner, String title, QuickSearchList attrList, List<WherePartTypes> operators) {
        super(owner, title != null ? title : "Фильтр", true);
        this.attrList = attrList;
        // An action on the attribute list adds a row for its selected attribute, the same as the
        // Add button does.
        attrList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addRow();
            }
        });
        JComboBox<WherePartTypes> operBox = new JComboBox<WherePartTypes>(
                (operators != null ? operators : DEFAULT_OPERATORS).toArray(new WherePartTypes[0]));
        // Only the operator column gets a combo editor; a loaded condition whose operator is not
        // in the list is still shown as it is.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(operBox));
        JButton add = new JButton("Добавить");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addRow();
            }
        });
        JButton remove = new JButton("Удалить");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] selected = table.getSelectedRows();
                // Selected indices come in ascending order, so removing from the last one keeps
                // the indices still to be removed valid.
                for (int i = selected.length - 1; i >= 0; i--)
                    rows.remove(selected[i]);
                rowsModel.fireTableDataChanged();
            }
        });
        JPanel right = new JPanel(new BorderLayout());
        right.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        right.add(buttons, BorderLayout.SOUTH);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, attrList, right);
        split.setPreferredSize(new Dimension(700, 350));
        split.setDividerLocation(220);
        JPanel content = new JPanel(new BorderLayout());
        content.add(split, BorderLayout.CENTER);
        setContent(content);
        pack();
        setLocationRelativeTo(owner);
    }

    private void addRow() {
        Object selected = attrList.getSelectedValue();
        // Nothing selected, or a value that is not an Attr, adds no row.
        if (!(selected instanceof Attr))
            return;
        Row row = new Row();
        row.attr = (Attr) selected;
        // New rows start as EQUAL with a null value, which value() treats as empty text.
        row.oper = WherePartTypes.EQUAL;
        rows.add(row);
        rowsModel.fireTableDataChanged();
    }

    /**
     * Shows the conditions of filter (null: none) over the attributes (null: all of fd) and waits;
     * selectedAttr is the attribute selected first in the list.
     */
    public boolean work(FactDscrValue fd, List<FactDscrAttrValue> attributes, AddSqlValue filter, int selectedAttr) {
        this.filter = filter;
        // Rebuilt on each call, so split() matches conditions only against the attributes shown
        // this time.
        attrs.clear();
        for (FactDscrAttrValue fda : attributes != null ? attributes : fd.getFactDscrAttrs())
            attrs.add(new Attr(fda));
        attrList.setValues(attrs);
        attrList.setSelectedIndex(selectedAttr);
        rows.clear();
        kept = null;
        if (filter != null)
            split(filter.getWherePart());
        rowsModel.fireTableDataChanged();
        // Returns whatever the inherited work() returns once the dialog closes.
        return work();
    }

    /**
     * Takes the AND-joined simple conditions on known attributes as rows; anything else is kept.
     */
    private void split(WherePartObject part) {
        if (part == null)
            return;
        // AND nodes are walked left before right, so (A AND B) AND C gives rows A, B, C in that
        // order.
        if (part instanceof WherePartOper && ((WherePartOper) part).getOper() == WherePartTypes.AND) {
            split(((WherePartOper) part).getLeft());
            split(((WherePartOper) part).getRight());
            return;
        }
        if (part instanceof WherePartCondition) {
            WherePartCondition c = (WherePartCondition) part;
            for (Attr a : attrs) {
                // A condition on an attribute missing from attrs matches no row and falls through
                // to kept.
                if (a.fda.getId() == c.getFactDscrAttrId()) {
                    Row row = new Row();
                    row.attr = a;
                    row.oper = c.getOper();
                    // Dates are printed with DATE_FORMAT so they parse back; other non-null values
                    // use String.valueOf.
                    row.value = c.getValue() instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) c.getValue())
                            : c.getValue() == null ? null : String.valueOf(c.getValue());
                    rows.add(row);
                    return;
                }
            }
        }
        kept = kept == null ? part : new WherePartOper(kept, WherePartTypes.AND, part);
    }

    @Override
    protected void okAction(ActionEvent e) {
        // Commits a cell still being edited; without this, text typed into the active cell would
        // not reach rows.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        // Starting from kept preserves the conditions that were not edited; kept K with rows R1,
        // R2 gives ((K AND R1) AND R2).
        WherePartObject where = kept;
        try {
            for (Row row : rows) {
                // Null checks take no value, so value() is not called and their value text is
                // ignored even if it would not parse.
                WherePartCondition c = row.oper == WherePartTypes.IS_NULL || row.oper == WherePartTypes.IS_NOT_NULL
                        ? new WherePartCondition(row.attr.fda.getId(), row.oper)
                        : new WherePartCondition(row.attr.fda.getId(), row.oper, value(row));
                where = where == null ? c : new WherePartOper(where, WherePartTypes.AND, c);
            }
        } catch (IllegalArgumentException ex) {
            // On a bad value the dialog shows a warning and stays open, and filter is left
            // unchanged because super.okAction is skipped.
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (filter == null)
            filter = new AddSqlValue();
        filter.setWherePart(where);
        super.okAction(e);
    }

    /**
     * The value typed for the row, as the attribute's type asks.
     */
    private static Object value(Row row) {
        // Empty text for an INTEGER or DOUBLE attribute fails to parse and is reported as a bad
        // value.
        String text = row.value == null ? "" : row.value.trim();
        try {
            switch (row.attr.fda.getType()) {
                case FieldTypes.INTEGER:
                    return Integer.valueOf(text);
                case FieldTypes.DOUBLE:
                    // A comma is accepted as the decimal separator, so "3,5" gives 3.5.
                    return Double.valueOf(text.replace(',', '.'));
                case FieldTypes.BOOLEAN:
                    // This never fails: any text other than "true", in any case, gives false.
                    return Boolean.valueOf(text);
                case FieldTypes.DATETIME:
                    // SimpleDateFormat is lenient by default, so 32.01.2020 rolls over to
                    // 01.02.2020 instead of failing.
                    return new SimpleDateFormat(DATE_FORMAT).parse(text);
                default:
                    return text;
            }
        } catch (NumberFormatException | ParseException e) {
            // Parse failures become IllegalArgumentException, which okAction catches and shows to
            // the user.
            throw new IllegalArgumentException("Неверное значение для \"" + row.attr + "\": " + text);
        }
    }

    /**
     * The filter with the edited conditions when closed with OK, else the filter given.
     */
    public AddSqlValue getAddSqlValue() {
        return filter;
    }

    private class RowsModel extends AbstractTableModel {
        private final String[] titles = {"Атрибут", "Условие", "Значение"};

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return titles[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The attribute column is read-only, so a row's attribute is fixed once the row is
            // added.
            return column > 0;
        }

        public Object getValueAt(int row, int column) {
            Row r = rows.get(row);
            // Column 0 returns the Attr itself, so the table displays it through toString as its
            // name.
            return column == 0 ? r.attr : column == 1 ? r.oper : r.value;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            Row r = rows.get(row);
            // Operator cells receive a WherePartTypes from the combo editor; value cells are
            // stored as their text.
            if (column == 1)
                r.oper = (WherePartTypes) value;
            else if (column == 2)
                r.value = value == null ? null : value.toString();
        }
    }
}
