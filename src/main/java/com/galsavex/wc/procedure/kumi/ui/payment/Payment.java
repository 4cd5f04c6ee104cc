/*
 * Holds one imported payment together with the database record matched to it. The plain fields
 * keep the imported values, and the *_base fields, payerName_alt and uinPen are copied from a
 * DataRec by setMapBase. Most setters append to two text logs, a user-readable one and a technical
 * one, and getTechLog joins them. getImportData and getBaseData render the two sides as HTML and
 * bold the fragments that match the other side. initMoney splits the total amount into base or
 * fine money by KBK, and must run again after the KBK or the amounts change. State and oldState,
 * together with oldMapBase, let a confirmed link be undone back to the automatic match.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.StringBuilder2;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.TemporalAccessor;

/**
 * Serializable. patternCache is transient, so after deserialization it is null until
 * getPatternCache rebuilds it.
 */
public class Payment implements Serializable {

    private static final long serialVersionUID = -6676817465465679732L;

    /**
     * Within this class only moneyDegree reads one of these labels: it compares docType against
     * DOC_TYPE_RETURN_REQUEST with equals, so the stored docType must match the text exactly.
     */
    public static String DOC_TYPE_RETURN_REQUEST = "Заявка на возврат";
    public static String DOC_TYPE_NOTICE_OF_CLARIF = "Уведомление об уточнении";
    public static String DOC_TYPE_NOTICE_OF_CLARIF_FNS = "Уведомление об уточнении, зачете (ФНС)";
    public static String DOC_TYPE_INTERNATIONAL_CREDIT = "Межрегиональный зачет";
    public static String DOC_TYPE_NOTICE_OF_ADMISSION = "Извещение о поступлении в иностранной валюте";
    public static String DOC_TYPE_PAY_DOC = "Платежный документ";
    public static String DOC_TYPE_PAYMENT_REGISTER = "Реестр платежей, ошибочно зачисленных на счет другого ОрФК (используется только для выписки АДБ-ОрФК)";
    public static String DOC_TYPE_REVENUE_REGISTER = "Реестр перечисленных поступлений (используется только для выписки АДБ-ОрФК)";
    public static String DOC_TYPE_OUTHER_DOCS = "Прочие документы";

    /**
     * Current link state; setState, acceptLink and deleteLink change it.
     */
    private State state;
    /**
     * The state that deleteLink returns to. setState records it, storing NONE in place of GREEN,
     * and acceptLink leaves it untouched.
     */
    private State oldState;

    private int id;

    private String GUID;// Новый идентификатор для привязки в базе и анализе платежей
    private String docType;

    private String operDocNumber;
    private LocalDate operDocDate;

    /**
     * The 0.0 defaults let allMoney work on objects built with the no-arg constructor. The full
     * constructor and the setters can store null, and allMoney then fails with a
     * NullPointerException when it unboxes.
     */
    private Double incomeMoney = 0.0;
    private Double retMoney = 0.0;
    private Double barterMoney = 0.0;

    private PerfomanceList perfomanceList;

    private String recipientName;

    /**
     * Values taken from the matched record by setMapBase and cleared by clearMapBase; kbk_base
     * being non-null is what isAssignMapBase tests.
     */
    private String payerName_base;
    private String payerName;
    /**
     * Cached result of getFindPayerName; setPayerName resets it to null so the next call resolves
     * it again.
     */
    private String findPayerName;
    private String payerName_alt;
    private String payerInn_base;
    private String payerInn;
    private String kbk_base;
    private String kbk;
    private String uin_base;
    /**
     * Second UIN from the matched record, filled from getFeeGisGmpUin with spaces removed.
     */
    private String uinPen;
    private String uin;

    private String payerKpp;

    private String admDocNumber;
    private LocalDate admDocDate;

    private String contractNumber;
    private LocalDate contractDate;

    private Integer user_ID;

    private String paymentPurpose;

    private String courtList;
    private String court;

    /**
     * Copied from the performance list in setPerfomanceList and cleared again by clearMapBase.
     */
    private Integer ClaimsExec_ID;

    private String admDocName;

    /**
     * setManualId fills manualIds with a one-element list only when manualIds is still null.
     */
    private Integer manualId = null;
    private List<Integer> manualIds = null;

    /**
     * The split of allMoney made by initMoney: one of the two holds the whole sum and the other
     * holds 0.0. The full constructor sets baseMoney to incomeMoney only and leaves fineMoney null
     * until initMoney runs.
     */
    private Double baseMoney;
    private Double fineMoney;

    private Boolean automaticPayment = null; // Null-не установлено, true-автоматически, false-вручную

    private PaymentSource source;

    private DataRec oldMapBase;// Автоматическое сопоставление, восстанавливается при удалении привязки
    /**
     * Created here for constructed objects; after deserialization it is recreated on demand by
     * getPatternCache.
     */
    private transient PatternCache patternCache = new PatternCache();

    /**
     * userLog collects Russian lines for the user, and techLog collects debug lines; getTechLog
     * returns both.
     */
    private StringBuilder2 userLog = new StringBuilder2();
    private StringBuilder2 techLog = new StringBuilder2();

