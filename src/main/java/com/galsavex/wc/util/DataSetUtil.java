/*
 * Helpers for DDA data sets and sqlmodel queries: numbered parameter maps, an extra WHERE
 * condition for alternative fact descriptions, typed reads of the current row's fields, and reads
 * that walk a cursor to its end into a map or into injected objects. The typed reads all go
 * through DataSetInject.convert. Both cursor readers call next before each row, so they consume
 * the cursor starting from the row after the current one.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.annotations.DataSetInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Утилиты для наборов данных и запросов к ним.
 */
public final class DataSetUtil {
	/** Код оператора AND в выражениях sqlmodel */
	private static final int OPER_AND = 18;

	private DataSetUtil() { }

	/**
	 * Параметры запроса (процедуры) по порядку: ключи "1", "2", ...
	 */
	@NotNull
	public static Map<String, Object> createSqlParams(Object... values) {
		Map<String, Object> params = new HashMap<String, Object>();
		// For example, ("a", 5) gives {"1"="a", "2"=5}, and no values give an empty map.
		for (int i = 0; i < values.length; i++)
			params.put(String.valueOf(i + 1), values[i]);
		return params;
	}

	/**
	 * Для альтернативного описания факта добавляет в условие запроса (через AND) отбор записей
	 * его внутреннего типа: alias.поле_типа = значение типа. Для остальных запрос не меняется.
	 */
	public static void addAlterField(@NotNull SQLSelect sql, @Nullable FactDscrValue fd, String alias) {
		if (fd == null || !fd.isAlternative())
			return;
		TableValue table = fd.getTable();
		// Without a table or an inner-type field there is nothing to filter on, so the query is
		// left as it is.
		TableFieldValue typeField = table == null ? null : table.getInnerTypeTableField();
		if (typeField == null)
			return;
		SQLExpression cond = GenerateNodes.genFieldEqualConst(alias, typeField.getName(), Integer.valueOf(fd.getInnerTypeValue()));
		SQLWhere where = sql.getWhere();
		// An absent WHERE, or one with no element, gets the condition alone. Otherwise the
		// existing element X becomes (X AND condition), which keeps the earlier conditions.
		if (where == null || where.getElement() == null)
			sql.setWhere(new SQLWhere(cond));
		else
			where.setElement(new SQLExpression(OPER_AND, where.getElement(), cond));
	}

	/**
	 * Значение поля текущей строки, приведенное к типу (числа преобразуются между собой).
	 */
	@Nullable
	public static <T> T getValue(@NotNull DataSet cursor, @NotNull String name, @NotNull Class<T> type) throws DDAException {
		@SuppressWarnings("unchecked")
		T value = (T) DataSetInject.convert(cursor.getField(name), type);
		return value;
	}

	/**
	 * Как {@link #getValue(DataSet, String, Class)}, но значение поля обязано быть.
	 * @throws IllegalStateException если значение поля null
	 */
	@NotNull
	public static <T> T getValueNotNull(@NotNull DataSet cursor, @NotNull String name, @NotNull Class<T> type) throws DDAException {
		T value = getValue(cursor, name, type);
		// Null is checked after conversion, so a conversion that yields null also fails here, with
		// the field name in the message.
		if (value == null)
			throw new IllegalStateException("Field " + name + " is null");
		return value;
	}

	/**
	 * Читает все (оставшиеся) строки набора данных в карту ключ - значение в порядке строк;
	 * при повторе ключа остается последнее значение.
	 */
	@NotNull
	public static <K, V> Map<K, V> readMapList2(@NotNull DataSet cursor, @NotNull String keyField, @NotNull String valueField,
			@NotNull Class<K> keyType, @NotNull Class<V> valueType) throws DDAException {
		Map<K, V> map = new LinkedHashMap<K, V>();
		while (cursor.next())
			map.put(getValue(cursor, keyField, keyType), getValue(cursor, valueField, valueType));
		return map;
	}

	/**
	 * Создает по объекту на каждую (оставшуюся) строку набора данных и заполняет его поля,
	 * помеченные {@link com.galsavex.wc.util.annotations.Inject}.
	 */
	@NotNull
	public static <T> List<T> readInjectObjects(@NotNull DataSet cursor, @NotNull Class<T> type) throws DDAException {
		List<T> list = new ArrayList<T>();
		while (cursor.next()) {
			T obj;
			try {
				// Each row needs a fresh instance, so type must have a no-arg constructor. Any
				// failure is wrapped in RetainException and stops reading with the cursor part-way
				// through.
				obj = type.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RetainException(e);
			}
			DataSetInject.injectData(obj, cursor);
			list.add(obj);
		}
		return list;
	}
}
