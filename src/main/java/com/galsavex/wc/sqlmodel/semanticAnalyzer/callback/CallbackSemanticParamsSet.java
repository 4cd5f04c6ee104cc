/*
 * Combines a main callback with extra callbacks added later. Field lists, resolve and
 * tableHasField come from the main object only. checkField asks the extras first, in the order
 * they were added, and falls back to main. checkTable needs main and then every extra to answer
 * TRUE.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer.callback;

import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Набор классов обратных вызовов
 *
 */
public class CallbackSemanticParamsSet implements CallbackSemanticParams
{
	CallbackSemanticParams main; //главный класс
	/**
	 * This is a raw list, so elements are cast back to CallbackSemanticParams when they are used.
	 */
	private java.util.List list = new ArrayList(2); //Дополнительные классы


	/**
	 * Конструктор.
	 *
	 * @param callbackSemanticParams - для главного класса
	 */
	public CallbackSemanticParamsSet(CallbackSemanticParams callbackSemanticParams)
	{
		super();
		this.main = callbackSemanticParams;
	}


	/**
	 * Добавляет класс cbsp к списку
	 *
	 * @param cbsp - добавляемый класс
	 */
	public void add(CallbackSemanticParams cbsp)
	{
		list.add(cbsp);
	}


	/**
	 * Очистка списка
	 */
	public void clearSeconds()
	{
		// Only the extras are removed; the main callback stays.
		list.clear();
	}


	@Override
	public java.util.List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException
	{
		return main.getAllFieldsFromTableName(tableName);
	}


	@Override
	public Boolean checkField(SQLField field, int groupByFlag) throws AccessRightsException
	{
		Boolean ret = Boolean.FALSE;
		Iterator iterator = list.iterator();

		while (iterator.hasNext())
		{
			try
			{
				ret = ((CallbackSemanticParams) iterator.next()).checkField(field, groupByFlag);
				// A null from an extra means it has no answer, so the next one is asked.
				if (ret == null) continue;
				return ret;
			}
			catch (AccessRightsException ex) //ошибка дополнительного класса пропускается
			{
			}
		}

		// Reached when no extra gave a non-null answer, so the initial FALSE is never returned.
		return main.checkField(field, groupByFlag);
	}


	@Override
	public Boolean checkTable(String tableOrAliasName, int groupByFlag) throws AccessRightsException
	{
		Boolean ret = main.checkTable(tableOrAliasName, groupByFlag);

		// A FALSE from main ends the check without asking the extras; a null from main skips the
		// loop and is returned as null.
		if (ret == Boolean.FALSE) return Boolean.FALSE;

		Iterator iterator = list.iterator();

		// For example, if main gives TRUE and the extras give TRUE then FALSE, the result is FALSE
		// and any later extras are not asked.
		while (ret == Boolean.TRUE && iterator.hasNext())
		{
			ret = ((CallbackSemanticParams) iterator.next()).checkTable(tableOrAliasName, groupByFlag);
		}

		return ret;
	}



	@Override
	public java.util.List<String> resolve(String tableOrAliasName, String fieldName, int groupByFlag, boolean full) throws AccessRightsException
	{
		return main.resolve(tableOrAliasName, fieldName, groupByFlag, full);
	}


	@Override
	public Boolean tableHasField(String tablename, String tableOrAliasField) throws AccessRightsException
	{
		return main.tableHasField(tablename, tableOrAliasField);
	}
}
