/*
 * Catalogs finance operation types: each object pairs a classifier id with a display name and a
 * sign multiplier, and static id sets group the types by role (bailiff payments, payments, closing
 * entries, penalty payments, fee operations). A static block walks the ALL list to build
 * typeToRemedy, which maps each land-lease type id to its property-lease id: the default is id +
 * 200, some ids get explicit overrides, and penalty ids map to themselves. getMultiplier(int) and
 * isFeeType accept both kinds of id by checking this map, and remedyToType reverses it. The
 * convert methods use isFeeType to pick the fee or principal counterpart of a payment. The static
 * block relies on ALL and penaltyTypes being declared above it; feeTypes is declared below it, but
 * only isFeeType reads it and no initializer calls isFeeType.
 */
package com.galsavex.wc.util.finance;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Тип финансовой операции (элемент классификатора FinanceOperType_ID).
 * <p>
 * Идентификаторы - значения классификатора типов финансовых операций банка. Значения, которые
 * названы в коде вызывающих классов, взяты оттуда: 1 начисление основного, 2 оплата основного,
 * 4 оплата пени (импорт платежей), 62/63 оплата через ОСП (PaymentUtil.isCourtSpor), 141 начисление
 * ДКП, -200/-201 служебные строки сальдо, 32 автоматическое снятие пени, а также группы раскраски
 * таблицы операций (8 списание, 9/10 рассрочка основного и пени (AddDelayDialog), 11/13 списания
 * пени, 14/15 заключения, 30 возврат, 43/44 прямые оплаты, 47-50 оплаты по исполнительным листам и
 * мировым соглашениям, 59 оплата неосновательного обогащения, 143/144 проценты, 171-178 операции
 * аренды имущества). Прочие идентификаторы (6, 12, 16-18, 31, 34, 35, 58, 60, 61, 70-77, 81-87) и
 * названия типов - соглашение этого класса: они должны совпадать с записями классификатора в банке. Тип аренды имущества получается из типа аренды
 * участков через {@link #typeToRemedy}; для типов без известного соответствия код имущества равен
 * коду аренды + 200.
 * <p>
 * Множитель знака: сумма операции хранится как введенная сумма, умноженная на множитель типа
 * (оплаты, заключения и обнуления уменьшают задолженность и хранятся со знаком минус).
 */
public class FinanceOperType {

    /** Служебный тип строки сальдо на дату. */
    public static final int OP_TYPE_SALDO_ON_DATE = -200;
    /** Служебный тип строки остатка задолженности. */
    public static final int OP_TYPE_SALDO_REMAIN = -201;

    /**
     * Principal accrual has no object in ALL, so it gets a property-lease code only from the
     * explicit entry in the static block (172), and getMultiplier(1) falls through to 1.
     */
    public static final int OP_TYPE_MONEY_AMOUNT = 1;
    public static final int OP_TYPE_MONEY_PAID = 2;
    /**
     * Fee accrual is in neither ALL nor feeTypes, so isFeeType has to test this constant directly;
     * its multiplier resolves to the default 1.
     */
    public static final int OP_TYPE_FEE_AMOUNT = 3;
    public static final int OP_TYPE_FEE_PAID = 4;
    /** Начисление по графику рассрочки основного платежа. */
    public static final int OP_TYPE_MONEY_DELAY = 9;
    /** Начисление по графику рассрочки пени. */
    public static final int OP_TYPE_FEE_DELAY = 10;
    /** Автоматическое снятие (перерасчет) пени. */
    public static final int OP_TYPE_FEE_AUTO_RESET = 32;
    /**
     * Has no object in ALL, so getMultiplier(141) returns 1 unless one of the LeaseBuyUtil codes
     * checked first equals 141.
     */
    public static final int OP_TYPE_LEASE_BUY_AMOUNT = 141;

    /**
     * A multiplier of -1 means the entered amount is stored negated: a payment of 500 entered by
     * the user is kept as -500, so summing amounts gives the remaining debt.
     */
    public static final FinanceOperType OP_TYPE_MONEY_PAID_OBJ = new FinanceOperType(2, "Оплата основного", -1);
    public static final FinanceOperType OP_TYPE_FEE_PAID_OBJ = new FinanceOperType(4, "Оплата пени", -1);
    public static final FinanceOperType OP_TYPE_MONEY_RESET_OBJ = new FinanceOperType(8, "Списание основного", -1);
    public static final FinanceOperType OP_TYPE_FEE_RESET_OBJ = new FinanceOperType(11, "Списание пени", -1);
    public static final FinanceOperType OP_TYPE_FEE_ZERO_OBJ = new FinanceOperType(12, "Обнуление пени", -1);
    /**
     * Incoming balance rows are listed in zakluchTypes, but unlike the write-off and zeroing types
     * they keep a positive sign because they carry debt forward.
     */
    public static final FinanceOperType OP_TYPE_FEE_SALDO_OBJ = new FinanceOperType(17, "Входящее сальдо пени", 1);
    public static final FinanceOperType OP_TYPE_MONEY_ZERO_OBJ = new FinanceOperType(6, "Обнуление основного", -1);
    public static final FinanceOperType OP_TYPE_FEE_RESET_COURT_OBJ = new FinanceOperType(13, "Списание пени по решению суда", -1);
    public static final FinanceOperType OP_TYPE_MONEY_ZAKL_OBJ = new FinanceOperType(14, "Заключение основного", -1);
    public static final FinanceOperType OP_TYPE_FEE_ZAKL_OBJ = new FinanceOperType(15, "Заключение пени", -1);
    public static final FinanceOperType OP_TYPE_MONEY_SALDO_OBJ = new FinanceOperType(16, "Входящее сальдо основного", 1);
    /**
     * Reuses the constant 9, so principal installment accruals are in ALL; the fee installment id
     * 10 has no object, so it has no typeToRemedy entry and getMultiplier(10) returns 1.
     */
    public static final FinanceOperType OP_TYPE_MONEY_AMOUNT_DELAY_OBJ = new FinanceOperType(OP_TYPE_MONEY_DELAY, "Начисление основного по рассрочке", 1);
    public static final FinanceOperType OP_TYPE_PERCENT_AMOUNT_DELAY_OBJ = new FinanceOperType(18, "Начисление процентов по рассрочке", 1);
    public static final FinanceOperType OP_TYPE_MONEY_RETURN_OBJ = new FinanceOperType(30, "Возврат основного", 1);
    public static final FinanceOperType OP_TYPE_MONEY_RETURN_ISP_OBJ = new FinanceOperType(31, "Возврат основного по исп. листу", 1);
    public static final FinanceOperType OP_TYPE_FEE_RETURN_OBJ = new FinanceOperType(34, "Возврат пени", 1);
    public static final FinanceOperType OP_TYPE_FEE_RETURN_ISP_OBJ = new FinanceOperType(35, "Возврат пени по исп. листу", 1);
    public static final FinanceOperType OP_TYPE_MONEY_PAID_DIRECT_OBJ = new FinanceOperType(43, "Оплата основного напрямую", -1);
    public static final FinanceOperType OP_TYPE_FEE_PAID_DIRECT_OBJ = new FinanceOperType(44, "Оплата пени напрямую", -1);
    public static final FinanceOperType OP_TYPE_MONEY_PAID_COURT_OBJ = new FinanceOperType(47, "Оплата основного по исп. листу", -1);
    public static final FinanceOperType OP_TYPE_FEE_PAID_COURT_OBJ = new FinanceOperType(48, "Оплата пени по исп. листу", -1);
    public static final FinanceOperType OP_TYPE_MONEY_PAID_MIR_OBJ = new FinanceOperType(49, "Оплата основного по мировому соглашению", -1);
    public static final FinanceOperType OP_TYPE_FEE_PAID_MIR_OBJ = new FinanceOperType(50, "Оплата пени по мировому соглашению", -1);
    public static final FinanceOperType OP_TYPE_OBOGOSH_AMOUNT_OBJ = new FinanceOperType(58, "Начисление неосновательного обогащения", 1);
    public static final FinanceOperType OP_TYPE_OBOGOSH_PAID_OBJ = new FinanceOperType(59, "Оплата неосновательного обогащения", -1);
    public static final FinanceOperType OP_TYPE_SELL_ORDER_OBJ = new FinanceOperType(60, "Оплата по распоряжению о продаже", -1);
    public static final FinanceOperType OP_TYPE_SELL_ORDER_COURT_OBJ = new FinanceOperType(61, "Оплата по распоряжению о продаже по исп. листу", -1);
    public static final FinanceOperType OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ = new FinanceOperType(62, "Оплата основного через ОСП", -1);
    public static final FinanceOperType OP_TYPE_FEE_PAID_COURT_SPOR_OBJ = new FinanceOperType(63, "Оплата пени через ОСП", -1);
    public static final FinanceOperType OP_TYPE_PAID_DEPOSIT_OBJ = new FinanceOperType(70, "Оплата задатка", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_REPAIR_OBJ = new FinanceOperType(71, "Оплата неустойки: ремонт", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_INSURANCE_OBJ = new FinanceOperType(72, "Оплата неустойки: страхование", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_HOUSE_OBJ = new FinanceOperType(73, "Оплата неустойки: содержание", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_REBUILD_OBJ = new FinanceOperType(74, "Оплата неустойки: перепланировка", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_WRONG_OBJ = new FinanceOperType(75, "Оплата неустойки: нецелевое использование", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_SUBLEASE_OBJ = new FinanceOperType(76, "Оплата неустойки: субаренда", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_DISABLE_OBJ = new FinanceOperType(77, "Оплата неустойки: доступ инвалидов", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_REPAIR_OBJ = new FinanceOperType(81, "Оплата неустойки через ОСП: ремонт", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_INSURANCE_OBJ = new FinanceOperType(82, "Оплата неустойки через ОСП: страхование", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_HOUSE_OBJ = new FinanceOperType(83, "Оплата неустойки через ОСП: содержание", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_REBUILD_OBJ = new FinanceOperType(84, "Оплата неустойки через ОСП: перепланировка", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_WRONG_OBJ = new FinanceOperType(85, "Оплата неустойки через ОСП: нецелевое использование", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_SUBLEASE_OBJ = new FinanceOperType(86, "Оплата неустойки через ОСП: субаренда", -1);
    public static final FinanceOperType OP_TYPE_PAID_PENALTY_OSP_DISABLE_OBJ = new FinanceOperType(87, "Оплата неустойки через ОСП: доступ инвалидов", -1);
    public static final FinanceOperType OP_TYPE_PERCENT_AMOUNT_OBJ = new FinanceOperType(143, "Начисление процентов", 1);
    public static final FinanceOperType OP_TYPE_PERCENT_PAID_OBJ = new FinanceOperType(144, "Оплата процентов", -1);

    /**
     * Order matters: getMultiplier returns the multiplier of the first element whose id or mapped
     * property-lease id matches, and the static block iterates this list to assign the default
     * +200 codes. Every type that needs a sign or a property-lease code must appear here.
     */
    private static final List<FinanceOperType> ALL = Arrays.asList(OP_TYPE_MONEY_PAID_OBJ, OP_TYPE_FEE_PAID_OBJ,
            OP_TYPE_MONEY_RESET_OBJ, OP_TYPE_FEE_RESET_OBJ, OP_TYPE_FEE_ZERO_OBJ, OP_TYPE_FEE_SALDO_OBJ,
            OP_TYPE_MONEY_ZERO_OBJ, OP_TYPE_FEE_RESET_COURT_OBJ, OP_TYPE_MONEY_ZAKL_OBJ, OP_TYPE_FEE_ZAKL_OBJ,
            OP_TYPE_MONEY_SALDO_OBJ, OP_TYPE_MONEY_AMOUNT_DELAY_OBJ, OP_TYPE_PERCENT_AMOUNT_DELAY_OBJ,
            OP_TYPE_MONEY_RETURN_OBJ, OP_TYPE_MONEY_RETURN_ISP_OBJ, OP_TYPE_FEE_RETURN_OBJ, OP_TYPE_FEE_RETURN_ISP_OBJ,
            OP_TYPE_MONEY_PAID_DIRECT_OBJ, OP_TYPE_FEE_PAID_DIRECT_OBJ, OP_TYPE_MONEY_PAID_COURT_OBJ,
            OP_TYPE_FEE_PAID_COURT_OBJ, OP_TYPE_MONEY_PAID_MIR_OBJ, OP_TYPE_FEE_PAID_MIR_OBJ, OP_TYPE_OBOGOSH_AMOUNT_OBJ,
            OP_TYPE_OBOGOSH_PAID_OBJ, OP_TYPE_SELL_ORDER_OBJ, OP_TYPE_SELL_ORDER_COURT_OBJ,
            OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ, OP_TYPE_FEE_PAID_COURT_SPOR_OBJ, OP_TYPE_PAID_DEPOSIT_OBJ,
            OP_TYPE_PAID_PENALTY_REPAIR_OBJ, OP_TYPE_PAID_PENALTY_INSURANCE_OBJ, OP_TYPE_PAID_PENALTY_HOUSE_OBJ,
            OP_TYPE_PAID_PENALTY_REBUILD_OBJ, OP_TYPE_PAID_PENALTY_WRONG_OBJ, OP_TYPE_PAID_PENALTY_SUBLEASE_OBJ,
            OP_TYPE_PAID_PENALTY_DISABLE_OBJ, OP_TYPE_PAID_PENALTY_OSP_REPAIR_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_INSURANCE_OBJ, OP_TYPE_PAID_PENALTY_OSP_HOUSE_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_REBUILD_OBJ, OP_TYPE_PAID_PENALTY_OSP_WRONG_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_SUBLEASE_OBJ, OP_TYPE_PAID_PENALTY_OSP_DISABLE_OBJ, OP_TYPE_PERCENT_AMOUNT_OBJ,
            OP_TYPE_PERCENT_PAID_OBJ);

    /** Оплаты через отдел судебных приставов: для них выбирается исполнительный лист. */
    public static final Set<Integer> ospPayTypes = ids(OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ, OP_TYPE_FEE_PAID_COURT_SPOR_OBJ,
            OP_TYPE_MONEY_PAID_COURT_OBJ, OP_TYPE_FEE_PAID_COURT_OBJ, OP_TYPE_MONEY_RETURN_ISP_OBJ, OP_TYPE_FEE_RETURN_ISP_OBJ,
            OP_TYPE_SELL_ORDER_COURT_OBJ, OP_TYPE_PAID_PENALTY_OSP_REPAIR_OBJ, OP_TYPE_PAID_PENALTY_OSP_INSURANCE_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_HOUSE_OBJ, OP_TYPE_PAID_PENALTY_OSP_REBUILD_OBJ, OP_TYPE_PAID_PENALTY_OSP_WRONG_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_SUBLEASE_OBJ, OP_TYPE_PAID_PENALTY_OSP_DISABLE_OBJ);

    /** Типы оплат и возвратов основного долга и пени. */
    public static final Set<Integer> paymentTypes = ids(OP_TYPE_MONEY_PAID_OBJ, OP_TYPE_MONEY_PAID_MIR_OBJ,
            OP_TYPE_MONEY_PAID_COURT_OBJ, OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ, OP_TYPE_MONEY_PAID_DIRECT_OBJ,
            OP_TYPE_FEE_PAID_OBJ, OP_TYPE_FEE_PAID_MIR_OBJ, OP_TYPE_FEE_PAID_COURT_OBJ, OP_TYPE_FEE_PAID_COURT_SPOR_OBJ,
            OP_TYPE_FEE_PAID_DIRECT_OBJ, OP_TYPE_OBOGOSH_PAID_OBJ, OP_TYPE_PERCENT_PAID_OBJ, OP_TYPE_SELL_ORDER_OBJ,
            OP_TYPE_SELL_ORDER_COURT_OBJ, OP_TYPE_MONEY_RETURN_OBJ, OP_TYPE_MONEY_RETURN_ISP_OBJ, OP_TYPE_FEE_RETURN_OBJ,
            OP_TYPE_FEE_RETURN_ISP_OBJ);

    /** Типы заключений, обнулений, списаний и входящих сальдо. */
    public static final Set<Integer> zakluchTypes = ids(OP_TYPE_MONEY_ZAKL_OBJ, OP_TYPE_FEE_ZAKL_OBJ,
            OP_TYPE_MONEY_ZERO_OBJ, OP_TYPE_FEE_ZERO_OBJ, OP_TYPE_MONEY_SALDO_OBJ, OP_TYPE_FEE_SALDO_OBJ,
            OP_TYPE_MONEY_RESET_OBJ, OP_TYPE_FEE_RESET_OBJ, OP_TYPE_FEE_RESET_COURT_OBJ);

    /** Оплаты по договору аренды имущества, к которым привязывается неустойка (или задаток). */
    public static final Set<Integer> penaltyTypes = ids(OP_TYPE_PAID_DEPOSIT_OBJ, OP_TYPE_PAID_PENALTY_REPAIR_OBJ,
            OP_TYPE_PAID_PENALTY_INSURANCE_OBJ, OP_TYPE_PAID_PENALTY_HOUSE_OBJ, OP_TYPE_PAID_PENALTY_REBUILD_OBJ,
            OP_TYPE_PAID_PENALTY_WRONG_OBJ, OP_TYPE_PAID_PENALTY_SUBLEASE_OBJ, OP_TYPE_PAID_PENALTY_DISABLE_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_REPAIR_OBJ, OP_TYPE_PAID_PENALTY_OSP_INSURANCE_OBJ, OP_TYPE_PAID_PENALTY_OSP_HOUSE_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_REBUILD_OBJ, OP_TYPE_PAID_PENALTY_OSP_WRONG_OBJ, OP_TYPE_PAID_PENALTY_OSP_SUBLEASE_OBJ,
            OP_TYPE_PAID_PENALTY_OSP_DISABLE_OBJ);

    /** Типы из penaltyTypes, которые не требуют выбора неустойки (задаток вносится на сумму договора). */
    public static final Set<Integer> penaltyAmountTypes = ids(OP_TYPE_PAID_DEPOSIT_OBJ);

    /** Соответствие типа операции аренды участков типу операции аренды имущества. */
    public static final Map<Integer, Integer> typeToRemedy;

    static {
        // The map is filled in three passes, and later puts overwrite earlier ones: first the
        // defaults, then explicit overrides, then the penalty self-mappings.
        Map<Integer, Integer> m = new HashMap<>();
        for (FinanceOperType t : ALL) {
            // Default property-lease code: for example, 43 (direct principal payment) maps to 243
            // and 12 (fee zeroing) maps to 212.
            m.put(t.getId(), t.getId() + 200);
        }
        // The overrides replace defaults from the first pass: 2 now maps to 171 instead of 202, 4
        // to 176, 47 to 177, 48 to 178 and 49 to 174. The id 1 is not in ALL and is only added
        // here.
        m.put(OP_TYPE_MONEY_AMOUNT, 172);
        m.put(OP_TYPE_MONEY_PAID, 171);
        m.put(OP_TYPE_FEE_PAID, 176);
        m.put(OP_TYPE_MONEY_PAID_COURT_OBJ.getId(), 177);
        m.put(OP_TYPE_FEE_PAID_COURT_OBJ.getId(), 178);
        m.put(OP_TYPE_MONEY_PAID_MIR_OBJ.getId(), 174);
        // типы неустоек и задатка есть только у аренды имущества
        for (Integer id : penaltyTypes) {
            // Runs after the default pass, so 70 maps to 70 rather than 270. remedyToType skips
            // these self-entries, so penalty ids come back unchanged through its fallback.
            m.put(id, id);
        }
        // Wrapped unmodifiable so the public map cannot be changed after class initialization.
        // Every id in ALL has an entry, so getMultiplier's lookup of any ALL id never returns
        // null.
        typeToRemedy = Collections.unmodifiableMap(m);
    }

    /**
     * Classifier id, compared with FinanceOperType_ID values read from the bank.
     */
    private final int id;
    private final String name;
    /**
     * Expected to be 1 or -1; the constructor does not check it.
     */
    private final int multiplier;

    public FinanceOperType(int id, String name, int multiplier) {
        this.id = id;
        this.name = name;
        this.multiplier = multiplier;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Множитель знака суммы операции: -1 для операций, уменьшающих задолженность.
     */
    public int getMultiplier() {
        return multiplier;
    }

    @Override
    public String toString() {
        // Returns the name, so any list or combo that shows a type through its string form shows
        // the type name.
        return name;
    }

    /**
     * Знак суммы операции по коду типа: -1 для оплат, заключений и списаний (в том числе операций
     * аренды имущества и ДКП), 1 для прочих.
     */
    public static int getMultiplier(int typeId) {
        // Four LeaseBuyUtil codes are given a negative sign before the table lookup, because they
        // are neither ALL ids nor typeToRemedy values.
        if (typeId == LeaseBuyUtil.OP_TYPE_PAID || typeId == LeaseBuyUtil.OP_TYPE_FEE_PAID
                || typeId == LeaseBuyUtil.OP_TYPE_FINE_PAID || typeId == LeaseBuyUtil.OP_TYPE_SET_REMAIN) {
            return -1;
        }
        for (FinanceOperType t : ALL) {
            // A match on either the land-lease id or its property-lease code counts. For example,
            // 176 matches OP_TYPE_FEE_PAID_OBJ because typeToRemedy.get(4) is 176, so the result
            // is -1.
            if (t.getId() == typeId || typeToRemedy.get(t.getId()) == typeId) {
                return t.getMultiplier();
            }
        }
        // Unlisted codes such as 1, 3, 10 or 141 default to a positive sign.
        return 1;
    }

    /** Оплата основного: прямой тип в тип оплаты через ОСП (пеня - в пеню). */
    public static int convertPaid2courtSpor(int type) {
        // Any type that is not a fee type gives the principal variant, including types that are
        // not payments at all. For example, 4 gives 63, while 2 and 30 both give 62.
        return isFeeType(type) ? OP_TYPE_FEE_PAID_COURT_SPOR_OBJ.getId() : OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ.getId();
    }

    /** Оплата в оплату по исполнительному листу. */
    public static int convertPaid2courtPaid(int type) {
        // For example, 44 (direct fee payment) gives 48, and 43 gives 47.
        return isFeeType(type) ? OP_TYPE_FEE_PAID_COURT_OBJ.getId() : OP_TYPE_MONEY_PAID_COURT_OBJ.getId();
    }

    /** Оплата в возврат. */
    public static int convertPaid2return(int type) {
        // For example, 2 gives 30 and 4 gives 34; this does not check whether the input is a
        // payment.
        return isFeeType(type) ? OP_TYPE_FEE_RETURN_OBJ.getId() : OP_TYPE_MONEY_RETURN_OBJ.getId();
    }

    /** Операции по пене (начисление, оплата, возврат, заключение, списание). */
    static final Set<Integer> feeTypes = ids(OP_TYPE_FEE_PAID_OBJ, OP_TYPE_FEE_PAID_MIR_OBJ, OP_TYPE_FEE_PAID_COURT_OBJ,
            OP_TYPE_FEE_PAID_COURT_SPOR_OBJ, OP_TYPE_FEE_PAID_DIRECT_OBJ, OP_TYPE_FEE_RETURN_OBJ, OP_TYPE_FEE_RETURN_ISP_OBJ,
            OP_TYPE_FEE_ZAKL_OBJ, OP_TYPE_FEE_ZERO_OBJ, OP_TYPE_FEE_SALDO_OBJ, OP_TYPE_FEE_RESET_OBJ,
            OP_TYPE_FEE_RESET_COURT_OBJ);

    static boolean isFeeType(int type) {
        // Property-lease codes, which are all above 170, are first translated back to land-lease
        // ids. For example, 176 becomes 4, which is in feeTypes, so the result is true; 172
        // becomes 1, so the result is false; 270 has no reverse entry, stays 270 and gives false.
        return type == OP_TYPE_FEE_AMOUNT || type == OP_TYPE_FEE_AUTO_RESET || type == OP_TYPE_FEE_DELAY || feeTypes.contains(type)
                || (type > 170 && feeTypes.contains(remedyToType(type)));
    }

    /** Тип аренды участков по типу аренды имущества; тип без соответствия возвращается как есть. */
    static int remedyToType(int type) {
        // Linear scan of the whole map on every call; entries where key equals value (the penalty
        // self-mappings) are ignored, so penalty codes never map back to another id.
        for (Map.Entry<Integer, Integer> e : typeToRemedy.entrySet()) {
            if (e.getValue() == type && !e.getKey().equals(e.getValue())) {
                return e.getKey();
            }
        }
        // Codes with no reverse entry, such as 141 or a land-lease id, are returned unchanged.
        return type;
    }

    private static Set<Integer> ids(FinanceOperType... types) {
        // A LinkedHashSet keeps the order of the arguments and drops duplicate ids; the result is
        // unmodifiable, so the public sets built from it cannot be altered by callers.
        Set<Integer> s = new LinkedHashSet<>();
        for (FinanceOperType t : types) {
            s.add(t.getId());
        }
        return Collections.unmodifiableSet(s);
    }
}
