/*
 * Static helpers that turn loosely typed text and objects into values and back. The varargs join
 * copies its arguments into a list and hands it to the collection join. listToString is that same
 * join, so a list parsed by stringToList is written back with the same separator.
 */
package com.galsavex.wc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Строковые утилиты.
 */
public class StringUtil {
	/** Русская локаль */
	public static final Locale RU = new Locale("ru", "RU");

	/**
	 * @return null, если строка null или состоит из одних пробелов, иначе саму строку
	 */
	@Nullable
	public static String getNotEmptyString(@Nullable String s) {
		// A whitespace-only string counts as empty, but a non-blank string is returned untrimmed,
		// so " a " stays " a ".
		return s == null || s.trim().length() == 0 ? null : s;
	}

	/**
	 * true для null, нулевого числа, пустой строки и строки "0".
	 */
	public static boolean isZeroOrNull(@Nullable Object o) {
		if (o == null)
			return true;
		// Numbers are compared through doubleValue, so 0, 0L, 0.0 and a BigDecimal of 0.00 all
		// count as zero.
		if (o instanceof Number)
			return ((Number) o).doubleValue() == 0d;
		// Other objects are judged by their trimmed text, so " 0 " counts as zero but "0.0" and
		// "00" do not.
		String s = o.toString().trim();
		return s.length() == 0 || s.equals("0");
	}

	/**
	 * Значение перечисления по имени константы.
	 * @return null, если имя null или такой константы нет
	 */
	@Nullable
	public static <T extends Enum<T>> T enumValueOf(@NotNull Class<T> enumClass, @Nullable String name) {
		return enumValueOf(enumClass, name, false);
	}

	/**
	 * Значение перечисления по имени константы, с учетом или без учета регистра.
	 * @return null, если имя null или такой константы нет
	 */
	@Nullable
	public static <T extends Enum<T>> T enumValueOf(@NotNull Class<T> enumClass, @Nullable String name, boolean ignoreCase) {
		if (name == null)
			return null;
		// Scans the constants one by one instead of calling Enum.valueOf, which throws on an
		// unknown name, so a miss gives null.
		for (T value : enumClass.getEnumConstants()) {
			if (ignoreCase ? value.name().equalsIgnoreCase(name) : value.name().equals(name))
				return value;
		}
		return null;
	}

	/**
	 * Значение перечисления по его коду {@link CodeType#getCode()}.
	 * @return null, если код null или значения с таким кодом нет
	 */
	@Nullable
	public static <T extends CodeType> T getValueByCodeType(@NotNull Class<T> codeClass, @Nullable String code) {
		// getEnumConstants returns null for a class that is not an enum, so such a CodeType
		// implementation always yields null.
		if (code == null || codeClass.getEnumConstants() == null)
			return null;
		for (T value : codeClass.getEnumConstants()) {
			if (code.equals(value.getCode()))
				return value;
		}
		return null;
	}

	/**
	 * Соединяет элементы коллекции через разделитель. Элементы null пропускаются.
	 */
	@NotNull
	public static String join(@NotNull String separator, @NotNull Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			if (value == null)
				continue;
			// A separator is added only after something has been written, so leading nulls leave
			// no separator. An element whose text is empty writes nothing, so join(",", "", "a")
			// gives "a" with no comma.
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Соединяет значения через разделитель. Значения null пропускаются.
	 */
	@NotNull
	public static String join(@NotNull String separator, Object... values) {
		List<Object> list = new ArrayList<Object>(values.length);
		for (Object value : values)
			list.add(value);
		return join(separator, list);
	}

	/**
	 * Каждая пара ключ=значение карты на отдельной строке.
	 */
	@NotNull
	public static String toStringLn(@Nullable Map<?, ?> map) {
		if (map == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		// Every entry, including the last, ends with Config.getLineSeparator(). An empty map gives
		// an empty string.
		for (Map.Entry<?, ?> entry : map.entrySet())
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append(Config.getLineSeparator());
		return sb.toString();
	}

	/**
	 * Разбирает строку с разделителями в список. Целые числа становятся Integer, остальное
	 * остается строками; пустые элементы пропускаются.
	 */
	@NotNull
	public List<Object> stringToList(@Nullable String s, @NotNull String separator) {
		List<Object> list = new ArrayList<Object>();
		if (s == null)
			return list;
		// Pattern.quote makes the separator literal, so "|" and "." split as plain characters
		// rather than as regex.
		for (String token : s.split(java.util.regex.Pattern.quote(separator))) {
			token = token.trim();
			if (token.length() == 0)
				continue;
			try {
				// Example: "1, a,,2" with "," gives [1, "a", 2]. "1.5" stays a string, and so does
				// a number too large for int.
				list.add(Integer.valueOf(token));
			} catch (NumberFormatException e) {
				list.add(token);
			}
		}
		return list;
	}

	/**
	 * Обратное к {@link #stringToList(String, String)}.
	 */
	@NotNull
	public String listToString(@NotNull Collection<?> list, @NotNull String separator) {
		return join(separator, list);
	}
}
