/*
 * Gives the parent payment dialog the payment types of an instalment sale. Two lease-buy payments
 * come first, followed by four court and return types shared through FinanceOperType constants.
 * The first of them is the default.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.LeaseBuyUtil;

import java.awt.Window;

/**
 * Диалог платежей по договору купли-продажи с рассрочкой: оплаты по графику рассрочки и пени.
 */
public class AddLeaseBuyPaymentDialog extends AddPaymentDialog {
	private static final long serialVersionUID = -3148235063372184401L;

	public AddLeaseBuyPaymentDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		// Keep the schedule payment first, because getDefaultPaymentType returns index 0. The fine
		// subclass appends after these six entries, at index 6.
		return new FinanceOperType[] {
				new FinanceOperType(LeaseBuyUtil.OP_TYPE_PAID, "Оплата по графику рассрочки", -1),
				new FinanceOperType(LeaseBuyUtil.OP_TYPE_FEE_PAID, "Оплата пени", -1),
				FinanceOperType.OP_TYPE_MONEY_PAID_COURT_OBJ, FinanceOperType.OP_TYPE_FEE_PAID_COURT_OBJ,
				FinanceOperType.OP_TYPE_MONEY_RETURN_OBJ, FinanceOperType.OP_TYPE_FEE_RETURN_OBJ };
	}

	/**
	 * Index 0 of createOperTypes: payment by the delay schedule.
	 */
	@Override
	protected int getDefaultPaymentType() {
		return 0;
	}
}
