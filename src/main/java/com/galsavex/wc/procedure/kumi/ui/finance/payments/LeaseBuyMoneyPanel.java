/*
 * Shows the accrual side of the operations as a tab. createTableModel filters the controller's
 * operations through isMyOper and wraps the result in a LeaseBuyMoneyTableModel. The add action
 * opens AddLeaseBuyMoneyDialog, owned by the window that holds this panel.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class LeaseBuyMoneyPanel extends PaymentsPanel {

	private static final long serialVersionUID = -6798007183379839435L;
	
	public LeaseBuyMoneyPanel(FinanceOperController controller) {
		super(controller, "Начисления", false, false);
	}

	@Override
	protected FinanceOperTableModel createTableModel() {
		// The list is read from the controller each time a model is built, so the table reflects
		// the operations present at that moment.
		List<FinanceOper> opers = controller.getFinOpers();
		List<FinanceOper> moneys = new ArrayList<>();
		for (FinanceOper oper : opers) {
			if (isMyOper(oper)) {
				moneys.add(oper);
			}
		}
		return new LeaseBuyMoneyTableModel(moneys);
	}
	
	@Override
	protected AddPaymentDialog createAddPaymentDialog() {
		return new AddLeaseBuyMoneyDialog(SwingUtilities.getWindowAncestor(this), controller);
	}

	@Override
	protected boolean isMyOper(@NotNull FinanceOper oper) {
		// Money accruals are kept except type 141, type 172 without an id, and fine-making types.
		// For example, a type 172 operation with a null id is rejected, while the same type with
		// an id is kept. Fee accruals and set-remain operations are accepted, and anything else is
		// rejected.
		if (oper.isMoneyAmount()) {
			if (((oper.getType() == 141)) 
					|| (oper.getType() == 172 && oper.getId() == null)
					|| oper.isTypeMakeFine()) {
				return false;
			}
			return true;
		} else if (oper.isFeeAmount()) {
			// пени
			return true;
		} else if (oper.isSetRemain()) {
			// установка остатка
			return true;
		}
		return false;
	}


}
