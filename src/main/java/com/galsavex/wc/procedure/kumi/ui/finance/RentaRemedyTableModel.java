/*
 * Maps rent operations with fines and penalties to table cells. initColumnNames fixes seventeen
 * headings. getOperValue turns a column index into the text of the matching FinanceOper value:
 * dates use Russian formatting, money goes through formatMoneyPrint2, and type, period and UIN are
 * shown as they are. Headings and cases match by position, so a new column needs its heading and
 * its case at the same index.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Модель таблицы начислений/платежей по аренде с учётом неустойки
 */
public class RentaRemedyTableModel extends FinanceOperTableModel {
    public RentaRemedyTableModel(@NotNull List<FinanceOper> data) {
        super(data);
    }

    protected String[] initColumnNames() {
        return new String[] {
                "Тип", "Дата", "Дата фактическая",
                "Период начисления", "Сумма",
                "Начислено с начала года",
                "Оплачено с начала года",
                "Начислено пени", "Оплачено пени с начала года",
                "Заключение основного", "Заключение пени",
                "Сальдо основного платежа", "Сальдо пени",
                "УИН",
                "Начислено неустойки", "Оплачено неустойки", "Сальдо неустойки"
        };
    }

    protected String getOperValue(FinanceOper oper, int column) {
        switch (column) {
            case 0: return oper.getTypeName();
            case 1: return DateTimeUtil.formatDateRussian(oper.getDate());
            case 2: return DateTimeUtil.formatDateRussian(oper.getFactDate());
            case 3: return oper.getPeriod();

            // The operation's own amount. Columns 5 to 8 are the year-to-date totals named in the
            // headings.
            case 4: return FinanceUtil.formatMoneyPrint2(oper.getMoney());

            case 5: return FinanceUtil.formatMoneyPrint2(oper.getMoneyAmount());
            case 6: return FinanceUtil.formatMoneyPrint2(oper.getMoneyPaid());
            case 7: return FinanceUtil.formatMoneyPrint2(oper.getFeeAmount());
            case 8: return FinanceUtil.formatMoneyPrint2(oper.getFeePaid());

            case 9: return FinanceUtil.formatMoneyPrint2(oper.getMoneyZak());
            case 10: return FinanceUtil.formatMoneyPrint2(oper.getFeeZak());
            case 11: return FinanceUtil.formatMoneyPrint2(oper.getMoneySaldo());
            case 12: return FinanceUtil.formatMoneyPrint2(oper.getFeeSaldo());

            case 13: return oper.getGisGmpUin();
            // Columns 14 to 16 are the penalty trio placed after the UIN. They are separate from
            // the fine columns 7, 8, 10 and 12.
            case 14: return FinanceUtil.formatMoneyPrint2(oper.getMoneyPenalty());
            case 15: return FinanceUtil.formatMoneyPrint2(oper.getMoneyPenaltyPaid());
            case 16: return FinanceUtil.formatMoneyPrint2(oper.getMoneyPenaltySaldo());
            // An index outside 0 to 16 yields an empty cell, not an exception.
            default: return "";
        }
    }
}
