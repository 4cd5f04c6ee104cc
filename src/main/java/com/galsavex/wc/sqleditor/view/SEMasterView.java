/*
 * Provides the visual query-builder tab of the SQL editor, which keeps its own working copy of the
 * query tree in localSqlRoot and moves it to and from the shared editor model. updateView loads a
 * root through SQLEGenerator, or for an empty query builds one from an object picked in
 * InitObjectDialog. submit writes the edited select list, order, grouping, where and having back
 * into a select and stores a clone in the model. The factory is built in the constructor before
 * createGui needs it, while the generator and dialog are created lazily and reused.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqleditor.InitObjectDialog;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.sqle.SQLEFactory;
import com.galsavex.wc.sqleditor.sqle.SQLEGenerator;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

public class SEMasterView extends SEView {
	/**
	 * Set on the first updateView call and never cleared; isInited reports it.
	 */
	private boolean inited = false;
	private InitObjectDialog ifoDialog = null;
	
	private MetaModelManager mmm = null;
	private SQLEFactory factory = null;
	private SQLEGenerator generator = null;
	/**
	 * Working copy of the query tree; null until the first successful generate, and submit does
	 * nothing while it stays null.
	 */
	private SQLRoot localSqlRoot = null;
	
	public SEMasterView(SqlEditor editor, MetaModelManager mmm) {
		super(editor);
		this.mmm = mmm;
		
		// Must exist before createGui, which takes the union view from this factory.
		factory = new SQLEFactory(editor, mmm);
		
		this.setName("\u041a\u043e\u043d\u0441\u0442\u0440\u0443\u043a\u0442\u043e\u0440");
		createGui();
	}
	
	private void createGui() {
		this.setLayout(new BorderLayout());	
		this.add(getSqlEFactory().getSQLEUnionView(), BorderLayout.CENTER);
	}
	
	public SQLEFactory getSqlEFactory() {
		return factory;
	}

	/**
	 * Created on first request and kept, so later calls reuse the same dialog, parented to the
	 * frame that holds this panel.
	 */
	public InitObjectDialog getInitFactObjectDialog() {
		if (ifoDialog == null)
			ifoDialog = new InitObjectDialog(
					JOptionPane.getFrameForComponent(this), mmm, getSqlEFactory());
		return ifoDialog;
	}
	
	/**
	 * Asks the user for a metadata object and builds a query reading all its columns; if the
	 * dialog returns null nothing changes.
	 */
	public void createSqlRoot() {
		SQLRoot r = null;
		
		MetaObject mo = getInitFactObjectDialog().workDialog();
		if (mo != null) {
			getSqlEFactory().getFromAndJoinView().removeAll();
			
			String s;
			// A fact description is queried through its underlying table's name and any other
			// object through its own name; for a name X the text becomes SELECT X.* FROM X.
			if (mo instanceof FactDscrValue)
				s = ((FactDscrValue)mo).getTable().getName();
			else
				s = mo.getName();
			
			try {
				r = getEditor().getDbmsClient().parseSql(
						"SELECT " + s + ".* FROM " + s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// On first use the generated tree becomes the working copy, and the model receives a
			// new root holding only a clone of the union's first select.
			if (localSqlRoot == null) {
				try {
					localSqlRoot = getGenerator().generate(r);
				} catch (Exception e) {
					getEditor().errorAny(e);
					return;
				}
				SQLUnion u = (SQLUnion) 
						localSqlRoot.sqlQueryList.get(0);			
				SQLRoot r_ = new SQLRoot();
				try {
					r_.sqlQueryList.add(u.get(0).getSelect().clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}			
				
				getModel().setSqlRoot(r_);
			}
			else {
				// On later use the new select replaces the member at the tab currently selected in
				// the union view, so the other union members are kept.
				try {
					r = getGenerator().generate(r);
				} catch (Exception e) {
					getEditor().errorAny(e);
					return;
				}
				SQLUnion u = (SQLUnion) r.sqlQueryList.get(0);
				
				int selectedIndex = (getSqlEFactory().getSQLEUnionView().
						getSelectedIndex());
				try {
					SQLSelect select_ = u.get(0).getSelect().clone();
					((SQLUnion)localSqlRoot.sqlQueryList.get(0)).get(
							selectedIndex).setSelect(select_);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				// Repaint is needed because the select was replaced in place, without a new
				// setUnion call.
				getSqlEFactory().getSQLEUnionView().repaint();
			}
		}
	}
	 
	/**
	 * Returns false when generating the root or handing its union to the view throws; the error is
	 * reported through errorAny.
	 */
	public boolean updateView(SQLRoot r) {
		inited = true;
		
		// Drops FROM/JOIN components left from the previous query before the new one is built.
		getSqlEFactory().getFromAndJoinView().removeAll();
		
		// A null or empty root (a new query) builds one through the object dialog. If that is
		// cancelled on first use, localSqlRoot stays null and the access below fails into errorAny,
		// returning false.
		if (r == null || r.getQueryType() == -1)
			createSqlRoot();
		else {
			try {
				localSqlRoot = getGenerator().generate(r);
			} catch (Exception e) {
				getEditor().errorAny(e);
				return false;
			}
		}		
		
		// The first query of the root is expected to be a SQLUnion; a failed cast also ends in
		// errorAny.
		try {
			getSqlEFactory().getSQLEUnionView().setUnion(
					(SQLUnion) localSqlRoot.sqlQueryList.get(0));
		} catch (Exception e) {
			getEditor().errorAny(e);
			return false;
		}
		
		return true;
	}
		
	/**
	 * Returns true on every path; nothing is written when there is no working copy or it already
	 * equals the model's root.
	 */
	public boolean submit() {
		if (localSqlRoot == null || localSqlRoot.equals(getModel().getSQLRoot()))
			return true;
		
		SQLRoot sqlRoot_ = null;
		
		SQLUnion u = (SQLUnion) localSqlRoot.sqlQueryList.get(0);
		// With a single select, the edited select (after postProcessAlias) takes the union's place
		// at index 0 of a clone of the working copy, so the model gets a bare select.
		if (u.size() == 1) {
			SQLSelect select = u.get(0).getSelect();
			select.setSelectList(getSqlEFactory().getSelectListView().getSelectList());
			select.setOrder(getSqlEFactory().getSelectListView().getOrder());
			select.setGroup(getSqlEFactory().getSelectListView().getGroup());
			select.setWhere(getSqlEFactory().getSQLEWhereView().
					getSQLWhere(getEditor().getDbmsClient()));
			select.setHaving(getSqlEFactory().getSQLEHavingView().
					getSQLHaving(getEditor().getDbmsClient()));
			select = factory.postProcessAlias(select);
			
			sqlRoot_ = localSqlRoot.clone();			
			sqlRoot_.sqlQueryList.set(0, select);			
		}
		else {
			int selectedIndex = (getSqlEFactory().getSQLEUnionView().
					getSelectedIndex());
			SQLSelect select = u.get(selectedIndex).getSelect();
			select.setSelectList(getSqlEFactory().getSelectListView().getSelectList());
			select.setOrder(getSqlEFactory().getSelectListView().getOrder());
			select.setGroup(getSqlEFactory().getSelectListView().getGroup());
			select.setWhere(getSqlEFactory().getSQLEWhereView().
					getSQLWhere(getEditor().getDbmsClient()));
			select.setHaving(getSqlEFactory().getSQLEHavingView().
					getSQLHaving(getEditor().getDbmsClient()));
			select = factory.postProcessAlias(select);
			
			u.get(selectedIndex).setSelect(select);
			// Renormalizes the members: the first gets setAll(false) and reserved word -1, every
			// later one setAll(true) and 0; three members give flags false, true, true.
			for (int i = 0; i < u.size(); i++) {
				u.get(i).setAll(i > 0);
				u.get(i).setReservedWord(i == 0 ? -1 : 0);
			}
			
			sqlRoot_ = localSqlRoot.clone();			
		}
		
		// The model is updated only when the result differs from its current root.
		if (sqlRoot_ != null && !sqlRoot_.equals(getModel().getSQLRoot())) 
			getModel().setSqlRoot(sqlRoot_);	
		return true;
	}
	
	public boolean isInited() {
		return inited;
	}
	
	/**
	 * Created on first use from the factory and metamodel manager, then reused for every generate
	 * call.
	 */
	public SQLEGenerator getGenerator() {
		if (generator == null)
			generator = new SQLEGenerator(factory, mmm);
		return generator;
	}
}
