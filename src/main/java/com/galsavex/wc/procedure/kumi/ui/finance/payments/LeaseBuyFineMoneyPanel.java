/*
 * Lease-buy money panel that changes only which payment dialog the parent class creates.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;

import javax.swing.SwingUtilities;

public class LeaseBuyFineMoneyPanel extends LeaseBuyMoneyPanel {
    public LeaseBuyFineMoneyPanel(FinanceOperController controller) {
        super(controller);
    }

    @Override
    protected AddPaymentDialog createAddPaymentDialog() {
        // getWindowAncestor returns null if the panel is not yet inside a window when this runs,
        // leaving the dialog with no owner.
        return new AddLeaseBuyFineMoneyDialog(SwingUtilities.getWindowAncestor(this), controller);
    }
}
