/*
 * Table model for payments with four columns: type, payment date, actual date and amount. The
 * amount sits at index 3, which getMoneyColumn reports.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

public class PaymentsTableModel extends FinanceOperTableModel {

    public PaymentsTableModel(List<FinanceOper> data) {
        super(data);
    }

    @Override
    protected String[] initColumnNames() {
        return new String[]{
                "Тип платежа",
                "Дата платежа",
                "Дата фактическая",
                "Сумма"
        };
    }

    @Override
    protected int getMoneyColumn() {
        // Must stay in step with the position of "Сумма" in the names above.
        return 3;
    }
}
