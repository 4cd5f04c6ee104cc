/*
 * Toolbar for the unknown-payer finance screen whose initChecks override is empty, so the
 * inherited check setup is skipped.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

public class UnknownPayerFinanceOperToolbar extends FinanceOperToolbar{

    public UnknownPayerFinanceOperToolbar(FinanceOperController controller) {
        super(controller);
    }

    @Override
    protected void initChecks(FinanceOperController controller) {
        //not implemented
    }
}
