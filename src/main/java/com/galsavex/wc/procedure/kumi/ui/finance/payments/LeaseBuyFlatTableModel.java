/*
 * Gives an eight-column simplified view of the installment operations. It keeps the same
 * visibility rules as the full table: the accrual is debt plus percent, payments that are
 * conclusions are left out of the payment column, and type -200 rows show every amount. It extends
 * LeaseBuyMoneyTableModel but replaces both its column names and its cell values.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.util.List;

@SuppressWarnings("serial")
public class LeaseBuyFlatTableModel extends LeaseBuyMoneyTableModel {

	public LeaseBuyFlatTableModel(List<FinanceOper> data) {
		super(data);
	}

	@Override
	protected String[] initColumnNames() {
		// The order of these names matches cases 0 to 7 in getOperValue.
		return new String[] {"Тип",
				"Дата", "Дата фактическая", "Начислено", "Оплата", "Заключение", "Сальдо задолженности", "УИН"};
	}

	@Override
	protected String getOperValue(FinanceOper oper, int column) {
		// тип -200: состояние на дату, показываются все суммы
		boolean ondate = oper.getType() == -200;
		switch (column) {
		case 0:
			return oper.getTypeName();
		case 1: //Дата
			return DateTimeUtil.formatDateRussian(oper.getDate());
		case 2: //факт. дата
			return DateTimeUtil.formatDateRussian(oper.getFactDate());
		case 3: //Начислено
			return !oper.isMoneyAmount() && !ondate ? "" : 		
			FinanceUtil.formatMoneyPrint2(oper.getDebtAmount() + oper.getPercentAmount());
		case 4: //Оплата
			if ((oper.isMoneyPaid() && ! oper.isZakluch()) || ondate) {
				return FinanceUtil.formatMoneyPrint2(oper.getMoneyPaid());
			}
			return "";
		case 5: //Заключение основного
			if (!oper.isZakluch() && !ondate) {
				return "";				
			}
			return FinanceUtil.formatMoneyPrint2(oper.getMoneyZak());
		case 6: //Сальдо текущей задолж
			return FinanceUtil.formatMoneyPrint2(oper.getMoneySaldo());
		case 7: // УИН
			return oper.getGisGmpUin();
		default:
			break;
		}
		return "";
	}
	
	/**
	 * The parent returns 2, which here would point at the actual-date column rather than a sum.
	 * Returning -1 matches no column index.
	 */
	@Override
	protected int getMoneyColumn() {
		return -1;
	}
}
