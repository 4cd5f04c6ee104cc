package com.galsavex.wc.sqlmodel.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Оператор таблицы операций: список его написаний и приоритет
 *
 */
public class Oper implements Cloneable, Serializable
{
	public List<String> operString;
	public int priority;

	public Oper(List<String> operString, int priority)
	{
		this.operString = operString;
		this.priority = priority;
	}

	/**
	 * clone - функция возвращает копию текущего обьекта
	 *
	 * @return Object
	 * @see Object
	 */

	@Override
	public Object clone()
	{
		try
		{
			Oper obj = (Oper) super.clone();
			// Copies the spelling list so that editing the copy does not change the original.
			obj.operString = new ArrayList<>(operString);
			return obj;
		}
		catch (CloneNotSupportedException ex)
		{
			ex.printStackTrace();
		}
		// Reached only if cloning is unsupported, which cannot happen while the class implements
		// Cloneable.
		return null;
	}
}
