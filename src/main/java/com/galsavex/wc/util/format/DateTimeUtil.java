/*
 * Converts dates between text and the threeten and java.util types. It formats and parses the
 * dd.MM.yyyy and dd.MM.yyyy HH:mm:ss patterns, parses dates written out with Russian month words
 * and the ISO date-time form, and converts to and from java.util.Date through the system default
 * time zone. Every method is static, and the two shared formatters are immutable, so threads can
 * share them.
 */
package com.galsavex.wc.util.format;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.temporal.TemporalAccessor;

/**
 * Форматирование, разбор и преобразование дат (org.threeten.bp и java.util.Date).
 */
public final class DateTimeUtil {
	/** Дата по-русски: 05.03.2020 */
	public static final DateTimeFormatter DATE_RUSSIAN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	/** Дата и время по-русски: 05.03.2020 14:07:00 */
	public static final DateTimeFormatter DATE_TIME_RUSSIAN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

	/** Начала названий месяцев в родительном падеже: января, февраля, ... */
	private static final String[] MONTHS = {"янв", "фев", "мар", "апр", "мая", "июн", "июл", "авг", "сен", "окт", "ноя", "дек"};
	/**
	 * Captures day, month word and four-digit year separated by whitespace; the trailing .* lets
	 * suffixes such as "г." through, because matches() needs the whole string to fit.
	 */
	private static final Pattern STR_DATE = Pattern.compile("\\s*(\\d{1,2})\\s+([\\p{L}]+)\\s+(\\d{4}).*");

	private DateTimeUtil() { }

	/** @return дата в виде dd.MM.yyyy или null для null */
	@Nullable
	public static String formatDateRussian(@Nullable TemporalAccessor date) {
		return date == null ? null : DATE_RUSSIAN.format(date);
	}

	/** @return дата и время в виде dd.MM.yyyy HH:mm:ss или null для null */
	@Nullable
	public static String formatDateTimeRussian(@Nullable TemporalAccessor dateTime) {
		return dateTime == null ? null : DATE_TIME_RUSSIAN.format(dateTime);
	}

	/**
	 * Разбор даты вида dd.MM.yyyy.
	 * @throws DateTimeParseException если строка другого вида
	 */
	public static LocalDate parseDateRussian(String date) throws DateTimeParseException {
		// The input is trimmed before parsing, so surrounding spaces are allowed, but a null
		// string throws NullPointerException.
		return LocalDate.parse(date.trim(), DATE_RUSSIAN);
	}

	/**
	 * Разбор даты, записанной словами: "5 марта 2020", "05 мая 2019 г.".
	 * @throws IllegalArgumentException если строка другого вида или месяц не распознан
	 */
	public static LocalDate parseStrDateRussian(String date) throws IllegalArgumentException {
		// The pattern must match the whole input; "5 марта" without a year throws
		// IllegalArgumentException.
		Matcher m = STR_DATE.matcher(date);
		if (!m.matches())
			throw new IllegalArgumentException("Not a date: " + date);
		// The Russian locale is used so capitalized month names lower-case the same way whatever
		// the default locale is.
		String month = m.group(2).toLowerCase(new Locale("ru"));
		for (int i = 0; i < MONTHS.length; i++) {
			// Months match by prefix, so "марта" and "март" both hit index 2 and give month 3.
			// Index 4 also accepts "май", the nominative form, which the genitive prefix "мая"
			// would miss.
			if (month.startsWith(MONTHS[i]) || (i == 4 && month.startsWith("май")))
				return LocalDate.of(Integer.parseInt(m.group(3)), i + 1, Integer.parseInt(m.group(1)));
		}
		throw new IllegalArgumentException("Unknown month: " + m.group(2));
	}

	/**
	 * Разбор даты и времени в стандартном (ISO) виде: 2020-03-05T14:07:00; null для null.
	 * @throws DateTimeParseException если строка другого вида
	 */
	@Nullable
	public static LocalDateTime parseDateTimeDefault(@Nullable String dateTime) throws DateTimeParseException {
		// LocalDateTime.parse without a formatter uses the ISO local date-time format, so an
		// offset or zone suffix fails to parse.
		return dateTime == null ? null : LocalDateTime.parse(dateTime.trim());
	}

	/** Начало дня даты (LocalDate или то, из чего она берется) в часовом поясе системы; null для null */
	@Nullable
	public static Date toDate(@Nullable TemporalAccessor date) {
		// LocalDate.from keeps only the date, so a LocalDateTime loses its time of day, and an
		// input with no date fields throws DateTimeException.
		return date == null ? null : DateTimeUtils.toDate(LocalDate.from(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/** Дата в часовом поясе системы; null для null */
	@Nullable
	public static LocalDate toLocalDate(@Nullable Date date) {
		// The result depends on the JVM's default zone, so one Date can map to different days on
		// machines set to different zones.
		return date == null ? null : DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
