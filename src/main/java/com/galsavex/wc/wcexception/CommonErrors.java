/*
 * Integer error codes that WCException carries and turns into texts; the values run 0 to 24, then
 * jump to groups for database query, password, XML parsing and permission failures.
 */
package com.galsavex.wc.wcexception;

public interface CommonErrors {

	/**
	 * Each code is looked up in the WCErrors bundle by its decimal string, so a new code needs an
	 * entry there or its message falls back to the undefined text.
	 */
	int ERROR_CODE_NOT_DEFINED = 0;

	int NO_ENOUGH_RIGHTS = 1;

	int META_MODEL_OBJECT_NOT_FOUND = 2;

	int SYSTEM_AGREEMENTS = 3;

	int REMOTE_ERROR = 4;

	int INVALID_PARAMETER_VALUE = 5;

	int UNKNOWN_DATA_BASE_ERROR = 6;

	int UNHANDLED_EXCEPTION = 7;

	int UNSUPPORTED_OPERATION = 8;

	int NOT_LOGINED = 9;

	int CANT_GET_METASOURCE = 10;

	int CANT_CLOSE_METASOURCE = 11;

	int CANT_GET_FACTSOURCE = 12;

	int CANT_CLOSE_FACTSOURCE = 13;

	int CANT_GET_GRAPHICSOURCE = 14;

	int CANT_CLOSE_GRAPHICSOURCE = 15;

	int CANT_GET_DATAACCESS = 16;

	int CANT_CLOSE_DATAACESS = 17;

	int CANT_GET_STATISTIC = 18;

	int CANT_CLOSE_STATISTIC = 19;

	int CANT_GET_REPORTSOURCE = 20;

	int CANT_CLOSE_REPORTSOURCE = 21;

	int CANT_GET_SESSIONINSTANCE = 22;

	int CANT_CLOSE_SESSIONINSTANCE = 23;

	int CANT_GET_BANKPARAMS = 24;

	// ошибки выполнения запросов к БД
	int ERROR_SQL_GENERATE = 30;

	int ERROR_SQL_PREPARE = 31;

	int ERROR_SQL_EXECUTE = 32;

	int DRIVER_DB_ERROR = 33;

	// ошибки, связанные с подготовкой параметра к SQL запросу
	int ERROR_SQL_PREPARE_PARAM = 34;

	int WRONG_OLD_PASSWORD = 40;

	// ошибка при парсинге XML-документа
	int ERROR_XML_PARSE = 45;

	int PERMISSION_DENIED = 50;

}
