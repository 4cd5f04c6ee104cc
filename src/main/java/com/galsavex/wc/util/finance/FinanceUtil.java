/*
 * Reads a contract's finance operations and installment plans through stored bank queries,
 * recomputes running principal and fee balances with a FeeCalculator, builds table rows framed by
 * opening and closing balance rows, and writes operations, payment documents and installments back
 * as facts. Reading goes through query and the typed field helpers into readOper, after which
 * getFinOpers sorts by date and fills year-to-date totals. calcSaldo then walks the sorted list,
 * charging fee on the principal balance for the days between real dates before it applies each
 * operation's amount. The package-private calcSaldo, saldoOnDate, tableRows and calcDizoNso take
 * refinancing rates as arguments, while their public wrappers query rates only when a calculator
 * is given. Every data access taken from the context is closed in a finally block.
 */
package com.galsavex.wc.util.finance;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Учет финансовых операций по договорам: чтение операций и рассрочек, расчет сальдо и пени,
 * запись платежей.
 * <p>
 * Данные читаются хранимыми запросами банка (как и прочие запросы финансовых карточек), параметры
 * по порядку ("1", "2", ...):
 * <ul>
 * <li>"Финансы. Операции по договору" (поле ключа договора, значение ключа) - операции: FinanceOper_ID,
 * FinanceOperType_ID, FinanceOperType_Name, DateOper, DateFact, DateOperUFK, Money, Fee, MoneySaldo, FeeSaldo,
 * Notes, Payer, UID, GisGmpUin, PayPurpose, Employee, Period_Name, Payment_ID, PayDoc_ID, PaymentPayDoc_ID,
 * PaymentPayDocNumb, PaymentPayDocDate, ClaimsExec_ID, ClaimsExec_Text, Penalty_ID, PrincipalOper_ID,
 * IsProject, DogStopDate, FeeStopDate, NoFeePeriods, FeeBasePeriods, FeeBase;</li>
 * <li>"Финансы. Рассрочки по договору" (поле ключа, ключ) - DownPayment_ID, Doc_ID, IsFee, DateStart,
 * DateFirstPayment, RealDateStart, RealDateFirstPayment, Periods, Money, Notes;</li>
 * <li>"Финансы. Ставки рефинансирования" - DateBegin, Amount;</li>
 * <li>"Финансы. Дата закрытия периода" - ClosePeriodDate;</li>
 * <li>"Финансы. Праздничные дни" (с даты) - HolidayDate;</li>
 * <li>"Финансы. Задаток по договору" (поле ключа, ключ) - Money, DateOper;</li>
 * <li>"Финансы. Начисления ДИЗО НСО" (ключ, получатель, по дату) - операции как выше;</li>
 * <li>"Финансы. Изменить сальдо операции" (FinanceOper_ID, MoneySaldo, FeeSaldo, Fee),
 * "Финансы. Изменить дату операции" (FinanceOper_ID, DateOper, DateFact, Notes) и
 * "Финансы. Платежный документ" (Payment_ID, PayDoc_ID, номер, дата, плательщик) -> Payment_ID.</li>
 * </ul>
 * Операции и рассрочки записываются фактами описаний FinanceOper_ID и DownPayment_ID.
 * <p>
 * Сальдо: сальдо основного платежа - сумма операций по основному долгу, сальдо пени - сумма операций
 * по пене и пени, начисленной калькулятором на сальдо основного платежа за дни между операциями.
 * Операции автоматического перерасчета пени (тип 32) только фиксируют изменение пени и в сальдо не
 * входят. Колонки "начислено/оплачено" - нарастающим итогом с начала года.
 */
public class FinanceUtil {

    /** Формат ввода денежных сумм. */
    public static final MoneyFormat mvf = new MoneyFormat();

    /** Последние введенные в диалоге платежа дата платежа, дата реестра УФК и тип документа. */
    public static Date lastPaymentDate;
    /**
     * Static, so one value is shared by every caller in the JVM; nothing in this class sets or
     * resets these fields.
     */
    public static Date lastUfkDate;
    /**
     * Starts at 0 until a caller assigns it.
     */
    public static int lastMoneyTypeIndex;

    /**
     * Serves both as the fact description key passed to saveFact and deleteFact and as the id
     * column read by readOper.
     */
    private static final String FIN_OPER_KEY = "FinanceOper_ID";
    private static final String DELAY_KEY = "DownPayment_ID";
    /**
     * Type name of the balance row built by saldoOnDate; tableRows replaces it on the opening and
     * closing rows.
     */
    private static final String TYPE_NAME_ON_DATE = "НА ДАТУ";

    /**
     * Денежный формат с точкой как разделителем и двумя знаками; parseDouble разбирает строку целиком.
     */
    public static class MoneyFormat extends DecimalFormat {

