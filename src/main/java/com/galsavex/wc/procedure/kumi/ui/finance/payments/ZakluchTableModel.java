/*
 * Table model with four columns: recalculation type, date, actual date and sum.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

public class ZakluchTableModel extends FinanceOperTableModel
{
    public ZakluchTableModel(List<FinanceOper> data)
    {
        super(data);
    }

    @Override
    protected String[] initColumnNames()
    {
        return new String[] {"Тип перерасчета", "Дата", "Дата фактическая", "Сумма"};
    }

    @Override
    protected int getMoneyColumn()
    {
        // Index 3 is "Сумма" in the names above, so the two must change together.
        return 3;
    }
}
