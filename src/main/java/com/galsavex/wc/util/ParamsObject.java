package com.galsavex.wc.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * класс параметров
 */
public class ParamsObject implements Serializable
{
	/** Массив параметров отсортированный в порядке добавления*/
	private ArrayList sortByAddition;

	protected HashMap map;

	public ParamsObject()
	{
		map = new HashMap();
		sortByAddition = new ArrayList();
	}

	public Parameter getParameter(String name)
	{
		return (Parameter) map.get(name);
	}

	public void setParameter(Parameter p)
	{
		// Setting a name again replaces the value but keeps its first position in the order.
		map.put(p.name, p);

		if  (sortByAddition.contains(p.name)==false)
		{
			sortByAddition.add(p.name);
		}
	}

	/**
	 * возвращает параметры в виде массива
	 */
	public Vector toVector()
	{
		Vector v = new Vector();

		for (int i=0;i<sortByAddition.size();i++)
		{
			// Order follows the first addition of each name.
			v.add(map.get(sortByAddition.get(i)));
		}
		return v;
	}

	/**
	 * заполняет параметры из массива
	 * массив содержит объекты класса Parameter
	 */
	public void fromVector(Vector v)
	{
		map.clear();
		sortByAddition.clear();
		Parameter p;
		for (int i=0;i<v.size();i++){
			try{
				// Elements that are not Parameter are skipped; a repeated name keeps the last one.
				p = (Parameter) v.get(i);
				map.put(p.name, p);
				if  (sortByAddition.contains(p.name)==false)
				{
					sortByAddition.add(p.name);
				}
			}catch (ClassCastException e){/*если не удалось привести то и ничего*/}
		}
	}
}
