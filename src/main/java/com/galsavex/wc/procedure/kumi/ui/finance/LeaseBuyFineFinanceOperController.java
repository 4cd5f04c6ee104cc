/*
 * Runs the finance tab for a lease with buyout that also tracks fines. It supplies the fine table
 * model, the fine add-payment dialog and a money action that opens a payments dialog holding only
 * a fine money panel. createPayment first works on a copy of the operation: for a fine type, the
 * amount moves into the fine-accrued or fine-paid field and the main amount becomes zero. It then
 * writes that copy through LeaseBuyUtil with a data access taken from the context and closed
 * afterwards, and reloads the data. Failures are reported through showError and are not rethrown.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddLeaseBuyFinePaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.LeaseBuyFineMoneyPanel;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.LeaseBuyFineTableModel;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.PaymentsDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.PaymentsPanel;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.LeaseBuyUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class LeaseBuyFineFinanceOperController extends LeaseBuyFinanceOperController {
    public LeaseBuyFineFinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
        super(ctx, dataSet);
    }

    @Override
    @NotNull
    protected FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
        return new LeaseBuyFineTableModel(tableData);
    }

    @Override
    public void createPayment(FinanceOper anOper) {
        try {
            // идентификатор текущей записи
            Object leaseBuyId = dataSet.getField(pkFactDscrAttr.getAlias());

            // Starts as null so the finally block can tell whether a data access was ever obtained
            // and needs closing.
            DataAccessInterface dai = null;
            try {
                dai = ctx.getDataAccess();
                // The converted copy is written, so the operation passed in by the caller keeps
                // its original amounts.
                LeaseBuyUtil.createPayment(getRealFinOper(anOper), dai, leaseBuyId);
                // Reloads only after the write succeeded; on an exception the old data stays on
                // screen.
                resetData();
            } finally {
                // If getDataAccess itself failed, dai is still null and nothing is closed.
                if (dai != null)
                    ctx.closeDataAccess(dai);
            }
        } catch (Exception e) {
            // Also catches failures from getDataAccess, createPayment, resetData and
            // closeDataAccess, and shows them all under one message.
            showError(e, "Не удалось создать платеж");
        }
    }

    @NotNull
    private FinanceOper getRealFinOper(FinanceOper anOper) {
        // Works on a clone so that changing the amount fields leaves anOper untouched.
        FinanceOper oper = anOper.clone();
        // A non-fine operation goes back as an unchanged copy.
        if (!oper.isTypeFine()) {
            return oper;
        }

        // A fine operation with a null amount also goes back unchanged, with no fine field set.
        if (oper.getMoney() != null) {
            if (oper.isTypeMakeFine()) {
                // начисление пени
                oper.setMoneyFine(anOper.getMoney());

            } else if (oper.isTypePaidFine()) {
                // оплата пени
                oper.setMoneyFinePaid(anOper.getMoney());
            }
            // Zeroed for every fine type with an amount, even one that is neither make-fine nor
            // paid-fine. Example: make-fine with 150.0 gives moneyFine 150.0 and money 0.0.
            oper.setMoney(0.0);
        }
        return oper;
    }

    @Override
    public AddPaymentDialog createAddPaymentDialog(Window owner) {
        return new AddLeaseBuyFinePaymentDialog(owner, this);
    }

    @Override
    protected AbstractAction createMoneyAction() {
        AbstractAction aa = new AbstractAction() {
            // Created on the first click and reused on later clicks, so the dialog keeps its state
            // between openings.
            private PaymentsDialog dialog;

            public void actionPerformed(ActionEvent e) {
                if (dialog == null)
                    dialog = new PaymentsDialog(SwingUtilities.getWindowAncestor(getFinOperDialog()), LeaseBuyFineFinanceOperController.this) {
                        protected PaymentsPanel[] createPaymentPanels(FinanceOperController controller) {
                            return new PaymentsPanel[] {new LeaseBuyFineMoneyPanel(controller)};
                        }
                        protected boolean hasDelay() {
                            return false;
                        }
                        protected boolean hasTisa() {
                            return false;
                        }
                        protected boolean hasFeeDkp() {
                            return false;
                        }
                        public boolean hasCourt() {
                            return false;
                        }
                    };
                dialog.work();
                // Refreshes the tab once work returns, so any accruals entered in the dialog show
                // up in the table.
                doRefresh();
            }
        };
        // Registers the action with its icon and caption; it returns the same action object that
        // it configured.
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/add.gif", "Начисления", "Начисления", false);
        return aa;
    }
}
