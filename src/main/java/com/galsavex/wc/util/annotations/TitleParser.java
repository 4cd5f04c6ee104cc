/*
 * Builds an EnumMap from each enum constant to its Title text. The annotation is read from the
 * public static field behind each constant, and the constant's name is used when there is no
 * annotation.
 */
package com.galsavex.wc.util.annotations;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Чтение заголовков {@link Title} констант перечисления.
 */
public final class TitleParser {
	private TitleParser() { }

	/**
	 * Заголовки всех констант перечисления; константа без {@link Title} получает свое имя.
	 */
	@NotNull
	public static <E extends Enum<E>> Map<E, String> getTitleMap(@NotNull Class<E> enumClass) {
		Map<E, String> map = new EnumMap<E, String>(enumClass);
		for (E e : enumClass.getEnumConstants()) {
			Title title;
			try {
				// Each constant is a public static field of its enum, so getField finds it by the
				// constant's name.
				title = enumClass.getField(e.name()).getAnnotation(Title.class);
			} catch (NoSuchFieldException ex) {
				title = null;
			}
			map.put(e, title == null ? e.name() : title.value());
		}
		return map;
	}
}
