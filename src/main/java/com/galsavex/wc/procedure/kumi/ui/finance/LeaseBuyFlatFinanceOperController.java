/*
 * Runs the finance tab for a flat lease with buyout. It keeps all behaviour of
 * LeaseBuyFinanceOperController and only swaps in LeaseBuyFlatTableModel to show the operation
 * rows.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.LeaseBuyFlatTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LeaseBuyFlatFinanceOperController extends LeaseBuyFinanceOperController {
    public LeaseBuyFlatFinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
        super(ctx, dataSet);
    }

    @Override
    @NotNull
    protected FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
        // Builds a new model over the given list on each call.
        return new LeaseBuyFlatTableModel(tableData);
    }
}
