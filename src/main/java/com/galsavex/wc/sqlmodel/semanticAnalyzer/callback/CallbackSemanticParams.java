package com.galsavex.wc.sqlmodel.semanticAnalyzer.callback;

import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Интерфейс обслуживания обратных вызовов
 *
 */
public interface CallbackSemanticParams
{
	/**
	 * Возвращает все поля по имени таблицы tableName.
	 *
	 * @param 	tableName - имя таблицы
	 * @return  поля
	 *
	 * @exception AccessRightsException
	 */
	java.util.List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException;


	/**
	 * Проверка существования поля.
	 *
	 * @param sign SQLField
	 * @param groupByFlag флаг группировки
	 *
	 * @exception AccessRightsException
	 */
	@Nullable
	Boolean checkField(SQLField sign, int groupByFlag) throws AccessRightsException;


	/**
	 * Проверяет, существует таблица или нет.
	 *
	 * @param tableOrAliasName имя таблицы или псевдоним
	 * @param groupByFlag флаг группировки
	 *
	 * @exception AccessRightsException
	 */
	Boolean checkTable(String tableOrAliasName, int groupByFlag) throws AccessRightsException;


	/**
	 * возвращает все возможные таблицы, которым принадлежит поле
	 *
	 * @param field имя поля
	 * @param knownTableName - таблица (возможно)
	 * @param groupByFlag флаг группировки
	 * @param strict режим по умолчанию или строгий
	 *
	 * @exception AccessRightsException
	 */
	java.util.List<String> resolve(String field, String knownTableName, int groupByFlag, boolean strict) throws AccessRightsException;


	/**
	 * @param table таблица
	 * @param field поле
	 * @return да / нет
	 *
	 * @exception AccessRightsException
	 */
	Boolean tableHasField(String table, String field) throws AccessRightsException;
}
