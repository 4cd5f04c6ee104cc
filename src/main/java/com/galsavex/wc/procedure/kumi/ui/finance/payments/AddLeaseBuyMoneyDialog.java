/*
 * Turns the parent entry dialog into an accrual dialog by giving it its own title and a fixed list
 * of two operation types. The fine subclass builds on that list.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.LeaseBuyUtil;

import java.awt.Window;

/**
 * Диалог начислений по договору купли-продажи с рассрочкой: начисление пени и установка остатка
 * задолженности (досрочное погашение). Начисления по графику (141) вводятся графиком, не здесь.
 */
public class AddLeaseBuyMoneyDialog extends AddZakluchDialog {
	private static final long serialVersionUID = 2086403337169824517L;

	public AddLeaseBuyMoneyDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);
	}

	@Override
	protected String dialogTitle() {
		return "Добавление начислений";
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		// The order is relied on: the fee accrual is index 0, setting the remainder is index 1,
		// and the fine subclass appends at index 2.
		return new FinanceOperType[] {
				new FinanceOperType(LeaseBuyUtil.OP_TYPE_FEE_AMOUNT, "Начисление пени", 1),
				new FinanceOperType(LeaseBuyUtil.OP_TYPE_SET_REMAIN, "Установка остатка задолженности", -1) };
	}
}
