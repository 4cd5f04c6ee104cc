package com.galsavex.wc.sqlmodel.util;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.util.STW.STW;

/**
 * Класс переработки.
 *
 *
 */
public class SQLRefactory
{
	boolean recursionInSubQuery;
	SQLNode node;
	/**
	 * One worker is reused across calls, so calls on one instance must not overlap.
	 */
	RefactoryFieldToElement refactoryFieldToElement = null;


	/**
	 * Конструктор
	 *
	 * @param recursionInSubQuery добавить или нет вглубь под запросы
	 * @param node              откуда начинается.
	 */
	public SQLRefactory(boolean recursionInSubQuery, SQLNode node)
	{
		this.recursionInSubQuery = recursionInSubQuery;
		this.node = node;
	}

	/**
	 * Замена всех полей field в выражениях на newElement в данном узле
	 *
	 * @param field заменяемое поле
	 * @param newElement элемент для подстановки
	 * @return колличество всех замен.
	 */
	public int ElementToExpression(SQLField field, SQLElement newElement)
		throws STWException
	{
		if (refactoryFieldToElement == null)
			refactoryFieldToElement = new RefactoryFieldToElement(recursionInSubQuery, field, newElement);
		else
		{
			// Overwrites the settings and resets the counter, so the result covers only this call.
			refactoryFieldToElement.recursionInSubQuery = recursionInSubQuery;
			refactoryFieldToElement.field = field;
			refactoryFieldToElement.newElement = newElement;
			refactoryFieldToElement.replace = 0;
		}
		// A new walker is built each call, always starting from the same node.
		new STW(refactoryFieldToElement, node).execute();

		// Returns 0 when the field occurs nowhere.
		return refactoryFieldToElement.replace;
	}

}
