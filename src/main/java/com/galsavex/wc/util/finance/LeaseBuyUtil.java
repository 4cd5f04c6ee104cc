/*
 * Reads a lease-buy contract's stored operations, turns them into FinanceOper rows with running
 * balances, and builds a balance row for a chosen date. getOpers groups the raw rows by effective
 * date. convertOpers walks that map in date order, tracking remaining scheduled principal plus
 * money, fee and fine balances. getSaldoOper and getFinOpersForTable then summarize the converted
 * list. The other methods read the fee percent, addresses and close date, or save an operation,
 * and every stored procedure goes through the one query helper.
 */
package com.galsavex.wc.util.finance;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.util.DataSetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Учет операций договоров купли-продажи с рассрочкой (LeaseBuy_ID).
 * <p>
 * Хранимые запросы (параметры по порядку): "ДКП. Операции по договору" (ключ договора) - FinanceOper_ID,
 * FinanceOperType_ID, FinanceOperType_Name, DateOper, DateFact, Money, DebtAmount, PercentAmount,
 * Notes, GisGmpUin; "ДКП. Процент пени" (тип договора, дата договора) - FeePercent (процентов за день
 * просрочки); "ДКП. Адреса по договору" (ключ) - Address, Room; "ДКП. Записать операцию"
 * (FinanceOper_ID, ключ, тип, дата, факт. дата, сумма, примечание, признак удаления) -> FinanceOper_ID.
 * Дата закрытия периода - как у {@link FinanceUtil}.
 * <p>
 * Типы: 141 начисление по графику рассрочки (сумма основного + процент), 142 оплата по графику,
 * 145 начисление пени, 146 оплата пени, 147 установка остатка задолженности (досрочное погашение),
 * 148/149 начисление и оплата штрафа; прочие типы - общие {@link FinanceOperType}.
 */
public class LeaseBuyUtil {

    /**
     * These type ids are matched in the convertOpers switch; any other id falls to the default
     * branch and is classed by FinanceOperType.isFeeType.
     */
    public static final int OP_TYPE_AMOUNT = 141;
    public static final int OP_TYPE_PAID = 142;
    public static final int OP_TYPE_FEE_AMOUNT = 145;
    public static final int OP_TYPE_FEE_PAID = 146;
    public static final int OP_TYPE_SET_REMAIN = 147;
    public static final int OP_TYPE_FINE_AMOUNT = 148;
    public static final int OP_TYPE_FINE_PAID = 149;

    /**
     * Операция ДКП, как она хранится.
     */
    public static class LeaseBuyOper {
        /**
         * A null id means the row had no numeric key; createPayment fills it in after the first
         * save.
         */
        public Integer id;
        public int type;
        public String typeName;
        public LocalDate date;
        public LocalDate factDate;
        public double money;
        public double debtAmount;
        public double percentAmount;
        public String notes;
        public String uin;
    }

    /**
     * Parameters are positional, so callers must pass them in the procedure's own order, as listed
     * in the class comment.
     */
    private static DataSet query(DataAccessInterface dai, String name, Object... params) throws DDAException {
        dai.setQuery(name, SqlLogicalType.Procedure);
        dai.setQueryParams(DataSetUtil.createSqlParams(params));
        dai.execute();
        return dai.next(-1);
    }

