/*
 * Turns each FinanceOper into text cells for an eighteen-column installment table covering
 * accruals, fees, payments, conclusions, balances, the UIN and fines. The names in initColumnNames
 * and the cases in getOperValue line up index by index. Most amount cells stay blank unless the
 * operation carries that kind of sum, but an operation of type -200 forces them to show. The date
 * cells and the three balance cells (11, 12, 17) are formatted on every row.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("serial")
public class LeaseBuyFineTableModel extends FinanceOperTableModel {

	public LeaseBuyFineTableModel(@NotNull List<FinanceOper> data) {
		super(data);
	}

	@Override
	protected String[] initColumnNames() {
		// The position of each name is the column index that getOperValue switches on, so
		// inserting or moving a name means shifting the matching case as well.
		return new String[] {"Тип",
				"Дата", "Дата фактическая", "Начислено по графику рассрочки", "Ежемесячный платеж", "Сумма процента",
				"Начислено пени", "Оплата по графику рассрочки", "Оплата пени", "Заключение основного",
				"Заключение пени",
				"Сальдо текущей задолженности по графику рассрочки", "Сальдо пени",
				"Сальдо остатка задолженности по графику рассрочки", "УИН", "Начислено по штрафам", "Оплачено по штрафам",
				"Сальдо по штрафам"};
	}

	@Override
	protected String getOperValue(FinanceOper oper, int column) {
		// тип -200: состояние на дату, показываются все суммы
		boolean ondate = oper.getType() == -200;
		// Any index above 17 reaches the default branch and yields an empty string.
		switch (column) {
		case 0:
			return oper.getTypeName();
		case 1: //дата
			return DateTimeUtil.formatDateRussian(oper.getDate());
		case 2: //факт. дата
			return DateTimeUtil.formatDateRussian(oper.getFactDate());
		case 3: // Начислено по рассрочке = сраз.сумма+процент начис.
			// This cell is blank unless the row is a money accrual or of type -200; for example,
			// debt 1000.00 plus percent 50.00 prints as the formatted 1050.00.
			return !oper.isMoneyAmount() && !ondate ? "" : 		
			FinanceUtil.formatMoneyPrint2(oper.getDebtAmount() + oper.getPercentAmount());
		case 4: // Ежемесячный платеж
			return !oper.isMoneyAmount() && !ondate ? "" : FinanceUtil.formatMoneyPrint2(oper.getDebtAmount());
		case 5: // Сумма процента
			return !oper.isMoneyAmount() && !ondate ? "" : FinanceUtil.formatMoneyPrint2(oper.getPercentAmount());
		case 6: // Начислено пени
			// Only an exact zero is hidden, and only on rows not of type -200; a negative fee
			// still prints.
			if (oper.getFeeAmount() == 0. && !ondate) 
				return "";
			return FinanceUtil.formatMoneyPrint2(oper.getFeeAmount());
		case 7: //Оплата по графику рассрочки
			// A payment that is also a conclusion is kept out of this column, so its sums appear
			// only under columns 9 and 10; a type -200 row always shows the paid amount here.
			if ((oper.isMoneyPaid() && ! oper.isZakluch()) || ondate) {
				return FinanceUtil.formatMoneyPrint2(oper.getMoneyPaid());
			}
			return "";
		case 8: //Оплата пени
			if ((oper.isFeePaid() && ! oper.isZakluch()) || ondate) {
				return FinanceUtil.formatMoneyPrint2(oper.getFeePaid());
			}
			return "";
		case 9: //Заключение основного
			if (!oper.isZakluch() && !ondate) {
				return "";				
			}
			return FinanceUtil.formatMoneyPrint2(oper.getMoneyZak());
		case 10: //Заключение пени
			if (!oper.isZakluch() && !ondate) {
				return "";				
			}
			return FinanceUtil.formatMoneyPrint2(oper.getFeeZak());
		case 11: //Сальдо текущей задолж по графику
			return FinanceUtil.formatMoneyPrint2(oper.getMoneySaldo());
		case 12: //Сальдо пени
			return FinanceUtil.formatMoneyPrint2(oper.getFeeSaldo());
		case 13: //Сальдо остатка задолженности
			// For non-accrual rows the remainder comes from getMoney. A set-remain row shows it
			// negated, so money -300 prints as 300. A type -201 row shows its absolute value, and
			// any other row is blank. Accrual rows and type -200 rows show getRemain instead.
			if (!oper.isMoneyAmount() && !ondate) {
				if (oper.isSetRemain()) {
					return FinanceUtil.formatMoneyPrint2(-oper.getMoney());					
				} else if (oper.getType() == -201) {
					return FinanceUtil.formatMoneyPrint2(Math.abs(oper.getMoney()));
				}
				return "";
			}
			return FinanceUtil.formatMoneyPrint2(oper.getRemain());
		case 14: // УИН
			return oper.getGisGmpUin();
		case 15: // Начислено по штрафам
			// The fine cells hide zero without the type -200 override, so a type -200 row with no
			// fines stays blank here, unlike columns 3 to 10.
			return oper.getMoneyFine() == 0 ? "" : FinanceUtil.formatMoneyPrint2(oper.getMoneyFine());
		case 16: // Оплачено по штрафам
			return oper.getMoneyFinePaid() == 0 ? "" : FinanceUtil.formatMoneyPrint2(oper.getMoneyFinePaid());
		case 17: // Сальдо по штрафам
			// The fine balance is printed even when it is zero.
			return FinanceUtil.formatMoneyPrint2(oper.getMoneyFineSaldo());
		default:
			break;
		}
		return "";
	}
	
}
