/*
 * Restricts the conclusions payment dialog to two operation types, the money and fee conclusion
 * types, and overrides nothing else. The title, hidden lists and defaults all come from
 * AddZakluchDialog.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.finance.FinanceOperType;

import java.awt.Window;

/**
 * Диалог платежей таблицы "Выкуп аренды"
 * 
 */
public class AddLeaseBuyZakluchDialog extends AddZakluchDialog {
	/**
	 * Конструктор, инициализация gui
	 * 
	 * @param owner
	 *            - Владелец диалога
	 */
	public AddLeaseBuyZakluchDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		// This keeps only the first two entries of the parent's list, in the same order.
		return new FinanceOperType[] { FinanceOperType.OP_TYPE_MONEY_ZAKL_OBJ,
				FinanceOperType.OP_TYPE_FEE_ZAKL_OBJ };
	}
}