    /**
     * Null or non-numeric values count as 0, so a missing amount adds nothing to the balances.
     */
    private static double dbl(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /** Операции договора по датам (по фактической дате, если она есть). */
    public static NavigableMap<LocalDate, List<LeaseBuyOper>> getOpers(DataAccessInterface dai, Object pk) throws DDAException {
        // A TreeMap keeps the keys in ascending date order, which is the order convertOpers
        // depends on for its running balances.
        NavigableMap<LocalDate, List<LeaseBuyOper>> map = new TreeMap<>();
        DataSet ds = query(dai, "ДКП. Операции по договору", pk);
        while (ds.next()) {
            LeaseBuyOper o = new LeaseBuyOper();
            Object id = ds.getField("FinanceOper_ID");
            o.id = id instanceof Number ? ((Number) id).intValue() : null;
            // A missing type becomes 0, which matches no constant here, so convertOpers puts the
            // row in its default branch.
            o.type = (int) dbl(ds.getField("FinanceOperType_ID"));
            o.typeName = (String) ds.getField("FinanceOperType_Name");
            o.date = (LocalDate) ds.getField("DateOper");
            o.factDate = (LocalDate) ds.getField("DateFact");
            o.money = dbl(ds.getField("Money"));
            o.debtAmount = dbl(ds.getField("DebtAmount"));
            o.percentAmount = dbl(ds.getField("PercentAmount"));
            o.notes = (String) ds.getField("Notes");
            o.uin = (String) ds.getField("GisGmpUin");
            // Rows without an operation date are dropped, but only after every field has been
            // read.
            if (o.date == null) {
                continue;
            }
            // The fact date takes priority as the grouping key; for example, a payment dated the
            // 1st but received on the 5th lands under the 5th.
            LocalDate key = o.factDate != null ? o.factDate : o.date;
            // Several operations can share one date; they keep the order the query returned them
            // in.
            List<LeaseBuyOper> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(o);
        }
        return map;
    }

    /**
     * Строит операции с сальдо: остаток задолженности (сумма всех начислений по графику минус
     * начисленное), текущая задолженность по графику, сальдо пени и штрафов.
     */
    public static List<FinanceOper> convertOpers(NavigableMap<LocalDate, List<LeaseBuyOper>> opers,
            @Nullable DataAccessInterface dai, Object pk) {
        // The first pass adds up all scheduled principal. The second pass subtracts each charge as
        // it comes, so a row's remain is the principal still to be charged after it. With three
        // charges of 1000, remain runs 3000, 2000, 1000, 0.
        double remain = 0;
        for (List<LeaseBuyOper> list : opers.values()) {
            for (LeaseBuyOper o : list) {
                if (o.type == OP_TYPE_AMOUNT) {
                    remain += o.debtAmount;
                }
            }
        }
        List<FinanceOper> result = new ArrayList<>();
        // These running totals are never rounded; only the copies stored on each row are, so
        // rounding errors don't pile up across rows.
        double moneySaldo = 0, feeSaldo = 0, fineSaldo = 0;
        for (List<LeaseBuyOper> list : opers.values()) {
            for (LeaseBuyOper o : list) {
                FinanceOper f = new FinanceOper();
                f.setId(o.id);
                f.setType(o.type);
                f.setTypeName(o.typeName);
                f.setDate(o.date);
                f.setFactDate(o.factDate);
                f.setMoney(o.money);
                f.setNotes(o.notes);
                f.setGisGmpUin(o.uin);
                // Lease-buy operations carry no period, so the field is always set to an empty
                // string.
                f.setPeriod("");
                switch (o.type) {
                    case OP_TYPE_AMOUNT:
                        f.setDebtAmount(o.debtAmount);
                        f.setPercentAmount(o.percentAmount);
                        remain -= o.debtAmount;
                        // Only scheduled charges raise moneySaldo, and they raise it by principal
                        // plus interest, for example 1000 plus 50 adds 1050.
                        moneySaldo += o.debtAmount + o.percentAmount;
                        break;
                    case OP_TYPE_FEE_AMOUNT:
                        f.setFeeAmount(o.money);
                        feeSaldo += o.money;
                        break;
                    case OP_TYPE_FINE_AMOUNT:
                        f.setMoneyFine(o.money);
                        fineSaldo += o.money;
                        break;
                    // The paid column shows the negated amount, while the balance adds the amount
                    // as stored; a stored -500 shows 500 paid and lowers fineSaldo by 500.
                    case OP_TYPE_FINE_PAID:
                        f.setMoneyFinePaid(-o.money);
                        fineSaldo += o.money;
                        break;
                    case OP_TYPE_SET_REMAIN:
                        // досрочное погашение уменьшает остаток по графику
                        remain += o.money;
                        break;
                    default:
                        // Fee-payment types, both the general ones and 146, go to the fee columns
                        // and the fee balance; every other type is booked as a money payment
                        // against moneySaldo.
                        if (FinanceOperType.isFeeType(o.type) || o.type == OP_TYPE_FEE_PAID) {
                            f.setFeePaid(-o.money);
                            if (f.isZakluch()) {
                                f.setFeeZak(-o.money);
                            }
                            feeSaldo += o.money;
                        } else {
                            f.setMoneyPaid(-o.money);
                            if (f.isZakluch()) {
                                f.setMoneyZak(-o.money);
                            }
                            moneySaldo += o.money;
                        }
                }
                // Each row takes a rounded snapshot of the balances after its own operation, so
                // the last row for a date holds the balance at the end of that date.
                f.setRemain(FinanceUtil.roundMoney2(remain));
                f.setMoneySaldo(FinanceUtil.roundMoney2(moneySaldo));
                f.setFeeSaldo(FinanceUtil.roundMoney2(feeSaldo));
                f.setMoneyFineSaldo(FinanceUtil.roundMoney2(fineSaldo));
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Сальдо на дату (тип -200): сальдо последней операции не позже даты и пеня feePercent процентов
     * в день на текущую задолженность с ее даты. Без даты - на сегодня; без операций - null.
     */
    @Nullable
    public static FinanceOper getSaldoOper(@Nullable LocalDate date, List<FinanceOper> opers, double feePercent) {
        // Without a date, the system clock in the default time zone supplies today.
        if (date == null) {
            date = LocalDate.now();
        }
        FinanceOper last = null;
        double debt = 0, percent = 0, fee = 0, moneyPaid = 0, feePaid = 0, moneyZak = 0, feeZak = 0;
        for (FinanceOper o : opers) {
            // Operations are taken in list order, so last ends up as the final qualifying one; the
            // list must be in date order, as convertOpers builds it.
            if (o.getRealDate() == null || o.getRealDate().isAfter(date)) {
                continue;
            }
            last = o;
            debt += o.getDebtAmount();
            percent += o.getPercentAmount();
            fee += o.getFeeAmount();
            moneyPaid += FinanceUtil.d(o.getMoneyPaid());
            feePaid += FinanceUtil.d(o.getFeePaid());
            moneyZak += o.getMoneyZak();
            feeZak += o.getFeeZak();
        }
        if (last == null) {
            return null;
        }
        // Days since the last operation up to the requested date; with the same date this is 0 and
        // no new fee is added.
        long days = date.toEpochDay() - last.getRealDate().toEpochDay();
        // A fee accrues only on a positive money balance over a positive day count; a balance of
        // 10000 at 0.1 percent for 30 days gives 10000 * 0.1 / 100 * 30 = 300.
        double newFee = FinanceUtil.d(last.getMoneySaldo()) > 0 && days > 0
                ? FinanceUtil.roundMoney2(FinanceUtil.d(last.getMoneySaldo()) * feePercent / 100 * days) : 0;
        FinanceOper s = new FinanceOper();
        s.setType(FinanceOperType.OP_TYPE_SALDO_ON_DATE);
        s.setTypeName("НА ДАТУ");
        s.setDate(date);
        s.setPeriod("");
        s.setMoney(0.0);
        s.setDebtAmount(FinanceUtil.roundMoney2(debt));
        s.setPercentAmount(FinanceUtil.roundMoney2(percent));
        s.setFeeAmount(FinanceUtil.roundMoney2(fee + newFee));
        s.setMoneyPaid(FinanceUtil.roundMoney2(moneyPaid));
        s.setFeePaid(FinanceUtil.roundMoney2(feePaid));
        s.setMoneyZak(FinanceUtil.roundMoney2(moneyZak));
        s.setFeeZak(FinanceUtil.roundMoney2(feeZak));
        // The balance and remain fields are copied from the last operation, while the column
        // totals are the sums taken above; only the fee balance also gains the new accrual.
        s.setMoneySaldo(FinanceUtil.d(last.getMoneySaldo()));
        s.setFeeSaldo(FinanceUtil.roundMoney2(FinanceUtil.d(last.getFeeSaldo()) + newFee));
        s.setRemain(last.getRemain());
        s.setMoneyFineSaldo(last.getMoneyFineSaldo());
        return s;
    }

    /** Операции с датой в периоде и строка сальдо на конец периода. */
    public static List<FinanceOper> getFinOpersForTable(List<FinanceOper> opers, LocalDate fromDate, LocalDate toDate,
            DataAccessInterface dai, Object pk) {
        List<FinanceOper> rows = new ArrayList<>();
        for (FinanceOper o : opers) {
            // Both period bounds are inclusive, and the filter uses the operation date, not the
            // fact date.
            if (!o.getDate().isBefore(fromDate) && !o.getDate().isAfter(toDate)) {
                rows.add(o);
            }
        }
        // The balance row covers every operation up to toDate, including those before fromDate;
        // with feePercent 0 it adds no fee accrual.
        FinanceOper saldo = getSaldoOper(toDate, opers, 0);
        if (saldo != null) {
            rows.add(saldo);
        }
        return rows;
    }

    /** Процент пени за день просрочки по типу договора на дату договора (0, если не задан). */
    public static double getFeePercent(DataAccessInterface dai, int contractType, LocalDate docDate) throws DDAException {
        DataSet ds = query(dai, "ДКП. Процент пени", contractType, docDate);
        // Only the first returned row is read; with no row the percent is 0, so getSaldoOper would
        // accrue no fee.
        return ds.next() ? dbl(ds.getField("FeePercent")) : 0;
    }

    @NotNull
    public static LocalDate getClosePeriodDate(DataAccessInterface dai) throws DDAException {
        return FinanceUtil.readClosePeriodDate(dai);
    }

    /** Адреса объектов договора: адрес -> помещение (пустая строка, если не указано). */
    public static Map<String, String> getAddressesForContract(DataAccessInterface dai, Object pk) throws DDAException {
        // LinkedHashMap keeps the query's order. If an address appears twice, the later room
        // replaces the earlier one, and rows with a null address are skipped.
        Map<String, String> map = new LinkedHashMap<>();
        DataSet ds = query(dai, "ДКП. Адреса по договору", pk);
        while (ds.next()) {
            String address = (String) ds.getField("Address");
            String room = (String) ds.getField("Room");
            if (address != null) {
                map.put(address, room == null ? "" : room);
            }
        }
        return map;
    }

    /** Записывает операцию договора (новую, измененную или помеченную удаленной). */
    public static void createPayment(@NotNull FinanceOper oper, DataAccessInterface dai, Object pk) throws DDAException {
        // The operation's id goes first: null asks for a new record, and an existing id updates
        // that record, or marks it deleted when the last flag is set.
        DataSet ds = query(dai, "ДКП. Записать операцию", oper.getId(), pk, oper.getType(), oper.getDate(),
                oper.getFactDate(), oper.getMoney(), oper.getNotes(), oper.isDeleted());
        // The returned key is read back only for new operations, so a caller can save the same
        // object again as an update.
        if (oper.getId() == null && ds.next()) {
            Object id = ds.getField("FinanceOper_ID");
            if (id instanceof Number) {
                oper.setId(((Number) id).intValue());
            }
        }
    }
}
