/*
 * Abstract data holder for one finance object's descriptive fields, filled through setters and
 * read by the info panel to populate read-only text fields. Subclasses supply only the
 * document-period title and text. getKbkColor turns the main budget classification code into a
 * display colour, so setting kbk also changes how that code is painted.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import java.awt.Color;

import org.threeten.bp.LocalDate;

public abstract class FinObjectInfo {
    /**
     * String fields with an initializer start as "", so their getters return text before any
     * setter runs; dateNotice, datePrintAct, perStat and financeComment have none and stay null
     * until set.
     */
    private String buyer = "";
    private String terr = "";
    /**
     * Starts at 0, which the info panel shows as "0.0" through String.valueOf.
     */
    private double square = 0;
    private String aim = "";
    private LocalDate docDate = null;
    private String docPeriod = "";
    private String docNumber = "";
    private String kbk = "";
    private String moneyUin = "";
    private String feeUin = "";
    /**
     * Has no initializer, so it reads 0 until setLeaseState is called.
     */
    private int leaseState;
    private String dateNotice;
    private String datePrintAct;
    private boolean isRetNotice;
    private String perStat;
    private String financeComment;
    /**
     * Has no setter, so getKbkFee returns this same code for every instance.
     */
    private String kbkFee = "905 116 07090 04 0200 140";

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public LocalDate getDocDate() {
        return docDate;
    }

    public void setDocDate(LocalDate docDate) {
        this.docDate = docDate;
    }

    public String getKbk() {
        return kbk;
    }

    public String getKbkFee() {
        return kbkFee;
    }

    public void setKbk(String kbk) {
        this.kbk = kbk;
    }

    public double getSquare() {
        return square;
    }

    public void setSquare(double square) {
        this.square = square;
    }

    public String getTerr() {
        return terr;
    }

    public void setTerr(String terr) {
        this.terr = terr;
    }

    public String getFeeUin() {
        return feeUin;
    }

    public void setFeeUin(String feeUin) {
        this.feeUin = feeUin;
    }

    public String getMoneyUin() {
        return moneyUin;
    }

    public void setMoneyUin(String moneyUin) {
        this.moneyUin = moneyUin;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getAim() {
        return aim;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public String getDocPeriod() {
        return docPeriod;
    }

    public void setDocPeriod(String docPeriod) {
        this.docPeriod = docPeriod;
    }

    public int getLeaseState() {
        return leaseState;
    }

    public void setLeaseState(int leaseState) {
        this.leaseState = leaseState;
    }

    public String getDateNotice() {
        return dateNotice;
    }

    public void setDateNotice(String dateNotice) {
        this.dateNotice = dateNotice;
    }

    public String getDatePrintAct() {
        return datePrintAct;
    }

    public void setDatePrintAct(String datePrintAct) {
        this.datePrintAct = datePrintAct;
    }

    public boolean isRetNotice() {
        return isRetNotice;
    }

    public void setRetNotice(boolean retNotice) {
        isRetNotice = retNotice;
    }

    public String getPerStat() {
        return perStat;
    }

    public void setPerStat(String perStat) {
        this.perStat = perStat;
    }

    public String getFinanceComment() {
        return financeComment;
    }

    public void setFinanceComment(String financeComment) {
        this.financeComment = financeComment;
    }

    /**
     * Subclasses supply the label and the value for the document-period row in the info panel.
     */
    public abstract String getDocPeriodTitle();
    public abstract String getDocPeriodText();

    /**
     * Compares the exact kbk string against the listed codes in order and returns the colour of
     * the first match. The comparison is whole-string and sensitive to case and spacing, so a code
     * with an extra space falls through to gray. Several codes share a colour: "905 111 05024 04
     * 0200 120" and "905 111 05074 04 0100 120" both give black. kbk must not be null here,
     * because equals is called on it.
     */
    public Color getKbkColor() {
        if (kbk.equals("905 111 05012 04 0100 120") || kbk.equals("005 111 05033 03 0400 120"))
            return Color.RED;
        if (kbk.equals("905 111 05012 04 0200 120") || kbk.equals("005 111 05034 04 0400 120"))
            return Color.BLUE;
        if (kbk.equals("905 111 05012 04 0300 120") || kbk.equals("905 111 05034 04 0400 120"))
            return new Color(128, 64, 0);
        if (kbk.equals("905 111 05024 04 0100 120") || kbk.equals("905 111 05034 04 0500 120"))
            return Color.GREEN.darker();
        if (kbk.equals("905 111 05024 04 0200 120") || kbk.equals("905 111 05074 04 0100 120"))
            return Color.BLACK;
        if (kbk.equals("905 111 05027 04 0000 120") || kbk.equals("905 111 05074 04 0200 120"))
            return Color.MAGENTA;
        if (kbk.equals("905 111 05312 04 0000 120") || kbk.equals("905 111 05074 04 0300 120"))
            return new Color(128, 0, 64);
        if (kbk.equals("905 111 05324 04 0000 120") || kbk.equals("905 116 90040 04 0000 140"))
            return new Color(0, 0, 128);
        if (kbk.equals("905 114 06012 04 0100 430"))
            return Color.RED;
        if (kbk.equals("905 114 06012 04 0200 430"))
            return Color.BLUE;
        if (kbk.equals("905 114 06024 04 0000 430"))
            return Color.BLACK;
        if (kbk.equals("905 114 06312 04 0000 430"))
            return Color.GREEN.darker();
        if (kbk.equals("905 114 06324 04 0000 430") || kbk.equals("905 111 07014 04 0000 120"))
            return new Color(128, 0, 128);
        // Any code not listed above, including the initial empty string, is shown in gray.
        return Color.GRAY;
    }
}
