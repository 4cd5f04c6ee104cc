/*
 * Turns bank payment records into finance operations and pulls details out of the free-text
 * payment purpose and payer name. savePayments takes each payment that has a manual id and GREEN
 * state. It builds one operation for the base amount and one for the fine amount, picks each
 * operation's type from the payer and the case data, and stores it through FinanceUtil. The
 * extract methods match regular expressions against the purpose text to fill in the court case
 * number, account number, or contract number and date. They record every attempt in the payment's
 * technical and user logs. Both compiled patterns live in static fields that all calls share.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.procedure.ErrorProcedureException;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.finance.FinanceUtilContext;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class PaymentUtil {
	/**
	 * Compiled on first use by isUfkOspPaymentPurpose and extractCourtNumber, then reused by every
	 * later call.
	 */
	private static Pattern patternUFK;
	private static Pattern patternID;

	/**
	 * Looks up an operation whose UID equals the payment GUID. Returns true when no row is found
	 * and false when one exists, and writes the result to the technical log.
	 */
	public static boolean containsPaymentIntoFinOper(DataAccessInterface dai, Payment payment) throws DDAException {
		boolean contains = true;
		Object finOp = dai.lookUp("FinanceOper_ID", "Финансовые_операции",
				GenerateNodes.genFieldEqualConst("UID", payment.getGUID()));
		if (finOp != null) {
			contains = false;
		}
		payment.addTechLog("Contains Payment into FinanceOper_ID by UID '" + payment.getGUID() + "' is " + contains);
		return contains;
	}

	/**
	 * Advances the progress counter once per payment. Each eligible payment can create zero, one
	 * or two operations. An exception from saving ends the loop, so later payments are left
	 * unprocessed.
	 */
	public static List<Payment> savePayments(List<Payment> payments, FinanceUtilContext finCtx, Progress progress,
			String pkAlias) throws Exception {
		List<Payment> skip = new ArrayList<>();
		for (Payment payment : payments) {
			progress.addValue();

			// только тем, кому удалось найти пакет.
			Integer terrId = payment.getManualId();
			// Payments without a manual id, or not in GREEN state, are not saved; they are
			// returned to the caller in the skip list.
			if (terrId != null && payment.getState() == Payment.State.GREEN) {
				Double baseMoney = payment.getBaseMoney();
				if (moreZero(baseMoney)) {
					// Type 2 is used for the base amount and type 4 for the fine. createFinOper
					// may convert either type to a court or return variant.
					createPayment(baseMoney, payment, pkAlias, finCtx, 2);
				}

				Double fineMoney = payment.getFineMoney();
				if (moreZero(fineMoney)) {
					createPayment(fineMoney, payment, pkAlias, finCtx, 4);
				}
			} else { // продолжаем поиск.
				skip.add(payment);
			}
		}
		return skip;
	}

	/**
	 * Builds the typed operation, then passes the amount after the payment's moneyDegree
	 * conversion to the saving overload.
	 */
	private static void createPayment(Double baseMoney, Payment payment, String pkAlias, FinanceUtilContext finCtx,
			int finOperType) throws Exception {
		FinanceOper finOper = createFinOper(payment, finOperType);
		createPayment(finCtx, payment, payment.moneyDegree(baseMoney), finOper, pkAlias);
	}

	/**
	 * A null, zero or negative amount gives false, so no operation is created for it.
	 */
	private static boolean moreZero(Double baseMoney) {
		return baseMoney != null && baseMoney > 0;
	}

	/**
	 * Keeps the given type unless a branch below converts it. A null automatic-payment flag is
	 * stored as false.
	 */
	@NotNull
	private static FinanceOper createFinOper(Payment payment, int finOperType) {
		FinanceOper financeOper = new FinanceOper();
		financeOper.setType(finOperType);

		Boolean automaticPayment = payment.isAutomaticPayment();
		financeOper.setAutomaticPayment(Boolean.TRUE.equals(automaticPayment));

		// Requires a non-null payer name; it is lowercased before the source check.
		String payName = payment.getPayerName().toLowerCase();

		// The branches are checked in order and the first one that applies wins. XML payments keep
		// the plain type even when the payer is a bailiff office. Otherwise, a bailiff payer or
		// UFK OSP payer selects the court-dispute type. Next, a claim id or found court selects
		// the court-paid type, and last, a return request selects the return type.
		if (payment.getSource() == Payment.PaymentSource.XML) {
			financeOper.setType(finOperType);
		} else if (payName.contains("фссп") || payName.contains("мосп") || payName.contains("иоип")
				|| isUfkOspPaymentPurpose(payment)) {
			financeOper.setType(FinanceOperType.convertPaid2courtSpor(finOperType));
		} else if (payment.getClaimsExec_ID() != null || payment.isFindCourt()) {
			financeOper.setType(FinanceOperType.convertPaid2courtPaid(finOperType));
		} else { // возврат или текущий.
			// Requires a non-null document type in this branch.
			if (payment.getDocType().equals(Payment.DOC_TYPE_RETURN_REQUEST)) {
				financeOper.setType(FinanceOperType.convertPaid2return(finOperType));
			}
		}
		return financeOper;
	}

	private static boolean isCourtSpor(int finOperType) {
		if (finOperType == FinanceOperType.OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ.getId()) {
			return true;
		}
		if (finOperType == FinanceOperType.OP_TYPE_FEE_PAID_COURT_SPOR_OBJ.getId()) {
			return true;
		}
		return false;
	}

	/**
	 * Saves only when the operation document date is strictly after the closing date of the
	 * period. A missing date or a date on or before that closing date throws instead.
	 */
	private static void createPayment(FinanceUtilContext finCtx, Payment payment, Double money,
			FinanceOper financeOper, String pkAlias) throws Exception {
		if (payment.getOperDocDate() != null && payment.getOperDocDate().isAfter(FinanceUtil.getClosePeriodDate(finCtx)))
		{
			financeOper.setMoney(money);
			financeOper.setUid(payment.getGUID());
			financeOper.setDate(payment.getOperDocDate());
			financeOper.setUfkDate(payment.getOperDocDate());
			final int payDocId;
			// XML payments get document id 7 and all others get 1; the same id is used for both
			// pay-document fields.
			if (payment.getSource() == Payment.PaymentSource.XML) {
				payDocId = 7;
			} else {
				payDocId = 1;
			}
			financeOper.setPayDocId(payDocId);
			financeOper.setPaymentPayDocId(payDocId);
			financeOper.setPaymentPayDocNumb(String.valueOf(payment.getOperDocNumber()));
			financeOper.setPaymentPayDocDate(payment.getOperDocDate());
			financeOper.setNotes(payment.getPaymentPurpose());
			if (payment.getClaimsExec_ID() != null) {
				financeOper.setClaimExecId(payment.getClaimsExec_ID());
			}

			financeOper.setPayer(payment.getPayerName());

			// Creates the operation first, then recalculates the balance from the operation's date
			// and fact date for the same manual id.
			FinanceUtil.createPayment(finCtx, financeOper, pkAlias, payment.getManualId());
			FinanceUtil.recalcSaldoFull(finCtx, financeOper.getDate(), financeOper.getFactDate(), pkAlias,
					payment.getManualId(), 32,
					"Автоматическое снятие пени при импорте платежа из файла казначейства");
		} else {
			throw new ErrorProcedureException(
					"Платежный документ попадает в закрытый период или у него не указана дата.");
		}
	}

	/**
	 * The finally block writes the end marker even if extraction throws.
	 */
	public static void extractCourt(Payment payment) {
		payment.addTechLog(" === Start extractCourt() ===");
		try {
			extractCourtImpl(payment);
		} finally {
			payment.addTechLog(" === End extractCourt() ===");
		}
	}

	/**
	 * The court is changed only when the payer matches the UFK OSP pattern. In that case it is set
	 * even when no number is found, so it can become null.
	 */
	public static void extractCourtImpl(Payment payment) {
		if (!isUfkOspPaymentPurpose(payment)) {
			return;
		}
		payment.setCourt(extractCourtNumber(payment));
	}

	/**
	 * Takes the first match anywhere in the lowercased purpose. The prefix can be "ид", "ид фс" or
	 * "фс", each optionally with "№". For example, "по ид фс № 012345678 от" gives "012345678".
	 * The number must contain a digit and be at least two characters long, so "фс 5" does not
	 * match. There is no word boundary, so "ид" inside a word can also start a match.
	 */
	public static String extractCourtNumber(Payment payment) {
		String paymentPurpose = StringUtils.lowerCase(payment.getPaymentPurpose());
		if (paymentPurpose == null) {
			payment.addTechLog(" Not paymentPurpose");
			return null;
		}

		// This string is used only for the log message; the field below compiles its own copy.
		String patternIDRegex = "(ид(\\s+фс)?(\\s*№)?|фс(\\s*№)?)\\s*(?<number>[^\\s;,.]*\\d[^\\s;,.]+)";

		if (patternID == null) {
			patternID = Pattern
					.compile("(ид(\\s+фс)?(\\s*№)?|фс(\\s*№)?)\\s*(?<number>[^\\s;,.]*\\d[^\\s;,.]+)");
		}
		Matcher m = patternID.matcher(paymentPurpose);
		boolean find = m.find();
		payment.addTechLog(
				"Matches by pattern '" + patternIDRegex + "' is " + find);

		if (find) {
			return m.group("number");
		}

		payment.addUserLog(
				"Из назначения платежа НЕ УДАЛОСЬ извлечь номер исполнительного листа или судебного дела.");
		return null;
	}

	/**
	 * Returns false when the purpose is null, but the check itself is done on the payer name.
	 */
	public static boolean isUfkOspPaymentPurpose(Payment payment) {
		String paymentPurpose = StringUtils.lowerCase(payment.getPaymentPurpose());
		if (paymentPurpose == null) {
			payment.addTechLog(" Not paymentPurpose");
			return false;
		}

		String payerName = payment.getPayerName();

		String patternUFKRegex = "уфк\\s+по\\s+красноярскому\\s+краю\\s*\\(осп.*\\)";
		payerName = StringUtils.lowerCase(payerName);

		if (patternUFK == null) {
			patternUFK = Pattern.compile(patternUFKRegex);
		}
		payerName = StringUtils.trimToEmpty(payerName);
		// matches() requires the whole trimmed, lowercased payer name to fit, so the name must end
		// with the closing bracket after "(осп". A null payer name becomes empty and does not
		// match.
		boolean matches = patternUFK.matcher(payerName).matches();
		payment.addTechLog(
				"Matches by pattern '" + patternUFKRegex + "' is " + matches);
		return matches;
	}

	/**
	 * The default pattern is case-insensitive. Its prefix is "лиц", "лицевой" or "л", with an
	 * optional dot or slash, then "с" (Cyrillic or Latin), optionally "ч", "чет" or "чёт", then
	 * optional ":", "." and "№". For example, "л/с 12345" gives 12345 and "лицевой счет 123" gives
	 * 123.
	 */
	public static Integer extractBankBook(Payment payment) {
		String patternStr = "(?i)(?u)(?:лиц|лицевой|л)\\s*[.\\\\/]?\\s*[сc](?:ч?|ч[её]т):?\\.?\\s*[N№]?\\s*?(\\d+)";
		return extractBankBook(payment, patternStr);
	}

	/**
	 * A blank custom pattern falls back to the default. The pattern is compiled on each call, and
	 * its group 1 must capture digits only.
	 */
	public static Integer extractBankBook(Payment payment, String patternStr) {
		if (StringUtils.isBlank(patternStr)) {
			patternStr = "(?i)(?u)(?:лиц|лицевой|л)\\s*[.\\\\/]?\\s*[сc](?:ч?|ч[её]т):?\\.?\\s*[N№]?\\s*?(\\d+)";
		}
		Pattern pattern = Pattern.compile(patternStr);
		// Unlike the other extractors, this needs a non-null payment purpose.
		Matcher m = pattern.matcher(payment.getPaymentPurpose());
		boolean find = m.find();
		payment.addTechLog("extractBankBook by pattern '" + patternStr + "' is " + find);
		if (find) {
			// A digit run beyond int range makes parseInt throw NumberFormatException.
			return Integer.parseInt(m.group(1));
		}
		return null;
	}

	/**
	 * Brackets the extraction with start and end markers in the technical log; the end marker is
	 * written even on an exception.
	 */
	public static void extractContractNumberAndDate(Payment payment) {
		payment.addTechLog(" === Start extractContractNumberAndDate() ===");
		try {
			extractContractNumberAndDateImpl(payment);
		} finally {
			payment.addTechLog(" === End extractContractNumberAndDate() ===");
		}
	}

	private static void extractContractNumberAndDateImpl(Payment payment) {
		String paymentPurpose = StringUtils.lowerCase(payment.getPaymentPurpose());
		if (paymentPurpose == null) {
			payment.addTechLog(" Not paymentPurpose");
			return;
		}
		// Dates are either numeric (a one- or two-digit day, two-digit month and two- or
		// four-digit year, separated by ".", "/", "," or "?") or written with a Russian month name
		// in the genitive and a four-digit year.
		String strDatePatternImpl = "\\d?\\d\\s+(?:января|февраля|марта|апреля|мая|июня|июля|августа|сентября|октября|ноября|декабря)\\s+\\d\\d\\d\\d";
		String datePatternImpl = "\\d?\\d[./,?]\\d\\d[./,?](?:\\d\\d)?\\d\\d";
		String datePattern = "(" + datePatternImpl + "|" + strDatePatternImpl + ")";

		// Document prefixes cover agreements, "д/а", lease and land-plot lease contracts, and a
		// bare contract word or its "дог." abbreviation. All of them are non-capturing.
		List<String> docPrefs = Arrays.asList(
				"соглашен\\S+",
				"д/а",
				"дог(?:овор[уа]?|\\.?)\\s+аренды",
				"дог(?:овор[уа]?|\\.?)\\s+аренды\\s+(?:земельн\\S+\\s+)?участ\\S+",
				"дог(?:овор[уа]?|\\.?)"
		);
		String docPref = "(?:" + StringUtil.join("|", docPrefs) + ")";

		// yearPattern allows a trailing "г", "г." or "года". skipPattern allows filler text with
		// no brackets, dots or commas, or with one bracketed part.
		String yearPattern = "\\s*?г(?:ода|\\.)?";
		String skipPattern = "\\s+[^().,]*?(?:(?:\\(.*?\\))?[^().,]*?)";

		// docPattern starts with a digit and stops at whitespace, a comma, a semicolon or a dot
		// that is not inside the number. docNumberOnlyPattern is digits optionally joined by ".",
		// "/", "\" or "-".
		String docPattern = "(\\d(?:\\.?[^\\s,;.])*)";
		String docNumberOnlyPattern = "((?:\\d\\.?/?\\\\?-?)+)";

		// Шаблоны проверяются по порядку, до первого совпадения.
		if (extractPattern(docPref + "\\s*?[№N](?:\\s*)?" + docPattern
				+ "\\s*от\\s*" + datePattern + yearPattern, 1, 2, payment, paymentPurpose)) return;
		if (extractPattern(docPref + "\\s*?[№N](?:\\s*)?" + docPattern
				+ "\\s*от\\s*" + datePattern, 1, 2, payment, paymentPurpose)) return;

		if (extractPattern(docPref + "от\\s*" + datePattern + yearPattern
				+ "\\s*?[№N](?:\\s*)?" + docPattern, 2, 1, payment, paymentPurpose)) return;
		if (extractPattern("от\\s*" + datePattern + yearPattern
				+ "\\s*?[№N](?:\\s*)?" + docPattern, 2, 1, payment, paymentPurpose)) return;
		if (extractPattern("от\\s*" + datePattern
				+ "\\s*?[№N](?:\\s*)?" + docPattern, 2, 1, payment, paymentPurpose)) return;
		if (extractPattern("от\\s*" + datePattern
				+ "\\s+?" + docNumberOnlyPattern + "\\s", 2, 1, payment, paymentPurpose)) return;
		if (extractPattern(docNumberOnlyPattern
				+ "\\s*от\\s*" + datePattern + "\\s+?", 1, 2, payment, paymentPurpose)) return;

		if (extractPattern(docPref + skipPattern
				+ "[№N](?:\\s*)?" + docPattern
				+ "\\s*от\\s*" + datePattern, 1, 2, payment, paymentPurpose)) return;

		if (extractPattern(docPref + skipPattern
				+ "[№N](?:\\s*)?" + docPattern
				+ skipPattern + "от\\s*" + datePattern, 1, 2, payment, paymentPurpose)) return;

		if (extractPattern("№(?:\\s*)?" + docPattern
				+ skipPattern + "от\\s*" + datePattern, 1, 2, payment, paymentPurpose)) return;
		if (extractPattern(docPref + "\\s*?" + docPattern
				+ skipPattern + "от\\s*" + datePattern, 1, 2, payment, paymentPurpose)) return;

		if (extractPattern(docPref + skipPattern
				+ "от\\s*" + datePattern + yearPattern
				+ "\\s*?[№N](?:\\s*)?" + docPattern, 2, 1, payment, paymentPurpose)) return;

		if (extractPattern(docPref + "\\s*?[№N](?:\\s*)?" + docPattern
				+ "\\,\\s*от\\s*" + datePattern + yearPattern, 1, 2, payment, paymentPurpose)) return;

		// Reached only when none of the patterns above matched.
		payment.addUserLog(
				"Из назначения платежа НЕ УДАЛОСЬ извлечь дату и номер договора.");
	}

	/**
	 * Compiles the regex on each call, matches it case-insensitively, and on the first hit sets
	 * both contract fields and returns true. A hit whose date can't be parsed still stops the
	 * search, leaving the contract date null.
	 */
	protected static boolean extractPattern(String regex, int numbIndex, int dateIndex,
											Payment payment, String paymentPurpose) {
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(paymentPurpose.toLowerCase());
		boolean find = m.find();
		payment.addTechLog((find ? "Find" : "Not find") + " by regex: " + regex);
		if (find) {
			String number = m.group(numbIndex);
			String strDate = m.group(dateIndex);
			payment.addUserLog(
					"Удалось извлечь из назначения платежа дату и номер договора по шаблону: " + regex
			);
			payment.setContractNumber(number);
			LocalDate date = parseDate(strDate);
			payment.setContractDate(date);
			return true;
		}
		return false;
	}

	/**
	 * Changes ",", "/" and "?" to dots so that all numeric separators reach the parsers in one
	 * form.
	 */
	protected static @Nullable LocalDate parseDate(String strDate) {
		if (strDate != null) {
			strDate = strDate.replace(',', '.');
			strDate = strDate.replace('/', '.');
			strDate = strDate.replace('?', '.');
		}

		LocalDate date = parseDateImpl(strDate);
		if (date == null) {
			// Retries with a leading zero so that a one-digit day, as in "5.03.2021", becomes
			// "05.03.2021".
			date = parseDateImpl("0" + strDate);
		}
		return date;
	}

	/**
	 * Tries two Russian-format parsers from DateTimeUtil, with the two-digit-year pattern between
	 * them. Any error moves on to the next parser, and null is returned when all three fail.
	 */
	@Nullable
	private static LocalDate parseDateImpl(String strDate) {
		try {
			return DateTimeUtil.parseDateRussian(strDate);
		} catch (Throwable e) {
			try {
				// A two-digit "yy" year is read as 2000 to 2099.
				return org.threeten.bp.LocalDate.parse(strDate, DateTimeFormatter.ofPattern("dd.MM.yy"));
			} catch (Throwable e1) {
				try {
					return DateTimeUtil.parseStrDateRussian(strDate);
				} catch (Throwable e2) {
					return null;
				}
			}
		}
	}

}
