/*
 * Static helpers for collections and maps: null-tolerant emptiness, case-insensitive map copies,
 * get-or-create lookups that store what they create, unique appends and typed arrays.
 */
package com.galsavex.wc.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Утилиты для коллекций.
 */
public final class CollectionUtil {
	private CollectionUtil() { }

	/** true для null и пустой коллекции */
	public static boolean isEmpty(@Nullable Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * Копия карты с ключами без учета регистра. Если ключи карты различаются только регистром
	 * (копия потеряла бы значения), возвращается сама карта.
	 */
	@Nullable
	public static <V> Map<String, V> tryMapIgnoreCase(@Nullable Map<String, V> map) {
		// A HashMapString, which includes HashedMapIgnoreCase, is returned itself, without a copy.
		if (map == null || map instanceof HashMapString)
			return map;
		Set<String> keys = new HashSet<String>();
		for (String key : map.keySet()) {
			// For example, keys "id" and "ID" both upper-case to "ID", so the second add fails and
			// the original map comes back. A null key takes part as null.
			if (!keys.add(key == null ? null : key.toUpperCase()))
				return map;
		}
		HashedMapIgnoreCase<V> res = new HashedMapIgnoreCase<V>();
		res.putAll(map);
		return res;
	}

	/**
	 * Значение по ключу; если его нет, создается экземпляр класса (конструктором без параметров)
	 * и кладется в карту.
	 */
	@SuppressWarnings("unchecked")
	@NotNull
	public static <K, V> V getCollectionData(@NotNull Map<K, V> map, K key, @NotNull Class<?> type) {
		V value = map.get(key);
		// A key mapped to null counts as absent and also gets a new instance.
		if (value == null) {
			try {
				// The cast is unchecked, so a type that is not a V fails only where the caller
				// uses the value.
				value = (V) type.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RetainException(e);
			}
			map.put(key, value);
		}
		return value;
	}

	/** Список по ключу; если его нет, в карту кладется новый пустой список */
	@NotNull
	public static <K, V> List<V> getList(@NotNull Map<K, List<V>> map, K key) {
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		return list;
	}

	/**
	 * Добавляет значение, если его еще нет в списке.
	 * @return true, если значение добавлено
	 */
	public static <T> boolean addValueUnique(@NotNull List<T> list, T value) {
		// contains compares with equals and scans the whole list, so the cost grows with its
		// length.
		if (list.contains(value))
			return false;
		return list.add(value);
	}

	@SuppressWarnings("unchecked")
	@NotNull
	public static <T> T[] toArray(@NotNull Collection<? extends T> c, @NotNull Class<T> type) {
		// An array of exactly c.size() elements is passed, so c.toArray fills it and returns it
		// typed as type[] rather than Object[].
		return c.toArray((T[]) Array.newInstance(type, c.size()));
	}
}
