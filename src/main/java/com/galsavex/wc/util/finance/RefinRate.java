/*
 * Holds, immutably, the annual refinancing rate in percent and the date from which it applies; fee
 * calculators receive a list of these to find the rate for a given day.
 */
package com.galsavex.wc.util.finance;

import org.threeten.bp.LocalDate;

/**
 * Ставка рефинансирования (процентов годовых), действующая с даты начала.
 */
public class RefinRate {

    private final LocalDate dateBegin;
    private final double amount;

    public RefinRate(LocalDate dateBegin, double amount) {
        this.dateBegin = dateBegin;
        this.amount = amount;
    }

    public LocalDate getDateBegin() {
        return dateBegin;
    }

    public double getAmount() {
        return amount;
    }
}
