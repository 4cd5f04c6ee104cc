/*
 * Reuses the parent payment dialog and changes only its list of operation types. It appends one
 * fine payment after the parent's six.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.LeaseBuyUtil;

import java.awt.Window;
import java.util.Arrays;

/**
 * Диалог платежей по договору купли-продажи зданий: к оплатам по графику добавляется оплата штрафа.
 */
public class AddLeaseBuyFinePaymentDialog extends AddLeaseBuyPaymentDialog {
	private static final long serialVersionUID = 6405721829357104228L;

	public AddLeaseBuyFinePaymentDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		FinanceOperType[] base = super.createOperTypes();
		FinanceOperType[] types = Arrays.copyOf(base, base.length + 1);
		// Putting it last keeps the parent's default index 0, the schedule payment, pointing at
		// the same type; with six parent types the fine payment lands at index 6.
		types[base.length] = new FinanceOperType(LeaseBuyUtil.OP_TYPE_FINE_PAID, "Оплата штрафа", -1);
		return types;
	}
}
