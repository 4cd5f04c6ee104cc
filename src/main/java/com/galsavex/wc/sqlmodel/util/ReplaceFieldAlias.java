package com.galsavex.wc.sqlmodel.util;

import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.util.STW.BaseSTW;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Класс для замены всех  полей с  псевдонимами без таблиц на
 * передаваемых полях, включая таблицы
 *
 */

class ReplaceFieldAlias extends BaseSTW
{
	List list;
	Map fieldAliasToSQLField;

	ReplaceFieldAlias(Map fieldAliasToSQLField)
	{
		this.fieldAliasToSQLField = fieldAliasToSQLField;
		// Collects the SELECT nodes met during the walk.
		list = new ArrayList();
	}

	/**
	 * Инициализация данного класса для быстрого поиска
	 *
	 * @param fieldAliasToSQLField - хранение всех полей запроса с
	 *                           псевдонимами.
	 */
	public void inicialization(final Map fieldAliasToSQLField)
	{
		this.fieldAliasToSQLField = fieldAliasToSQLField;
		// Swaps the alias map for reuse.
		list = new ArrayList();
	}

	/**
	 * Подставляет таблицу и имя поля для поля без таблицы, найденного по псевдониму
	 *
	 * @param field - обрабатываемое поле
	 */

	@Override
	public void ActiveSQLField(SQLField field)
	{
		// Only fields without a table are rewritten; qualified fields are left alone.
		if (field.getField() != null && field.getTable() == null)
		{
			// The map must be keyed by upper-case alias. Example: a field named area is looked up
			// as AREA.
			String fName = field.getField().toUpperCase();
			SQLField tf = (SQLField) fieldAliasToSQLField.get(fName);
			if (tf != null)
			{
				// Takes both table and field name from the mapped field. With no match, the field
				// stays as it was.
				field.setTable(tf.getTable());
				field.setField(tf.getField());
			}
		}
	}


	@Override
	public boolean InSQLSelect(SQLSelect select)
	{
		list.add(select);

		// Every query hook returns false. Only a SELECT is also recorded in list.
		return false;
	}


	@Override
	public boolean InSQLInsert(SQLInsert insert)
	{
		return false;
	}


	@Override
	public boolean InSQLDelete(SQLDelete delete)
	{
		return false;
	}


	@Override
	public boolean InSQLUpdate(SQLUpdate update)
	{
		return false;
	}


	@Override
	public boolean InSQLUnion(SQLUnion union)
	{
		return false;
	}
}
