/*
 * Lists the logical kinds of table, each tied to a metamodel id from 0 to 9. The constants
 * BankParam, Statistic, Crs, XFiles and Metadata override isSystem to return true. The static
 * methods resolve a constant from an enum name, from a stored id, or from a Russian table name.
 */
package com.galsavex.wc.metamodel.valueobject;

import org.jetbrains.annotations.NotNull;

/**
 * Типы таблицы, определенные на логическом уровне
 */
public enum TableLogicalType {
	//обычная таблица
	Oridinary(0),
	//таблица аннулированных записей
	Annul(1),
	//таблица параметров
	BankParam(2) {
		@Override
		public boolean isSystem() {
			return true;
		}
	},
	//таблица статистики
	Statistic(3) {
		@Override
		public boolean isSystem() {
			return true;
		}
	},
	//таблица GEE_CRS
	Crs(4) {
		@Override
		public boolean isSystem() {
			return true;
		}
	},
	//таблица метрики
	Metric(5),
	//таблица захвата БД
	Lock(6),
	//таблица XFILES
	XFiles(7) {
		@Override
		public boolean isSystem() {
			return true;
		}
	},
	//генерируемая таблица
	Generated(8),
	//таблица метаданных
	Metadata(9) {
		@Override
		public boolean isSystem() {
			return true;
		}
	};

	/**
	 * Holds an autoboxed Integer, so valueById matches with equals. An Integer 3 finds Statistic,
	 * but a Long 3 finds nothing.
	 */
	private Object metaModelId;

	private TableLogicalType(Object metaModelId) {
		this.metaModelId = metaModelId;
	}

	public boolean isSystem() {
		return false;
	}

	public Object getMetaModelId() {
		return metaModelId;
	}

	/**
	 * Strips hyphens and then compares ignoring case, so "x-files" finds XFiles. An unknown name
	 * gives null; a null argument throws.
	 */
	public static TableLogicalType weakValueOf(String name) {
		name = name.replaceAll("-", "");
		for (TableLogicalType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	public static TableLogicalType valueById(Object id) {
		for (TableLogicalType type : values()) {
			if (type.getMetaModelId().equals(id)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Any name not listed here falls back to Oridinary, so Generated and Metadata are never
	 * returned.
	 */
	public static TableLogicalType getLogicalTypeByGsName(@NotNull String gsName) {
		if ("АННУЛИРОВАННЫЕ".equalsIgnoreCase(gsName)) {
			return Annul;
		} else if ("ПАРАМЕТРЫ".equalsIgnoreCase(gsName)) {
			return BankParam;
		} else if ("СТАТИСТИКА".equalsIgnoreCase(gsName)) {
			return Statistic;
		} else if ("GEE_CRS".equalsIgnoreCase(gsName)) {
			return Crs;
		} else if ("МЕТРИКА".equalsIgnoreCase(gsName)) {
			return Metric;
		} else if ("ЗАХВАТ_БД".equalsIgnoreCase(gsName)) {
			return Lock;
		} else if ("XFILES".equalsIgnoreCase(gsName)) {
			return XFiles;
		}
		return Oridinary;
	}

}
