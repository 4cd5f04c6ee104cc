/*
 * Caches the answers of a wrapped CallbackSemanticParams so that repeated semantic checks do not
 * call it again. Field lists are stored per table name behind soft references, so the garbage
 * collector may drop them and they are then fetched again. Results of checkField and checkTable
 * are stored in one map per groupByFlag value. tableHasField reads the cached field list when it
 * is still held, and resolve always goes straight to the wrapped object.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer.callback;

import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.util.HashMapString;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Класс  буферизации обратных вызовов.
 *
 */
public class CallbackSemanticParamsBuffered implements CallbackSemanticParams
{
	/**
	 * Values are SoftReference objects, so an entry can still exist after its list has been
	 * reclaimed; readers must check get() for null.
	 */
	private Map<String, SoftReference<List<String>>> tableFields = new HashMapString(); //Для сохранения полей таблиц
	/**
	 * The key is groupByFlag, and each inner map holds both SQLField keys and table-name keys.
	 */
	private Map<Integer, Map<Object, Boolean>> checkElems = new HashMap<>();   //Для сохранения результатов проверки полей или имён таблиц

	CallbackSemanticParams cbsp;


	/**
	 * Конструктор
	 *
	 * @param cbsp - обратные вызовы
	 */
	public CallbackSemanticParamsBuffered(CallbackSemanticParams cbsp)
	{
		super();
		this.cbsp = cbsp;
		// The check runs after the assignment, but the exception still aborts construction, so no
		// instance ever holds a null delegate.
		if (cbsp == null) throw new IllegalArgumentException("cbsp == null");
	}

	@Override
	public java.util.List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException
	{
		SoftReference<List<String>> r = tableFields.get(tableName);

		List<String> ret = null;
		if (r != null) ret = r.get();
		if (ret == null)
		{
			ret = cbsp.getAllFieldsFromTableName(tableName);
			// A null list is returned without being cached, so the next call asks the delegate
			// again.
			if (ret == null) return null;
			tableFields.put(tableName, new SoftReference<>(ret));
		}

		return ret;
	}


	@Override
	public Boolean checkField(SQLField sf, int groupByFlag) throws AccessRightsException
	{
		// The per-flag map is created lazily, so the same field checked under two flags is cached
		// separately.
		Map<Object, Boolean> objectBooleanMap = checkElems.get(groupByFlag);
		if (objectBooleanMap == null)
		{
			objectBooleanMap = new HashMap<>();
			checkElems.put(groupByFlag, objectBooleanMap);
		}

		Boolean ret = objectBooleanMap.get(sf);
		// A stored null reads the same as a miss, so a null answer is fetched from the delegate
		// every time.
		if (ret == null)
		{
			ret = cbsp.checkField(sf, groupByFlag);
			objectBooleanMap.put(sf, ret);
		}

		return ret;
	}


	@Override
	public Boolean checkTable(String table, int groupByFlag) throws AccessRightsException
	{
		Map<Object, Boolean> objectBooleanMap = checkElems.get(groupByFlag);
		if (objectBooleanMap == null)
		{
			objectBooleanMap = new HashMap<>();
			checkElems.put(groupByFlag, objectBooleanMap);
		}

		Boolean ret = objectBooleanMap.get(table);
		if (ret == null)
		{
			ret = cbsp.checkTable(table, groupByFlag);
			objectBooleanMap.put(table, ret);
		}

		return ret;
	}


	@Override
	public java.util.List<String> resolve(String tableOrAliasName, String fieldName, int groupByFlag, boolean full) throws AccessRightsException
	{
		// Not cached: each call reaches the delegate.
		return cbsp.resolve(tableOrAliasName, fieldName, groupByFlag, full);
	}


	@Override
	public Boolean tableHasField(String tablename, String tableOrAliasField) throws AccessRightsException
	{
		SoftReference<List<String>> r = tableFields.get(tablename);

		// Only a list already loaded by getAllFieldsFromTableName and not yet reclaimed is used
		// here; this method never fills the cache itself.
		if(r != null)
		{
			List<String> ret = r.get();
			if(ret != null)
			{
				for (String field : ret)
				{
					// Matching ignores case, so with a cached list [ID, NAME], asking for "name"
					// gives TRUE and asking for "code" gives FALSE without asking the delegate.
					if (field.equalsIgnoreCase(tableOrAliasField))
					{
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
		}

		// The cache is missing or reclaimed, so the delegate answers, and its result is not
		// stored.
		return cbsp.tableHasField(tablename, tableOrAliasField);
	}
}
