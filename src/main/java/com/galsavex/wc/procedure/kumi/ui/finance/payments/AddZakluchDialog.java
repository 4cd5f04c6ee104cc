/*
 * Sets up the shared payment dialog for conclusions. It fixes the window title and the list of
 * selectable operation types. It turns off the Isp list, the money type choice and the UFK date by
 * returning false from the base class hooks. The hooks for the default payment type and document
 * type both return 0. AddLeaseBuyZakluchDialog extends this class and narrows the type list
 * further.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.util.finance.FinanceOperType;

import java.awt.Window;

/**
 * Диалог платежей таблицы "Заключения"
 * 
 */
public class AddZakluchDialog extends AddPaymentDialog {
	private static final long serialVersionUID = 2564951123261018090L;

	/**
	 * Конструктор, инициализация gui
	 * 
	 * @param owner
	 *            - Владелец диалога
	 */
	public AddZakluchDialog(Window owner, FinanceOperController controller) {
		super(owner, controller);
	}

	@Override
	protected FinanceOperType[] createOperTypes() {
		// The list pairs money and fee variants of the conclusion, zero, saldo and reset types,
		// alongside amount and delay types. It ends with the single court fee reset type.
		return new FinanceOperType[] { //
		FinanceOperType.OP_TYPE_MONEY_ZAKL_OBJ, FinanceOperType.OP_TYPE_FEE_ZAKL_OBJ, //
				FinanceOperType.OP_TYPE_OBOGOSH_AMOUNT_OBJ, FinanceOperType.OP_TYPE_MONEY_AMOUNT_DELAY_OBJ, //
				FinanceOperType.OP_TYPE_PERCENT_AMOUNT_OBJ, FinanceOperType.OP_TYPE_PERCENT_AMOUNT_DELAY_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_ZERO_OBJ, FinanceOperType.OP_TYPE_FEE_ZERO_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_SALDO_OBJ, FinanceOperType.OP_TYPE_FEE_SALDO_OBJ, //
				FinanceOperType.OP_TYPE_MONEY_RESET_OBJ, FinanceOperType.OP_TYPE_FEE_RESET_OBJ, //
				FinanceOperType.OP_TYPE_FEE_RESET_COURT_OBJ };
	}

	@Override
	protected String dialogTitle() {
		return "Добавление заключений(платежи)";
	}

	@Override
	protected boolean enableIspList() {
		return false;
	}

	@Override
	protected boolean enableMoneyType() {
		return false;
	}

	@Override
	protected boolean isEnableUfkDate() {
		return false;
	}

	@Override
	protected int getDefaultPaymentType() {
		return 0;
	}

	@Override
	protected int getDefaultDocType() {
		return 0;
	}
}
