/*
 * The daily fee percent is the refinancing rate in force on the date, found by the inherited
 * getRate, divided by 300; a 7.5 rate gives 0.025 per day.
 */
package com.galsavex.wc.util.finance;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;

/**
 * Пеня в размере 1/300 ставки рефинансирования за каждый день просрочки.
 */
public class KrskFeeCalculator extends FeeCalculator {

    @Override
    protected double getDayPercent(@NotNull List<RefinRate> rates, @NotNull LocalDate date) {
        return getRate(rates, date) / 300;
    }
}
