/*
 * A join list tied to the factory's from-and-join view. Each constructor passes the new list to
 * that view's setJoinList. Adding skips any join equal to one already in the list. Removing also
 * clears the view's selected join when it equals the removed one.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;

public class SQLEJoinList extends SQLJoinList {
	private SQLEFromAndJoinView view;
	
	public SQLEJoinList(SQLJoinList joinList, SQLEFactory factory) {
		if (joinList != null) {
			// addAll copies every join, including duplicates, without the check that
			// addJoinElement applies.
			addAll(joinList);
		}
		view = factory.getFromAndJoinView();
        view.setJoinList(this);
	}
	
	public SQLEJoinList(SQLEFactory factory) {
		view = factory.getFromAndJoinView();
        view.setJoinList(this);
	}

	public SQLEFromAndJoinView getView() {
		return view;
	}

	public void addJoinElement(SQLEJoin join) {
		// contains uses SQLEJoin.equals, so a second join between the same tables on the same
		// condition is ignored even when its type differs.
		if (!contains(join)) 
			add(join);
	}
	
	public void removeJoinElement(SQLEJoin join) {
		if (contains(join)) {
			remove(join);
			// This keeps the view from holding a selected join that is no longer in the list.
			if (view.getSelectedJoin() != null 
					&& view.getSelectedJoin().equals(join)) {
				view.setSelectedJoin(null);
			}
		}
	}

	/**
	 * Returns a plain SQLJoinList of join clones, without the view, as SQLEFromList does for FROM.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SQLJoinList joinList = new SQLJoinList();
		for (SQLJoin join : this)
			joinList.add((SQLJoin) join.clone());
		return joinList;
	}
}
