/*
 * A table model for court decisions that reuses FinanceOperTableModel over a list of FinanceOper
 * rows. It supplies four column titles and marks the sum column as the money column.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;

import java.util.List;

/**
 * Модель данных таблицы судебных решений
 * 
 */
public class CourtTableModel extends FinanceOperTableModel {

	public CourtTableModel(List<FinanceOper> data) {
		super(data);
	}

	@Override
	protected String[] initColumnNames() {
		return new String[] { "Тип корректировки", "Дата", "Дата фактическая", "Сумма" };
	}

	@Override
	protected int getMoneyColumn() {
		// Column indices count from 0, so 3 is "Сумма", the last of the four titles.
		return 3;
	}
}
