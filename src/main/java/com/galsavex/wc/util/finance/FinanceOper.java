/*
 * Mutable bean for one contract operation, holding its stored attributes and computed amounts plus
 * helpers that classify it. Every classifier maps the raw type through baseType and tests it
 * against FinanceOperType and LeaseBuyUtil constants and sets. They exclude each other in a fixed
 * order. Money and fee accruals are decided first and fee payments next, and money payments take
 * what remains of the payment, conclusion and penalty types.
 */
package com.galsavex.wc.util.finance;

import org.threeten.bp.LocalDate;

/**
 * Финансовая операция по договору (запись описания фактов FinanceOper_ID) вместе с рассчитанными
 * для нее суммами: начисления, оплаты, заключения, пеня и сальдо основного долга и пени на дату
 * операции.
 */
public class FinanceOper implements Cloneable {

    private Integer id;
    /**
     * The fine and remain checks compare this raw code directly; the other classifiers go through
     * baseType.
     */
    private int type;
    private String typeName;
    /**
     * Operation date; getRealDate prefers factDate when that is set.
     */
    private LocalDate date;
    private LocalDate factDate;
    private LocalDate ufkDate;
    /**
     * This and the other boxed amounts (moneyPaid, moneySaldo, feePaid, feeSaldo, feeBase) may be
     * null; signedMoney treats a null money as 0.
     */
    private Double money;
    /**
     * The primitive amounts such as this one, moneyZak, fee, feeAmount and feeZak default to 0, so
     * an unset value reads as zero, not as absent.
     */
    private double moneyAmount;
    private Double moneyPaid;
    private double moneyZak;
    private Double moneySaldo;
    private double fee;
    private double feeAmount;
    private Double feePaid;
    private double feeZak;
    private Double feeSaldo;
    private double debtAmount;
    private double percentAmount;
    private double remain;
    private int debtDays;
    private double moneyFine;
    private double moneyFinePaid;
    private double moneyFineSaldo;
    private double moneyPenalty;
    private double moneyPenaltyPaid;
    private double moneyPenaltySaldo;
    /**
     * notes, payer and claimExecText feed getInfo, where empty strings are skipped like null.
     */
    private String notes;
    private String payer;
    private String uid;
    private String gisGmpUin;
    private String payPurpose;
    private String employee;
    private String period;
    private String periodDetail;
    private String matchNotes;
    private String matchPaymentDoc;
    private Integer claimExecId;
    private String claimExecText;
    /**
     * The payment and document links are boxed ids and stay null until set.
     */
    private Integer payDocId;
    private Integer paymentId;
    private Integer paymentPayDocId;
    private String paymentPayDocNumb;
    private LocalDate paymentPayDocDate;
    private Integer penaltyId;
    private Integer principalOper;
    private Integer tempId;
    private boolean project;
    private boolean deleted;
    private boolean automaticPayment;
    private LocalDate dogStopDate;
    private LocalDate feeStopDate;
    private String noFeePeriods;
    private String feeBasePeriods;
    private Double feeBase;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The classifiers are computed on every call, not cached, so changing the type changes all
        // their answers at once.
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public LocalDate getFactDate() {
        return factDate;
    }

    public void setFactDate(LocalDate factDate) {
        // getRealDate reads this on each call, so setting it takes effect immediately.
        this.factDate = factDate;
    }

    public LocalDate getUfkDate() {
        return ufkDate;
    }

    public void setUfkDate(LocalDate ufkDate) {
        this.ufkDate = ufkDate;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        // signedMoney and getMoneyForPaymentsTable read this on each call; null is allowed.
        this.money = money;
    }