        public enum PaymentSource {
        VTM,
        XLS,
        XML
    }

    /**
     * Stores the fields, removing spaces from kbk and uin, and writes each one to both logs. It
     * does not call initMoney, so baseMoney equals incomeMoney and fineMoney stays null until a
     * mapping or setUin triggers the split.
     */
    public Payment(int id, String docType, String operDocNumber, LocalDate operDocDate, String admDocName,
                   String admDocNumber, LocalDate admDocDate, Double incomeMoney, Double retMoney, Double barterMoney,
                   String kbk,
                   String payerInn, String payerKpp, String payerName, String paymentPurpose, String uin,
                   PaymentSource source) {
        super();

        this.id = id;
        this.docType = docType;

        this.operDocNumber = operDocNumber;
        this.operDocDate = operDocDate;

        this.admDocName = admDocName;
        this.admDocNumber = admDocNumber;
        this.admDocDate = admDocDate;

        this.incomeMoney = incomeMoney;
        this.baseMoney = incomeMoney;
        this.retMoney = retMoney;
        this.barterMoney = barterMoney;

        // Removing spaces lets isFineMoneyCode match exactly and lets the value compare with
        // kbk_base, which setMapBase strips the same way. For example, "12 34" becomes "1234".
        this.kbk = removeSpace(kbk);

        this.payerInn = payerInn;
        this.payerKpp = payerKpp;
        this.payerName = payerName;

        this.paymentPurpose = paymentPurpose;

        this.uin = removeSpace(uin);

        this.source = source;

        // Технический лог
        techLog.appendln("Constructor full:");
            addTechLogEq("id", this.id);
            addTechLogEq("docType", this.docType);

            addTechLogEq("operDocNumber", this.operDocNumber);
            addTechLogEq("operDocDate", this.operDocDate);

            addTechLogEq("admDocName", this.admDocName);
            addTechLogEq("admDocNumber", this.admDocNumber);
            addTechLogEq("admDocDate", this.admDocDate);

            addTechLogEq("incomeMoney", this.incomeMoney);
            addTechLogEq("baseMoney", this.baseMoney);
            addTechLogEq("retMoney", this.retMoney);
            addTechLogEq("barterMoney", this.barterMoney);

            addTechLogEq("kbk", this.kbk);

            addTechLogEq("payerInn", this.payerInn);
            addTechLogEq("payerKpp", this.payerKpp);
            addTechLogEq("payerName", this.payerName);

            addTechLogEq("paymentPurpose", this.paymentPurpose);

            addTechLogEq("uin", this.uin);

            addTechLogEq("source", this.source);

        techLog.appendNewLine();

        // Лог пользователя
        userLog.appendln("Началось чтение платежки из файла.");

        addUserLogEq("Идентификатор", this.id);
        addUserLogEq("Вид платежного документа", this.docType);

        addUserLogEq("Номер платежного документа", this.operDocNumber);
        addUserLogEq("Дата платежного документа", this.operDocDate);

        addUserLogEq("Наименование документа администратора доходов", this.admDocName);
        addUserLogEq("Номер документа администратора доходов", this.admDocNumber);
        addUserLogEq("Дата документа администратора доходов", this.admDocDate);

        addUserLogEq("Послепление", this.incomeMoney);
        addUserLogEq("Возвраты", this.retMoney);
        addUserLogEq("Зачеты", this.barterMoney);

        addUserLogEq("КБК", this.kbk);

        addUserLogEq("ИНН плательщика", this.payerInn);
        addUserLogEq("КПП плательщика", this.payerKpp);
        addUserLogEq("Наименование плательщика", this.payerName);

        addUserLogEq("Назначение платежа", this.paymentPurpose);

        addUserLogEq("УИН", this.uin);

        addUserLogEq("Источник данных", this.source);

        userLog.appendNewLine();
    }

    /**
     * Leaves every field at its declared default, so the amounts are 0.0 and both logs hold just
     * the opening line.
     */
    public Payment() {
        techLog.appendln("Constructor empty");
        userLog.appendln("Началось чтение платежки из файла.");
    }

    /**
     * A field initializer does not run on deserialization, so the transient cache is rebuilt
     * lazily here. Template matching must go through this getter.
     */
    public PatternCache getPatternCache() {
        if (patternCache == null) {
            patternCache = new PatternCache();
        }
        return patternCache;
    }

    public void setPatternCache(PatternCache patternCache) {
        this.patternCache = patternCache;
    }

    public Payment.PaymentSource getSource() {
        return source;
    }

    public void setSource(PaymentSource source) {
        this.source = source;
        techLog.append("setSource ").append(String.valueOf(source)).appendNewLine();
        addUserLogEq("Источник данных", source);
    }

    public String getGUID() {
        return GUID;
    }

