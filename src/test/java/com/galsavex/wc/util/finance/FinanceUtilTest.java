/*
 * Exercises FinanceUtil's balance and schedule calculations on FinanceOper records, and its money
 * and calendar helpers on fixed values. The balance methods write their results into the records
 * they are given, so each test builds records with oper, passes them in date order and reads
 * totals, penalties and remains back from the same objects. Charges are positive and payments
 * negative in every test.
 */
package com.galsavex.wc.util.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

class FinanceUtilTest {

    private static FinanceOper oper(int type, LocalDate date, double money) {
        FinanceOper o = new FinanceOper();
        o.setType(type);
        o.setDate(date);
        o.setMoney(money);
        return o;
    }

    @Test
    void saldoAccruesPenaltyOnDebtBetweenOperations() {
        List<RefinRate> rates = Collections.singletonList(new RefinRate(LocalDate.of(2019, 1, 1), 6.0));
        // At 6% the daily penalty is amount * 6 / 300 / 100, so 30000 * 0.0002 = 6.00 a day.
        FinanceOper amount = oper(FinanceOperType.OP_TYPE_MONEY_AMOUNT, LocalDate.of(2020, 1, 10), 30000);
        FinanceOper paid = oper(FinanceOperType.OP_TYPE_MONEY_PAID, LocalDate.of(2020, 1, 20), -10000);
        FinanceOper feePaid = oper(FinanceOperType.OP_TYPE_FEE_PAID, LocalDate.of(2020, 1, 25), -50);

        FinanceUtil.calcSaldo(new KrskFeeCalculator(), rates, Arrays.asList(amount, paid, feePaid), null);

        assertEquals(30000, amount.getMoneySaldo(), 1e-9);
        // 10 days on 30000 at 6%/300
        assertEquals(60.0, paid.getFee(), 1e-9);
        // The payment of -10000 lowers the balance to 20000 and is reported back as a positive
        // paid amount.
        assertEquals(20000, paid.getMoneySaldo(), 1e-9);
        assertEquals(10000, paid.getMoneyPaid(), 1e-9);
        // 5 days on 20000 = 20.00, less the fee payment of 50
        assertEquals(60 + 20 - 50, feePaid.getFeeSaldo(), 1e-9);
        assertEquals(50, feePaid.getFeePaid(), 1e-9);
    }

    @Test
    void yearTotalsRestartAndRecalcRecordsStayOutOfSaldo() {
        FinanceOper dec = oper(FinanceOperType.OP_TYPE_MONEY_AMOUNT, LocalDate.of(2019, 12, 10), 100);
        FinanceOper jan = oper(FinanceOperType.OP_TYPE_MONEY_AMOUNT, LocalDate.of(2020, 1, 10), 100);
        FinanceOper recalc = oper(FinanceOperType.OP_TYPE_FEE_AUTO_RESET, LocalDate.of(2020, 1, 11), -7);

        // No calculator and no rates, so only the sums are checked and no penalty is added.
        FinanceUtil.calcSaldo(null, Collections.<RefinRate>emptyList(), Arrays.asList(dec, jan, recalc), null);

        // The amount total starts again in the new year and holds only the second charge, while
        // the balance carries both: 100 + 100 = 200.
        assertEquals(100, jan.getMoneyAmount(), 1e-9);
        assertEquals(200, jan.getMoneySaldo(), 1e-9);
        // The -7 of the reset record is not taken into the penalty balance, which stays 0.
        assertEquals(0, recalc.getFeeSaldo(), 1e-9);
    }

    @Test
    void dizoNsoAccrualIsPaidByAnEarlierAdvanceButNotByAPenaltyPayment() {
        List<RefinRate> rates = Collections.singletonList(new RefinRate(LocalDate.of(2019, 1, 1), 6.0));
        FinanceOper advance = oper(FinanceOperType.OP_TYPE_MONEY_PAID, LocalDate.of(2020, 1, 5), -600);
        FinanceOper amount = new DizoNsoFinanceOper();
        amount.setType(FinanceOperType.OP_TYPE_MONEY_AMOUNT);
        amount.setDate(LocalDate.of(2020, 1, 10));
        amount.setMoney(1000.0);
        amount.setPeriod("1");
        FinanceOper feePaid = oper(FinanceOperType.OP_TYPE_FEE_PAID, LocalDate.of(2020, 1, 20), -400);
        advance.setPeriod("");
        feePaid.setPeriod("");

        FinanceUtil.calcDizoNso(rates, Arrays.asList(advance, amount, feePaid), LocalDate.of(2020, 3, 1), false);

        // The earlier advance of 600 covers part of the accrual of 1000, leaving 400. The later
        // payment of 400 is a penalty payment, so the money balance stays at 400.
        assertEquals(400, amount.getRemain(), 1e-9);
        assertEquals(400, feePaid.getMoneySaldo(), 1e-9);
    }

