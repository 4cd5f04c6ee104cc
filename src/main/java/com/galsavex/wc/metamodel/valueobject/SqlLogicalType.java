/*
 * Maps the three kinds of metamodel SQL query to the integer codes kept in the query's TYPE field
 * and offers a reverse lookup by code.
 */
package com.galsavex.wc.metamodel.valueobject;

/**
 * Типы SQL-запросов метамодели (значения поля TYPE объекта "SQL-запрос").
 */
public enum SqlLogicalType {
	//запрос процедуры
	Procedure(SQLValue.PROCEDURE),
	//запрос описателя факта
	FactDscr(SQLValue.FACTDSCR),
	//запрос отчета
	Report(SQLValue.REPORT);

	private final Integer metaModelId;

	private SqlLogicalType(int metaModelId) {
		this.metaModelId = metaModelId;
	}

	public Integer getMetaModelId() {
		return metaModelId;
	}

	public static SqlLogicalType valueById(Object id) {
		for (SqlLogicalType type : values()) {
			// Integer.equals matches only an Integer of the same value, so an id that is a Long, a
			// String or null yields null.
			if (type.metaModelId.equals(id)) {
				return type;
			}
		}
		return null;
	}
}
