/*
 * Holds the SQL editor's shared state: the current SQLRoot, the registered views, which view is
 * current, the format type and the chosen SQL source. The constructor builds a SqlSourceFactory
 * over the DBMS client and registers one bank SQL source per bank in the list after semantic
 * filtering. Views are added with addSEView, and init then asks each of them to create its SQL
 * root. setCurrentView has to come before root, format or source changes, because those push an
 * update to the current view.
 */
package com.galsavex.wc.sqleditor.model;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.securitymodel.SemanticRightTester;
import com.galsavex.wc.sqleditor.view.SEView;
import com.galsavex.wc.sqleditor.view.SqlSource;
import com.galsavex.wc.sqleditor.view.SqlSourceFactory;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.List;

public class SEModel {

	private SQLRoot root;
	private List<SEView> views = new ArrayList<SEView>();
	private SEView currentView;
	private FormatType formatType;
	private SqlSourceFactory sqlFactory;
	private SqlSource sqlSource;
	
	public SEModel(SessionInstanceInterface session, MetaModelManager modelManager, DbmsClientInterface dbmsClient) throws WCException {
		sqlFactory = new SqlSourceFactory(dbmsClient);
		// The list is used after filterBanksBySemantic without taking any return value, so
		// whatever that call leaves in the list is what gets registered.
		List banks = MetaObject.getAllObjects(
				MetaObjectTypes.BANK, modelManager);
		try {
			SemanticRightTester.filterBanksBySemantic(session, banks);
		} catch (MetaException e) {
			e.printStackTrace();
			// If filtering fails, the factory gets no bank sources at all rather than the
			// unfiltered list.
			banks = new ArrayList();
		}
		for (int i = 0; i < banks.size(); i++) {
			BankValue bankValue = (BankValue) banks.get(i);
			sqlFactory.addBankSqlSource(bankValue);
		}
	}
	
	public void addSEView(SEView view) {
		views.add(view);
	}
	
	public void init() {
		for (int i = 0; i < views.size(); i++) {
			views.get(i).createSqlRoot();
		}
	}

	public SEView getCurrentView() {
		return currentView;
	}

	public void setCurrentView(SEView currentView) {
		this.currentView = currentView;
	}

	public void setSqlRoot(SQLRoot root) {
		if (root != null) {
			// A null root is ignored, and so is a root equal to the current one, so the view is
			// redrawn only on a real change.
			if (!root.equals(this.root)) {
				this.root = root;
				getCurrentView().updateView(root);
			}
		}
	}
	
	public SQLRoot getSQLRoot() {
		return root;
	}

	public FormatType getFormatType() {
		return formatType;
	}

	public boolean setFormatType(FormatType formatType) {
		// With no current view nothing changes, and the caller gets false.
		if (getCurrentView() == null) return false;
		// The view's submit can veto the change, leaving the old format in place and returning
		// false; on success the view is redrawn against the same root.
		if (getCurrentView().submit()) {
			this.formatType = formatType;
			getCurrentView().updateView(getSQLRoot());
			return true;
		}
		return false;
	}

	public SqlSourceFactory getSqlFactory() {
		return sqlFactory;
	}

	public SqlSource getSqlSource() {
		return sqlSource;
	}
	
	public boolean setSqlSource(SqlSource sqlSource) {
		if (getCurrentView() == null) return false;
		// Same submit-then-redraw rule as setFormatType: a failed submit keeps the previous
		// source.
		if (getCurrentView().submit()) {
			this.sqlSource = sqlSource;
			getCurrentView().updateView(getSQLRoot());
			return true;
		}
		return false;
	}

}