    /**
     * Builds the HTML for the imported side. Each value is passed through the equal* helpers with
     * base-side values as candidates, so matching fragments come out bold.
     */
    public String getImportData() {
        String importData = "<html>";

        // Reads the cached field directly rather than calling getFindPayerName, so it shows a
        // resolved name only if a resolution has already run. When that name differs from
        // payerName ignoring case, both names are shown.
        if (findPayerName != null && !StringUtils.equalsIgnoreCase(findPayerName, payerName)) {
            importData += "Плательщик:" + equalString(findPayerName, payerName_base, payerName_alt, findPayerName) + "<br>";
            importData += "Плательщик (исх.):" + equalString(payerName, payerName_base, payerName_alt, findPayerName) + "<br>";
        } else {
            importData += "Плательщик:" + equalString(payerName, payerName_base, payerName_alt, findPayerName) + "<br>";
        }
        importData += "ИНН:" + equalString(payerInn, payerInn_base) + "<br>";
        importData += "Код дохода (КБК):" + equalString(kbk, kbk_base) + "<br>";
        // The UIN is compared against both base UINs, and the first one found inside it is the one
        // bolded.
        importData += "УИН:" + equalString(uin, uin_base, uinPen) + "<br>";

        // Highlights the matched document number and date inside the free-text purpose.
        importData += "Назначение платежа:" + equalNumberAndDate(paymentPurpose, admDocDate, admDocNumber) + "<br>";
        importData += "Вид платежного документа:" + (docType == null ? "" : docType) + "<br>";
        importData += "№ платежного документа:" + (operDocNumber == null ? "" : operDocNumber) + "<br>";
        importData += "Дата платежного документа:" + (operDocDate == null ? "" : DateTimeUtil.formatDateRussian(operDocDate)) + "<br>";
        // A dash marks a missing contract number; otherwise its number part is searched for in
        // admDocNumber.
        importData += "№ договора:" + (contractNumber == null ? " — " : equalNumber(contractNumber, admDocNumber))+ "<br>";
        importData += "Дата договора:" + (contractDate == null ? " — "
                : equalString(DateTimeUtil.formatDateRussian(contractDate), DateTimeUtil.formatDateRussian(admDocDate)))
                + "<br>";
        importData += "Поступления:" + (incomeMoney == null ? "" : incomeMoney) + "<br>";
        importData += "Возвраты:" + (retMoney == null ? "" : retMoney) + "<br>";
        importData += "Зачеты:" + (barterMoney == null ? "" : barterMoney) + "<br>";
        if (court != null) {
            importData += "Номер исполнительного листа/судебного дела: <b>" + court + "</b><br>";
        }
        if (automaticPayment != null) {
            importData += "Связывание:" + (automaticPayment ? "<b>автоматическое</b>" : "<b>ручное</b>") + "<br>";
        }
        importData += "</html>";
        return importData;
    }

    /**
     * Mirror of getImportData: the base-side values are shown with fragments found in the imported
     * values bolded.
     */
    public String getBaseData() {
        String baseData = "<html>";

        baseData += "Плательщик:" + equalString(payerName_base, payerName, findPayerName) + "<br>";
        baseData += "Плательщик (альт):" + equalString(payerName_alt, payerName, findPayerName) + "<br>";
        baseData += "ИНН:" + equalString(payerInn_base, payerInn) + "<br>";
        baseData += "Код дохода (КБК):" + equalString(kbk_base, kbk) + "<br>";
        baseData += "УИН основной:" + equalString(uin_base, uin) + "<br>";
        baseData += "УИН пеня:" + equalString(uinPen, uin) + "<br>";

        baseData += "№ договора:" + equalNumber(admDocNumber, contractNumber) + "<br>";
        // The contract date is formatted before the comparison, and equalDate casts this argument
        // to String.
        baseData += "Дата договора:" + equalDate(admDocDate, DateTimeUtil.formatDateRussian(contractDate))+ "<br>";
        // The list of court numbers appears only when one is present, and the number found in
        // court is bolded within it.
        if (!StringUtils.isBlank(courtList)) {
            baseData += "Номера исполнительных листов/судебных дел: <b>" + equalNumber(courtList, court) + "</b><br>";
        }
        baseData += "</html>";
        return baseData;
    }

    /**
     * Returns "" for a null input. Otherwise setBold tries the candidates, and null candidates are
     * skipped there.
     */
    private String equalString(String inputStr, String... equals) {
        if (inputStr == null || equals == null) {
            return "";
        }
        return setBold(inputStr, equals);
    }

    /**
     * When the formatted date occurs anywhere in equal, the whole date is bolded, because setBold
     * finds the string inside itself at index 0. In every other case it returns the formatted date
     * as plain text.
     */
    private String equalDate(Object inputStr, Object equal) {
        if (inputStr == null) {
            return "";
        }
        if (inputStr instanceof LocalDate) {
            String formatt = DateTimeUtil.formatDateRussian((TemporalAccessor) inputStr);
            if (((String)equal).contains(formatt)) {
                return setBold(formatt, formatt);
            }
        }
        return DateTimeUtil.formatDateRussian((TemporalAccessor) inputStr);

    }


