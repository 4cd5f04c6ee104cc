/*
 * Builds text in a StringBuilder and tracks mark, the position where the current line starts.
 * appendNewLine writes the configured line-break text only when something has been appended since
 * mark, then moves mark past the break. Callers chain appends and call appendNewLine or appendln
 * between lines, so missing values produce no blank lines. mark() starts a new line without
 * writing a break.
 */
package com.galsavex.wc.util;

import java.io.Serializable;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * StringBuilder для сборки текста по строкам. Перевод строки (его текст задается, например
 * "&lt;br&gt;" для html) добавляется только после непустой строки, поэтому пропущенные значения
 * не дают пустых строк. Метка {@link #mark()} начинает новую строку без перевода.
 */
public class StringBuilder2 implements Serializable {
	private final StringBuilder sb = new StringBuilder();
	private String newLineText = "\n";
	/** Позиция начала текущей строки */
	private int mark = 0;

	public StringBuilder2 setNewLineText(@NotNull String newLineText) {
		this.newLineText = newLineText;
		return this;
	}

	public StringBuilder2 append(@Nullable Object o) {
		sb.append(o);
		return this;
	}

	public StringBuilder2 append(@Nullable String s) {
		sb.append(s);
		return this;
	}

	/** Текст и перевод строки */
	public StringBuilder2 appendln(@Nullable Object o) {
		sb.append(o);
		return appendNewLine();
	}

	/** Перевод строки, если с начала текущей строки что-то добавлено */
	public StringBuilder2 appendNewLine() {
		// Example with "\n": appendln("a") leaves length 2 and mark 2. A second appendNewLine
		// finds the length is not above mark and adds nothing.
		if (sb.length() > mark) {
			sb.append(newLineText);
			mark = sb.length();
		}
		return this;
	}

	/** Начинает текущую строку с этой позиции */
	public StringBuilder2 mark() {
		mark = sb.length();
		return this;
	}

	/** Префикс и значение; если значение null или пустое, не добавляется ничего */
	public StringBuilder2 appendWithPref(@NotNull String pref, @Nullable Object value) {
		return appendWithPref(pref, value, null);
	}

	/** Префикс, значение и суффикс; если значение null или пустое, не добавляется ничего */
	public StringBuilder2 appendWithPref(@NotNull String pref, @Nullable Object value, @Nullable String suffix) {
		// An empty toString() counts as missing, so the prefix is never written on its own. A
		// value of "0" is still written.
		if (value == null || value.toString().length() == 0)
			return this;
		sb.append(pref).append(value);
		if (suffix != null)
			sb.append(suffix);
		return this;
	}

	/** Значения через разделитель */
	public StringBuilder2 appendWithSeparators(@NotNull Collection<?> values, @NotNull String separator) {
		boolean first = true;
		for (Object value : values) {
			// The separator goes before every value except the first, so an empty collection
			// appends nothing. Null elements appear as the text null.
			if (!first)
				sb.append(separator);
			sb.append(value);
			first = false;
		}
		return this;
	}

	public int length() {
		return sb.length();
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
