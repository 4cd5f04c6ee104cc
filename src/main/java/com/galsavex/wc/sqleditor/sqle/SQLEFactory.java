/*
 * Serves one SQL editor as its registry. Each view is built lazily, once, and the wrappers for
 * tables, fields and joins are cached so that equal elements map to one shared wrapper. A wrapper
 * is found by equals through contains and indexOf and is created only on a miss. aliasToTable maps
 * each alias to its table wrapper, and aliasesSort keeps the aliases in first-seen order;
 * getSQLEFrom for aliases, putToTableAlias and clearData change both together. postProcessAlias
 * and the static setAliasToTable turn the editor's query into a copy that uses real table names,
 * SQLAlias entries and renamed column references.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.util.STW.BaseSTW;
import com.galsavex.wc.sqlmodel.util.STW.STW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLEFactory {
	private SQLEStrategyClient strategyClient;
	private SQLEFromAndJoinView fromAndJoinView;
	private SQLESelectListView selectPanel;
	private SQLEWhereView whereView;
	private SQLEWhereView havingView;
	private SQLEUnionView unionView;
	private SQLEQueryView queryView;
	
	private SqlEditor editor;
	
	private List<SQLEFrom> sqleFroms = new ArrayList<SQLEFrom>();
	private List<SQLEField> sqleFields = new ArrayList<SQLEField>();
	private List<SQLEJoin> sqleJoins = new ArrayList<SQLEJoin>();
	private Map<String,SQLEFrom> aliasToTable = new HashMap<String, SQLEFrom>();
	/**
	 * Aliases in first-seen order; postProcessAlias applies them in this order, and
	 * putToTableAlias renames in place to keep the slot.
	 */
	private List<String> aliasesSort = new ArrayList<String>();
	
	public SQLEFactory(SqlEditor editor, MetaModelManager manager) {
		this.editor = editor;
		strategyClient = new SQLEStrategyClient(this, manager);
	}
	
	public SqlEditor getEditor() {
		return editor;
	}
	
	public SQLEStrategyClient getStrategyClient() {
		return strategyClient;
	}
	
	public SQLEFromAndJoinView getFromAndJoinView() {
		if(fromAndJoinView == null) {
			fromAndJoinView = new SQLEFromAndJoinView(this);
		}
		return fromAndJoinView;
	}
	
	public SQLESelectListView getSelectListView() {
		if(selectPanel == null) {
			selectPanel = new SQLESelectListView(this);
		}
		return selectPanel;
	}
	
	public SQLEWhereView getSQLEWhereView() {
		if(whereView == null) {
			whereView = new SQLEWhereView(this);
		}
		return whereView;
	}
	
	public SQLEWhereView getSQLEHavingView() {
		if(havingView == null) {
			havingView = new SQLEWhereView(this);
		}
		return havingView;
	}
	
	public SQLEUnionView getSQLEUnionView() {
		if(unionView == null) {
			unionView = new SQLEUnionView(this);
		}
		return unionView;
	}
	
	public SQLEQueryView getSQLEQueryView() {
		if(queryView == null) {
			queryView = new SQLEQueryView(this);
		}
		return queryView;
	}
	
	/**
	 * A SQLField, plain or already wrapped, is matched against sqleFroms through SQLEFrom.equals.
	 * Any other element must be a SQLAlias over a SQLField: it is found by alias name or created,
	 * then given that alias and registered in aliasToTable and, only once, in aliasesSort.
	 */
	public SQLEFrom getSQLEFrom(SQLElement el) {
		SQLEFrom sqleFrom = null;
		
		if(el instanceof SQLField) {
			SQLEFrom sqleFromFormSqlField = null;
			if(el instanceof SQLEFrom) {
				sqleFromFormSqlField = (SQLEFrom)el;
			} else {
				sqleFromFormSqlField = new SQLEFrom((SQLField)el, this);
			}
			if(sqleFroms.contains(sqleFromFormSqlField)) {
				sqleFrom = sqleFroms.get(sqleFroms.indexOf(sqleFromFormSqlField));
			}
			
			if(sqleFrom == null) {
				sqleFrom = new SQLEFrom((SQLField)el, this);
				sqleFroms.add(sqleFrom);
			}
		} else {
			sqleFrom = aliasToTable.get(((SQLAlias)el).getAlias());
			
			if(sqleFrom == null) {
				sqleFrom = new SQLEFrom((SQLField)((SQLAlias)el).getElement(), this);
				sqleFroms.add(sqleFrom);
			}
			
			sqleFrom.setAlias(((SQLAlias)el).getAlias());
			aliasToTable.put(((SQLAlias)el).getAlias(), sqleFrom);
			if(!aliasesSort.contains(((SQLAlias)el).getAlias())) {
				aliasesSort.add(((SQLAlias)el).getAlias());
			}
		}
	
		// A refresh requested by update() runs here, on a later lookup, and only for wrappers
		// whose view already exists.
		if(sqleFrom.needUpdate && sqleFrom.getView() != null) {
			sqleFrom.getView().update();
		}
		return sqleFrom;
	}
	
	/**
	 * A registered alias wins, and its wrapper is returned without the refresh check. Otherwise
	 * the unaliased probe matches only an entry whose alias is also null: with EMP cached only
	 * under alias E, getSQLEFrom("EMP") misses and adds a new unaliased EMP wrapper.
	 */
	public SQLEFrom getSQLEFrom(String table) {
		SQLEFrom sqleFrom;
		
		Object el = aliasToTable.get(table);
		if(el != null) {
			return (SQLEFrom)el;
		} else {
			SQLField sqlField = new SQLField(table, false);
			SQLEFrom tmpSqleFrom = new SQLEFrom(sqlField, this);
			sqleFrom = null;
			if(sqleFroms.contains(tmpSqleFrom)) {
				sqleFrom = sqleFroms.get(sqleFroms.indexOf(tmpSqleFrom));
			}
			
			if(sqleFrom == null) {
				sqleFrom = new SQLEFrom(sqlField, this);
				sqleFroms.add(sqleFrom);
			}
		}
	
		if(sqleFrom.needUpdate && sqleFrom.getView() != null) {
			sqleFrom.getView().update();
		}
		return sqleFrom;
	}
	
	/**
	 * Both ends must be SQLFields. An end whose table name is a registered alias is replaced in
	 * the passed join itself by that alias's wrapper, before the cache is searched with the join's
	 * own equals.
	 */
	public SQLEJoin getSQLEJoin(SQLJoin join) {
		SQLEJoin sqleJoin = null;
		
		SQLEFrom el = aliasToTable.get(((SQLField)join.getElement1()).getTable());
		if(el != null) {
			join.setElement1(el);
		}
		el = aliasToTable.get(((SQLField)join.getElement2()).getTable());
		if(el != null) {
			join.setElement2(el);
		}
		
		if(sqleJoins.contains(join)) {
			sqleJoin = sqleJoins.get(sqleJoins.indexOf(join));
		}
		
		if(sqleJoin == null) {
			sqleJoin = new SQLEJoin(join, this);
			sqleJoins.add(sqleJoin);
		}
		return sqleJoin;
	}
	
	/**
	 * The cache is probed with the argument's own equals; the String overload below first builds a
	 * probe field from table and column.
	 */
	public SQLEField getSQLEField(SQLField field) {
		SQLEField sqleField = null;
		
		if(sqleFields.contains(field)) {
			sqleField = sqleFields.get(sqleFields.indexOf(field));
		}
		
		if(sqleField == null) {
			sqleField = new SQLEField(field, this);
			sqleFields.add(sqleField);
		}
		return sqleField;
	}
	
	public SQLEField getSQLEField(String table, String field) {
		SQLEField sqleField = null;
		
		SQLField sqlField = new SQLField(table, field);
		if(sqleFields.contains(sqlField)) {
			sqleField = sqleFields.get(sqleFields.indexOf(sqlField));
		}
		
		if(sqleField == null) {
			sqleField = new SQLEField(sqlField, this);
			sqleFields.add(sqleField);
		}
		return sqleField;
	}
	
	/**
	 * Only sets flags; each view refreshes when its wrapper next passes the check in getSQLEFrom.
	 */
	public void update() {
		for(int i=0; i<sqleFroms.size(); i++) {
			sqleFroms.get(i).needUpdate = true;
		}
	}
	
	/**
	 * Returns a clone with aliases restored. Each plain FROM field whose table name is a
	 * registered alias first gets the real table of that alias's wrapper. Then each alias, in
	 * aliasesSort order, goes through setAliasToTable; a failure on one is printed, and the rest
	 * still run. Example: FROM field E, with E registered for EMP, becomes EMP and then
	 * SQLAlias(EMP, E).
	 */
	public SQLSelect postProcessAlias(SQLSelect sqlSelect) {
		SQLSelect sqlSelectTmp = null;
		try {
			sqlSelectTmp = sqlSelect.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		Object[] aliasesTmp = aliasesSort.toArray();
		
		for(int i=0; i<sqlSelectTmp.getFrom().size(); i++) {
			SQLElement el = sqlSelectTmp.getFrom().get(i);
			if(el.GetElementID() == SQLElement.idSQLField) {
				SQLField sqlField = (SQLField)el;
				SQLField sqlField2 = (SQLField)aliasToTable.get(sqlField.getTable());
				if(sqlField2 != null) {
					sqlField.setTable(sqlField2.getTable());
				}
			}
		}
		
		for(int i =0; i<aliasesTmp.length; i++) {
			try {
				setAliasToTable(sqlSelectTmp, (aliasToTable.get(aliasesTmp[i])).getTable(), (String)aliasesTmp[i]);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return sqlSelectTmp;
	}
	
	/**
	 * The wrapper gets the new alias and is mapped under it, and aliasesSort keeps the slot:
	 * renaming B in [A, B, C] to D gives [A, D, C]. An old alias not in the list is appended
	 * instead.
	 */
	public void putToTableAlias(SQLEFrom from, String oldAlias, String alias) {
		Object el = aliasToTable.get(oldAlias);
		int index = aliasesSort.indexOf(oldAlias);
		
		if(el != null) {
			aliasToTable.remove(oldAlias);
		}
		
		from.setAlias(alias);
		aliasToTable.put(alias, from);
		if(index < 0) {
			aliasesSort.add(alias);
		} else {
			aliasesSort.set(index, alias);
		}
	}
	
	/**
	 * Returns the registered aliased wrappers whose table equals from's table, compared
	 * case-sensitively; from itself is included when it is registered. The order follows the
	 * HashMap values and is unspecified.
	 */
	public ArrayList getFromByAlias(SQLEFrom from) {
		ArrayList resultFrom = new ArrayList();
		ArrayList values = new ArrayList(aliasToTable.values());
		for(int i=0; i<values.size(); i++) {
			SQLEFrom tmpFrom = (SQLEFrom)values.get(i);
			if(tmpFrom.getTable().equals(from.getTable())) {
				if(tmpFrom.getAlias() != null) {
					resultFrom.add(tmpFrom);
				}
			}
		}
		return resultFrom;
	}

	public Map<String, SQLEFrom> getAliasToTable() {
		return aliasToTable;
	}

	public void clearData() {
		aliasToTable.clear();
		aliasesSort.clear();
		sqleFroms.clear();
		sqleFields.clear();
		sqleJoins.clear();
	}
	
	/**
	 * Aliases only the first plain SQLField in FROM whose table matches, ignoring case, and
	 * returns false if none does. After that entry is wrapped in a SQLAlias, the whole query is
	 * walked so that references to the table use the alias.
	 */
	public static boolean setAliasToTable(SQLSelect sqlSelect, String table, String alias) throws STWException {
		SQLFrom sqlFrom = sqlSelect.getFrom();
		SQLElement elTmp = null;
		int i=0;
		for(; i<sqlFrom.size(); i++) {
			elTmp = sqlFrom.get(i);
			if(elTmp.GetElementID() == SQLElement.idSQLField) {
				if(((SQLField)elTmp).getTable().equalsIgnoreCase(table)) {
					break;
				}
			}
		}
		if(i == sqlFrom.size() || elTmp == null) {
			return false;
		} else {
			sqlFrom.set(i, new SQLAlias(elTmp, alias));
			STWReplaseTableNames stwReplaseTableNames = new STWReplaseTableNames(table,alias);
	        STW stwReplaseNames = new STW(stwReplaseTableNames, sqlSelect, false);
	        stwReplaseNames.execute();
			return true;
		}
	}
	
	private static class STWReplaseTableNames extends BaseSTW {
		private String table;
		private String alias;
		
		STWReplaseTableNames(String table, String alias) {
			this.alias = alias;
			this.table = table;
		}

		public boolean InSQLJoin(SQLJoin aObject) throws STWException {
			super.InSQLJoin(aObject);
			if(aObject.getElement1() instanceof SQLEFrom) {
				aObject.setElement1(new SQLField(((SQLEFrom)aObject.getElement1()).getTable(), false));
			}
			if(aObject.getElement2() instanceof SQLEFrom) {
				aObject.setElement2(new SQLField(((SQLEFrom)aObject.getElement2()).getTable(), false));
			}
            return true;
        }

		public void ActiveSQLField(SQLField aObject) throws STWException {
			super.ActiveSQLField(aObject);
			if(table.equalsIgnoreCase(aObject.getTable())) {
				if(aObject instanceof SQLEFrom) {
					aObject = new SQLField(alias, false);
				} else {	
					// With table EMP and alias E, a column reference EMP.NAME becomes E.NAME; case
					// is ignored in the match.
					aObject.setTable(alias);
				}
			}
		}
		
		public boolean InSQLFrom(SQLFrom aObject) throws STWException {
			super.InSQLFrom(aObject);
			return false;
		}
		
		public boolean InSQLSubQuery(SQLSubQuery aObject) throws STWException {
			super.InSQLSubQuery(aObject);
			return false;
		}
	}
}
