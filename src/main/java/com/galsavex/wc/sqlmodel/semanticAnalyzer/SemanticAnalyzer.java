/*
 * Runs semantic analysis and rewriting over a parsed SQL tree, steered by boolean flags kept in
 * one shared Params object. A read-only tree walk (InformationAccumulation) over the first query
 * builds a tree of environment params in ia.ep. A modifying walk (Modification) is then run over
 * each scope of that tree, or over a synthetic SELECT for DELETE and UPDATE. When only templates
 * are enabled, execute instead runs the template matcher over the whole root. For form queries
 * with a denied field, the SELECT is rebuilt without the joins whose linking fields fail the
 * rights check. Several methods switch flags off for one pass and restore them afterwards, so
 * Params is shared mutable state across calls.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParamsBuffered;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParamsSet;
import com.galsavex.wc.sqlmodel.util.STW.STW;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SemanticAnalyzer {

	/**
	 * Modifying visitor used for every rewriting pass; its notRightsForField is cleared at the
	 * start of execute and read at the end to report a denied field.
	 */
	private Modification modification = new Modification();
	/**
	 * Read-only visitor; after executeInformationAccumulation its ep field holds the root of the
	 * environment params tree that the modification passes consume.
	 */
	private InformationAccumulation ia = new InformationAccumulation();
	/**
	 * Walker for passes that rewrite the tree: template matching, query modification and
	 * order-element replacement.
	 */
	private STW modifyingStw = new STW(true);
	/**
	 * Walker for the information accumulation pass only.
	 */
	private STW readOnlyStw = new STW(false);
	/**
	 * Handed to both visitors by setParams in execute, so flag changes made during a run are
	 * visible to the passes that follow.
	 */
	private Params params = new Params();

	public void setExecuteForm(boolean executeForm) {
		params.executeForm = executeForm;
	}

	public void setNormalizeField(boolean normalizeField) {
		params.normalizeField = normalizeField;
	}

	public void setReplaceFieldToFunc(boolean replaceFieldToFunc) {
		params.replaceFieldToFunc = replaceFieldToFunc;
	}

	public void setReplaceAsterisk(boolean replaceAsterisk) {
		params.replaceAsterisk = replaceAsterisk;
	}

	public void setReplaceOrderElements(boolean replaceOrderElements) {
		params.replaceOrderElements = replaceOrderElements;
	}

	public void setReplaceWhereAndOrderAliases(boolean replaceWhereAndOrderAliases) {
		params.replaceWhereAndOrderAliases = replaceWhereAndOrderAliases;
	}

	public void setAccessRights(boolean rights) {
		params.rights = rights;
	}

	public void setTemplate(boolean template) {
		params.template = template;
	}

	public void setModificationSelectList(boolean mSelectList) {
		params.modificationSelectList = mSelectList;
	}

	public boolean isNormalizeField() {
		return params.normalizeField;
	}

	public boolean isReplaceFieldToFunc() {
		return params.replaceFieldToFunc;
	}

	public boolean isReplaceAsterisk() {
		return params.replaceAsterisk;
	}

	public boolean isReplaceWhereAndOrderAliases() {
		return params.replaceWhereAndOrderAliases;
	}

	public boolean isAccessRights() {
		return params.rights;
	}

	public boolean isTemplate() {
		return params.template;
	}

	public boolean isModificationSelectList() {
		return params.modificationSelectList;
	}

	public boolean isExecuteForm() {
		return params.executeForm;
	}

	public int countReplace = 0;
	protected HashMap patternElements;

	/**
	 * Replaces any earlier matcher; the two lists are read as pairs, so the pattern at an index
	 * goes with the replacement at the same index.
	 */
	public void setTemplates(List<SQLElement> patternList, List<SQLElement> replacementList) {
		params.mSTW = new MatcherSTW(patternList, replacementList);
	}

	/**
	 * The DBMS templates: each template's pattern is replaced by its replacement.
	 */
	public void setTemplates(List<com.galsavex.wc.jdbc.Template> templates) {
		// Both lists are filled in the same loop, so the pattern at index i and the replacement at
		// index i come from the same template.
		ArrayList<SQLElement> p = new ArrayList<SQLElement>(templates.size());
		ArrayList<SQLElement> r = new ArrayList<SQLElement>(templates.size());
		for (com.galsavex.wc.jdbc.Template t : templates) {
			p.add(t.getPattern());
			r.add(t.getReplacement());
		}
		setTemplates(p, r);
	}

	/**
	 * Single-pair form: builds one-element lists and installs a new matcher, discarding any
	 * earlier one.
	 */
	public void setTemplates(SQLElement pattern, SQLElement replacement) {
		ArrayList<SQLElement> p = new ArrayList<SQLElement>(1);
		p.add(pattern);
		ArrayList<SQLElement> r = new ArrayList<SQLElement>(1);
		r.add(replacement);
		params.mSTW = new MatcherSTW(p, r);
	}

	public SemanticAnalyzer() {}

	/**
	 * A null callback is replaced by a stub whose every method throws
	 * UnsupportedOperationException, so only flag settings that never consult the receiver (for
	 * example the template-only path) can run with it.
	 */
	public void setCallbackSemanticParams(CallbackSemanticParams cSemanticParams) {
		if(cSemanticParams==null) {
			cSemanticParams = new CallbackSemanticParams() {
				public java.util.List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException {
					throw new UnsupportedOperationException("Реализация интерфейса CallbackSemanticParams без функционала. Свойства семантичского анализатора запросов нужно проставить так, чтобы небыло обращений к данному объекту.");
				}

				public java.lang.Boolean checkField(SQLField field, int mode) throws AccessRightsException {
					throw new UnsupportedOperationException("Реализация интерфейса CallbackSemanticParams без функционала. Свойства семантичского анализатора запросов нужно проставить так, чтобы небыло обращений к данному объекту.");
				}

				public java.lang.Boolean checkTable(String table, int mode) throws AccessRightsException {
					throw new UnsupportedOperationException("Реализация интерфейса CallbackSemanticParams без функционала. Свойства семантичского анализатора запросов нужно проставить так, чтобы небыло обращений к данному объекту.");
				}

				public List<String> resolve(String fieldName, String tableName, int type, boolean asteriskFlag) throws AccessRightsException {
					throw new UnsupportedOperationException("Реализация интерфейса CallbackSemanticParams без функционала. Свойства семантичского анализатора запросов нужно проставить так, чтобы небыло обращений к данному объекту.");
				}

				public Boolean tableHasField(String tableName, String fieldName) throws AccessRightsException {
					throw new UnsupportedOperationException("Реализация интерфейса CallbackSemanticParams без функционала. Свойства семантичского анализатора запросов нужно проставить так, чтобы небыло обращений к данному объекту.");
				}
			};
		}
		// The callback is always wrapped, with the buffered layer inside the set layer, and every
		// later check goes through this wrapped receiver.
		this.params.receiver = new CallbackSemanticParamsSet(new CallbackSemanticParamsBuffered(cSemanticParams));
	}

	/**
	 * Reports the outcome of correctException as a boolean; note that the check can itself switch
	 * templates off.
	 */
	public boolean isCorrect() {
		try {
			correctException();
			return true;
		} catch (SemanticAnalyzerException e) {
			return false;
		}
	}

	/**
	 * With templates on but no matcher installed, templates are switched off and the receiver is
	 * not checked; with templates off, a receiver is required.
	 */
	public void correctException() throws SemanticAnalyzerException {
		if (params.template) {
			if (params.mSTW == null) setTemplate(false);
		} else {
			if (params.receiver == null)
				throw new SemanticAnalyzerException(SQLModelErrors.UNCORRECT_PARAMETRS_SEMANTIC_ANALYZER, "params.receiver==null");
		}
	}

	public void execute(SQLRoot queryRoot) throws SemanticAnalyzerException {
		correctException();
		try {
			// Template-only fast path: taken only when templates are on and every other flag is
			// off, and it walks the whole root rather than only its first query.
			if ((params.template)
					&& (!params.executeForm && !params.normalizeField && !params.replaceAsterisk && !params.replaceFieldToFunc
							&& !params.replaceOrderElements && !params.replaceWhereAndOrderAliases && !params.rights)) {
				if (params.mSTW == null) return;
				modifyingStw.setBase(params.mSTW);
				modifyingStw.setRoot(queryRoot);
				modifyingStw.execute();
				return;
			}
			// Both visitors must see the current flags before any pass runs.
			ia.setParams(params);
			modification.setParams(params);
			// Clears any denied field left from a previous run so that it is not reported again.
			modification.notRightsForField = null;

			if (queryRoot == null) return;
			// Only the first query of the root is analyzed.
			SQLQuery q = queryRoot.sqlQueryList.get(0);

			// Must run before any modification, because every modification method reads ia.ep.
			executeInformationAccumulation(q);

			// Form execution accepts only a SELECT; any other query type fails the cast and is
			// reported as a semantic error.
			if (params.executeForm) try {
				modificationFrom((SQLSelect) q);
			} catch (ClassCastException e) {
				throw new SemanticAnalyzerException(e, "Запрос на ВЫБОРКУ данных для формы может быть только SELECT'ом ");
			}
			else switch (q.GetQueryID()) {
			case SQLQuery.idSELECT:
				modification((SQLSelect) q);
				break;
			case SQLQuery.idUNION:
				modification((SQLUnion) q);
				break;
			case SQLQuery.idINSERT:
				modification((SQLInsert) q);
				break;
			case SQLQuery.idUPDATE:
				modification((SQLUpdate) q);
				break;
			case SQLQuery.idDELETE:
				modification((SQLDelete) q);
				break;
			default:
				throw new SemanticAnalyzerException(SQLModelErrors.STRUCT_EXCEPTION, "query.GetQueryID() == " + q.GetQueryID());
			}

			// A denied field that modificationFrom could not resolve by dropping joins fails the
			// whole run.
			if (modification.notRightsForField != null) throw new SemanticAnalyzerException(new AccessRightsException(
					"field = " + modification.notRightsForField));
			return;
		} catch (Throwable e) {
			throw new SemanticAnalyzerException("\nmodification.normalizeField = " + Boolean.toString(params.normalizeField)
					+ "\nmodification.replaceFieldToFunc = " + Boolean.toString(params.replaceFieldToFunc)
					+ "\nmodification.replaceAsterisk = " + Boolean.toString(params.replaceAsterisk)
					+ "\nmodification.replaceWhereAndOrderAliases = " + Boolean.toString(params.replaceWhereAndOrderAliases)
					+ "\nmodification.template = " + Boolean.toString(params.template) + "\nmodification.rights = "
					+ Boolean.toString(params.rights) + "\nmodification.modificationSelectList = "
					+ Boolean.toString(params.modificationSelectList) + "\nmodification.executeForm = "
					+ Boolean.toString(params.executeForm) + "\nmodification.replaceOrderElements = "
					+ Boolean.toString(params.replaceOrderElements) + "\nroot = " + queryRoot.toString(), e);
		}
	}

	/**
	 * Read-only pass over the query; a walker failure is wrapped as a semantic error.
	 */
	void executeInformationAccumulation(SQLQuery q) throws SemanticAnalyzerException {
		readOnlyStw.setBase(ia);
		readOnlyStw.setNode(q);
		try {
			readOnlyStw.execute();
		} catch (STWException e) {
			throw new SemanticAnalyzerException(e);
		}
	}

	/**
	 * For INSERT ... SELECT, the embedded scopes are modified first with structIgnore off. The
	 * INSERT itself is then walked with field normalization and field-to-function replacement
	 * disabled. Both flags are restored on success and on walker failure.
	 */
	void modification(SQLInsert query) throws SemanticAnalyzerException {
		setModificationSelectList(false);
		if (query.getTypeInsert() == SQLInsert.TypeInsert.SELECT) {
			params.structIgnore = false;
			modificationSelectParams(ia.ep);
		}
		boolean tempNormalizeField = isNormalizeField(), tempReplaceFieldToFunc = isReplaceFieldToFunc();
		setNormalizeField(false);
		setReplaceFieldToFunc(false);
		modification.inicialize();
		modifyingStw.setBase(modification);
		modifyingStw.setNode(query);
		try {
			modifyingStw.execute();
		} catch (STWException e) {
			setNormalizeField(tempNormalizeField);
			setReplaceFieldToFunc(tempReplaceFieldToFunc);
			throw new SemanticAnalyzerException(e);
		}
		setNormalizeField(tempNormalizeField);
		setReplaceFieldToFunc(tempReplaceFieldToFunc);
	}

	/**
	 * Checks the DELETE's table with checkTable mode 8; only an explicit FALSE denies, so a null
	 * answer lets the query pass.
	 */
	void modification(SQLDelete query) throws SemanticAnalyzerException {
		String table = query.getTable().getTable();
		if (isAccessRights()) try {
			Boolean accessRights = params.receiver.checkTable(table, 8);
			if (Boolean.FALSE.equals(accessRights)) throw new AccessRightsException("table " + table);
		} catch (AccessRightsException e) {
			throw new SemanticAnalyzerException(e);
		}

		setModificationSelectList(false);
		// The DELETE's WHERE is placed in an empty SELECT under a one-table scope for the deleted
		// table. Any existing scope tree becomes that scope's child, so the WHERE and its
		// subqueries are modified in that table's context.
		OneTableParams oneTableParams = new OneTableParams(params.receiver);
		if (ia.ep != null) {
			oneTableParams.addChildren((SelectParams) ia.ep);
			ia.ep.setParent(oneTableParams);
		}
		SQLSelect query2 = new SQLSelect();
		query2.setSelectList(new SQLSelectList());
		query2.setWhere(query.getWhere());
		oneTableParams.setQuery(query2);
		oneTableParams.addTable(table, null, null);
		modificationSelectParams(oneTableParams);

	}

	/**
	 * Same scheme as DELETE: the WHERE is placed in an empty SELECT under a one-table scope for
	 * the UPDATE's target.
	 */
	void modification(SQLUpdate query) throws SemanticAnalyzerException {
		setModificationSelectList(false);
		OneTableParams sp = new OneTableParams(params.receiver);
		if (ia.ep != null) {
			sp.addChildren((SelectParams) ia.ep);
			ia.ep.setParent(sp);
		}
		SQLSelect sel = new SQLSelect();
		sel.setSelectList(new SQLSelectList());
		sel.setWhere(query.getWhere());
		sp.setQuery(sel);
		try {
			boolean findError = false;
			String table = null;
			String alias = null;
			// The target is either a plain field, which gives the table, or an alias wrapping a
			// field, which gives both the alias and the table; any other shape leaves the table
			// null.
			SQLElement e = query.getTable();
			if (e.GetElementID() == SQLElement.idSQLField) {
				table = ((SQLField) e).getTable();
			} else if (e.GetElementID() == SQLElement.idSQLAlias) {
				alias = ((SQLAlias) e).getAlias();
				e = ((SQLAlias) e).getElement();
				if (e.GetElementID() == SQLElement.idSQLField) {
					table = ((SQLField) e).getTable();
				} else findError = false;
			} else findError = false;
			if (findError)
				throw new SemanticAnalyzerException(SQLModelErrors.UNCORRECT_PARAMETRS_SEMANTIC_ANALYZER, "UPDATE с подзапросом не обрабатывается.");
			sp.addTable(table, alias, null);
		} catch (Exception e) {
			throw new SemanticAnalyzerException(e);
		}
		// After the WHERE scope is processed, the UPDATE itself is walked with its WHERE detached
		// so the WHERE is not rewritten a second time, and with the same two flags disabled as for
		// INSERT.
		modificationSelectParams(sp);

		SelectParams sp_temp = null;

		boolean tempNormalizeField = isNormalizeField(), tempReplaceFieldToFunc = isReplaceFieldToFunc();
		setNormalizeField(false);
		setReplaceFieldToFunc(false);
		SQLWhere tempWhere = query.getWhere();
		query.setWhere((SQLWhere) null);
		modification.inicialize();
		modifyingStw.setBase(modification);
		modifyingStw.setNode(query);
		try {
			modifyingStw.execute();
		} catch (STWException e) {
			setNormalizeField(tempNormalizeField);
			setReplaceFieldToFunc(tempReplaceFieldToFunc);
			throw new SemanticAnalyzerException(e);
		}
		query.setWhere(tempWhere);
		setNormalizeField(tempNormalizeField);
		setReplaceFieldToFunc(tempReplaceFieldToFunc);
	}

	/**
	 * SELECT and UNION need nothing beyond running modification over the accumulated scope tree.
	 */
	void modification(SQLSelect query) throws SemanticAnalyzerException {
		modificationSelectParams(ia.ep);
	}

	/**
	 * First runs normal modification with order-element replacement off. If no field was denied,
	 * the flag is restored and a separate order pass runs. If a field was denied but the query has
	 * no joins and no WHERE, it returns with notRightsForField still set, so execute throws.
	 * Otherwise it prunes the joins that fail the rights check.
	 */
	void modificationFrom(SQLSelect query) throws SemanticAnalyzerException {
		boolean tempReplaceOrderElements = params.replaceOrderElements;
		params.replaceOrderElements = false;

		// ----------------------------------------------------------------------------------------------------------
		// ----------------------------------Стандартное построение запроса----------------------------------------
		// ----------------------------------------------------------------------------------------------------------
		modification(query);
		if (modification.notRightsForField == null) {
			params.replaceOrderElements = tempReplaceOrderElements;
			if (tempReplaceOrderElements) modificationOrderElements(query);
			return;
		}
		if (query.getJoinList() == null && query.getWhere() == null) {
			params.replaceOrderElements = tempReplaceOrderElements;
			return;
		}
		// ----------------------------------------------------------------------------------------------------------
		// ----------------------------------Построение запроса без заблоченных таблиц-----------------------------
		// ----------------------------------------------------------------------------------------------------------

		// определяем основную таблицу
		SQLFrom from;
		String mainTable;

		// Pruning needs a FROM and works only on a query with no subqueries.
		from = query.getFrom();
		if (from == null) throw new SemanticAnalyzerException(new AccessRightsException("Delete joins: not FROM, field = "
				+ modification.notRightsForField));
		if (ia.ep.getChildrens().size() != 0) throw new SemanticAnalyzerException(new AccessRightsException("select have subquery, field = "
				+ modification.notRightsForField));
		// The tree root is named by the first FROM item: its alias when aliased, otherwise its
		// table, so join fields must be qualified the same way to attach to it.
		SQLElement i = from.get(0);
		if (i.GetElementID() == SQLElement.idSQLAlias) mainTable = ((SQLAlias) i).getAlias();
		else if (i.GetElementID() == SQLElement.idSQLField) mainTable = ((SQLField) i).getTable();
		else
			throw new SemanticAnalyzerException(new AccessRightsException("Delete joins: not find main table or table alias, field = "
					+ modification.notRightsForField));

		// дерево, содержащее таблицы
		TreeJoin tree = new TreeJoin(mainTable);

		// получение дерева joins
		SQLJoinList jList;

		// The join list is cloned and later installed on the query, so the pruning works on the
		// clone.
		if (query.getJoinList() != null) try {
			jList = (SQLJoinList) query.getJoinList().clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		else jList = new SQLJoinList();

		SQLElement where = null;
		if (query.getWhere() != null) try {
			where = ExtraFunc.cutJoins(query.getWhere().getElement(), jList);
		} catch (ExtraFuncException e) {
			throw new SemanticAnalyzerException(e);
		}

		// A separate list is passed because getJoinsTree removes each join once it is attached to
		// the tree.
		getJoinsTree(tree, new ArrayList<SQLJoin>(jList));

		// фильтрация joins
		List<SQLJoin> deletedJoins = new ArrayList<SQLJoin>(jList.size());
		List<String> deletedTables = new ArrayList<String>(jList.size());
		// Fills the two lists with every join, and the table of every join, that must go.
		testJoinRights(tree, params.receiver, deletedJoins, deletedTables);
		query.setJoinList(jList);

		HashSet<String> hsTables = new HashSet<String>(deletedTables);

		// If WHERE, ORDER, GROUP or HAVING still refers to a deleted table, the query cannot be
		// kept and the run fails.
		try {
			// where, order, group и having не должны ссылаться на удаляемые таблицы
			if (STWFacade.containTables(where, hsTables)) throw new SemanticAnalyzerException(new AccessRightsException(
					"Delete joins: where contain one of tables tables, tables = " + hsTables.toString() + ", field = "
							+ modification.notRightsForField));

			if (STWFacade.containTables(query.getOrder(), hsTables)) throw new SemanticAnalyzerException(new AccessRightsException(
					"Delete joins: order contain one of tables tables, tables = " + hsTables.toString() + ", field = "
							+ modification.notRightsForField));

			if (STWFacade.containTables(query.getGroup(), hsTables)) throw new SemanticAnalyzerException(new AccessRightsException(
					"Delete joins: group contain one of tables tables, tables = " + hsTables.toString() + ", field = "
							+ modification.notRightsForField));

			if (STWFacade.containTables(query.getHaving(), hsTables)) throw new SemanticAnalyzerException(new AccessRightsException(
					"Delete joins: having contain one of tables tables, tables = " + hsTables.toString() + ", field = "
							+ modification.notRightsForField));

			// A WHERE that became empty after cutJoins is removed; otherwise the cut element
			// becomes the new WHERE content.
			if (query.getWhere() != null) if (where == null) query.setWhere((SQLWhere) null);
			else query.getWhere().setElement(where);

		} catch (STWException e) {
			throw new SemanticAnalyzerException(e);
		}

		// Iterates backwards so that removing an item does not shift indices still to be visited;
		// FROM items are matched by table name or by alias.
		for (int idx = from.size() - 1; idx >= 0; idx--) {
			i = from.get(idx);
			if (i.GetElementID() == SQLElement.idSQLField) {
				if (hsTables.contains(((SQLField) i).getTable())) from.remove(idx);
			} else if (i.GetElementID() == SQLElement.idSQLAlias) if (hsTables.contains(((SQLAlias) i).getAlias())) from.remove(idx);
		}

		SQLSelectList sList = query.getSelectList();
		// Select-list items that mention a deleted table are dropped, again iterating backwards.
		for (int idx = sList.size() - 1; idx >= 0; idx--) {
			i = sList.get(idx);
			try {
				if (STWFacade.containTables(i, hsTables)) sList.remove(idx);
			} catch (STWException e) {
				throw new SemanticAnalyzerException(e,
						"! Возможно повреждение запроса, удалялся элемент из slectList'а, el = " + i.toString());
			}
		}
		// When the join list is null, deleteJoin returns at once, so the last branch changes
		// nothing.
		if (query.getJoinList() != null && query.getWhere() != null) deleteJoin(query.getWhere().getElement(), query.getJoinList(),
				deletedJoins);
		else if (query.getJoinList() != null) deleteJoin(null, query.getJoinList(), deletedJoins);
		else deleteJoin(query.getWhere().getElement(), null, deletedJoins);

		// The denied joins are gone, so the denied field no longer fails execute.
		modification.notRightsForField = null;

		if (tempReplaceOrderElements) modificationOrderElements(query);
	}

	/**
	 * The second pass: order-element replacement alone, with every other flag off. The other flags
	 * are restored afterwards, so the settings hold for later runs.
	 */
	private void modificationOrderElements(SQLSelect query) throws SemanticAnalyzerException {
		boolean nf = isNormalizeField(), rf = isReplaceFieldToFunc(), ra = isReplaceAsterisk();
		boolean rw = isReplaceWhereAndOrderAliases(), ar = isAccessRights(), t = isTemplate(), ms = isModificationSelectList();
		setNormalizeField(false);
		setReplaceFieldToFunc(false);
		setReplaceAsterisk(false);
		setReplaceWhereAndOrderAliases(false);
		setAccessRights(false);
		setTemplate(false);
		setModificationSelectList(false);
		// replaceOrderElements is left true, which is the value both callers had saved, because
		// they call this only when it was on.
		setReplaceOrderElements(true);
		// The finally block restores every other flag even when the pass fails.
		try {
			modification(query);
		} finally {
			setNormalizeField(nf);
			setReplaceFieldToFunc(rf);
			setReplaceAsterisk(ra);
			setReplaceWhereAndOrderAliases(rw);
			setAccessRights(ar);
			setTemplate(t);
			setModificationSelectList(ms);
		}
	}

	/**
	 * The root holds the main table and is never checked. For each join node, the first real field
	 * of each side is checked with checkField mode 1, and a false answer or an
	 * AccessRightsException removes the join with its whole subtree. Example: with a JOIN b ON
	 * a.id=b.aid and b JOIN c ON b.id=c.bid, denying the a–b link deletes both b and c, because c
	 * hangs off b.
	 */
	void testJoinRights(TreeJoin tree, CallbackSemanticParams receiver, List<SQLJoin> deletedJoins, List<String> deletedTables) {
		boolean f = true;
		if (tree.parent != null) {
			SQLField left, right;
			EnvironmentParams ep = ia.ep;
			left = ep.getRealFields(tree.right).get(0);
			right = ep.getRealFields(tree.left).get(0);
			try {
				f = receiver.checkField(left, 1).booleanValue() && receiver.checkField(right, 1).booleanValue();
			} catch (AccessRightsException e) {
				f = false;
			}
			if (!f) {
				addJoinDelList(tree, deletedJoins, deletedTables);
				return;
			}
		}

		if (!tree.hasChildrens()) return;
		for (int idx = 0; idx < tree.childrens.size(); idx++) {
			testJoinRights(tree.childrens.get(idx), receiver, deletedJoins, deletedTables);
		}
	}

	/**
	 * The root has no join node, so only its descendants contribute. Each contributes its join and
	 * the table written on its right field.
	 */
	void addJoinDelList(TreeJoin tree, List<SQLJoin> deletedJoins, List<String> deletedTables) {
		if (tree.node != null) {
			deletedJoins.add(tree.node);
			deletedTables.add(tree.right.getTable());
		}

		if (!tree.hasChildrens()) return;
		for (int idx = 0; idx < tree.childrens.size(); idx++) {
			addJoinDelList(tree.childrens.get(idx), deletedJoins, deletedTables);
		}
	}

	/**
	 * Removes each deleted join from the list, then deletes the same nodes from the WHERE tree.
	 */
	private void deleteJoin(SQLElement where, SQLJoinList join, List<SQLJoin> deletedJoins) throws SemanticAnalyzerException {

		if (join == null) return;
		// Удаление Join
		for (int idx = 0; idx < deletedJoins.size(); idx++)
			join.remove(deletedJoins.get(idx));
		// Удаление узлов удалённых join из where
		try {
			STWFacade.deleteNodes(where, new HashSet<SQLNode>(deletedJoins));
		} catch (STWException e) {
			throw new SemanticAnalyzerException(e);
		}
	}

	/**
	 * Attaches to this node each join whose oriented left field names this node's table, removes
	 * it from the list, and then recurses into each new child with what remains. Joins that never
	 * reach the main table stay unattached and are never deleted. Both expression sides must be
	 * plain fields, otherwise the cast throws. Example: main table a, joins [a–b, b–c]; the loop
	 * skips b–c, attaches a–b, then the recursion at b attaches b–c.
	 */
	private void getJoinsTree(TreeJoin tree, List<SQLJoin> jList) {

		if (jList.size() == 0) return;
		SQLJoin join;
		SQLField left, right;

		// Backwards iteration keeps remove(idx) from skipping the next entry.
		for (int idx = jList.size() - 1; idx >= 0; idx--) {
			join = jList.get(idx);
			// A LEFT join takes the expression sides as written; any other type takes them swapped.
			left = (SQLField) (join.getType() == SQLJoin.LEFT ? join.getExpression().getLeft() : join
					.getExpression().getRight());
			right = (SQLField) (join.getType() == SQLJoin.LEFT ? join.getExpression().getRight() : join
					.getExpression().getLeft());

			// Case-insensitive comparison of table names.
			if (left.getTable().equalsIgnoreCase(tree.table)) {
				tree.childrens.add(new TreeJoin(right.getTable(), tree, left, right, join));
				jList.remove(idx);
			}
		}

		for (TreeJoin i : tree.childrens)
			getJoinsTree(i, jList);

	}

	void modification(SQLUnion query) throws SemanticAnalyzerException {
		modificationSelectParams(ia.ep);
	}

	/**
	 * Post-order: child scopes are modified before their parent. Each scope sets itself on the
	 * visitor and re-initializes it, and a scope without a query stops after initialization.
	 */
	void modificationSelectParams(EnvironmentParams ep) throws SemanticAnalyzerException {
		for (SelectParams i : ep.getChildrens())
			modificationSelectParams(i);
		modification.environmentParams = ep;
		modification.inicialize();
		if (ep.getQuery() == null) return;
		modifyingStw.setBase(modification);
		modifyingStw.setNode(ep.getQuery());
		try {
			modifyingStw.execute();
		} catch (STWException e) {
			throw new SemanticAnalyzerException(e);
		}
	}

	/**
	 * One node per joined table. The root carries only the main table name, while every other node
	 * keeps its parent, the oriented link fields and the join it came from.
	 */
	static class TreeJoin {

		public TreeJoin(String table, TreeJoin parent, SQLField left, SQLField right, SQLJoin node) {
			this.table = table;
			this.left = left;
			this.right = right;
			this.node = node;
			this.parent = parent;
		}

		public TreeJoin(String table) {
			this.table = table;
			this.parent = null;
			this.left = null;
			this.right = null;
			this.node = null;
		}

		/**
		 * Compared against the left-field table of each remaining join when the tree is built.
		 */
		String table = null;
		TreeJoin parent = null;
		List<TreeJoin> childrens = new ArrayList<TreeJoin>();
		public SQLField left, right;
		public SQLJoin node;

		/**
		 * False for a null or empty child list.
		 */
		boolean hasChildrens() {
			return childrens == null || childrens.size() == 0 ? false : true;
		}
	}
}
