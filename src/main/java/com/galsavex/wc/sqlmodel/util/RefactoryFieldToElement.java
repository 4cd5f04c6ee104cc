package com.galsavex.wc.sqlmodel.util;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.util.STW.BaseSTW;

import java.util.List;

/**
 * Класс-обработчик, заменяет поле на элемент и считает количество замен.
 *
 */
class RefactoryFieldToElement extends BaseSTW
{
	/**
	 * Every hook returns this same flag, so one setting governs all visited node kinds.
	 */
	boolean recursionInSubQuery;
	SQLField field;
	SQLElement newElement;
	/**
	 * Counts replacements; SQLRefactory resets it before each run.
	 */
	int replace = 0;

	public RefactoryFieldToElement(boolean recursionInSubQuery, SQLField field, SQLElement newElement)
	{
		this.recursionInSubQuery = recursionInSubQuery;
		this.field = field;
		this.newElement = newElement;
	}


	@Override
	public boolean InSQLExpression(SQLExpression o) throws STWException
	{
		//если левая часть выражения совпадает с полем, то заменить её на копию элемента
		if (o.getLeft() != null && field.equals(o.getLeft()))
		{
			try
			{
				// Each position gets its own clone, so no two places in the tree share one element
				// instance.
				o.setLeft(newElement.clone());
				replace++;
			}
			catch (CloneNotSupportedException ex)
			{
				// A clone failure aborts the walk as STWException.
				throw new STWException("Error: newElement.clone()", ex);
			}
		}

		//если правая часть выражения совпадает с полем, то заменить её на копию элемента
		if (o.getRight() != null && field.equals(o.getRight()))
		{
			try
			{
				o.setRight(newElement.clone());
				replace++;
			}
			catch (CloneNotSupportedException ex)
			{
				throw new STWException("Error: newElement.clone()", ex);
			}
		}
		return recursionInSubQuery;
	}

	@Override
	public boolean InSQLSubQuery(SQLSubQuery o)
	{
		// Subqueries are not modified here; only the flag is returned.
		return recursionInSubQuery;
	}


	@Override
	public boolean InSQLOrderElement(SQLOrderElement orderElement) throws STWException
	{
		//если элемент сортировки совпадает с полем, то заменить его на копию элемента
		if (orderElement.getElement() != null && field.equals(orderElement.getElement()))
		{
			try
			{
				orderElement.setElement(newElement.clone());
				replace++;
			}
			catch (CloneNotSupportedException ex)
			{
				throw new STWException("Error: newElement.clone()", ex);
			}
		}
		return recursionInSubQuery;
	}

	@Override
	public boolean InAlias(SQLAlias alias) throws STWException
	{
		//если элемент псевдонима совпадает с полем, то заменить его на копию элемента
		if (field.equals(alias.getElement()))
		{
			try
			{
				alias.setElement(newElement.clone());
				replace++;
			}
			catch (CloneNotSupportedException ex)
			{
				throw new STWException("Error: newElement.clone()", ex);
			}
		}
		return recursionInSubQuery;
	}

	/**
	 * @param list - java.util.List
	 * @return boolean
	 * @see com.galsavex.wc.sqlmodel.util.STW.BaseSTW#InListOfFields(java.util.List)
	 */

	@Override
	public boolean InListOfFields(List list) throws STWException
	{
		List fields = list;
		//перебираем все поля и, если поле совпадает с данным, то заменяем его на копию элемента
		for (int i = 0; i < fields.size(); i++)
		{
			if (field.equals(fields.get(i)))
			{
				try
				{
					// Replaces in place by index. The size does not change, so the loop stays
					// valid, but the list must support set.
					fields.set(i, newElement.clone());
					replace++;
				}
				catch (CloneNotSupportedException ex)
				{
					throw new STWException("Error: newElement.clone()", ex);
				}
			}
		}
		return recursionInSubQuery;
	}

}
