/*
 * Mutable bean for one payment deferral: planned and real dates, number of periods, amount, notes
 * and a list of scheduled operations. getValueByNum turns it into one table row. Every field
 * changes only through its setter, and nothing here checks the dates, periods and schedule against
 * each other.
 */
package com.galsavex.wc.util.finance;

import com.galsavex.wc.util.format.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;

/**
 * Рассрочка платежа (запись DownPayment_ID) с графиком начислений по периодам.
 */
public class DelayPayment {

    /**
     * Boxed, so it stays null until set.
     */
    private Integer id;
    /** Документ (соглашение), по которому предоставлена рассрочка. */
    private Integer docId;
    /**
     * false marks a deferral of the main payment; column 0 shows the matching label.
     */
    private boolean fee;
    /**
     * The planned start date; the table shows this and firstPaymentDate, not the real ones.
     */
    private LocalDate startDate;
    private LocalDate firstPaymentDate;
    /**
     * Kept beside the planned dates; getValueByNum never shows them.
     */
    private LocalDate realStartDate;
    private LocalDate realFirstPaymentDate;
    /**
     * Defaults to 0 and is shown as a plain number in column 3.
     */
    private int periods;
    /**
     * May be null; column 4 then shows an empty string.
     */
    private Double money;
    private String notes;
    /**
     * Starts as an empty list, so the getter returns null only if a caller passes null to the
     * setter despite the annotation.
     */
    @NotNull
    private List<FinanceOper> delayShedule = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDocId() {
        return docId;
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }

    /** Рассрочка пени (иначе - основного платежа). */
    public boolean isFee() {
        return fee;
    }

    public void setFee(boolean fee) {
        this.fee = fee;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getFirstPaymentDate() {
        return firstPaymentDate;
    }

    public void setFirstPaymentDate(LocalDate firstPaymentDate) {
        this.firstPaymentDate = firstPaymentDate;
    }

    public LocalDate getRealStartDate() {
        return realStartDate;
    }

    public void setRealStartDate(LocalDate realStartDate) {
        this.realStartDate = realStartDate;
    }

    public LocalDate getRealFirstPaymentDate() {
        return realFirstPaymentDate;
    }

    public void setRealFirstPaymentDate(LocalDate realFirstPaymentDate) {
        this.realFirstPaymentDate = realFirstPaymentDate;
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @NotNull
    public List<FinanceOper> getDelayShedule() {
        // Returns the live list, so a caller's changes alter this deferral's schedule.
        return delayShedule;
    }

    public void setDelayShedule(@NotNull List<FinanceOper> delayShedule) {
        // Keeps the given list itself, not a copy.
        this.delayShedule = delayShedule;
    }

    /**
     * Значение колонки таблицы рассрочек: тип, дата начала, первый платеж, число периодов, сумма.
     */
    public String getValueByNum(int column) {
        // Columns 0 to 4; any other number returns an empty string.
        switch (column) {
            case 0:
                return fee ? "Рассрочка пени" : "Рассрочка основного платежа";
            case 1:
                // A null date is passed to DateTimeUtil.formatDateRussian as it is.
                return DateTimeUtil.formatDateRussian(startDate);
            case 2:
                return DateTimeUtil.formatDateRussian(firstPaymentDate);
            case 3:
                return String.valueOf(periods);
            case 4:
                // A null amount yields an empty cell rather than an unboxing exception.
                return money == null ? "" : FinanceUtil.formatMoneyPrint2(money);
        }
        return "";
    }
}
