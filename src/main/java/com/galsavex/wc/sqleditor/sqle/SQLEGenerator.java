/*
 * Converts a parsed SQL model into the editor's own objects. Fields in the SELECT, ORDER BY and
 * GROUP BY lists become editor fields through factory.getSQLEField, FROM entries become editor
 * tables inside an SQLEFromList, and joins become editor joins inside an SQLEJoinList. WHERE and
 * HAVING are copied by cloning. generate(SQLRoot) reads only the first query of the root and
 * always produces a union, wrapping a plain select as a single entry. A FROM table that the
 * metamodel manager does not know, or a FROM entry that is neither a field nor an aliased field,
 * aborts generation with an exception.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLHaving;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;

/**
 * Генератор объектов редактора на основе SQL-модели
 */
public class SQLEGenerator {
	private SQLEFactory factory;
	private MetaModelManager mmm;
	
	public SQLEGenerator(SQLEFactory factory, MetaModelManager mmm) {
		this.factory = factory;
		this.mmm = mmm;
	}

	public SQLSelect generate(SQLSelect sqlSelect) throws Exception {
		SQLSelect result = new SQLSelect();
		// The FROM list must be an SQLEFromList before generateFrom runs, because generateFrom
		// casts result.getFrom() to that type.
		result.setFrom(new SQLEFromList(factory));
		
		generateSelect(result, sqlSelect);
		generateOrder(result, sqlSelect);
		generateGroup(result, sqlSelect);
		generateFrom(result, sqlSelect);
		generateJoin(result, sqlSelect);
		
		if (sqlSelect.getWhere() != null) {
			try{
				// If cloning fails, only the stack trace is printed and the result keeps no WHERE
				// clause; the same holds for HAVING below.
				result.setWhere((SQLWhere)sqlSelect.getWhere().clone());
			} catch(CloneNotSupportedException ex){
				ex.printStackTrace();
			}
		}
		
		if (sqlSelect.getHaving() != null) {
			try{
				result.setHaving((SQLHaving)sqlSelect.getHaving().clone());
			} catch(CloneNotSupportedException ex){
				ex.printStackTrace();
			}
		}
		
		return result;
	}

	public SQLRoot generate(SQLRoot sqlRoot) throws Exception {
		SQLRoot result = new SQLRoot();
		
		// Only the first entry of sqlQueryList is converted. If it is neither a select nor a
		// union, the returned root has an empty query list.
		SQLQuery sqlRootSelect = sqlRoot.sqlQueryList.get(0);
		if (sqlRootSelect instanceof SQLSelect) {
			// A plain select is wrapped in a one-entry union with reserved word FIRST and all set to
			// true.
			SQLUnion r = new SQLUnion();
			r.add(new SQLUnionSelect(
					SQLUnionSelect.FIRST, 
					generate((SQLSelect)sqlRootSelect), 
					true /*all*/));
			result.sqlQueryList.add(r);
		} else if (sqlRootSelect instanceof SQLUnion) {
			SQLUnion r = new SQLUnion();
			// Each member keeps its reserved word and all flag, and only its select is
			// regenerated.
			for (int i=0; i < ((SQLUnion)sqlRootSelect).size(); i++) {
				SQLUnionSelect uns = ((SQLUnion)sqlRootSelect).get(i);
				r.add(new SQLUnionSelect(
						uns.getReservedWord(), 
						generate(uns.getSelect()), 
						uns.isAll()));
			}
			result.sqlQueryList.add(r);
		}
		
		return result;
	}

	private void generateSelect(SQLSelect result, SQLSelect sqlSelect) {
		for (int i=0; i < sqlSelect.getSelectList().size(); i++) {
			SQLElement sqlElement = sqlSelect.getSelectList().get(i);
			SQLElement element = null;
			// 3 - функция, 7 - псевдоним
			if (sqlElement.GetElementID() == SQLElement.idSQLFunc) {
				// Only the first function argument is kept, so the rebuilt function always has
				// exactly one argument. An aliased argument is unwrapped, and its alias name is
				// dropped.
				SQLElement arg =  (SQLElement)((SQLFunc)sqlElement).getArgs().get(0);
				if (arg.GetElementID() == SQLElement.idSQLAlias) {
					SQLEField f = factory.getSQLEField((SQLField)((SQLAlias)arg).getElement());
					element = new SQLFunc(((SQLFunc)sqlElement).getName(), new SQLElement[]{f});
				} else {
					SQLEField f = factory.getSQLEField((SQLField)arg);
					element = new SQLFunc(((SQLFunc)sqlElement).getName(), new SQLElement[]{f});
				}
			} else if (sqlElement.GetElementID() == SQLElement.idSQLAlias) {
				// A top-level alias keeps its alias name around the editor field.
				SQLEField f = factory.getSQLEField(
						(SQLField)((SQLAlias)sqlElement).getElement());
				element = new SQLAlias(f, ((SQLAlias)sqlElement).getAlias());
			} else {
				// Any other element is cast to SQLField, so an element of another kind throws
				// ClassCastException.
				element = factory.getSQLEField((SQLField)sqlElement);
			}
			result.getSelectList().add(element);
		}
	}