    /**
     * When either side is null it returns the trimmed input, or "" for a null input. Otherwise
     * only the part after the first hyphen is matched. For example, input "AB-123" against "No
     * 123" gives substr "123", which is found ignoring case, and the result is "AB-<b>123</b>".
     */
    private String equalNumber(String inputStr, String equal) {
        if (inputStr == null || equal == null) {
            return StringUtils.trimToEmpty(inputStr);
        }
        String substr = inputStr;
        if (substr.contains("-")) {
            substr = StringUtils.substringAfter(substr, "-");
        }
        if (StringUtils.containsIgnoreCase(equal, substr)) {
            return setPartBold(inputStr, substr);
        }
        return inputStr;

    }

    /**
     * The number is bolded first and the formatted date second. The date search then runs over
     * text that may already contain the tags added for the number. The result is trimmed, and a
     * null purpose becomes "".
     */
    private String equalNumberAndDate(String inputStr, TemporalAccessor date, String numb) {
        if (date == null && numb == null) {
            return inputStr;
        }
        if (numb != null) {
            if (numb.contains("-")) {
                numb = StringUtils.substringAfter(numb, "-");
            }
            inputStr = setPartBold(inputStr, numb);
        }
        if (date != null) {
            inputStr = setPartBold(inputStr, DateTimeUtil.formatDateRussian(date));
        }
        return StringUtils.trimToEmpty(inputStr);
    }

    /**
     * Bolds only the first case-insensitive occurrence. The middle is cut from inputStr, so the
     * original casing is kept. For example, "Contract 12 of" with "12" gives "Contract <b>12</b>
     * of".
     */
    private String setPartBold(String inputStr, String equals) {
        int index = StringUtils.indexOfIgnoreCase(inputStr, equals);
        if (index >= 0) {
            String before = StringUtils.substring(inputStr, 0, index);
            String mid = StringUtils.substring(inputStr, index, index + equals.length());
            String after = StringUtils.substring(inputStr, index + equals.length());
            return before + "<b>" + mid + "</b>" + after;
        }
        return inputStr;
    }

    /**
     * Works in two passes. The first candidate found inside the input has its first occurrence
     * bolded. Only when no candidate is found does the second pass run, and it bolds the whole
     * input if some candidate contains it. For example, "ALPHA LLC" with ["alpha"] gives
     * "<b>ALPHA</b> LLC", and "Alpha" with ["Alpha LLC"] gives "<b>Alpha</b>".
     */
    private String setBold(String inputStr, String... equals) {
        for (String equal : equals) {
            if (equal != null && StringUtils.containsIgnoreCase(inputStr, equal)) {
                int index = StringUtils.indexOfIgnoreCase(inputStr, equal);
                return StringUtils.substring(inputStr, 0, index) + "<b>" + StringUtils.substring(inputStr, index, index + equal.length()) + "</b>" + StringUtils
                        .substring(inputStr, index + equal.length());
            }
        }
        for (String equal : equals) {
            if (equal != null && StringUtils.containsIgnoreCase(equal, inputStr)) {
                return "<b>" + inputStr + "</b>";
            }
        }
        return inputStr;
    }

    /**
     * A null list leaves ClaimsExec_ID at its previous value; only the list field is cleared.
     */
    public void setPerfomanceList(PerfomanceList perfomanceList) {
        this.perfomanceList = perfomanceList;
        if (perfomanceList != null) {
            this.ClaimsExec_ID = perfomanceList.getClaimsExec_ID();
        }

        addTechLog("setPerfomanceList", perfomanceList != null ? ("id = " + perfomanceList.getClaimsExec_ID() + " Sheet = " + perfomanceList.getSheet()) : "null");
        addUserLogEq("Исполнительный лист",
                (perfomanceList != null ? ("[" + perfomanceList.getClaimsExec_ID() + "] " + perfomanceList.getSheet()) : "<Отсутствует>"));
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
        addTechLog("setRecipientName", recipientName);
        addUserLogEq("Получатель", recipientName);
    }

    public void setRetMoney(Double retMoney) {
        this.retMoney = retMoney;
        addTechLog("setRetMoney", retMoney);
        addUserLogEq("Возвраты", retMoney);
    }

    public void setBarterMoney(Double barterMoney) {
        this.barterMoney = barterMoney;
        addTechLog("setBarterMoney", barterMoney);
        addUserLogEq("Зачеты", barterMoney);
    }

    /**
     * Removes spaces as the constructor does, but does not rerun initMoney. The base/fine split
     * stays as it was until setUin, setMapBase, clearMapBase or initMoney is called.
     */
    public void setKbk(String kbk) {
        this.kbk = removeSpace(kbk);
        addTechLog("setKbk", this.kbk);
        addUserLogEq("КБК", this.kbk);
    }

    public void setPayerInn(String payerInn) {
        this.payerInn = payerInn;
        addTechLog("setPayerInn", this.payerInn);
        addUserLogEq("ИНН плательщика", this.payerInn);
    }

    public void setPayerKpp(String payerKpp) {
        this.payerKpp = payerKpp;
        addTechLog("setPayerKpp", this.payerKpp);
        addUserLogEq("КПП плательщика", this.payerKpp);
    }

