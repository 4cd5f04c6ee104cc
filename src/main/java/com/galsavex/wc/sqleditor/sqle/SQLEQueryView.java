/*
 * Query editor layout: the from/join view sits on top, and below it the select list sits beside
 * tabs for the where and having views. All of these come from the factory.
 */
package com.galsavex.wc.sqleditor.sqle;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SQLEQueryView extends JSplitPane
{
	private SQLEFactory factory;

	public SQLEQueryView(SQLEFactory factory)
	{
		this.factory = factory;
		createGui();
	}

	private void createGui()
	{
		setOrientation(JSplitPane.VERTICAL_SPLIT);
		SQLEFromAndJoinView fromAndJoinView = factory.getFromAndJoinView();
		SQLESelectListView selectListView = factory.getSelectListView();
		SQLEWhereView whereView = factory.getSQLEWhereView();
		SQLEWhereView havingView = factory.getSQLEHavingView();
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("where", whereView);
		tabs.add("having", havingView);
		JSplitPane rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selectListView, tabs);
		setLeftComponent(fromAndJoinView);
		setRightComponent(rightSplit);
		rightSplit.setOneTouchExpandable(true);
		rightSplit.setDividerSize(8);
		// Dividers start at fixed pixel positions, 500 for the inner split and 350 for the outer
		// one.
		rightSplit.setDividerLocation(500);
		setOneTouchExpandable(true);
		setDividerSize(8);
		setDividerLocation(350);
	}

}
