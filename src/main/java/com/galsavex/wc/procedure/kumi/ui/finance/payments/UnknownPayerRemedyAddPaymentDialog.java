/*
 * A match dialog for unknown-payer remedy payments. workMatch refuses payments that are fully
 * matched or are themselves match results, asks the controller for the operation to create, and
 * shows the inherited dialog on it. The entered sum must stay within that operation's amount. A
 * confirmed match is registered against the principal operation before the controller refreshes.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.procedure.kumi.ui.finance.UnknownPayerRemedyFinanceOperController;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.finance.FinanceOper;

import java.awt.Window;

import javax.swing.JOptionPane;

public class UnknownPayerRemedyAddPaymentDialog extends AddRentaRemedyDialog
{
    private final UnknownPayerRemedyFinanceOperController controller;
    private FinanceOper operToCreate;

    public UnknownPayerRemedyAddPaymentDialog(Window owner, FinanceOperController controller)
    {
        super(owner, controller);
        // The cast needs an UnknownPayerRemedyFinanceOperController; any other controller throws
        // ClassCastException here.
        this.controller = (UnknownPayerRemedyFinanceOperController) controller;
    }

    @Override
    public boolean workMatch(FinanceOper oper)
    {
        this.operToCreate = oper;
        // A payment with matches can still be matched until it is fully matched. One without
        // matches but with a principal operation is itself a match and is refused.
        if (controller.isMatchFinOper(this.operToCreate))
        {
            if (controller.isFullMatchFinOper(this.operToCreate))
            {
                JOptionPane.showMessageDialog(this, "Данный платеж полностью уточнен", "Сообщение",
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        else if (oper.getPrincipalOper() != null)
        {
            JOptionPane.showMessageDialog(this, "Данный платеж является уточненным", "Сообщение",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        this.operToCreate = controller.getMatchOperToCreate(this.operToCreate);

        return super.workMatch(this.operToCreate);
    }

    @Override
    protected boolean isEnablePayer()
    {
        return true;
    }

    @Override
    protected boolean isValidMatch()
    {
        // An empty sum field makes the match invalid. operToCreate must already have been set by
        // workMatch.
        Double matchSumm = summTextField.getValue() == null ? null : ((Number) summTextField.getValue()).doubleValue();
        if (matchSumm == null)
        {
            return false;
        }
        // With money 100, a sum of 60 passes and 150 fails, and zero takes this branch. A negative
        // sum must not fall below the rounded amount: with -50, a sum of -30 passes and -60 fails.
        if (matchSumm >= 0)
        {
            return matchSumm <= operToCreate.getMoney();
        }
        else
        {
            return matchSumm >= Math2.roundMoney2(operToCreate.getMoney());
        }
    }

    @Override
    protected void onOk()
    {
        super.onOk();

        if (isOkResult())
        {
            // Only in mode 3 is the payment added as a match of the principal operation and
            // operToCreate cleared; refresh runs after every confirmed OK.
            if (mode == 3)
            {
                controller.addMatchFinOper(operToCreate.getPrincipalOper(), getPayment());
                operToCreate = null;
            }
            controller.refresh();
        }
    }
}