        MoneyFormat() {
            // Root-locale symbols fix '.' as the decimal separator whatever the default locale is,
            // so user input like "1234.50" parses the same on every machine.
            super("0.00", DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
        }

        public double parseDouble(String s) throws ParseException {
            ParsePosition pos = new ParsePosition(0);
            // Parsing starts at index 0 of the trimmed string; s must not be null.
            Number n = parse(s.trim(), pos);
            // Rejects partial parses. For "12.5x" the parse stops at index 4 of a 5-character
            // string, so a ParseException is thrown instead of returning 12.5; for "abc" the
            // result is null and the error index is 0.
            if (n == null || pos.getIndex() != s.trim().length()) {
                throw new ParseException(s, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
            }
            return n.doubleValue();
        }
    }

    // ------------------------------------------------------------------ формат и округление

    /** Округление до копеек, половина - вверх (по модулю). */
    public static double roundMoney2(double value) {
        // Going through Double.toString uses the shortest decimal form of the double: 1.005
        // becomes "1.005" and rounds to 1.01, whereas the exact binary value would round to 1.00.
        // HALF_UP works on the magnitude, so -2.345 gives -2.35. NaN or an infinite value makes
        // the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundMoney2(Double value) {
        // A null amount is treated as zero rather than throwing.
        return value == null ? 0 : roundMoney2(value.doubleValue());
    }

    /** Сумма для полей ввода: 1234.5 -> "1234.50". */
    public static String formatMoney2(double value) {
        // toPlainString avoids exponent notation: 1e7 is printed by Double.toString as "1.0E7",
        // but this method returns "10000000.00". The result always has exactly two decimals.
        return new BigDecimal(Double.toString(roundMoney2(value))).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney2(Double value) {
        return value == null ? "" : formatMoney2(value.doubleValue());
    }

    /** Сумма для таблиц и печати: 1234.5 -> "1 234,50". */
    public static String formatMoneyPrint2(double value) {
        // Starts from the rounded two-decimal string, so the grouping below works on an
        // already-rounded value.
        String s = formatMoney2(value);
        boolean neg = s.startsWith("-");
        if (neg) {
            s = s.substring(1);
        }
        int dot = s.indexOf('.');
        // The builder starts with the fraction part, using a comma instead of the dot, and
        // whole-number groups are then prepended from the right.
        StringBuilder sb = new StringBuilder(s.substring(dot).replace('.', ','));
        String whole = s.substring(0, dot);
        // Trace for 1234.5: whole is "1234"; at i=4 the group "234" is prepended with a space
        // before it, and at i=1 "1" is prepended, which gives "1 234,50". The separator is a plain
        // space.
        for (int i = whole.length(); i > 0; i -= 3) {
            sb.insert(0, whole.substring(Math.max(0, i - 3), i));
            if (i > 3) {
                sb.insert(0, ' ');
            }
        }
        // The minus sign is added back only when the rounded value is nonzero, so a tiny negative
        // value never prints as "-0,00".
        return (neg && roundMoney2(value) != 0 ? "-" : "") + sb;
    }

    public static String formatMoneyPrint2(Double value) {
        return value == null ? "" : formatMoneyPrint2(value.doubleValue());
    }

    public static String nvl(@Nullable String s) {
        return s == null ? "" : s;
    }

    public static String nvl(@Nullable LocalDate date) {
        // null becomes an empty string; otherwise the date is formatted by
        // DateTimeUtil.formatDateRussian.
        return date == null ? "" : DateTimeUtil.formatDateRussian(date);
    }

    // ------------------------------------------------------------------ расчет сальдо и пени

    /** Операция только фиксирует перерасчет пени и в сальдо не входит. */
    static boolean isRecalc(@NotNull FinanceOper oper) {
        // Type 32 rows keep their amount in Money, but calcSaldo and fillYearAmounts leave it out
        // of every balance and total.
        return oper.getType() == FinanceOperType.OP_TYPE_FEE_AUTO_RESET;
    }

    /** Сумма или 0 вместо null. */
    static double d(@Nullable Double value) {
        return value == null ? 0 : value;
    }

    private static double money(FinanceOper oper) {
        return oper.getMoney() == null ? 0 : oper.getMoney();
    }

    /**
     * Пересчитывает пеню и сальдо операций по порядку, начиная от сальдо prevOper (нулевого, если
     * его нет). Проектные операции пропускаются.
     *
     * @return пересчитанные операции
     */
    public static List<FinanceOper> updateOpersSaldo(FinanceUtilContext ctx, @Nullable FeeCalculator feeCalc,
            List<FinanceOper> opers, @Nullable FinanceOper prevOper) throws Exception {
        // The rate query runs only when a calculator is given; without one an empty list is passed
        // and no fee is charged.
        List<RefinRate> rates = feeCalc == null ? Collections.<RefinRate>emptyList() : getRefinRates(ctx);
        return calcSaldo(feeCalc, rates, opers, prevOper);
    }

    /**
     * Пересчитывает операции с датой не раньше fromDate; начальное сальдо - последней непроектной
     * операции до этой даты.
     */
    public static List<FinanceOper> updateOpersSaldo(FinanceUtilContext ctx, @Nullable FeeCalculator feeCalc,
            List<FinanceOper> opers, @NotNull LocalDate fromDate) throws Exception {
        // prevOper ends as the last non-project operation dated before fromDate, in list order, so
        // the list should already be sorted by date as getFinOpers returns it.
        FinanceOper prevOper = null;
        List<FinanceOper> procOpers = new ArrayList<>();
        for (FinanceOper oper : opers) {
            if (oper.isProject()) {
                continue;
            }
            // Splits on getDate, while the fee intervals in calcSaldo use getRealDate.
            if (oper.getDate().isBefore(fromDate)) {
                prevOper = oper;
            } else {
                procOpers.add(oper);
            }
        }
        // Only the operations from fromDate on are recomputed and returned; earlier ones are left
        // untouched and only seed the starting balance.
        return updateOpersSaldo(ctx, feeCalc, procOpers, prevOper);
    }

    /**
     * Расчет без обращения к банку: ставки рефинансирования переданы.
     */
    static List<FinanceOper> calcSaldo(@Nullable FeeCalculator feeCalc, @NotNull List<RefinRate> rates,
            @NotNull List<FinanceOper> opers, @Nullable FinanceOper prevOper) {
        // Starting balances come from the stored balances of prevOper, and the fee interval starts
        // at its real date.
        double moneySaldo = prevOper == null ? 0 : d(prevOper.getMoneySaldo());
        double feeSaldo = prevOper == null ? 0 : d(prevOper.getFeeSaldo());
        LocalDate prevDate = prevOper == null ? null : prevOper.getRealDate();
        // Year-to-date totals chain from prevOper, so the first recomputed row continues the
        // earlier year totals when the year matches.
        FinanceOper yearOper = prevOper;
        List<FinanceOper> processed = new ArrayList<>();
        for (FinanceOper oper : opers) {
            // Project operations are skipped and left out of the result, so their stored balance
            // and fee are never recomputed.
            if (oper.isProject()) {
                continue;
            }
            LocalDate date = oper.getRealDate();
            double fee = 0;
            // Fee needs a previous date and a strictly later real date. The first operation with
            // no prevOper, and operations on the same real date as an earlier one, get zero fee.
            if (feeCalc != null && prevDate != null && date.isAfter(prevDate)) {
                // Uses the principal balance before this operation's amount is applied, so the fee
                // covers the debt that stood during the interval.
                fee = calcFee(feeCalc, rates, oper, moneySaldo, prevDate, date);
            }
            // Overwrites any fee read from the bank, including with 0 when no interval applies.
            oper.setFee(fee);
            feeSaldo += fee;
            if (!isRecalc(oper)) {
                if (oper.isFeeAmount() || oper.isFeePaid()) {
                    // Fee accrual and fee payment amounts go to the fee balance; all other
                    // amounts, including principal accruals, payments, returns and closing
                    // entries, go to the principal balance. For example, a principal balance of
                    // 1000 followed by a stored payment of -400 gives 600.
                    feeSaldo += money(oper);
                } else {
                    moneySaldo += money(oper);
                }
            }
            // The running sums stay unrounded and only the stored copies are rounded, so rounding
            // errors do not build up from row to row.
            oper.setMoneySaldo(roundMoney2(moneySaldo));
            oper.setFeeSaldo(roundMoney2(feeSaldo));
            fillYearAmounts(oper, yearOper);
            yearOper = oper;
            // The interval start never moves back: an operation whose real date is earlier than a
            // previous one gets no fee and leaves prevDate where it was.
            if (prevDate == null || date.isAfter(prevDate)) {
                prevDate = date;
            }
            processed.add(oper);
        }
        return processed;
    }

    /**
     * Пеня на сальдо основного платежа за дни после from по to, но не после даты прекращения
     * начисления пени операции.
     */
    private static double calcFee(FeeCalculator feeCalc, List<RefinRate> rates, FinanceOper oper, double debt,
            LocalDate from, LocalDate to) {
        // The fee stop date is taken from the operation that ends the interval, not from the one
        // that starts it.
        LocalDate stop = oper.getFeeStopDate();
        // Clamping example: an interval from day 10 to day 40 with a stop on day 25 charges only
        // days 10 to 25. If the stop falls before from, the check below returns 0.
        if (stop != null && to.isAfter(stop)) {
            to = stop;
        }
        if (!to.isAfter(from)) {
            return 0;
        }
        return feeCalc.calcFee(rates, debt, from, to);
    }

    /**
     * Суммы начислений, оплат и заключений нарастающим итогом с начала года операции; начисленная
     * пеня - пеня строки и операции начисления пени.
     */
    static void fillYearAmounts(@NotNull FinanceOper oper, @Nullable FinanceOper prev) {
        // Totals continue only within the same calendar year of getDate; a missing date on either
        // operation restarts them from zero.
        boolean sameYear = prev != null && prev.getDate() != null && oper.getDate() != null
                && prev.getDate().getYear() == oper.getDate().getYear();
        // Recalculation rows add nothing to any total.
        double m = isRecalc(oper) ? 0 : money(oper);
        double moneyAmount = sameYear ? prev.getMoneyAmount() : 0;
        double moneyPaid = sameYear ? d(prev.getMoneyPaid()) : 0;
        double feePaid = sameYear ? d(prev.getFeePaid()) : 0;
        double moneyZak = sameYear ? prev.getMoneyZak() : 0;
        double feeZak = sameYear ? prev.getFeeZak() : 0;
        // Closing entries are checked first, so a closing type is never also counted as an accrual
        // or payment. Each operation lands in at most one total.
        if (oper.isZakluch()) {
            if (FinanceOperType.isFeeType(oper.getType())) {
                feeZak -= m;
            } else {
                moneyZak -= m;
            }
        } else if (oper.isMoneyAmount()) {
            moneyAmount += m;
        } else if (oper.isFeePaid()) {
            // Payments are stored negative, so subtracting makes the total positive: a fee payment
            // of -150 adds 150 to feePaid.
            feePaid -= m;
        } else if (oper.isMoneyPaid()) {
            moneyPaid -= m;
        }
        oper.setMoneyAmount(roundMoney2(moneyAmount));
        oper.setMoneyPaid(roundMoney2(moneyPaid));
        oper.setFeePaid(roundMoney2(feePaid));
        oper.setMoneyZak(roundMoney2(moneyZak));
        oper.setFeeZak(roundMoney2(feeZak));
        // Accrued fee for the row is the calculator fee plus the amount of a fee accrual
        // operation. A fee accrual of 200 with a calculated fee of 12.34 gives 212.34.
        oper.setFeeAmount(roundMoney2(oper.getFee() + (oper.isFeeAmount() && !isRecalc(oper) ? m : 0)));
    }

    /**
     * Строка сальдо на дату (тип -200): сальдо последней непроектной операции не позже даты и пеня,
     * начисленная с нее по дату.
     */
    public static FinanceOper getSaldoOperByDate(FinanceUtilContext ctx, @Nullable FeeCalculator feeCalc,
            @NotNull LocalDate date, List<FinanceOper> opers) throws Exception {
        List<RefinRate> rates = feeCalc == null ? Collections.<RefinRate>emptyList() : getRefinRates(ctx);
        return saldoOnDate(feeCalc, rates, date, opers);
    }

    public static FinanceOper getSaldoOperByDate(FinanceUtilContext ctx, @Nullable FeeCalculator feeCalc,
            @NotNull LocalDate date, String pkAlias, int pk) throws Exception {
        // Reads every operation, incoming balance rows included, because removeItogi is false.
        return getSaldoOperByDate(ctx, feeCalc, date, getFinOpers(ctx, pkAlias, pk, false));
    }

    static FinanceOper saldoOnDate(@Nullable FeeCalculator feeCalc, @NotNull List<RefinRate> rates,
            @NotNull LocalDate date, @NotNull List<FinanceOper> opers) {
        FinanceOper last = null;
        for (FinanceOper oper : opers) {
            // Picks the last non-project operation whose real date is not after date. The >=
            // comparison lets a later entry with the same real date replace an earlier one, so
            // with a sorted list the latest entry of that day wins.
            if (!oper.isProject() && !oper.getRealDate().isAfter(date)
                    && (last == null || !oper.getRealDate().isBefore(last.getRealDate()))) {
                last = oper;
            }
        }
        // The row is built even when nothing qualifies; fields not set here keep their FinanceOper
        // defaults.
        FinanceOper saldo = new FinanceOper();
        saldo.setType(FinanceOperType.OP_TYPE_SALDO_ON_DATE);
        saldo.setTypeName(TYPE_NAME_ON_DATE);
        saldo.setDate(date);
        saldo.setPeriod("");
        if (last == null) {
            // With no earlier operation the row has no balances set at all.
            return saldo;
        }
        double fee = 0;
        if (feeCalc != null && date.isAfter(last.getRealDate())) {
            // Fee is charged on the last stored principal balance from its real date up to date,
            // and is still clamped by that operation's fee stop date.
            fee = calcFee(feeCalc, rates, last, d(last.getMoneySaldo()), last.getRealDate(), date);
        }
        // The year is compared using getDate of the last operation, while the selection above used
        // getRealDate; year totals reset when date falls in a later year.
        boolean sameYear = last.getDate().getYear() == date.getYear();
        saldo.setMoneyAmount(sameYear ? last.getMoneyAmount() : 0);
        saldo.setMoneyPaid(sameYear ? d(last.getMoneyPaid()) : 0);
        saldo.setFeePaid(sameYear ? d(last.getFeePaid()) : 0);
        saldo.setMoneyZak(sameYear ? last.getMoneyZak() : 0);
        saldo.setFeeZak(sameYear ? last.getFeeZak() : 0);
        saldo.setFee(fee);
        saldo.setFeeAmount(fee);
        // A zero amount keeps the balance row from changing any sums it is added to.
        saldo.setMoney(0.0);
        saldo.setMoneySaldo(d(last.getMoneySaldo()));
        // Only the fee balance grows by the new fee; the principal balance is copied unchanged.
        saldo.setFeeSaldo(roundMoney2(d(last.getFeeSaldo()) + fee));
        return saldo;
    }

    /**
     * Строки таблицы: операции с датой в периоде (проектные - если showProject), в начале и в конце -
     * строки сальдо (если не removeItogi), подряд идущие перерасчеты пени одной даты сливаются в одну
     * строку (если groupRecalc).
     */
    public static List<FinanceOper> getFinOpersForTable(FinanceUtilContext ctx, @Nullable FeeCalculator feeCalc,
            List<FinanceOper> opers, Object pk, LocalDate fromDate, LocalDate toDate, boolean removeItogi,
            boolean showProject, boolean groupRecalc) throws Exception {
        List<RefinRate> rates = feeCalc == null ? Collections.<RefinRate>emptyList() : getRefinRates(ctx);
        return tableRows(feeCalc, rates, opers, fromDate, toDate, removeItogi, showProject, groupRecalc);
    }

    static List<FinanceOper> tableRows(@Nullable FeeCalculator feeCalc, List<RefinRate> rates, List<FinanceOper> opers,
            LocalDate fromDate, LocalDate toDate, boolean removeItogi, boolean showProject, boolean groupRecalc) {
        List<FinanceOper> rows = new ArrayList<>();
        if (!removeItogi) {
            // The opening row is the balance at the day before fromDate, so operations dated on
            // fromDate appear in the table and not in the opening balance.
            FinanceOper begin = saldoOnDate(feeCalc, rates, fromDate.minusDays(1), opers);
            begin.setTypeName("САЛЬДО НА НАЧАЛО");
            rows.add(begin);
        }
        FinanceOper prevRow = null;
        for (FinanceOper oper : opers) {
            // Filtering uses getDate with both ends inclusive; rows with no date are dropped.
            if (oper.getDate() == null || oper.getDate().isBefore(fromDate) || oper.getDate().isAfter(toDate)
                    || (oper.isProject() && !showProject)) {
                continue;
            }
            // Merges only with the row added just before this one, so any other row between two
            // recalculations on the same date keeps them apart.
            if (groupRecalc && prevRow != null && isRecalc(oper) && isRecalc(prevRow)
                    && prevRow.getDate().isEqual(oper.getDate())) {
                // The merged row takes the summed amount and fee and the balances of the latest
                // recalculation. For example, -10 and -5 on the same day become one row of -15.
                prevRow.setMoney(roundMoney2(money(prevRow) + money(oper)));
                prevRow.setMoneySaldo(d(oper.getMoneySaldo()));
                prevRow.setFeeSaldo(d(oper.getFeeSaldo()));
                prevRow.setFeeAmount(roundMoney2(prevRow.getFeeAmount() + oper.getFeeAmount()));
                continue;
            }
            // Recalculation rows are cloned before they can be merged, so merging never changes
            // the caller's operation objects; other rows are added as shared references.
            prevRow = groupRecalc && isRecalc(oper) ? oper.clone() : oper;
            rows.add(prevRow);
        }
        if (!removeItogi) {
            // The closing row includes every operation up to and including toDate.
            FinanceOper end = saldoOnDate(feeCalc, rates, toDate, opers);
            end.setTypeName("САЛЬДО НА КОНЕЦ");
            rows.add(end);
        }
        return rows;
    }

    public static boolean hasProjectAmounts(List<FinanceOper> opers) {
        // A null list counts as having no project operations.
        if (opers != null) {
            for (FinanceOper oper : opers) {
                if (oper.isProject()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Распределяет оплаты основного долга на начисления, начиная с самых ранних: у начислений
     * заполняется оплаченная часть, остаток и дни просрочки (по дату оплаты, погасившей начисление,
     * или по текущую дату). startSaldo - переплата (отрицательная) или долг (положительный) на
     * начало: долг гасится оплатами прежде начислений.
     */
    public static void dividePayments(FinanceUtilContext ctx, @Nullable FeeCalculator feeCalc, List<FinanceOper> opers,
            LocalDate fromDate, double startSaldo, boolean showProject) {
        List<FinanceOper> open = new ArrayList<>();
        // A negative startSaldo becomes credit and a positive one becomes old debt. With
        // startSaldo 300 and a payment of -500, 300 clears the old debt and 200 remains for
        // accruals.
        double credit = startSaldo < 0 ? -startSaldo : 0;
        double oldDebt = startSaldo > 0 ? startSaldo : 0;
        for (FinanceOper oper : opers) {
            // Operations before fromDate are ignored, and allocation is first-in-first-out, so
            // opers must be in date order.
            if (oper.getDate().isBefore(fromDate) || (oper.isProject() && !showProject)) {
                continue;
            }
            if (oper.isMoneyAmount()) {
                // Allocation state is reset on each accrual, so repeated calls do not keep paid
                // parts from a previous run.
                oper.setRemain(money(oper));
                oper.setMoneyPaid(0.0);
                oper.setDebtDays(0);
                open.add(oper);
            } else if (oper.isMoneyPaid() && money(oper) < 0) {
                credit += -money(oper);
                double toOld = Math.min(credit, oldDebt);
                oldDebt -= toOld;
                credit -= toOld;
            } else {
                continue;
            }
            // Credit is applied after each accrual as well. Credit left from an earlier payment
            // pays a new accrual at that accrual's own date, so its debt days stay 0.
            credit = applyCredit(open, credit, oper.getRealDate());
        }
        // Debts that are still open count days up to the current system date, so the result
        // depends on the day the method runs.
        LocalDate now = LocalDate.now();
        for (FinanceOper oper : open) {
            if (oper.getRemain() > 0 && now.isAfter(oper.getRealDate())) {
                oper.setDebtDays((int) (now.toEpochDay() - oper.getRealDate().toEpochDay()));
            }
        }
    }

    /**
     * Pays open accruals in list order. With remains of 1000 and 500 and a credit of 1200, the
     * first accrual is cleared, the second keeps 300 with 200 paid, and 0 credit is returned.
     */
    private static double applyCredit(List<FinanceOper> open, double credit, LocalDate payDate) {
        for (FinanceOper amount : open) {
            if (credit <= 0) {
                break;
            }
            if (amount.getRemain() <= 0) {
                continue;
            }
            double part = Math.min(credit, amount.getRemain());
            amount.setRemain(roundMoney2(amount.getRemain() - part));
            amount.setMoneyPaid(roundMoney2(d(amount.getMoneyPaid()) + part));
            credit = roundMoney2(credit - part);
            // Debt days are set only when a payment clears an accrual and is strictly later than
            // it; a partial payment or an on-time payment leaves them unchanged.
            if (amount.getRemain() <= 0 && payDate.isAfter(amount.getRealDate())) {
                amount.setDebtDays((int) (payDate.toEpochDay() - amount.getRealDate().toEpochDay()));
            }
        }
        return credit;
    }

    /**
     * График рассрочки: сумма делится на periods ежемесячных платежей (копейки округления - в
     * последний), первый платеж - startDate (фактический - factStartDate).
     */
    public static List<FinanceOper> genDelayShedule(int opType, Double summ, int periods, LocalDate startDate,
            @Nullable LocalDate factStartDate) {
        // Rejected before the division below, which would otherwise divide by zero.
        if (periods < 1) {
            throw new IllegalArgumentException("Число периодов рассрочки должно быть больше нуля: " + periods);
        }
        List<FinanceOper> shedule = new ArrayList<>(periods);
        // A null amount rounds to 0 through the Double overload, so every installment is 0.
        double total = roundMoney2(summ);
        double part = roundMoney2(total / periods);
        double rest = total;
        for (int i = 0; i < periods; i++) {
            FinanceOper oper = new FinanceOper();
            oper.setType(opType);
            // Only type 10 gets the fee installment name; any other opType is named as a principal
            // installment.
            oper.setTypeName(opType == FinanceOperType.OP_TYPE_FEE_DELAY ? "Рассрочка пени" : "Рассрочка основного платежа");
            // Each date is derived from startDate rather than from the previous installment, so a
            // schedule starting on the 31st moves to the last day in shorter months and returns to
            // the 31st afterwards.
            oper.setDate(startDate.plusMonths(i));
            if (factStartDate != null) {
                oper.setFactDate(factStartDate.plusMonths(i));
            }
            // All installments but the last get the rounded equal share, and the last takes what
            // remains. For 1000 over 3 periods the installments are 333.33, 333.33 and 333.34.
            double money = i == periods - 1 ? roundMoney2(rest) : part;
            rest -= money;
            oper.setMoney(money);
            // The period number is 1-based and stored as text.
            oper.setPeriod(String.valueOf(i + 1));
            shedule.add(oper);
        }
        return shedule;
    }

    // ------------------------------------------------------------------ чтение из банка

    private static DataSet query(DataAccessInterface dai, String name, Object... params) throws DDAException {
        // Parameters are bound in the order given, which must match the procedure's parameter
        // order.
        dai.setQuery(name, SqlLogicalType.Procedure);
        dai.setQueryParams(DataSetUtil.createSqlParams(params));
        dai.execute();
        // Returns the data set produced by next(-1); callers then step through its rows with
        // next().
        return dai.next(-1);
    }

    private static <T> T field(DataSet ds, String name, Class<T> type) throws DDAException {
        Object v = ds.getField(name);
        // A missing value or a value of any other class reads as null instead of throwing
        // ClassCastException.
        return type.isInstance(v) ? type.cast(v) : null;
    }

    private static double dbl(DataSet ds, String name) throws DDAException {
        Object v = ds.getField(name);
        // A missing or non-numeric value reads as 0, which suits balances that are always summed.
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static Double dblObj(DataSet ds, String name) throws DDAException {
        Object v = ds.getField(name);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    private static Integer intObj(DataSet ds, String name) throws DDAException {
        Object v = ds.getField(name);
        return v instanceof Number ? ((Number) v).intValue() : null;
    }

    static FinanceOper readOper(DataSet ds, FinanceOper oper) throws DDAException {
        // Fills the instance passed in and returns it, so subclasses such as DizoNsoFinanceOper
        // can be populated by the same code.
        oper.setId(intObj(ds, FIN_OPER_KEY));
        Integer type = intObj(ds, "FinanceOperType_ID");
        // A missing type id becomes 0, which matches no defined type.
        oper.setType(type == null ? 0 : type);
        oper.setTypeName(field(ds, "FinanceOperType_Name", String.class));
        oper.setDate(field(ds, "DateOper", LocalDate.class));
        oper.setFactDate(field(ds, "DateFact", LocalDate.class));
        oper.setUfkDate(field(ds, "DateOperUFK", LocalDate.class));
        oper.setMoney(dblObj(ds, "Money"));
        oper.setFee(dbl(ds, "Fee"));
        oper.setMoneySaldo(dbl(ds, "MoneySaldo"));
        oper.setFeeSaldo(dbl(ds, "FeeSaldo"));
        oper.setNotes(field(ds, "Notes", String.class));
        oper.setPayer(field(ds, "Payer", String.class));
        oper.setUid(field(ds, "UID", String.class));
        oper.setGisGmpUin(field(ds, "GisGmpUin", String.class));
        oper.setPayPurpose(field(ds, "PayPurpose", String.class));
        oper.setEmployee(field(ds, "Employee", String.class));
        // The period is never null after reading, so the getPeriod().isEmpty() checks in the
        // DizoNso methods are always safe to call.
        oper.setPeriod(nvl(field(ds, "Period_Name", String.class)));
        oper.setPaymentId(intObj(ds, "Payment_ID"));
        oper.setPayDocId(intObj(ds, "PayDoc_ID"));
        oper.setPaymentPayDocId(intObj(ds, "PaymentPayDoc_ID"));
        oper.setPaymentPayDocNumb(field(ds, "PaymentPayDocNumb", String.class));
        oper.setPaymentPayDocDate(field(ds, "PaymentPayDocDate", LocalDate.class));
        oper.setClaimExecId(intObj(ds, "ClaimsExec_ID"));
        oper.setClaimExecText(field(ds, "ClaimsExec_Text", String.class));
        oper.setPenaltyId(intObj(ds, "Penalty_ID"));
        oper.setPrincipalOper(intObj(ds, "PrincipalOper_ID"));
        // Only a Boolean TRUE value marks a project operation; null or any other value counts as
        // not a project.
        oper.setProject(Boolean.TRUE.equals(ds.getField("IsProject")));
        oper.setDogStopDate(field(ds, "DogStopDate", LocalDate.class));
        oper.setFeeStopDate(field(ds, "FeeStopDate", LocalDate.class));
        oper.setNoFeePeriods(field(ds, "NoFeePeriods", String.class));
        oper.setFeeBasePeriods(field(ds, "FeeBasePeriods", String.class));
        oper.setFeeBase(dblObj(ds, "FeeBase"));
        return oper;
    }

    public static List<FinanceOper> getFinOpers(FinanceUtilContext ctx, @NotNull String pkAlias, Object pk,
            boolean removeItogi) throws Exception {
        return getFinOpers(ctx, pkAlias, pk, removeItogi, false, null);
    }

    /**
     * Операции договора по дате. removeItogi - без операций входящего сальдо (итогов прошлых
     * периодов), onlyProject - только проектные операции. Суммы с начала года считаются по порядку.
     */
    public static List<FinanceOper> getFinOpers(FinanceUtilContext ctx, @NotNull String pkAlias, Object pk,
            boolean removeItogi, boolean onlyProject, @Nullable Progress progress) throws Exception {
        List<FinanceOper> opers = new ArrayList<>();
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // Parameters are the key field alias and the key value, in that order.
            DataSet ds = query(dai, "Финансы. Операции по договору", pkAlias, pk);
            while (ds.next()) {
                if (progress != null) {
                    // Progress advances once per row read, before any filtering, so skipped rows
                    // are counted too.
                    progress.addValue();
                }
                FinanceOper oper = readOper(ds, new FinanceOper());
                // removeItogi drops the incoming balance rows, types 16 and 17.
                if (removeItogi && (oper.getType() == FinanceOperType.OP_TYPE_MONEY_SALDO_OBJ.getId()
                        || oper.getType() == FinanceOperType.OP_TYPE_FEE_SALDO_OBJ.getId())) {
                    continue;
                }
                if (onlyProject && !oper.isProject()) {
                    continue;
                }
                opers.add(oper);
            }
        } finally {
            // Closed in finally so the data access is returned even if reading throws.
            ctx.closeDataAccess(dai);
        }
        // Sorting must happen before year totals are filled, because they are accumulated in list
        // order.
        sortByDate(opers);
        FinanceOper prev = null;
        for (FinanceOper oper : opers) {
            // Project operations neither get year totals nor break the chain between the real
            // operations around them.
            if (!oper.isProject()) {
                fillYearAmounts(oper, prev);
                prev = oper;
            }
        }
        return opers;
    }

    static void sortByDate(List<FinanceOper> opers) {
        // Sorts by getDate, then by getRealDate; Collections.sort is stable, so operations equal
        // on both keep the order returned by the query.
        Collections.sort(opers, (a, b) -> {
            int c = compareDates(a.getDate(), b.getDate());
            if (c == 0) {
                c = compareDates(a.getRealDate(), b.getRealDate());
            }
            return c;
        });
    }

    private static int compareDates(LocalDate a, LocalDate b) {
        if (a == null || b == null) {
            // A null date sorts before any non-null date, and two nulls compare equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /** График рассрочки: операции, связанные с рассрочкой через поле alias. */
    public static List<FinanceOper> getDelayShedule(FinanceUtilContext ctx, String alias, Object delayId) throws Exception {
        // The alias names the column that links an operation to an installment plan;
        // deleteDelayPayment passes DownPayment_ID.
        return getFinOpers(ctx, alias, delayId, false);
    }

    public static List<DelayPayment> getDelayPayments(FinanceUtilContext ctx, @NotNull String pkAlias, Object pk)
            throws Exception {
        List<DelayPayment> list = new ArrayList<>();
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            DataSet ds = query(dai, "Финансы. Рассрочки по договору", pkAlias, pk);
            while (ds.next()) {
                DelayPayment dp = new DelayPayment();
                dp.setId(intObj(ds, DELAY_KEY));
                dp.setDocId(intObj(ds, "Doc_ID"));
                dp.setFee(Boolean.TRUE.equals(ds.getField("IsFee")));
                dp.setStartDate(field(ds, "DateStart", LocalDate.class));
                dp.setFirstPaymentDate(field(ds, "DateFirstPayment", LocalDate.class));
                dp.setRealStartDate(field(ds, "RealDateStart", LocalDate.class));
                dp.setRealFirstPaymentDate(field(ds, "RealDateFirstPayment", LocalDate.class));
                Integer periods = intObj(ds, "Periods");
                // A missing number of periods becomes 0.
                dp.setPeriods(periods == null ? 0 : periods);
                dp.setMoney(dblObj(ds, "Money"));
                dp.setNotes(field(ds, "Notes", String.class));
                list.add(dp);
            }
        } finally {
            ctx.closeDataAccess(dai);
        }
        return list;
    }

    /** Ставки рефинансирования по возрастанию даты начала. */
    public static List<RefinRate> getRefinRates(FinanceUtilContext ctx) throws Exception {
        List<RefinRate> rates = new ArrayList<>();
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            DataSet ds = query(dai, "Финансы. Ставки рефинансирования");
            while (ds.next()) {
                LocalDate begin = field(ds, "DateBegin", LocalDate.class);
                // Rows without a start date are dropped.
                if (begin != null) {
                    rates.add(new RefinRate(begin, dbl(ds, "Amount")));
                }
            }
        } finally {
            ctx.closeDataAccess(dai);
        }
        // Sorted ascending after reading, so callers get the same order whatever order the query
        // returns.
        Collections.sort(rates, (a, b) -> a.getDateBegin().compareTo(b.getDateBegin()));
        return rates;
    }

    /**
     * Дата закрытия периода: операции не позже нее не меняются. Без записи - период не закрыт.
     */
    @NotNull
    public static LocalDate getClosePeriodDate(FinanceUtilContext ctx) throws Exception {
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // The shared reader is used so callers that already hold a data access can read the
            // same value.
            return readClosePeriodDate(dai);
        } finally {
            ctx.closeDataAccess(dai);
        }
    }

    @NotNull
    static LocalDate readClosePeriodDate(DataAccessInterface dai) throws DDAException {
        DataSet ds = query(dai, "Финансы. Дата закрытия периода");
        LocalDate date = null;
        while (ds.next()) {
            LocalDate d = field(ds, "ClosePeriodDate", LocalDate.class);
            // When several rows exist, the latest date wins.
            if (d != null && (date == null || d.isAfter(date))) {
                date = d;
            }
        }
        // With no record a fixed early date is returned instead of null, so callers can compare
        // against it directly and any realistic operation date falls after it.
        return date == null ? LocalDate.of(1900, 1, 1) : date;
    }

    /** Первый рабочий день не раньше даты: выходные и праздники банка пропускаются. */
    public static LocalDate getNextWorkDate(FinanceUtilContext ctx, @NotNull LocalDate date) throws Exception {
        Set<LocalDate> holidays = new HashSet<>();
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // Only holidays from date onward are requested, which is all the forward search needs.
            DataSet ds = query(dai, "Финансы. Праздничные дни", date);
            while (ds.next()) {
                LocalDate d = field(ds, "HolidayDate", LocalDate.class);
                if (d != null) {
                    holidays.add(d);
                }
            }
        } finally {
            ctx.closeDataAccess(dai);
        }
        return nextWorkDate(date, holidays);
    }

    static LocalDate nextWorkDate(@NotNull LocalDate date, @NotNull Set<LocalDate> holidays) {
        LocalDate d = date;
        // Moves forward a day at a time: a Saturday followed by a holiday Monday gives Tuesday. A
        // date that is already a working day is returned unchanged.
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY || holidays.contains(d)) {
            d = d.plusDays(1);
        }
        return d;
    }

    /** Задаток по договору (операция оплаты задатка) или null. */
    @Nullable
    public static FinanceOper getFinOperDeposit(FinanceUtilContext ctx, Object pk, String pkAlias) throws Exception {
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            DataSet ds = query(dai, "Финансы. Задаток по договору", pkAlias, pk);
            // Only the first row is used; a contract with no rows gives null.
            if (!ds.next()) {
                return null;
            }
            FinanceOper oper = new FinanceOper();
            // The returned operation carries only type, name, amount and date, and has no id.
            oper.setType(FinanceOperType.OP_TYPE_PAID_DEPOSIT_OBJ.getId());
            oper.setTypeName(FinanceOperType.OP_TYPE_PAID_DEPOSIT_OBJ.getName());
            oper.setMoney(dblObj(ds, "Money"));
            oper.setDate(field(ds, "DateOper", LocalDate.class));
            return oper;
        } finally {
            ctx.closeDataAccess(dai);
        }
    }

    // ------------------------------------------------------------------ запись

    private static Object saveFact(FinanceUtilContext ctx, String fdKey, Map<String, Object> attrs, @Nullable Object id)
            throws Exception {
        // Attribute names in attrs are resolved to attribute ids through this description.
        FactDscrValue fd = FactDscrValue.getFactDscrByUniqueKey(fdKey, ctx.getModelId(), ctx.getMmm());
        Fact f = new Fact(fd.getObjectId());
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            Object attrId = fd.getFactDscrAttrIdByAlias(e.getKey());
            // Names that the description does not define are skipped silently, so attrs may hold
            // aliases that do not apply to every fact type.
            if (attrId != null) {
                f.addFactAttr(attrId, e.getValue(), true);
            }
        }
        FactSourceInterface fsi = ctx.getFactSource(fd.getObjectId());
        try {
            // Without an id a new fact is created and its primary key returned (or null if nothing
            // was created); with an id the fact is changed and the same id returned.
            if (id == null) {
                Fact created = fsi.createFact(f, Collections.singletonList(fd.getPkFactDscrAttrId()));
                return created == null ? null : created.getFactAttrValue(fd.getPkFactDscrAttrId());
            }
            f.addFactAttr(fd.getPkFactDscrAttrId(), id, true);
            fsi.changeFact(f);
            return id;
        } finally {
            // The fact source is closed even when creating or changing the fact throws.
            ctx.closeFactSource(fsi);
        }
    }

    private static void deleteFact(FinanceUtilContext ctx, String fdKey, Object id) throws Exception {
        FactDscrValue fd = FactDscrValue.getFactDscrByUniqueKey(fdKey, ctx.getModelId(), ctx.getMmm());
        FactSourceInterface fsi = ctx.getFactSource(fd.getObjectId());
        try {
            fsi.deleteFacts(new Object[] {id});
        } finally {
            ctx.closeFactSource(fsi);
        }
    }

    private static Map<String, Object> operAttrs(FinanceOper oper, String pkAlias, Object pk) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put(pkAlias, pk);
        a.put("FinanceOperType_ID", oper.getType());
        a.put("DateOper", oper.getDate());
        a.put("DateFact", oper.getFactDate());
        a.put("DateOperUFK", oper.getUfkDate());
        a.put("Money", oper.getMoney());
        a.put("Notes", oper.getNotes());
        a.put("Payer", oper.getPayer());
        a.put("UID", oper.getUid());
        a.put("GisGmpUin", oper.getGisGmpUin());
        a.put("PayDoc_ID", oper.getPayDocId());
        a.put("Payment_ID", oper.getPaymentId());
        // The claim column name depends on the key alias: operations keyed by RentaRemedy_ID store
        // the claim under RClaimsExec_ID.
        a.put("RentaRemedy_ID".equals(pkAlias) ? "RClaimsExec_ID" : "ClaimsExec_ID", oper.getClaimExecId());
        a.put("Penalty_ID", oper.getPenaltyId());
        a.put("PrincipalOper_ID", oper.getPrincipalOper());
        a.put("IsAutomaticPayment", oper.isAutomaticPayment());
        a.put("DogStopDate", oper.getDogStopDate());
        a.put("FeeStopDate", oper.getFeeStopDate());
        a.put("NoFeePeriods", oper.getNoFeePeriods());
        a.put("FeeBasePeriods", oper.getFeeBasePeriods());
        a.put("FeeBase", oper.getFeeBase());
        return a;
    }

    /**
     * Создает (без id) или изменяет операцию договора; операция с признаком удаления удаляется.
     * Платежный документ операции создается или изменяется перед ней.
     */
    public static void createPayment(FinanceUtilContext ctx, FinanceOper oper, @NotNull String pkAlias, Object pk)
            throws Exception {
        if (oper.isDeleted()) {
            // A deleted operation that was never saved needs no bank call.
            if (oper.getId() != null) {
                deleteFact(ctx, FIN_OPER_KEY, oper.getId());
            }
            return;
        }
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // The payment document is saved first so that its Payment_ID can be stored in the
            // operation's attributes below.
            Object paymentId = createPaymentDoc(dai, oper);
            // A non-numeric id from the procedure leaves the operation with no payment id.
            oper.setPaymentId(paymentId instanceof Number ? ((Number) paymentId).intValue() : null);
        } finally {
            ctx.closeDataAccess(dai);
        }
        // Creates the operation when it has no id, otherwise changes it; a new id is copied back
        // so later calls change the same fact.
        Object id = saveFact(ctx, FIN_OPER_KEY, operAttrs(oper, pkAlias, pk), oper.getId());
        if (id instanceof Number) {
            oper.setId(((Number) id).intValue());
        }
    }

