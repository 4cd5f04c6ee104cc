/*
 * Checks the penalty calculators against a refinancing rate table that rises from 6% to 9% at the
 * start of the next month. KrskFeeCalculator either splits the overdue days at a rate change or,
 * with METHOD_DUE_DATE_RATE, charges one rate for all days, and it charges nothing without debt or
 * delay. FixKoefFeeCalculator charges a fixed daily percent whatever the rate table says.
 */
package com.galsavex.wc.util.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

class FeeCalculatorTest {

    private final List<RefinRate> rates = Arrays.asList(
            new RefinRate(LocalDate.of(2020, 1, 1), 6.0),
            new RefinRate(LocalDate.of(2020, 2, 1), 9.0));

    @Test
    void rateChangeSplitsThePeriodUnlessRateOfDueDateIsUsed() {
        // Jan 30..31 at 6% (2 days) and Feb 1..3 at 9% (3 days): 30000 * (2*0.02 + 3*0.03) / 100 = 39.00
        KrskFeeCalculator calc = new KrskFeeCalculator();
        assertEquals(39.0, calc.calcFee(rates, 30000, LocalDate.of(2020, 1, 29), LocalDate.of(2020, 2, 3)), 1e-9);
        calc.setMethod(FeeCalculator.METHOD_DUE_DATE_RATE);
        // all 5 days at the rate of the due date (6%): 30000 * 0.02 / 100 * 5 = 30.00
        assertEquals(30.0, calc.calcFee(rates, 30000, LocalDate.of(2020, 1, 29), LocalDate.of(2020, 2, 3)), 1e-9);
    }

    @Test
    void noPenaltyWithoutDebtOrDelay() {
        KrskFeeCalculator calc = new KrskFeeCalculator();
        // A negative amount counts as no debt, and equal start and end dates give zero overdue
        // days; both yield exactly 0.
        assertEquals(0, calc.calcFee(rates, -500, LocalDate.of(2020, 1, 1), LocalDate.of(2020, 3, 1)), 0);
        assertEquals(0, calc.calcFee(rates, 500, LocalDate.of(2020, 3, 1), LocalDate.of(2020, 3, 1)), 0);
    }

    @Test
    void fixedCoefficientIgnoresRefinancingRate() {
        FixKoefFeeCalculator calc = new FixKoefFeeCalculator();
        // The first day is not charged and the last is, which gives four days here across the
        // month end, at 1000 * 0.1 / 100 = 1.00 a day.
        calc.setKoef(0.1);
        // 0.1% a day for 4 days on 1000 = 4.00
        assertEquals(4.0, calc.calcFee(rates, 1000, LocalDate.of(2020, 1, 30), LocalDate.of(2020, 2, 3)), 1e-9);
    }
}
