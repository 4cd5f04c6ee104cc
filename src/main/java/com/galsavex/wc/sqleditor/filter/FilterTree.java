/*
 * Shows a filter as a tree with the root hidden and no root handles, taking either an SqlFilter or
 * an SQLEWhere directly as its tree model.
 */
package com.galsavex.wc.sqleditor.filter;

import com.galsavex.wc.sqleditor.sqle.SQLEWhere;

import javax.swing.JTree;

/**
 * 
 * Used to represent filter as JTree
 * 
 */
public class FilterTree extends JTree
{

	public FilterTree()
	{
		super();
		setRootVisible(false);
		setShowsRootHandles(false);
	}
	
	public void setFilter(SqlFilter sqlFilter)
	{
		setModel(sqlFilter);
		repaint();
	}

	public void setFilter(SQLEWhere sqleWhere)
	{
		setModel(sqleWhere);
		repaint();	
	}

}
