/*
 * Reuses the whole parent dialog and changes only its list of operation types. It appends one fine
 * accrual after the types the parent supplies.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.LeaseBuyUtil;

import java.awt.Window;
import java.util.Arrays;

/**
 * Диалог начислений по договору купли-продажи зданий: к начислениям добавляется начисление штрафа.
 */
public class AddLeaseBuyFineMoneyDialog extends AddLeaseBuyMoneyDialog {
	private static final long serialVersionUID = -511942278601337642L;

	public AddLeaseBuyFineMoneyDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		FinanceOperType[] base = super.createOperTypes();
		// Copying into an array one longer keeps the parent's types at their indexes and puts the
		// fine last: the parent's two types stay at 0 and 1, and the fine takes index 2.
		FinanceOperType[] types = Arrays.copyOf(base, base.length + 1);
		types[base.length] = new FinanceOperType(LeaseBuyUtil.OP_TYPE_FINE_AMOUNT, "Начисление штрафа", 1);
		return types;
	}
}
