/*
 * Parses a unique key string once, in the constructor, into its table key, alternative type and
 * descriptor name, which the getters then return unchanged.
 */
package com.galsavex.wc.metamodel.valueobject;

import org.jetbrains.annotations.NotNull;

/**
 * Уникальное имя ключа в форме "PK!type@name" (см. FactDscrValue.getFactDscrUniqueName):
 * имя ключевого поля таблицы, необязательный альтернативный тип после '!' и необязательное
 * имя описателя факта после '@'.
 */
public class UniqueKey {

	private final String tableKey;
	private final int alterType;
	private final String name;

	public UniqueKey(@NotNull String uniqueKey) {
		// Example: "PK!3@fd" gives key "PK", type 3 and name "fd"; "PK@fd" gives "PK", 0 and "fd";
		// "PK!3" gives "PK", 3 and null. A '!' at index 0 is not treated as a separator, and the
		// text after '!' must parse as an int, or NumberFormatException is thrown.
		int endNameIndex = uniqueKey.indexOf('!');
		int endTypeIndex = uniqueKey.indexOf('@');
		int type = 0;
		String key = uniqueKey;
		if (endNameIndex > 0) {
			type = Integer.parseInt(endTypeIndex > endNameIndex
					? uniqueKey.substring(endNameIndex + 1, endTypeIndex)
					: uniqueKey.substring(endNameIndex + 1));
			key = uniqueKey.substring(0, endNameIndex);
		}
		if (endTypeIndex > 0) {
			name = uniqueKey.substring(endTypeIndex + 1);
			if (endNameIndex < 0) {
				key = uniqueKey.substring(0, endTypeIndex);
			}
		} else {
			name = null;
		}
		this.tableKey = key;
		this.alterType = type;
	}

	/**
	 * Имя ключевого поля таблицы без альтернативного типа и имени.
	 */
	public String getTableKey() {
		return tableKey;
	}

	/**
	 * Альтернативный тип; 0, если не задан.
	 */
	public int getAlterType() {
		return alterType;
	}

	public String getName() {
		return name;
	}
}
