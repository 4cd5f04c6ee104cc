/*
 * Read-only table model over a list of DelayPayment objects with five fixed columns, where each
 * cell is taken from the payment by column number and wrapped in a StringContainer.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.container.StringContainer;
import com.galsavex.wc.util.finance.DelayPayment;

import java.util.ArrayList;
import java.util.List;

public class DelayTableModel extends CustomCellTableModel {
    private static final long serialVersionUID = 2552343993901122465L;

    protected List<String> columnNames = new ArrayList<String>();
    /**
     * Replaced by the constructor's list, which is kept as given, so clearData empties that same
     * list.
     */
    protected List<DelayPayment> data = new ArrayList<DelayPayment>();

    public DelayTableModel(List<DelayPayment> data) {
        this.data = data;

        init();
    }

    protected void init() {
        columnNames.add("Тип");
        columnNames.add("Дата начала");
        columnNames.add("Первый платеж");
        columnNames.add("Периодов");
        columnNames.add("Сумма");
    }

    public DelayPayment getDelayPayment(int row) {
        return data.get(row);
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public int getRowCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The column index is passed to getValueByNum, so column order must match the names added
        // in init.
        return new StringContainer(data.get(row).getValueByNum(column));
    }

    /**
     * Matches by id, not by object identity, so a reloaded copy of a payment is still found; oper
     * and its id must not be null.
     */
    public int indexOf(DelayPayment oper) {
        for (int i = 0; i < data.size(); ++i) {
            DelayPayment delayPayment = data.get(i);
            if (oper.getId().equals(delayPayment.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void clearData() {
        data.clear();
    }
}