    /**
     * Clearing findPayerName forces getFindPayerName to run its templates again for the new name.
     */
    public void setPayerName(String payerName) {
        this.payerName = payerName;
        this.findPayerName = null;
        addTechLog("setPayerName", this.payerName);
        addUserLogEq("Наименование плательщика", this.payerName);
    }


    /**
     * Resolves the name once and caches it. First it tries the payer-name templates, then the
     * purpose templates, and otherwise it falls back to payerName itself. A later change to
     * paymentPurpose does not clear the cache; only setPayerName does. With a null payerName it
     * returns whatever is cached.
     */
    public String getFindPayerName(MetaModelManager mmm) {
        if (this.findPayerName == null && this.payerName != null) {
            String findPayerName = extractFindPayerName(mmm, this.payerName);
            if (findPayerName != null) {
                this.findPayerName = findPayerName;
                return findPayerName;
            }
            findPayerName = this.paymentPurpose == null ? null : extractFindPayerNameFromPurpose(mmm, this.paymentPurpose);
            if (findPayerName != null) {
                this.findPayerName = findPayerName;
                return findPayerName;
            }
            // Caching the fallback stops later calls from reloading the templates.
            this.findPayerName = payerName;
        }
        return this.findPayerName;
    }

    /**
     * Loads the named template text through the metamodel and treats each non-empty line as a
     * regex. The first line whose pattern is found in the name wins, and its group 1, trimmed,
     * becomes the result. Each template therefore needs a capturing group, because m.group(1)
     * throws when there is none. A blank group returns null, which sends the caller on to the next
     * source.
     */
    @Nullable
    private String extractFindPayerName(MetaModelManager mmm, String payerName) {
        techLog.appendln("===== Start extractFindPayerName for '" + payerName + "' =====");
        try {
            String clobName = "Привязка платежей. Шаблоны плательщиков";
            XmlValue templateClob = XmlValue.getXmlByNameAndType(clobName, ClobType.ProcedureTemplate, mmm);
            if (templateClob != null) {
                String xmlData = templateClob.getXmlData();
                // StringUtils.split drops empty tokens, so blank lines between templates are
                // ignored.
                String[] templates = StringUtils.split(xmlData, '\n');
                for (String template : templates) {
                    // Compiled patterns are cached under the template-text name plus the template
                    // itself.
                    Matcher m = getPatternCache().getPattern(clobName, template).matcher(payerName);
                    boolean find = m.find();
                    techLog.appendln("find pattern '" + template + "' is " + (find ? "TRUE" : "false"));
                    if (find) {
                        String findPayer = StringUtils.trimToNull(m.group(1));
                        addUserLogEq("Плательщик соответствует шаблону", template);
                        addUserLogEq("Установлен плательщик", findPayer);
                        return findPayer;
                    }
                }
            } else {
                techLog.appendln("Not find CLOB '" + clobName + "'");
            }
            return null;
        } finally {
            techLog.appendln("===== End extractFindPayerName =====");
        }
    }

    /**
     * Same search as extractFindPayerName, but run over the payment purpose with a different named
     * template list. Group 1 of the first matching template is the payer.
     */
    private String extractFindPayerNameFromPurpose(MetaModelManager mmm, String paymentPurpose) {
        techLog.appendln("===== Start extractFindPayerNameFromPurpose for '" + paymentPurpose + "' =====");
        try {
            String clobName = "Привязка платежей. Шаблоны поиска плательщика в назначении";
            XmlValue templateClob = XmlValue.getXmlByNameAndType(clobName, ClobType.ProcedureTemplate, mmm);
            if (templateClob != null) {
                String xmlData = templateClob.getXmlData();
                String[] templates = StringUtils.split(xmlData, '\n');
                for (String template : templates) {
                    Matcher m = getPatternCache().getPattern(clobName, template).matcher(paymentPurpose);
                    boolean find = m.find();
                    techLog.appendln("find pattern '" + template + "' is " + (find ? "TRUE" : "false"));
                    if (find) {
                        String findPayer = StringUtils.trimToNull(m.group(1));
                        addUserLogEq("Плательщик найден в «назначении платежа» по шаблону", template);
                        addUserLogEq("Установлен плательщик", findPayer);
                        return findPayer;
                    }
                }
            } else {
                techLog.appendln("Not find CLOB '" + clobName + "'");
            }
            return null;
        } finally {
            techLog.appendln("===== End extractFindPayerName =====");
        }
    }

