/*
 * Copies values from the current row of a DataSet into fields marked with Inject, using
 * reflection. It walks the target's class and its superclasses up to Object. Each field is looked
 * up by its annotation value or by its own name, converted to the field's type, and set even when
 * it is private.
 */
package com.galsavex.wc.util.annotations;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.util.RetainException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Заполняет поля объекта, помеченные {@link Inject}, значениями текущей строки набора данных.
 */
public final class DataSetInject {
	private DataSetInject() { }

	/**
	 * Поля, которых нет в наборе данных, не меняются. Значение null не меняет поле примитивного
	 * типа.
	 */
	public static void injectData(@NotNull Object target, @NotNull DataSet cursor) throws DDAException {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Inject inject = field.getAnnotation(Inject.class);
				// Static fields are skipped, so only instance state is filled.
				if (inject == null || Modifier.isStatic(field.getModifiers()))
					continue;
				// An empty annotation value means the field's own name is used, so @Inject int
				// count reads the dataset field "count".
				String name = inject.value().length() == 0 ? field.getName() : inject.value();
				if (!cursor.hasField(name))
					continue;
				// A value that cannot be converted throws ClassCastException. That ends the loop
				// with the earlier fields already set.
				Object value = convert(cursor.getField(name), field.getType());
				if (value == null && field.getType().isPrimitive())
					continue;
				try {
					field.setAccessible(true);
					field.set(target, value);
				} catch (IllegalAccessException e) {
					throw new RetainException(e);
				}
			}
		}
	}

	/**
	 * Приводит значение к типу: числа преобразуются между собой, остальное приводится как есть.
	 * @throws ClassCastException если значение нельзя привести к типу
	 */
	@Nullable
	public static Object convert(@Nullable Object value, @NotNull Class<?> type) {
		if (value == null)
			return null;
		// Primitive target types are boxed first so that isInstance and the number checks work;
		// int becomes Integer, for example.
		Class<?> t = wrap(type);
		if (t.isInstance(value))
			return value;
		if (value instanceof Number) {
			Number n = (Number) value;
			// Narrowing goes through Number's methods, so a Long 3000000000 read into an int wraps
			// around and a Double 2.9 truncates to 2.
			if (t == Integer.class)
				return n.intValue();
			if (t == Long.class)
				return n.longValue();
			if (t == Double.class)
				return n.doubleValue();
			if (t == Float.class)
				return n.floatValue();
			if (t == Short.class)
				return n.shortValue();
			if (t == Byte.class)
				return n.byteValue();
			// The BigDecimal is built from the number's text, so a Double 0.1 becomes exactly 0.1
			// rather than its binary expansion.
			if (t == BigDecimal.class)
				return new BigDecimal(n.toString());
			// A nonzero integer part gives true, so 2 gives true but 0.5 gives false, because
			// intValue truncates it to 0.
			if (t == Boolean.class)
				return n.intValue() != 0;
		}
		// A value that matched no earlier case becomes its toString when the target is a String.
		if (t == String.class)
			return value.toString();
		return t.cast(value);
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == long.class)
			return Long.class;
		if (type == double.class)
			return Double.class;
		if (type == float.class)
			return Float.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		if (type == boolean.class)
			return Boolean.class;
		return Character.class;
	}
}
