/*
 * A PaymentsPanel that lists only operations whose isZakluch is true, shown in a ZakluchTableModel
 * under the name "Заключения". Its add dialog comes from the controller's createZakluchDialog,
 * with the window holding this panel as owner.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class ZakluchPanel extends PaymentsPanel
{
    private static final long serialVersionUID = -6798007183379839425L;

    public ZakluchPanel(FinanceOperController controller)
    {
        super(controller, "Заключения", false, false);
    }

    @Override
    protected FinanceOperTableModel createTableModel()
    {
        return new ZakluchTableModel(getMyOpers());
    }

    @Override
    protected AddPaymentDialog createAddPaymentDialog()
    {
        // The owner is null while the panel is not inside a window.
        return controller.createZakluchDialog(SwingUtilities.getWindowAncestor(this));
    }

    @Override
    protected boolean isMyOper(@NotNull FinanceOper oper)
    {
        return oper.isZakluch();
    }
}