	private void generateOrder(SQLSelect result, SQLSelect sqlSelect) {
		if (sqlSelect.getOrder() != null) {
			result.setOrder(new SQLOrder());
			for (int i=0; i < sqlSelect.getOrder().size(); i++) {
				SQLOrderElement orderElement = sqlSelect.getOrder().get(i);
				// Each order element must wrap a field; its ascending flag is carried over
				// unchanged.
				SQLEField f  = factory.getSQLEField((SQLField)orderElement.getElement());
				SQLOrderElement orEl = new SQLOrderElement(orderElement.isAsc(), f); 
				result.getOrder().add(orEl);
			}
		}		
	}

	private void generateGroup(SQLSelect result, SQLSelect sqlSelect) {
		if (sqlSelect.getGroup() != null) {
			result.setGroup(new SQLGroup());
			for (int i=0; i < sqlSelect.getGroup().size(); i++) {
				SQLEField f =  factory.getSQLEField((SQLField)sqlSelect.getGroup().get(i));
				result.getGroup().add(f);
			}
		}
	}
	
	private void generateFrom(SQLSelect result, SQLSelect sqlSelect) throws Exception {
		if (sqlSelect.getFrom() != null) {
			for (int i=0; i < sqlSelect.getFrom().size(); i++) {
				SQLElement sqlElement = sqlSelect.getFrom().get(i);
				if (sqlElement instanceof SQLField) {
					// The table name is looked up in the metamodel; the factory receives the
					// original element.
					if (TableValue.getTableByName(((SQLField)sqlElement).getTable(), mmm) != null) { 
						((SQLEFromList)result.getFrom()).addFromElement(factory.getSQLEFrom(sqlElement)); 
					} else {
						// The exception message ends with the name of the missing table.
						throw  new Exception("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430:"+((SQLField)sqlElement).getTable());
					}	
				} else if (sqlElement instanceof SQLAlias) {
					// For an aliased table, the alias element itself goes to the factory, so the
					// alias is kept in the FROM list.
					if (((SQLAlias)sqlElement).getElement() instanceof SQLField) {
						if (TableValue.getTableByName(((SQLField)((SQLAlias)sqlElement).getElement()).getTable(), mmm) != null) { 
							((SQLEFromList)result.getFrom()).addFromElement(factory.getSQLEFrom(sqlElement)); 
						} else {
							throw  new Exception("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430:"+((SQLField)((SQLAlias)sqlElement).getElement()).getTable());
						}	
					} else {
						// The exception message ends with the rejected element's text.
						throw  new Exception("\u041d\u0435\u0432\u0435\u0440\u043d\u043e\u0435 \u0432\u044b\u0440\u0430\u0436\u0435\u043d\u0438\u0435 from:"+sqlElement);
					}
				} else throw  new Exception("\u041d\u0435\u0432\u0435\u0440\u043d\u043e\u0435 \u0432\u044b\u0440\u0430\u0436\u0435\u043d\u0438\u0435 from:"+sqlElement);
			}
		}
	}
	
	private void generateJoin(SQLSelect result, SQLSelect sqlSelect) {
		if (sqlSelect.getJoinList() != null) {
			// Both branches install an SQLEJoinList, so the result always has a join list, empty
			// when the source had none. Each SQLEJoinList constructor also registers the new list
			// with the factory's from-and-join view. Joins that equal one already in the list are
			// dropped by addJoinElement.
			result.setJoinList(new SQLEJoinList(factory));
			for (int i=0; i < sqlSelect.getJoinList().size(); i++) {
				SQLJoin sqlJoin = sqlSelect.getJoinList().get(i);
				SQLEJoin join = factory.getSQLEJoin(sqlJoin);
				((SQLEJoinList)(result.getJoinList())).addJoinElement(join);
			}
		} else {
			result.setJoinList(new SQLEJoinList(factory));
		}
	}
}
