/*
 * Gives each logged model operation the code stored in a statistic record's OPER field and looks
 * an operation up by that code.
 */
package com.galsavex.wc.metamodel.valueobject;

/**
 * Операции, записываемые в статистику модели (поле OPER объекта ModelStatisticValue).
 */
public enum StatisticOperation {
	USER_LOGIN(0),
	USER_LOGOUT(1),
	USED_BANK(2),
	REPORT_START(3),
	REPORT_FINISH(4),
	PROCEDURE_START(5),
	PROCEDURE_FINISH(6);

	private final Integer metaModelId;

	private StatisticOperation(int metaModelId) {
		this.metaModelId = metaModelId;
	}

	public Integer getMetaModelId() {
		return metaModelId;
	}

	/**
	 * Example: valueById(3) autoboxes to Integer 3 and returns REPORT_START, while valueById(3L)
	 * returns null because a Long never equals an Integer.
	 */
	public static StatisticOperation valueById(Object id) {
		for (StatisticOperation oper : values()) {
			if (oper.metaModelId.equals(id)) {
				return oper;
			}
		}
		return null;
	}
}
