/*
 * Add-payment dialog for payments from an unknown payer that adds match handling on top of the
 * base dialog. workMatch first rejects fully matched or already matched payments. It then swaps in
 * the controller's template operation before running the base flow. isValidMatch checks the
 * entered amount against that template's amount. After a successful OK, onOk records the match
 * against the principal operation and refreshes the controller.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.procedure.kumi.ui.finance.UnknownPayerFinanceOperController;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.finance.FinanceOper;

import java.awt.Window;

import javax.swing.JOptionPane;

public class UnknownPayerAddPaymentDialog extends AddPaymentDialog {

    private final UnknownPayerFinanceOperController controller;
    private FinanceOper operToCreate;

    public UnknownPayerAddPaymentDialog(Window owner, FinanceOperController controller) {
        super(owner, controller);
        // The controller passed in must be an UnknownPayerFinanceOperController, otherwise this
        // cast throws ClassCastException.
        this.controller = (UnknownPayerFinanceOperController) controller;
    }

    @Override
    public boolean workMatch(FinanceOper oper) {
        operToCreate = oper;
        // A payment the controller treats as matchable is refused only when it is fully matched.
        // Otherwise, a payment that already has a principal operation is refused as already
        // matched.
        if (controller.isMatchFinOper(operToCreate)) {
            if (controller.isFullMatchFinOper(operToCreate)) {
                JOptionPane.showMessageDialog(this,
                        "Данный платеж полностью уточнен",
                        "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } else {
            if (oper.getPrincipalOper() != null) {
                JOptionPane.showMessageDialog(this,
                        "Данный платеж является уточненным",
                        "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }

        operToCreate = controller.getMatchOperToCreate(operToCreate);
        return super.workMatch(operToCreate);
    }

    @Override
    protected boolean isEnablePayer() {
        return true;
    }

    @Override
    protected boolean isValidMatch() {
        Double matchSumm = summTextField.getValue() == null ? null : ((Number) summTextField.getValue()).doubleValue();
        if (matchSumm == null) {
            return false;
        }

        // An empty amount is invalid. A non-negative amount may not exceed the operation's money:
        // with 100 on the operation, 100 passes and 150 fails. A negative amount must not be below
        // the rounded money.
        if (matchSumm >= 0) {
            return matchSumm <= operToCreate.getMoney();
        } else {
            return matchSumm >= Math2.roundMoney2(operToCreate.getMoney());
        }
    }

    @Override
    protected void onOk() {
        // super.onOk runs first so that isOkResult reflects this OK press.
        super.onOk();
        if (isOkResult()) {
            if (mode == 3) {
                // Records the match against the principal operation and clears operToCreate, so a
                // later OK cannot reuse it.
                controller.addMatchFinOper(operToCreate.getPrincipalOper(), getPayment());
                operToCreate = null;
            }

            controller.refresh();
        }
    }
}
