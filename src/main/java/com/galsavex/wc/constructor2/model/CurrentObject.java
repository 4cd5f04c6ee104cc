/*
 * Holds one object reference of any type; it is null until setObject is called, and nothing is
 * checked.
 */
package com.galsavex.wc.constructor2.model;

/**
 * Текущий (выбранный в дереве или таблице) объект конструктора.
 */
public class CurrentObject
{
	private Object object;

	public void setObject(Object object)
	{
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}
}