    /**
     * Платежный документ операции (вид, номер, дата, плательщик): возвращает его Payment_ID, или
     * прежний, если у операции нет реквизитов документа.
     */
    public static Object createPaymentDoc(DataAccessInterface dai, FinanceOper oper) throws DDAException {
        // With no document kind, number or payer there is nothing to save, and the current payment
        // id, possibly null, is kept.
        if (oper.getPaymentPayDocId() == null && oper.getPaymentPayDocNumb() == null && oper.getPayer() == null) {
            return oper.getPaymentId();
        }
        DataSet ds = query(dai, "Финансы. Платежный документ", oper.getPaymentId(), oper.getPaymentPayDocId(),
                oper.getPaymentPayDocNumb(), oper.getPaymentPayDocDate(), oper.getPayer());
        // Only the first returned row is read; a missing id keeps the previous Payment_ID.
        Object id = ds.next() ? ds.getField("Payment_ID") : null;
        return id == null ? oper.getPaymentId() : id;
    }

    /** Записывает даты и примечание операции. */
    public static void changePaymentDates(FinanceOper oper, DataAccessInterface dai) throws DDAException {
        // Runs on the caller's data access, so it takes part in any transaction the caller has
        // opened.
        query(dai, "Финансы. Изменить дату операции", oper.getId(), oper.getDate(), oper.getFactDate(), oper.getNotes());
    }

