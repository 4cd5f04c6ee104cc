/*
 * Keeps the table frames on the shared from-and-join pane in step with the editor's FROM list.
 * Each constructor registers the new list as the pane's list. Adding or removing a table shows or
 * hides its frame and then refreshes the select list, WHERE and HAVING views. clone yields a plain
 * SQLFrom of element clones.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;

import javax.swing.JDesktopPane;

public class SQLEFromList extends SQLFrom {
	private SQLEFromAndJoinView view;
	private SQLEFactory factory;
	
	public SQLEFromList(SQLFrom sqlFrom, SQLEFactory factory) {
		super();
		this.factory = factory;
		if(sqlFrom != null) {
			this.addAll(sqlFrom);
		}
		
		view = factory.getFromAndJoinView();
		view.setFromList(this);
	}
	
	public SQLEFromList(SQLEFactory factory) {
		super();
		this.factory = factory;
		view = factory.getFromAndJoinView();
		view.setFromList(this);
	}
	
	public SQLEFromAndJoinView getView() {
		return view;
	}

	/**
	 * Elements already present by equals are ignored. A table seen before reuses its frame, with
	 * the title refreshed, since its alias may have changed.
	 */
	public void addFromElement(SQLEFrom el) {
		if(this.contains(el) == false) {
			this.add(el);
			
			if(el.getView() == null) {
				el.initView();
			} else {
				el.getView().setTitle(el.toString());
			}
			el.getView().setVisible(true);
			view.add(el.getView(), JDesktopPane.DEFAULT_LAYER);
			
			factory.getSelectListView().updateTables();
			factory.getSQLEWhereView().update();
			factory.getSQLEHavingView().update();
		}
	}

	public void removeFromElement(SQLEFrom el) {
		if(this.contains(el) == true) {
			this.remove(el);
			
			el.getView().setVisible(false);
			view.remove(el.getView());
			
			factory.getSelectListView().updateTables();
			factory.getSQLEWhereView().update();
			factory.getSQLEHavingView().update();
		}
	}
	
	@Override
	public Object clone() {
		SQLFrom sqlFrom = new SQLFrom();
		for(int i=0; i<this.size(); i++) {
			try {
				sqlFrom.add((this.get(i)).clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return sqlFrom;
	}

}
