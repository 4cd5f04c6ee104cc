/*
 * Adds a per-operation daily penalty percentage to FinanceOper; the inherited clone copies it
 * along with the base fields.
 */
package com.galsavex.wc.util.finance;

/**
 * Операция ДИЗО НСО: начисление или оплата с процентом пени за день просрочки.
 */
public class DizoNsoFinanceOper extends FinanceOper {

    /** Процент пени за день просрочки (1/300 ставки рефинансирования). */
    private double feePercent;

    public double getFeePercent() {
        return feePercent;
    }

    public void setFeePercent(double feePercent) {
        this.feePercent = feePercent;
    }
}