    /**
     * Записывает пересчитанные сальдо и пеню операций (операции без id не записаны в банк и
     * пропускаются). Возвращает true, если что-то записано.
     */
    public static boolean changePaymentsSaldo(FinanceUtilContext ctx, DataAccessInterface dai, List<FinanceOper> opers)
            throws Exception {
        boolean changes = false;
        for (FinanceOper oper : opers) {
            // Rows without an id and project rows are not written.
            if (oper.getId() == null || oper.isProject()) {
                continue;
            }
            query(dai, "Финансы. Изменить сальдо операции", oper.getId(), d(oper.getMoneySaldo()), d(oper.getFeeSaldo()),
                    oper.getFee());
            changes = true;
        }
        return changes;
    }

    /**
     * Полный пересчет сальдо и пени договора с более ранней из дат date и factDate (по ставке
     * рефинансирования). Если пеня уменьшилась, уменьшение записывается операцией перерасчета
     * типа type с примечанием notes на дату date.
     */
    public static void recalcSaldoFull(FinanceUtilContext ctx, @NotNull LocalDate date, @Nullable LocalDate factDate,
            String pkAlias, Object pk, int type, String notes) throws Exception {
        // Recomputing from the earlier date covers operations whose fact date falls before their
        // operation date.
        LocalDate fromDate = factDate != null && factDate.isBefore(date) ? factDate : date;
        List<FinanceOper> opers = getFinOpers(ctx, pkAlias, pk, false);
        double oldFee = 0;
        // Stored fees are summed over the same rows that updateOpersSaldo will recompute
        // (non-project rows dated on or after fromDate), so the two totals compare like with like.
        for (FinanceOper oper : opers) {
            if (!oper.isProject() && !oper.getDate().isBefore(fromDate)) {
                oldFee += oper.getFee();
            }
        }
        // The returned operations are the same objects as in opers, with fee and balances changed
        // in place.
        List<FinanceOper> processed = updateOpersSaldo(ctx, new KrskFeeCalculator(), opers, fromDate);
        double newFee = 0;
        for (FinanceOper oper : processed) {
            newFee += oper.getFee();
        }
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // All balance updates are written in one transaction; any failure rolls back every
            // update and the exception is rethrown.
            dai.beginTransaction();
            changePaymentsSaldo(ctx, dai, processed);
            dai.commit();
        } catch (Exception e) {
            dai.rollback();
            throw e;
        } finally {
            ctx.closeDataAccess(dai);
        }
        // Example: stored fees of 120 and recomputed fees of 95 give a diff of -25, which is saved
        // as an operation with an amount of -25.
        double diff = roundMoney2(newFee - oldFee);
        // Only a decrease is recorded; an increase in fee is written through the balances alone,
        // with no extra operation.
        if (diff < 0) {
            FinanceOper recalc = new FinanceOper();
            recalc.setType(type);
            recalc.setDate(date);
            recalc.setMoney(diff);
            recalc.setNotes(notes);
            createPayment(ctx, recalc, pkAlias, pk);
        }
    }