    /**
     * Returns true as soon as any template from the named list is found in payerName; no capturing
     * group is needed. Only payerName is tested here, and the UIN is not read.
     */
    public boolean isPayerNameAndUinIsGreen(MetaModelManager mmm) {
        techLog.appendln("===== Start isPayerNameAndUinIsGreen for '" + payerName + "' =============");
        try {
            String clobName = "Привязка платежей. Плательщики с УИН отнести в зеленую зону";
            XmlValue templateClob = XmlValue.getXmlByNameAndType(clobName, ClobType.ProcedureTemplate, mmm);
            if (templateClob != null) {
                String xmlData = templateClob.getXmlData();
                String[] templates = StringUtils.split(xmlData, '\n');
                for (String template : templates) {
                    Matcher m = getPatternCache().getPattern(clobName, template).matcher(payerName);
                    boolean find = m.find();
                    techLog.appendln("find pattern '" + template + "' is " + (find ? "TRUE" : "false"));
                    if (find) {
                        return true;
                    }
                }
            } else {
                techLog.appendln("Not find CLOB '" + clobName + "'");
            }
            return false;
        } finally {
            techLog.appendln("===== End isPayerNameAndUinIsGreen =====");
        }

    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String court) {
        this.court = court;
        addTechLog("setCourt", this.court);
        addUserLogEq("Номер исполнительного листа/судебного дела", this.court);
    }

    /**
     * True once setCourt has stored any non-null value.
     */
    public boolean isFindCourt() {
        return court != null;
    }

    public String getCourtList() {
        return courtList;
    }

    public void setCourtList(String courtList) {
        this.courtList = courtList;
        addTechLog("setCourtList", this.courtList);
        addUserLogEq("Список судебных дел", this.courtList);
    }



    public Integer getClaimsExec_ID() {
        return ClaimsExec_ID;
    }

    public void setClaimsExec_ID(Integer claimsExec_ID) {
        ClaimsExec_ID = claimsExec_ID;
    }

    public void setPaymentPurpose(String paymentPurpose) {
        this.paymentPurpose = paymentPurpose;
        addTechLog("setPaymentPurpose", this.paymentPurpose);
        addUserLogEq("Назначение платежа", this.paymentPurpose);
    }

    /**
     * Stores the UIN as given and then recomputes the money split. The split itself depends only
     * on kbk and the three amounts.
     */
    public void setUin(String uin) {
        this.uin = uin;
        addTechLog("setUin", this.uin);
        addUserLogEq("УИН", this.uin);
        initMoney();
    }

    /**
     * Puts the whole sum into exactly one bucket and sets the other to 0.0. For example, income
     * 100.0 plus return 0.0 plus barter 5.0 gives 105.0, which goes to fineMoney when the KBK is
     * one of the fine codes and to baseMoney otherwise. Any null amount makes allMoney throw.
     */
    public void initMoney() {
        if (!isFineMoneyCode()) {
            this.baseMoney = allMoney();
            this.fineMoney = 0.0;
            addUserLog("Платеж является ОСНОВНЫМ ПЛАТЕЖОМ");
        } else {
            this.baseMoney = 0.0;
            this.fineMoney = allMoney();
            addUserLog("Платеж является ПЕНЕЙ");
        }
        techLog.append("initMoney(): baseMoney = ").append(String.valueOf(baseMoney)).append(", fineMoney = ").append(String.valueOf(fineMoney)).appendNewLine();

    }

    /**
     * An exact string match against the two listed codes. It relies on kbk having had its spaces
     * removed by the constructor or setKbk.
     */
    public boolean isFineMoneyCode() {
        // КБК пеней
        return StringUtils.equals(this.kbk, "90511607090040000140") ||
                        StringUtils.equals(this.kbk, "90511607090040200140");
    }

    /**
     * Remembers the automatic match so that deleteLink can restore it, then applies it. Calling
     * setMapBase directly does not change oldMapBase.
     */
    public void setAutoMapBase(DataRec mapBase) {
        techLog.appendln("=== Start setAutoMapBase() ===");
        DataRec.writeToLog(techLog, "mapBase", mapBase);
        this.oldMapBase = mapBase;
        setMapBase(mapBase);
        techLog.appendln("=== End setAutoMapBase() ===");
    }

    /**
     * mapBase must be non-null. The match overwrites admDocNumber and admDocDate, which may have
     * come from the import, and replaces courtList with the numbers from the record's court
     * entries. initMoney then recomputes the split. If the record has no KBK, isAssignMapBase
     * still reports no match.
     */
    public void setMapBase(DataRec mapBase) {

        this.payerName_base = mapBase.getName();
        this.payerName_alt = mapBase.getName2();
        this.payerInn_base = mapBase.getTaxNumb();
        this.kbk_base = removeSpace(mapBase.getUnionClss());
        this.uin_base = removeSpace(mapBase.getMoneyGisGmpUin());
        this.uinPen = removeSpace(mapBase.getFeeGisGmpUin());

        this.admDocNumber = mapBase.getDocNumber();
        this.admDocDate = mapBase.getDocDepartDate();

        this.user_ID = mapBase.getUser_ID();
        List<CourtRec> courtRecList = mapBase.getCourtRecList();

        this.courtList = CourtRec.getNumbers(courtRecList);
        initMoney();

    }

    private String removeSpace(String text) {
        if (text == null) {
            return null;
        }
        return text.replace(" ", "");
    }

