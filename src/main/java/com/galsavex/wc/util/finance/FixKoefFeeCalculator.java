/*
 * Gives FeeCalculator a constant daily percent from the contract coefficient, ignoring the
 * refinancing rates and the date it receives.
 */
package com.galsavex.wc.util.finance;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;

/**
 * Пеня по фиксированному коэффициенту договора: koef процентов от долга за каждый день просрочки,
 * без учета ставки рефинансирования.
 */
public class FixKoefFeeCalculator extends FeeCalculator {

    private double koef;

    public void setKoef(Double koef) {
        // A null coefficient becomes 0, so no fee accrues and unboxing null never throws.
        this.koef = koef == null ? 0 : koef;
    }

    @Override
    protected double getDayPercent(@NotNull List<RefinRate> rates, @NotNull LocalDate date) {
        return koef;
    }
}