    // ------------------------------------------------------------------ рассрочки

    private static Map<String, Object> delayAttrs(DelayPayment dp) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("Doc_ID", dp.getDocId());
        a.put("IsFee", dp.isFee());
        a.put("DateStart", dp.getStartDate());
        a.put("DateFirstPayment", dp.getFirstPaymentDate());
        a.put("RealDateStart", dp.getRealStartDate());
        a.put("RealDateFirstPayment", dp.getRealFirstPaymentDate());
        a.put("Periods", dp.getPeriods());
        a.put("Money", dp.getMoney());
        a.put("Notes", dp.getNotes());
        return a;
    }

    /** Создает рассрочку договора и операции ее графика. */
    public static void createDelayPayment(FinanceUtilContext ctx, DelayPayment dp, String pkAlias, Object pk)
            throws Exception {
        Map<String, Object> attrs = delayAttrs(dp);
        // The contract key is added here because delayAttrs is shared with editDelayPayment, which
        // does not change it.
        attrs.put(pkAlias, pk);
        Object id = saveFact(ctx, DELAY_KEY, attrs, dp.getId());
        if (id instanceof Number) {
            dp.setId(((Number) id).intValue());
        }
        // The schedule is saved after the installment plan so the plan's id is known and can be
        // linked to each operation.
        saveShedule(ctx, dp, pkAlias, pk);
    }

    private static void saveShedule(FinanceUtilContext ctx, DelayPayment dp, String pkAlias, Object pk) throws Exception {
        for (FinanceOper oper : dp.getDelayShedule()) {
            Map<String, Object> attrs = operAttrs(oper, pkAlias, pk);
            // DownPayment_ID links each schedule operation to its installment plan;
            // deleteDelayPayment later finds the operations through this field.
            attrs.put(DELAY_KEY, dp.getId());
            Object id = saveFact(ctx, FIN_OPER_KEY, attrs, oper.getId());
            if (id instanceof Number) {
                oper.setId(((Number) id).intValue());
            }
        }
    }

    /** Изменяет рассрочку и суммы и даты операций ее графика. */
    public static void editDelayPayment(FinanceUtilContext ctx, DelayPayment dp) throws Exception {
        saveFact(ctx, DELAY_KEY, delayAttrs(dp), dp.getId());
        for (FinanceOper oper : dp.getDelayShedule()) {
            // Only schedule operations that are already saved are updated; new ones are not
            // created here.
            if (oper.getId() == null) {
                continue;
            }
            // Only dates and amount are sent, so the other attributes of each operation are not
            // part of the change.
            Map<String, Object> attrs = new LinkedHashMap<>();
            attrs.put("DateOper", oper.getDate());
            attrs.put("DateFact", oper.getFactDate());
            attrs.put("Money", oper.getMoney());
            saveFact(ctx, FIN_OPER_KEY, attrs, oper.getId());
        }
    }

    /** Удаляет операции графика рассрочки и саму рассрочку. */
    public static void deleteDelayPayment(FinanceUtilContext ctx, DelayPayment dp, String pkAlias, Object pk)
            throws Exception {
        // The schedule is read back from the bank rather than taken from dp, so every stored
        // operation is removed; they are deleted before the plan itself.
        for (FinanceOper oper : getDelayShedule(ctx, DELAY_KEY, dp.getId())) {
            if (oper.getId() != null) {
                deleteFact(ctx, FIN_OPER_KEY, oper.getId());
            }
        }
        deleteFact(ctx, DELAY_KEY, dp.getId());
    }

    // ------------------------------------------------------------------ ДИЗО НСО

    /**
     * Начисления и оплаты ДИЗО НСО по дату: оплаты распределяются на начисления с самых ранних,
     * по каждому начислению - дни просрочки и пеня 1/300 ставки рефинансирования (oldCalc - по
     * ставке на дату расчета, иначе по ставкам на каждый день).
     */
    public static List<FinanceOper> getDizoNsoFinOpers(FinanceUtilContext ctx, Object pk, LocalDate toDate,
            int reciever, boolean oldCalc) throws Exception {
        List<FinanceOper> opers = new ArrayList<>();
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            DataSet ds = query(dai, "Финансы. Начисления ДИЗО НСО", pk, reciever, toDate);
            while (ds.next()) {
                // DizoNsoFinanceOper instances are created so calcDizoNso can cast accrual rows to
                // set their fee percent.
                opers.add(readOper(ds, new DizoNsoFinanceOper()));
            }
        } finally {
            ctx.closeDataAccess(dai);
        }
        sortByDate(opers);
        // Rates are queried after the operations' data access has been closed.
        return calcDizoNso(getRefinRates(ctx), opers, toDate, oldCalc);
    }

    static List<FinanceOper> calcDizoNso(List<RefinRate> rates, List<FinanceOper> opers, LocalDate toDate,
            boolean oldCalc) {
        KrskFeeCalculator calc = new KrskFeeCalculator();
        double saldo = 0;
        double credit = 0;
        List<FinanceOper> amounts = new ArrayList<>();
        for (FinanceOper oper : opers) {
            // Rows after toDate are kept in the returned list but leave the balance and allocation
            // unchanged.
            if (oper.getDate().isAfter(toDate)) {
                continue;
            }
            // A non-empty period marks an accrual row; its amount becomes both its accrued total
            // and its open remainder.
            if (!oper.getPeriod().isEmpty()) {
                oper.setMoneyAmount(money(oper));
                oper.setRemain(money(oper));
                saldo += money(oper);
                amounts.add(oper);
                // Credit left from earlier payments is applied to the new accrual right away, at
                // the accrual's own date.
                credit = applyCredit(amounts, credit, oper.getRealDate());
            } else if (!FinanceOperType.isFeeType(oper.getType())) {
                // Every non-fee row without a period counts as a payment whatever its sign. A
                // balance of 1000 followed by a row of -400 gives 600, and 400 of credit is
                // allocated.
                double paid = Math.abs(money(oper));
                saldo -= paid;
                credit = applyCredit(amounts, credit + paid, oper.getRealDate());
            }
            // The running balance is stored on every processed row, accruals included.
            oper.setMoneySaldo(roundMoney2(saldo));
        }
        for (FinanceOper amount : amounts) {
            // An accrual that is still unpaid runs to toDate; a paid one ends at its date plus the
            // debt days set by applyCredit, which is its own date if it was paid on time.
            LocalDate end = amount.getRemain() > 0 ? toDate : amount.getRealDate().plusDays(amount.getDebtDays());
            // Negative spans become 0 days.
            int days = (int) Math.max(0, end.toEpochDay() - amount.getRealDate().toEpochDay());
            amount.setDebtDays(days);
            // The daily percent is the rate divided by 300: a rate of 7.5 gives 0.025, stored
            // rounded to four places.
            double percent = (oldCalc ? FeeCalculator.getRate(rates, toDate) : FeeCalculator.getRate(rates, end)) / 300;
            ((DizoNsoFinanceOper) amount).setFeePercent(roundPercent(percent));
            if (oldCalc) {
                calc.setMethod(FeeCalculator.METHOD_DUE_DATE_RATE);
            }
            double debt = money(amount);
            // The old method multiplies the full accrual amount by the unrounded percent and the
            // days: 1000 × 0.025 / 100 × 30 = 7.5. Otherwise the calculator charges the interval
            // from the accrual's real date to end.
            double fee = days > 0 ? (oldCalc ? roundMoney2(debt * percent / 100 * days)
                    : calc.calcFee(rates, debt, amount.getRealDate(), end)) : 0;
            amount.setFeeAmount(fee);
        }
        return opers;
    }

    private static double roundPercent(double p) {
        // Four decimal places, half up, using the decimal string form of the double as in
        // roundMoney2.
        return new BigDecimal(Double.toString(p)).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Итоги ДИЗО НСО: [0] начислено, [1] оплачено, [2] сальдо, [3] оплаты после даты расчета,
     * [4] начислено пени, [5] оплачено пени, [6] сальдо пени, [7] оплаты пени после даты.
     */
    public static double[] getDizoNsoSumm(FinanceUtilContext ctx, List<FinanceOper> opers, Object pk, LocalDate toDate,
            int reciever) throws Exception {
        double[] s = new double[8];
        for (FinanceOper oper : opers) {
            boolean after = oper.getDate().isAfter(toDate);
            boolean fee = FinanceOperType.isFeeType(oper.getType());
            double m = money(oper);
            // Fee rows use the second half of the array, indices 4 to 7.
            int base = fee ? 4 : 0;
            // Only non-fee accruals dated up to toDate add to the accrued totals; their accrued
            // fee comes from calcDizoNso.
            if (!oper.getPeriod().isEmpty() && !fee) {
                if (!after) {
                    s[0] += m;
                    s[4] += oper.getFeeAmount();
                }
            } else if (after) {
                // All other rows, fee rows with a period included, count as payments by absolute
                // value, split by whether they are dated after toDate.
                s[base + 3] += Math.abs(m);
            } else {
                s[base + 1] += Math.abs(m);
            }
        }
        // Balances are derived from the unrounded sums, and then every slot is rounded to kopecks.
        s[2] = s[0] - s[1];
        s[6] = s[4] - s[5];
        for (int i = 0; i < s.length; i++) {
            s[i] = roundMoney2(s[i]);
        }
        return s;
    }
}