    /**
     * Resets the fields that setMapBase filled, plus ClaimsExec_ID. It leaves perfomanceList,
     * court, state and oldMapBase alone.
     */
    public void clearMapBase() {
        this.payerName_base = null;
        this.payerName_alt = null;
        this.payerInn_base = null;
        this.kbk_base = null;
        this.uin_base = null;
        this.uinPen = null;
        this.admDocNumber = null;
        this.admDocDate = null;
        this.user_ID = null;
        this.courtList = null;
        this.ClaimsExec_ID = null;
        techLog.appendln("clearMapBase()");
        initMoney();
    }

    /**
     * The mapped KBK is the marker of an assigned match.
     */
    public boolean isAssignMapBase() {
        return kbk_base != null;
    }

    private static <T> T getValue(HashMapString<Object> mapBase, String name, T defVal) {
        return getValue(mapBase, name, defVal, false);
    }

    /**
     * The generic cast is unchecked. A value of the wrong type fails with a ClassCastException at
     * the caller's assignment, not here. With replaceSpace set, only String values have their
     * spaces removed.
     */
    private static <T> T getValue(HashMapString<Object> mapBase, String name, T defVal, boolean replaceSpace) {
        Object val = mapBase.get(name);
        if (val == null) {
            return defVal;
        }
        if (replaceSpace && val instanceof String) {
            val = ((String) val).replace(" ", "");
        }
        return (T) val;
    }

    public Integer getUser_ID() {
        return user_ID;
    }

    public void setId(int id) {
        this.id = id;
        addTechLog("setId", this.id);
        addUserLogEq("Идентификатор", this.id);
    }

    public int getId() {
        return id;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
        addTechLog("setGUID", this.GUID);
        addUserLogEq("GUID", this.GUID);
    }

    public void setDocType(String docType) {
        this.docType = docType;
        addTechLog("setDocType", this.docType);
        addUserLogEq("Вид платежного документа", this.docType);
    }

    public void setOperDocNumber(String operDocNumber) {
        this.operDocNumber = operDocNumber;
        addTechLog("setOperDocNumber", this.operDocNumber);
        addUserLogEq("Номер платежного документа", this.operDocNumber);
    }

    public void setOperDocDate(LocalDate operDocDate) {
        this.operDocDate = operDocDate;
        addTechLog("setOperDocDate", this.operDocDate);
        addUserLogEq("Дата платежного документа", this.operDocDate);
    }

    /**
     * GREEN is stored as NONE in oldState, so undoing a link that was set directly to GREEN ends
     * in NONE. For example, setState(YELLOW) then acceptLink then deleteLink returns to YELLOW.
     */
    public void setState(State state) {
        oldState = (state == State.GREEN) ? State.NONE : state;
        this.state = state;
        addTechLog("setState", "oldState = " + oldState + " state = " + this.state);
    }

    /**
     * Leaves oldState alone, so deleteLink returns to the state from the last setState call.
     */
    public void acceptLink() {
        this.state = State.GREEN;
        addTechLog("acceptLink", "state = " + this.state);
    }

    /**
     * Restores the automatic match only on a return to YELLOW when one was recorded. On a return
     * to NONE, the current base fields stay as they are.
     */
    public void deleteLink() {
        this.state = oldState;
        addTechLog("deleteLink", "state = " + this.state);
        if (this.state == State.YELLOW && oldMapBase != null) {
            setMapBase(oldMapBase);
        }
    }

    /**
     * manualIds is initialized only when it is null, and the list built here is an immutable
     * singleton. Later calls change manualId but not the list.
     */
    public void setManualId(Integer manualId) {
        this.manualId = manualId;
        if (manualIds == null) {
            this.manualIds = Collections.singletonList(manualId);
        }
        addTechLog("setManualId", "manualId = " + this.manualId + " manualIds = " + this.manualIds);
    }

    /**
     * Copies the set into a new ArrayList, so its order follows the set's iteration order.
     */
    public void setManualIds(Set<Integer> manualIds) {
        setManualIds(new ArrayList(manualIds));
    }

    public void setManualIds(List<Integer> manualIds) {
        this.manualIds = manualIds;
        addTechLog("setManualIds", manualIds);
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
        addTechLog("setContractNumber", this.contractNumber);
        addUserLogEq("Номер договора", this.contractNumber);
    }

    public void setContractDate(LocalDate contractDate) {
        this.contractDate = contractDate;
        addTechLog("setContractDate", this.contractDate);
        addUserLogEq("Дата договора", this.contractDate);
    }

    public void setIncomeMoney(Double incomeMoney) {
        this.incomeMoney = incomeMoney;
        addTechLog("setIncomeMoney", this.incomeMoney);
        addUserLogEq("Поступления", this.incomeMoney);
    }

    public String getAdmDocNumber() {
        return admDocNumber;
    }

    public void setAdmDocNumber(String admDocNumber) {
        this.admDocNumber = admDocNumber;
        addTechLog("setAdmDocNumber", this.admDocNumber);
        addUserLogEq("Номер документа администратора доходов", this.admDocNumber);
    }

    public LocalDate getAdmDocDate() {
        return admDocDate;
    }