    public double getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(double moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public Double getMoneyPaid() {
        return moneyPaid;
    }

    public void setMoneyPaid(Double moneyPaid) {
        this.moneyPaid = moneyPaid;
    }

    public double getMoneyZak() {
        return moneyZak;
    }

    public void setMoneyZak(double moneyZak) {
        this.moneyZak = moneyZak;
    }

    public Double getMoneySaldo() {
        return moneySaldo;
    }

    public void setMoneySaldo(Double moneySaldo) {
        this.moneySaldo = moneySaldo;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(double feeAmount) {
        this.feeAmount = feeAmount;
    }

    public Double getFeePaid() {
        return feePaid;
    }

    public void setFeePaid(Double feePaid) {
        this.feePaid = feePaid;
    }

    public double getFeeZak() {
        return feeZak;
    }

    public void setFeeZak(double feeZak) {
        this.feeZak = feeZak;
    }

    public Double getFeeSaldo() {
        return feeSaldo;
    }

    public void setFeeSaldo(Double feeSaldo) {
        this.feeSaldo = feeSaldo;
    }

    public double getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(double debtAmount) {
        this.debtAmount = debtAmount;
    }

    public double getPercentAmount() {
        return percentAmount;
    }

    public void setPercentAmount(double percentAmount) {
        this.percentAmount = percentAmount;
    }

    public double getRemain() {
        return remain;
    }

    public void setRemain(double remain) {
        this.remain = remain;
    }

    public int getDebtDays() {
        return debtDays;
    }

    public void setDebtDays(int debtDays) {
        this.debtDays = debtDays;
    }

    public double getMoneyFine() {
        return moneyFine;
    }

    public void setMoneyFine(double moneyFine) {
        this.moneyFine = moneyFine;
    }

    public double getMoneyFinePaid() {
        return moneyFinePaid;
    }

    public void setMoneyFinePaid(double moneyFinePaid) {
        this.moneyFinePaid = moneyFinePaid;
    }

    public double getMoneyFineSaldo() {
        return moneyFineSaldo;
    }

    public void setMoneyFineSaldo(double moneyFineSaldo) {
        this.moneyFineSaldo = moneyFineSaldo;
    }

    public double getMoneyPenalty() {
        return moneyPenalty;
    }

    public void setMoneyPenalty(double moneyPenalty) {
        this.moneyPenalty = moneyPenalty;
    }

    public double getMoneyPenaltyPaid() {
        return moneyPenaltyPaid;
    }

    public void setMoneyPenaltyPaid(double moneyPenaltyPaid) {
        this.moneyPenaltyPaid = moneyPenaltyPaid;
    }

    public double getMoneyPenaltySaldo() {
        return moneyPenaltySaldo;
    }

    public void setMoneyPenaltySaldo(double moneyPenaltySaldo) {
        this.moneyPenaltySaldo = moneyPenaltySaldo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGisGmpUin() {
        return gisGmpUin;
    }

    public void setGisGmpUin(String gisGmpUin) {
        this.gisGmpUin = gisGmpUin;
    }

    public String getPayPurpose() {
        return payPurpose;
    }

    public void setPayPurpose(String payPurpose) {
        this.payPurpose = payPurpose;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodDetail() {
        return periodDetail;
    }

    public void setPeriodDetail(String periodDetail) {
        this.periodDetail = periodDetail;
    }

    public String getMatchNotes() {
        return matchNotes;
    }

    public void setMatchNotes(String matchNotes) {
        this.matchNotes = matchNotes;
    }

    public String getMatchPaymentDoc() {
        return matchPaymentDoc;
    }

    public void setMatchPaymentDoc(String matchPaymentDoc) {
        this.matchPaymentDoc = matchPaymentDoc;
    }

    public Integer getClaimExecId() {
        return claimExecId;
    }

    public void setClaimExecId(Integer claimExecId) {
        this.claimExecId = claimExecId;
    }

    public String getClaimExecText() {
        return claimExecText;
    }

    public void setClaimExecText(String claimExecText) {
        this.claimExecText = claimExecText;
    }

    public Integer getPayDocId() {
        return payDocId;
    }

    public void setPayDocId(Integer payDocId) {
        this.payDocId = payDocId;
    }

    public Integer getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Integer paymentId) {
        this.paymentId = paymentId;
    }

    public Integer getPaymentPayDocId() {
        return paymentPayDocId;
    }

    public void setPaymentPayDocId(Integer paymentPayDocId) {
        this.paymentPayDocId = paymentPayDocId;
    }

    public String getPaymentPayDocNumb() {
        return paymentPayDocNumb;
    }

    public void setPaymentPayDocNumb(String paymentPayDocNumb) {
        this.paymentPayDocNumb = paymentPayDocNumb;
    }

    public LocalDate getPaymentPayDocDate() {
        return paymentPayDocDate;
    }

    public void setPaymentPayDocDate(LocalDate paymentPayDocDate) {
        this.paymentPayDocDate = paymentPayDocDate;
    }

    public Integer getPenaltyId() {
        return penaltyId;
    }

    public void setPenaltyId(Integer penaltyId) {
        this.penaltyId = penaltyId;
    }

    public Integer getPrincipalOper() {
        return principalOper;
    }

    public void setPrincipalOper(Integer principalOper) {
        this.principalOper = principalOper;
    }

    public Integer getTempId() {
        return tempId;
    }

    public void setTempId(Integer tempId) {
        this.tempId = tempId;
    }

    public boolean isProject() {
        return project;
    }

    public void setProject(boolean project) {
        this.project = project;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isAutomaticPayment() {
        return automaticPayment;
    }

    public void setAutomaticPayment(boolean automaticPayment) {
        this.automaticPayment = automaticPayment;
    }

    public LocalDate getDogStopDate() {
        return dogStopDate;
    }

    public void setDogStopDate(LocalDate dogStopDate) {
        this.dogStopDate = dogStopDate;
    }

    public LocalDate getFeeStopDate() {
        return feeStopDate;
    }

    public void setFeeStopDate(LocalDate feeStopDate) {
        this.feeStopDate = feeStopDate;
    }

    public String getNoFeePeriods() {
        return noFeePeriods;
    }

    public void setNoFeePeriods(String noFeePeriods) {
        this.noFeePeriods = noFeePeriods;
    }

    public String getFeeBasePeriods() {
        return feeBasePeriods;
    }

    public void setFeeBasePeriods(String feeBasePeriods) {
        this.feeBasePeriods = feeBasePeriods;
    }

    public Double getFeeBase() {
        return feeBase;
    }

    public void setFeeBase(Double feeBase) {
        this.feeBase = feeBase;
    }

    /**
     * Дата, с которой операция действует: фактическая дата, если она есть, иначе дата операции.
     */
    public LocalDate getRealDate() {
        // With no factDate the operation date is used; if both are null the result is null.
        return factDate != null ? factDate : date;
    }

    private int baseType() {
        // Types above 170 are classified as the type FinanceOperType.remedyToType returns for
        // them; all others are used unchanged.
        return type > 170 ? FinanceOperType.remedyToType(type) : type;
    }

    private double signedMoney() {
        // A missing amount counts as 0 instead of throwing on unboxing.
        return money == null ? 0 : money;
    }

    /** Начисление основного долга (в том числе по рассрочке, неосновательному обогащению и ДКП). */
    public boolean isMoneyAmount() {
        // Plain int codes and the getId() values of typed constants are compared the same way,
        // always against the mapped type.
        int t = baseType();
        return t == FinanceOperType.OP_TYPE_MONEY_AMOUNT || t == FinanceOperType.OP_TYPE_LEASE_BUY_AMOUNT
                || t == LeaseBuyUtil.OP_TYPE_FINE_AMOUNT || t == FinanceOperType.OP_TYPE_MONEY_DELAY
                || t == FinanceOperType.OP_TYPE_MONEY_AMOUNT_DELAY_OBJ.getId()
                || t == FinanceOperType.OP_TYPE_OBOGOSH_AMOUNT_OBJ.getId()
                || t == FinanceOperType.OP_TYPE_PERCENT_AMOUNT_OBJ.getId()
                || t == FinanceOperType.OP_TYPE_PERCENT_AMOUNT_DELAY_OBJ.getId()
                || t == FinanceOperType.OP_TYPE_MONEY_SALDO_OBJ.getId();
    }

    /** Начисление (снятие) пени. */
    public boolean isFeeAmount() {
        int t = baseType();
        // Fee accrual takes precedence: isZakluch, isFeePaid and isMoneyPaid all return false for
        // any type accepted here.
        return t == FinanceOperType.OP_TYPE_FEE_AMOUNT || t == FinanceOperType.OP_TYPE_FEE_AUTO_RESET
                || t == LeaseBuyUtil.OP_TYPE_FEE_AMOUNT
                || t == FinanceOperType.OP_TYPE_FEE_DELAY
                || t == FinanceOperType.OP_TYPE_FEE_SALDO_OBJ.getId();
    }

    /** Заключение, обнуление или списание. */
    public boolean isZakluch() {
        // A type in zakluchTypes that is also a money or fee accrual does not count as a
        // conclusion.
        return FinanceOperType.zakluchTypes.contains(baseType()) && !isMoneyAmount() && !isFeeAmount();
    }

    /** Оплата (или возврат) пени. */
    public boolean isFeePaid() {
        int t = baseType();
        // A fee type that is also a fee accrual counts only as an accrual.
        return (FinanceOperType.isFeeType(t) || t == LeaseBuyUtil.OP_TYPE_FEE_PAID) && !isFeeAmount();
    }

    /** Оплата, возврат или заключение по основному долгу. */
    public boolean isMoneyPaid() {
        int t = baseType();
        // After fee payments and both accruals are excluded, payment, conclusion and penalty types
        // all count here, so a conclusion type can answer true to both isZakluch and isMoneyPaid.
        return !isFeePaid() && !isFeeAmount() && !isMoneyAmount()
                && (t == LeaseBuyUtil.OP_TYPE_PAID || FinanceOperType.paymentTypes.contains(t)
                        || FinanceOperType.zakluchTypes.contains(t)
                        || FinanceOperType.penaltyTypes.contains(t));
    }

    /** Платеж от плательщика (оплата или возврат), а не начисление или заключение. */
    public boolean isPayment() {
        int t = baseType();
        // No accrual or fee exclusion is applied: membership in paymentTypes or penaltyTypes, or
        // one of the two LeaseBuyUtil paid codes, alone decides.
        return FinanceOperType.paymentTypes.contains(t) || FinanceOperType.penaltyTypes.contains(t)
                || t == LeaseBuyUtil.OP_TYPE_PAID || t == LeaseBuyUtil.OP_TYPE_FEE_PAID;
    }

    /** Операция по штрафу (ДКП зданий): начисление или оплата. */
    public boolean isTypeFine() {
        return isTypeMakeFine() || isTypePaidFine();
    }

    /** Начисление штрафа ДКП. */
    public boolean isTypeMakeFine() {
        // Compares the raw type, not the baseType mapping that the accrual checks use.
        return type == LeaseBuyUtil.OP_TYPE_FINE_AMOUNT;
    }

    /** Оплата штрафа ДКП. */
    public boolean isTypePaidFine() {
        return type == LeaseBuyUtil.OP_TYPE_FINE_PAID;
    }

    /** Досрочное погашение остатка задолженности по графику рассрочки. */
    public boolean isSetRemain() {
        return type == LeaseBuyUtil.OP_TYPE_SET_REMAIN;
    }

    /**
     * Сумма для таблиц платежей: сумма операции с учетом знака типа (оплата -150 показывается как 150).
     */
    public double getMoneyForPaymentsTable() {
        // Uses the multiplier for the raw type, not the mapped one; a null money gives 0.
        return signedMoney() * FinanceOperType.getMultiplier(type);
    }

    /**
     * Примечание для строки состояния: примечание операции, плательщик и исполнительный лист.
     */
    public String getInfo() {
        // Example: notes "n" and payer "p" give "n; Плательщик: p"; without notes the text starts
        // at "Плательщик: p", and with nothing set the result is an empty string, never null.
        StringBuilder sb = new StringBuilder();
        if (notes != null && !notes.isEmpty()) {
            sb.append(notes);
        }
        if (payer != null && !payer.isEmpty()) {
            // The separator is added only after earlier text, so the result never starts with ";
            // ".
            sb.append(sb.length() > 0 ? "; " : "").append("Плательщик: ").append(payer);
        }
        if (claimExecText != null && !claimExecText.isEmpty()) {
            sb.append(sb.length() > 0 ? "; " : "").append("Исп. лист: ").append(claimExecText);
        }
        return sb.toString();
    }

    @Override
    public FinanceOper clone() {
        try {
            // A shallow copy that shares nothing mutable, since every field is a primitive, a
            // boxed number, a String or a LocalDate; a subclass such as DizoNsoFinanceOper is
            // copied with its own fields.
            return (FinanceOper) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; it is wrapped so callers need not
            // catch a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
