/*
 * Computes late-payment penalties by splitting the overdue days into runs that share one rate.
 * Each run adds debt × daily percent × days. Subclasses supply the daily percent through
 * getDayPercent. The method field decides whether each run uses the rate of its own first day or
 * the rate on the due date.
 */
package com.galsavex.wc.util.finance;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Расчет пени за просрочку платежа: пеня начисляется за каждый день просрочки с дня, следующего за
 * днем платежа, по день оплаты включительно.
 */
public abstract class FeeCalculator {

    /** Ставка рефинансирования на каждый день просрочки. */
    public static final int METHOD_DAILY_RATE = 1;
    /** Ставка рефинансирования на день, когда платеж должен был быть внесен. */
    public static final int METHOD_DUE_DATE_RATE = 2;

    protected int method = METHOD_DAILY_RATE;

    public void setMethod(Integer method) {
        // null resets to the daily method; any other number is stored, and unless it equals
        // METHOD_DUE_DATE_RATE it behaves like the daily method.
        this.method = method == null ? METHOD_DAILY_RATE : method;
    }

    /**
     * Пеня на задолженность debt за дни после dueDate по payDate включительно.
     *
     * @param rates ставки рефинансирования по возрастанию даты начала
     * @return пеня, округленная до копеек; 0 при отсутствии долга или просрочки
     */
    public double calcFee(@NotNull List<RefinRate> rates, double debt, @NotNull LocalDate dueDate, @NotNull LocalDate payDate) {
        // No debt, or payment on or before the due date, gives no penalty.
        if (debt <= 0 || !payDate.isAfter(dueDate)) {
            return 0;
        }
        double fee = 0;
        LocalDate day = dueDate.plusDays(1);
        while (!day.isAfter(payDate)) {
            // дни до следующей смены ставки считаются одним отрезком
            LocalDate next = nextRateChange(rates, day);
            LocalDate end = next == null || next.isAfter(payDate) ? payDate : next.minusDays(1);
            long days = ChronoUnit.DAYS.between(day, end) + 1;
            // Example: a debt of 10000 at a daily percent of 0.05 for 10 days adds 10000 × 0.05 /
            // 100 × 10 = 50.
            fee += debt * getDayPercent(rates, method == METHOD_DUE_DATE_RATE ? dueDate : day) / 100 * days;
            day = end.plusDays(1);
        }
        // Rounded once after summing, not per run.
        return FinanceUtil.roundMoney2(fee);
    }

    /**
     * Процент пени за один день просрочки на дату.
     */
    protected abstract double getDayPercent(@NotNull List<RefinRate> rates, @NotNull LocalDate date);

    /**
     * Ставка, действующая на дату: последняя с датой начала не позже даты, 0 если ставок нет.
     */
    public static double getRate(@NotNull List<RefinRate> rates, @NotNull LocalDate date) {
        double rate = 0;
        for (RefinRate r : rates) {
            // Stops at the first later rate, so the list must be sorted by start date.
            if (r.getDateBegin().isAfter(date)) {
                break;
            }
            rate = r.getAmount();
        }
        return rate;
    }

    private LocalDate nextRateChange(List<RefinRate> rates, LocalDate date) {
        // With the due-date method the rate never changes, so the whole period is one run.
        if (method == METHOD_DUE_DATE_RATE) {
            return null;
        }
        for (RefinRate r : rates) {
            if (r.getDateBegin().isAfter(date)) {
                return r.getDateBegin();
            }
        }
        return null;
    }
}
