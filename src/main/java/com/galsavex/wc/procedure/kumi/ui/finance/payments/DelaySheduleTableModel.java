/*
 * Table model for a schedule of FinanceOper rows in which, once made editable, only the column 3
 * money value can be changed.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

public class DelaySheduleTableModel extends PaymentsTableModel {
    /**
     * False until setEditable(true), so a new model is read-only.
     */
    private boolean isEditable;

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public DelaySheduleTableModel(List<FinanceOper> data) {
        super(data);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return isEditable && columnIndex == 3;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Writes to any other column are ignored; the value must be a Double or the cast throws
        // ClassCastException, and the row's cache is then cleared.
        if (column == 3) {
            FinanceOper financeOper = getFinanceOper(row);
            financeOper.setMoney((Double)aValue);
            clearCache(row);
        }
    }
}
