/*
 * Holds one tree node: its SQLNode, a link to the parent SQLTree and a raw list of children, all
 * as public fields.
 */
package com.galsavex.wc.sqlmodel.util;

import com.galsavex.wc.sqlmodel.SQLNode;

import java.util.List;

/**
 * Дерево
 *
 */
public class SQLTree
{
	/**
	 * All three links start as null and must be set directly.
	 */
	public SQLTree()
	{
		родитель = null;
		дети = null;
		узел = null;
	}


	public SQLTree(SQLNode node, SQLTree parent, List childs)
	{
		узел = node;
		родитель = parent;
		дети = childs;
	}


	/**
	 * родительский элемент
	 */
	public SQLTree родитель;

	/**
	 * дочерние элементы
	 */
	public List дети;

	/**
	 * данные с узла дерева
	 */
	public SQLNode узел;
}
