/*
 * A three-column model of operation type, date and sum, used by LeaseBuyMoneyPanel, with the sum
 * column reported as the money column.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

@SuppressWarnings("serial")
public class LeaseBuyMoneyTableModel extends FinanceOperTableModel {

	public LeaseBuyMoneyTableModel(List<FinanceOper> data) {
		super(data);
	}

	@Override
	protected String[] initColumnNames() {
		return new String[] {"Тип операции",
				"Дата", "Сумма"};
	}

	/**
	 * Index 2 is the "Сумма" column in the names above.
	 */
	@Override
	protected int getMoneyColumn() {
		return 2;
	}
	
}
