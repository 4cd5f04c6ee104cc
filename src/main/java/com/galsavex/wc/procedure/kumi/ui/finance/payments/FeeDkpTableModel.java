/*
 * Finance-operation table model with four fixed column names and the money value in column 3.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

public class FeeDkpTableModel extends FinanceOperTableModel {
    public FeeDkpTableModel(List<FinanceOper> data) {
        super(data);
    }

    @Override
    protected String[] initColumnNames() {
        return new String[] {"Тип корректировки", "Дата", "Дата фактическая", "Сумма"};
    }

    @Override
    protected int getMoneyColumn() {
        // Index 3 is the last of the four column names, and FinanceOperTableModel receives it
        // through this override.
        return 3;
    }
}