    @Test
    void delayScheduleSplitsSumMonthlyWithRemainderInLastPayment() {
        List<FinanceOper> shedule = FinanceUtil.genDelayShedule(FinanceOperType.OP_TYPE_MONEY_DELAY, 100.0, 3,
                LocalDate.of(2020, 1, 31), null);
        assertEquals(3, shedule.size());
        // 100 / 3 rounds to 33.33 for each installment except the last, which takes the rest: 100
        // - 2 * 33.33 = 33.34.
        assertEquals(33.33, shedule.get(0).getMoney(), 1e-9);
        assertEquals(33.34, shedule.get(2).getMoney(), 1e-9);
        // Monthly steps from a month's last day are clamped to the shorter month's last day, 29 in
        // a leap February.
        assertEquals(LocalDate.of(2020, 2, 29), shedule.get(1).getDate());
        // Zero installments is rejected rather than dividing the sum by zero.
        assertThrows(IllegalArgumentException.class,
                () -> FinanceUtil.genDelayShedule(FinanceOperType.OP_TYPE_MONEY_DELAY, 100.0, 0, LocalDate.of(2020, 1, 1), null));
    }

    @Test
    void moneyIsRoundedHalfUpAndPrintedWithGroups() {
        // The double nearest 2.675 is slightly below it, so getting 2.68 shows that half-up
        // rounding works on the decimal value.
        assertEquals(2.68, FinanceUtil.roundMoney2(2.675), 1e-9);
        // The print format groups thousands with spaces and uses a comma before the cents;
        // formatMoney2 uses a point and no grouping.
        assertEquals("1 234 567,50", FinanceUtil.formatMoneyPrint2(1234567.5));
        assertEquals("-1 000,00", FinanceUtil.formatMoneyPrint2(-1000.0));
        assertEquals("12.30", FinanceUtil.formatMoney2(12.3));
    }

    @Test
    void saldoOnDateAddsPenaltySinceLastOperation() {
        List<RefinRate> rates = Collections.singletonList(new RefinRate(LocalDate.of(2019, 1, 1), 6.0));
        FinanceOper amount = oper(FinanceOperType.OP_TYPE_MONEY_AMOUNT, LocalDate.of(2020, 1, 10), 30000);
        // calcSaldo first fills the record's balances, and saldoOnDate then builds on them.
        FinanceUtil.calcSaldo(new KrskFeeCalculator(), rates, Collections.singletonList(amount), null);

        FinanceOper saldo = FinanceUtil.saldoOnDate(new KrskFeeCalculator(), rates, LocalDate.of(2020, 1, 15),
                Collections.singletonList(amount));

        assertEquals(FinanceOperType.OP_TYPE_SALDO_ON_DATE, saldo.getType());
        assertEquals(30000, saldo.getMoneySaldo(), 1e-9);
        // Five days on 30000 at 6.00 a day gives 30.00 of penalty up to the requested day.
        assertEquals(30.0, saldo.getFeeSaldo(), 1e-9);
    }

    @Test
    void nextWorkDateSkipsWeekendAndHolidays() {
        // 2020-01-04 is a Saturday, the Monday after is a holiday
        assertEquals(LocalDate.of(2020, 1, 7), FinanceUtil.nextWorkDate(LocalDate.of(2020, 1, 4),
                Collections.singleton(LocalDate.of(2020, 1, 6))));
    }

    @Test
    void paidTypesAreConvertedKeepingMoneyOrPenalty() {
        // The plain paid type 4 maps to the penalty court type and 2 to the money court type.
        assertEquals(FinanceOperType.OP_TYPE_FEE_PAID_COURT_SPOR_OBJ.getId(), FinanceOperType.convertPaid2courtSpor(4));
        assertEquals(FinanceOperType.OP_TYPE_MONEY_PAID_COURT_OBJ.getId(), FinanceOperType.convertPaid2courtPaid(2));
    }
}