    public void setAdmDocDate(LocalDate admDocDate) {
        this.admDocDate = admDocDate;
        addTechLog("setAdmDocDate", this.admDocDate);
        addUserLogEq("Дата документа администратора доходов", this.admDocDate);
    }

    public Double getIncomeMoney() {
        return incomeMoney;
    }

    public Double getRetMoney() {
        return retMoney;
    }

    /**
     * True when there is no positive fine portion and the lower-cased purpose contains one of the
     * three listed word forms. For example, a base payment whose purpose mentions the word gets
     * flagged even though its KBK is not a fine code.
     */
    public boolean isReqPen() {
        return (fineMoney == null || fineMoney <= 0) && paymentPurpose != null &&
                (paymentPurpose.toLowerCase().contains("пеня") || paymentPurpose.toLowerCase().contains("пени")
                        || paymentPurpose.toLowerCase().contains("пене"));
    }

    /**
     * Both sides are trimmed and null becomes "", so two missing GUIDs compare as equal.
     */
    public boolean isGUID(String inputGUID) {
        return StringUtils.trimToEmpty(GUID).equals(StringUtils.trimToEmpty(inputGUID));
    }

    public PerfomanceList getPerfomanceList() {
        return perfomanceList;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getDocType() {
        return docType;
    }

    public LocalDate getOperDocDate() {
        return operDocDate;
    }

    public String getOperDocNumber() {
        return operDocNumber;
    }

    public String getKbk() {
        return kbk;
    }

    public String getPayerInn() {
        return payerInn;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getUin() {
        return uin;
    }

    public String getPaymentPurpose() {
        return paymentPurpose;
    }

    public Integer getManualId() {
        return manualId;
    }

    public List<Integer> getManualIds() {
        return manualIds;
    }

    public State getState() {
        return state;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public LocalDate getContractDate() {
        return contractDate;
    }

    /**
     * Requires a non-blank contract number together with a date.
     */
    public boolean hasContractorData() {
        return !StringUtils.isBlank(this.contractNumber) && this.contractDate != null;
    }

    public Double getBaseMoney() {
        return baseMoney;
    }

    public Double getFineMoney() {
        return fineMoney;
    }

    /**
     * The order of the declarations matters: mayBeState compares ordinals, so NONE < YELLOW <
     * GREEN.
     */
    public enum State {
        NONE,
        YELLOW,
        GREEN;

        /**
         * True when there is no current state or the current one ranks strictly below the expected
         * one. YELLOW against GREEN gives true, and GREEN against GREEN gives false.
         */
        public static boolean mayBeState(State currentState, @NotNull State expectedState) {
            return currentState == null || currentState.ordinal() < expectedState.ordinal();
        }
    }

    /**
     * Unboxes all three amounts, so each must be non-null.
     */
    public Double allMoney() {
        return incomeMoney + retMoney + barterMoney;
    }

    /**
     * Keeps the sign for return requests and negates it for every other document type, so 50.0
     * becomes -50.0 for a payment document. docType must be non-null.
     */
    public double moneyDegree(Double money) {
        return getDocType().equals(DOC_TYPE_RETURN_REQUEST) ? money : -money;
    }

    public Boolean isAutomaticPayment() {
        return automaticPayment;
    }

    public void setAutomaticPayment(Boolean automaticPayment) {
        this.automaticPayment = automaticPayment;
        addTechLog("setAutomaticPayment", this.automaticPayment);
    }

    /**
     * String.valueOf writes a null value as "null" and does not throw.
     */
    public void addUserLogEq(String name, Object value) {
        userLog.append(name).append(" = ").append(String.valueOf(value)).appendNewLine();
    }

    public void addUserLog(String text) {
        userLog.append(text).appendNewLine();
    }

    public void addTechLogEq(String name, Object value) {
        techLog.append(name).append(" = ").append(String.valueOf(value)).appendNewLine();
    }

    /**
     * Dates and date-times are formatted in the Russian style before they are written; other
     * values go through String.valueOf.
     */
    public void addTechLog(String var, Object value) {
        if (value instanceof LocalDate) {
            value = DateTimeUtil.formatDateRussian((TemporalAccessor) value);
        } else if (value instanceof LocalDateTime) {
            value = DateTimeUtil.formatDateTimeRussian((TemporalAccessor) value);
        }
        techLog.append(var).append(" ").append(String.valueOf(value)).appendNewLine();
    }

    public void addTechLog(String text) {
        techLog.append(text).appendNewLine();
    }

    /**
     * Puts the user log first and the technical log second, separated by banner lines; neither log
     * is cleared.
     */
    public String getTechLog() {
        String log = " ================================== Пользовательское описание =================================== \n";
        log += userLog.toString();
        log += "\n";
        log += "\n ================================================================================================ ";
        log += "\n ================================== Техническое описание ======================================== ";
        log += "\n ================================================================================================ ";
        log += "\n";
        log += techLog.toString();
        return log;

    }

    /**
     * Includes only the payer name, INN and purpose.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("payerName", payerName)
                .append("payerInn", payerInn)
                .append("paymentPurpose", paymentPurpose)
                .toString();
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
