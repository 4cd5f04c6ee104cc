package com.galsavex.wc.sqlmodel.util;

import com.galsavex.wc.sqlmodel.elements.SQLOperator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Содержит список операторов и приоритетов таблица операций
 *
 */
public final class Operators implements Cloneable, Serializable
{
	/**
	 * An operator's code is its index here; isPriority(SQLOperator) indexes by getValue().
	 */
	public Oper[] opers;
	public int maxPriority;

	/**
	 * Конструктор
	 *
	 * @param operator операции
	 */

	public Operators(Oper[] operator)
	{
		opers = operator;

		// Computed once; after that setOper only raises maxPriority and never lowers it.
		maxPriority();
	}

	/**
	 * Заменяет операцию с индексом elem копией данных operator
	 *
	 * @param operator новая операция
	 * @param elem индекс операции
	 */

	public void setOper(Oper operator, int elem)
	{
		// Edits the existing Oper in place, so anyone holding it or its list sees the change.
		Oper oper = opers[elem];
		oper.priority = operator.priority;
		oper.operString.clear();
		oper.operString.addAll(operator.operString);

		if (operator.priority > maxPriority)
			maxPriority = operator.priority;
	}

	/**
	 * функция, которая определяет, находится ли строка str в таблицы операций или нет
	 *
	 * @param str - входная строка
	 * @return true - есть, false - нет
	 */

	public boolean isOperator(String str)
	{
		return (getOperator(str) != -1);
	}


	/**
	 * Case-insensitive; the first matching index wins and -1 means no match. str must not be null.
	 */
	public int getOperator(String str)
	{
		for (int a = 0, c = opers.length; a < c; a++)
		{
			// Spellings at index 22 never resolve to an index here. isPriority(String) does not
			// skip index 22, so it still finds that priority.
			if (a == 22) continue; //операция с индексом 22 при поиске пропускается
			Oper op = opers[a];

			for (int i = 0, b = op.operString.size(); i < b; i++)
			{
				if (str.equalsIgnoreCase(op.operString.get(i)))
					return a;
			}
		}
		return -1;
	}


	public boolean equals(String str, int opr)
	{
		// Together with the skip above, this is false for every opr of 22 or more.
		if (opr >= 23) return false;
		return getOperator(str) == opr;
	}

	/**
	 * Функция которая возвращает операцию из таблицы операций
	 *
	 * @param opr - операция
	 * @return описание операции
	 */

	public List<String> toListOfOperators(int opr)
	{
		return opers[opr].operString;
	}

	/**
	 * Функция переводит операцию в строку
	 *
	 * @param opr - операция
	 * @return операцию
	 */

	public String toString(int opr)
	{
		// Returns the first spelling, so each Oper needs at least one.
		return opers[opr].operString.get(0);
	}

	/**
	 * Функция которая определяет приоритет операции
	 *
	 * @param str - входная строка
	 * @return приоритет sql выражения
	 */

	public int isPriority(String str)
	{
		for (Oper op : opers)
		{
			for (int i = 0, b = op.operString.size(); i < b; i++)
			{
				if (str.equalsIgnoreCase(op.operString.get(i)))
					return op.priority;
			}
		}

		return -1;  //сигнализация ошибки
	}

	public int isPriority(SQLOperator operator)
	{
		return opers[operator.getValue()].priority;
	}


	/**
	 * Функция вычисляет максимальный приоритет
	 */

	private void maxPriority()
	{
		// An Oper with no spellings is ignored. An empty table gives -1. Example: priorities 3 and
		// 7, both with spellings, give 7.
		int max = -1;
		for (Oper op : opers)
		{
			for (int i = 0, b = op.operString.size(); i < b; i++)
			{
				if (max < op.priority)
					max = op.priority;
			}
		}
		maxPriority = max;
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
		Operators o = null;
		try
		{
			// Call Object.clone().
			o = (Operators) super.clone();
			// Clones the array and then each Oper, so setOper on the copy leaves the original
			// untouched.
			o.opers = opers.clone();
			for (int i = 0; i < o.opers.length; i++)
			{
				o.opers[i] = (Oper) o.opers[i].clone();
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return o;
	}


	/**
	 * @return String
	 * @see Object
	 */

	@Override
	public String toString()
	{
		return "Operators{" +
				"maxPriority=" + maxPriority +
				", opers=" + (opers == null ? null : Arrays.asList(opers)) +
				'}';
	}
}
