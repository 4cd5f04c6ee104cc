/*
 * Static entry points that each build a visitor, run it over a query tree with STW and return what
 * the visitor gathered or changed. Most operations come in an SQLNode and an SQLRoot overload with
 * the same body. Results are read from the visitor only after execute() returns, since the visitor
 * fills its set or list during the walk. The modifying helpers and containTables build STW
 * directly with a true flag instead of GetSTW, and they return at once on a null root.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.errors.STWException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class STWFacade {

	/**
	 * The visitor adds matching nodes straight into the set passed to it, so the set is complete
	 * once execute() finishes; HashSet order is not the tree order.
	 */
	public static Set getNodesByType (SQLNode root, int listUnionOptions, int fieldOptions, int aliasOptions) throws STWException {
		Set set = new HashSet();
		STW stw = STW.GetSTW(new GetNodesByType(listUnionOptions, fieldOptions, aliasOptions, set), root);
		stw.execute();
		return set;
	}

	public static Set getNodesByType (SQLRoot root, int listUnionOptions, int fieldOptions, int aliasOptions) throws STWException {
		Set set = new HashSet();
		STW stw = STW.GetSTW(new GetNodesByType(listUnionOptions, fieldOptions, aliasOptions, set), root);
		stw.execute();
		return set;
	}


	/**
	 * Passing -1 for the options left out is the default the shorter overloads share; for example,
	 * getNodesByType(root, x) becomes getNodesByType(root, x, -1, -1).
	 */
	public static Set getNodesByType (SQLNode root, int listUnionOptions, int fieldOptions) throws STWException {
		return getNodesByType(root, listUnionOptions, fieldOptions, -1);
	}

	public static Set getNodesByType (SQLRoot root, int listUnionOptions, int fieldOptions) throws STWException {
		return getNodesByType (root, listUnionOptions, fieldOptions, -1);
	}

	public static Set getNodesByType (SQLNode root, int listUnionOptions) throws STWException {
		return getNodesByType(root, listUnionOptions, -1, -1);
	}

	public static Set getNodesByType (SQLRoot root, int listUnionOptions) throws STWException {
		return getNodesByType (root, listUnionOptions, -1, -1);
	}

	/**
	 * Получение list между union
	 * @param root SQLNode
	 * @param allSelect boolean true - все, false только основные (нельзя получить list подзапроса рекурсия не пройдет)
	 * @return List
	 * @throws STWException
	 */
	public static List getSelects(SQLNode root, boolean allSelect) throws STWException {
		GetSelects gs = new GetSelects(allSelect);
		STW stw = STW.GetSTW(gs, root);
		stw.execute();
		// The list is a public field on the visitor, filled during execute().
		return gs.list;
	}
	
	public static List getSelects (SQLRoot root, boolean allSelect) throws STWException {
		GetSelects gs = new GetSelects(allSelect);
		STW stw = STW.GetSTW(gs, root);
		stw.execute();
		return gs.list;
	}

	/**
	 * возвращает все параметры в виде списка по порядку
	 * @param root SQLNode
	 * @return List
	 * @throws STWException
	 */
	public static List<SQLParameter> getParameterList(SQLNode root) throws STWException {
		ParameterList rp = new ParameterList();
		STW stw = STW.GetSTW(rp, root);
		stw.execute();
		return rp.getParams();
	}

	/**
	 * возвращает все параметры в виде списка по порядку
	 * @param root SQLRoot
	 * @return List
	 * @throws STWException
	 */
	public static List<SQLParameter> getParameterList(SQLRoot root) throws STWException {
		ParameterList rp = new ParameterList();
		STW stw = STW.GetSTW(rp, root);
		stw.execute();
		return rp.getParams();
	}

	/**
	 * возвращает вопросительные параметры в список по порядку
	 * @param root SQLNode
	 * @return List
	 * @throws STWException
	 */
	public static List<SQLParameter> getQuestionParameterList(SQLNode root) throws STWException {
		QuestionParameterList rp = new QuestionParameterList();
		STW stw = STW.GetSTW(rp, root);
		stw.execute();
		return rp.getParams();
	}

	/**
	 * возвращает вопросительные параметры в список по порядку
	 * @param root SQLRoot
	 * @return List
	 * @throws STWException
	 */
	public static List<SQLParameter> getQuestionParameterList(SQLRoot root) throws STWException {
		QuestionParameterList rp = new QuestionParameterList();
		STW stw = STW.GetSTW(rp, root);
		stw.execute();
		return rp.getParams();
	}

	public static void deleteNodes(SQLNode root, Set<SQLNode> nodes) throws STWException {
		if (root == null) return;
		// With a null root no walk is built and nothing changes.
		STW stw = new STW(new DeleteNodes(nodes), root, true);
		stw.execute();
	}

	public static boolean containTables(SQLNode root, Set<String> tables) throws STWException {
		if (root == null) return false;
		ContainTableAliases ta = new ContainTableAliases(tables);
		STW stw = new STW(ta, root, true);
		stw.execute();
		// The flag is read after the walk; a null root gives false without walking.
		return ta.isContain();
	}

	public static void deleteTablesOrAliases(SQLNode root, final Set<String> tables) throws STWException {
		if (root == null) return;
		BaseModifySTW baseModifySTW =

		new BaseModifySTW() {

			@Override
			public void ActiveSQLField(SQLField node) throws STWException {
				// The base handling runs first, then a field is flagged for replacement with null
				// when its table name is in the set; fields with a null table match only if the
				// set contains null.
				super.ActiveSQLField(node);
				if (tables.contains(node.getTable())) {
					setModify(true);
					setReplaceNode(null);
				}
			}

		}; 
		STW stw = new STW(baseModifySTW, root, true);
		stw.execute();

	}

	/**
	 * Puts the values of params in place of the query's parameters (by name).
	 */
	public static void replaceSQLParameters(SQLNode root, Map<String, Object> params) throws STWException {
		if (root == null) return;
		// A fresh BaseSQLParser is created on each call and used to parse String values given for
		// untyped parameters.
		STW stw = new STW(new ReplaceParameters(params, new com.galsavex.wc.jdbc.BaseSQLParser()), root, true);
		stw.execute();
	}
}
