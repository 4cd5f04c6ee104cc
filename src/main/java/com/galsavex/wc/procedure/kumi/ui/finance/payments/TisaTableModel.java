/*
 * Table model for recalculations with three columns: type, date and amount, with the amount at
 * index 2.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

public class TisaTableModel extends FinanceOperTableModel {

    public TisaTableModel(List<FinanceOper> data) {
        super(data);
    }

    @Override
    protected String[] initColumnNames() {
        return new String[]{
                "Тип перерасчета", "Дата", "Сумма"
        };
    }

    @Override
    protected int getMoneyColumn() {
        return 2;
    }
}
