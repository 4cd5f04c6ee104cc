/*
 * Static helpers that read and rewrite the parsed SQL tree (SQLRoot, its query list, and SELECT,
 * UNION, UPDATE, DELETE and INSERT nodes). Most lookups start from getFirstSelect, which takes the
 * first SELECT or UNION in the query list and, for a UNION, the select of its element 0. FROM and
 * the select list are then read to map field aliases, table aliases and table names onto each
 * other. Writers append WHERE conditions, set or clear ORDER BY, move field-to-field comparisons
 * from WHERE into a join list, and build narrowed selects for a primary key. Tree-wide work goes
 * through STW walkers with small BaseSTW subclasses, and failures are wrapped into
 * ExtraFuncException.
 */
package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.errors.struct.NotAccordanceSystemAgreementException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLFromAndGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.SemanticAnalyzer;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.sqlmodel.util.SQLRefactory;
import com.galsavex.wc.sqlmodel.util.STW.BaseSTW;
import com.galsavex.wc.sqlmodel.util.STW.STW;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.HashSetString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExtraFunc {
	/**
	 * Every member is static, so the constructor is private and the class is never instantiated.
	 */
	private ExtraFunc() {
	}

	/**
	 * Collects the parameters of the whole root through STWFacade; a walker failure is rethrown as
	 * ExtraFuncException with the called method named in the message.
	 */
	public static List<SQLParameter> getQuestionParams(SQLRoot query)throws ExtraFuncException{
		try {
			return STWFacade.getQuestionParameterList(query);
		} catch (STWException e) {
			throw new ExtraFuncException("STWFacade.getQuestionParameterList(root)",e);
		}
	}

	/**
	 * Looks only at element 0 of the query list, and only a plain SELECT is changed; a UNION or
	 * any other query is left as it is without an error, unlike setOrder.
	 */
	public static void clearOrder(SQLRoot query)throws ExtraFuncException{
		SQLQuery sea = query.sqlQueryList.get(0);
		if(sea.GetQueryID() == SQLQuery.idSELECT){
			SQLSelect se = (SQLSelect)sea;
			se.setOrder(null);
		}
	}

	public static void setOrder(SQLRoot query,SQLOrder order)throws ExtraFuncException{
		setOrder(query.sqlQueryList.get(0),order);
	}

	/**
	 * For a UNION the order is put on the select of union element 0, the place where this class
	 * keeps ORDER BY for a union. Any query that is neither SELECT nor UNION raises error 8020
	 * with the query text.
	 */
	public static void setOrder(SQLQuery sea,SQLOrder order)throws ExtraFuncException{
		switch (sea.GetQueryID()){
			case SQLQuery.idSELECT:
				SQLSelect se = (SQLSelect)sea;
				se.setOrder(order);
				break;
			case SQLQuery.idUNION:
				SQLUnion u = (SQLUnion)sea;
				se = u.get(0).getSelect();
				se.setOrder(order);
				break;
			default:
				throw new ExtraFuncException(8020,"sea.GetQueryID() = "+sea.GetQueryID()+" sea.toString():"+sea.toString());
		}
	}

	/**
	 * Берет первый SELECT
	 */
	@Nullable
	public static SQLElement getSQLElementAtOrderByConst(SQLRoot query,SQLConst constForOrderBy)throws ExtraFuncException{
		// Only INTEGER constants are read, and their value is taken as an Integer. The value is
		// the SQL position in the first SELECT's list, which counts from 1.
		if(constForOrderBy.getType() != FieldTypes.INTEGER){
			return null;
		}
		int number = (Integer)constForOrderBy.getValue();
		// Without any SELECT or UNION in the query there is no list to index, so the answer is
		// null.
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return null;
		}
		SQLSelectList sl = se.getSelectList();
		// ORDER BY 3 reads index 2. The element is returned as stored, so an aliased column comes
		// back as its SQLAlias wrapper and not as the inner expression.
		return sl.get(number - 1);
	}

	/**
	 * Returns the zero-based position of the first SQLAlias whose name equals alias, ignoring
	 * case. Unaliased fields never match, even when their name equals alias. With no match it
	 * throws instead of returning -1.
	 */
	public static int getNumberByAlias(SQLSelectList sl, String alias)throws ExtraFuncException{
		int i,size = sl.size();
		for(i=0;i<size;i++){
			SQLElement sle = sl.get(i);
			if(sle.GetElementID() == SQLElement.idSQLAlias && ((SQLAlias)sle).getAlias().equalsIgnoreCase(alias)){
				return i;
			}
		}
		throw new ExtraFuncException("Not find alias:"+alias);
	}

	/**
	 * i is zero-based; the entry at i must be an SQLAlias, otherwise ExtraFuncException carries
	 * the entry's text.
	 */
	public static SQLAlias getAliasByNumber(SQLSelectList sl, int i)throws ExtraFuncException{
		SQLElement sle = sl.get(i);
		if(sle.GetElementID() != SQLElement.idSQLAlias){
			throw new ExtraFuncException("Not alias:"+sle.toString());
		}
		return (SQLAlias)sle;
	}

	/**
	 * Берет первый SELECT
	 */
	public static void addGroup(SQLRoot query,SQLGroup group)throws ExtraFuncException{
		// Without a first select this is a silent no-op. When the select has no GROUP BY yet an
		// empty one is created first, so the merge always has a target.
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return;
		}
		if(se.getGroup() == null){
			se.setGroup(new SQLGroup());
		}
		addFromAndGroup(se.getGroup(), group);
	}

	/**
	 * An empty addition returns at once; otherwise every element of the second list is appended to
	 * the first through addAll, and the first list is changed in place.
	 */
	public static void addFromAndGroup(SQLFromAndGroup fromOrGroup,SQLFromAndGroup fromOrGroupAdd)throws ExtraFuncException{
		if(fromOrGroupAdd.isEmpty()){
			return;
		}
		fromOrGroup.addAll(fromOrGroupAdd);
	}

    /**
     * Uses element 0 of the query list directly, not getFirstSelect, so an UPDATE or DELETE root
     * gets its condition as well.
     */
    public static void addWhere(SQLRoot query,int logic,SQLElement elementE)throws ExtraFuncException{
        SQLQuery se = query.sqlQueryList.get(0);
        addWhere(se,logic,elementE);
    }

    /**
     * A null SQLWhere is a no-op; otherwise only its condition element is passed on, and the
     * SQLWhere object itself is not attached.
     */
    public static void addWhere(SQLQuery sqlquery,int logic,SQLWhere elementE)throws ExtraFuncException{
		if(elementE == null){
			return;
		}
        addWhere(sqlquery,logic,elementE.getElement());
    }

    /**
     * A null element is a no-op. With an existing condition the old one becomes the left operand
     * and the new one the right operand of a new node with operator logic: WHERE a = 1 plus b = 2
     * with AND gives (a = 1) AND (b = 2). Query kinds with no case below, such as INSERT, are left
     * unchanged without an error.
     */
    public static void addWhere(SQLQuery sqlquery,int logic,SQLElement elementE)throws ExtraFuncException{
		if(elementE == null){
			return;
		}
		SQLUnion u;
		SQLWhere wh;
        SQLSelect select;
        switch (sqlquery.GetQueryID()){
            case SQLQuery.idSELECT:
                select = (SQLSelect)sqlquery;
                if(select.getWhere() == null){
                    select.setWhere(new SQLWhere(elementE));
                    return;
                }
                select.getWhere().setElement(new SQLExpression(new SQLOperator(logic),select.getWhere().getElement(),elementE));
                break;
            case SQLQuery.idUNION:
				u = (SQLUnion)sqlquery;
				int i,err,size = u.size();
				//размножаем условие, добавляем в каждый SELECT свое
				SQLWhere[] sw = new SQLWhere[size];
				wh = new SQLWhere(elementE);
				sw[0] = wh;
				for(err = 1;err < size;err++){
					try {
						sw[err] = (SQLWhere) wh.clone();
					} catch (CloneNotSupportedException e) {
						throw new ExtraFuncException("CloneNotSupported:" + wh.toString(),e);
					}
				}
				// Select 0 of the union defines the column names a union condition may use. An
				// aliased column yields a field built from its alias name, and a plain field is
				// used as it is. Any other entry, such as an unaliased expression, throws, so
				// every position ends up in idx.
				SQLSelect zeroSelect = u.get(0).getSelect();
				SQLSelectList sl = zeroSelect.getSelectList();
				int j,number,jsize,sizesl = sl.size();
				List<Integer> idx = new ArrayList<Integer>(sizesl);
				List<SQLField> aliasses = new ArrayList<SQLField>(sizesl);
				SQLElement elementSl;
				for(i = 0;i < sizesl;i++) {
					elementSl = sl.get(i);
					switch (elementSl.GetElementID()) {
						case SQLElement.idSQLAlias:
							SQLAlias altmp = (SQLAlias) elementSl;
							aliasses.add(new SQLField(altmp.getAlias(),true));
							idx.add(i);
							break;
						case SQLElement.idSQLField:
							aliasses.add((SQLField)elementSl);
							idx.add(i);
							break;
						default:
							throw new ExtraFuncException(new NotAccordanceSystemAgreementException("Need alias or field"));
					}
				}
				SQLElement se;
				SQLSelect sec;
				jsize = idx.size();
				// For select i, the refactory over that select's condition copy is given each
				// column name together with the element at the same position in select i
				// (unwrapped from its alias). The condition on a union column is thus expressed
				// through each select's own column before the SELECT branch attaches it. Each
				// select is expected to have at least as many entries as select 0.
				for(i = 0;i < u.size();i++){
					sec = u.get(i).getSelect();
					SQLRefactory sr = new SQLRefactory(false,sw[i].getElement());
					for(j = 0;j < jsize;j++){
						number = idx.get(j);
						sl = sec.getSelectList();
						se = getSelectElementByNumber(sl,number);
						try {
							sr.ElementToExpression(aliasses.get(j),se);
						} catch (STWException e) {
							throw new ExtraFuncException("addWhere: refactory.ElementToExpression ",e);
						}
					}
					addWhere(sec,logic,sw[i]);
				}
                break;
            case SQLQuery.idUPDATE:
				SQLUpdate upd = (SQLUpdate)sqlquery;
				if(upd.getWhere() == null){
					upd.setWhere(new SQLWhere(elementE));
					return;
				}
				upd.getWhere().setElement(new SQLExpression(logic,upd.getWhere().getElement(),elementE));
                break;
			case SQLQuery.idDELETE:
				SQLDelete del = (SQLDelete)sqlquery;
				if(del.getWhere() == null){
					del.setWhere(new SQLWhere(elementE));
					return;
				}
				del.getWhere().setElement(new SQLExpression(logic,del.getWhere().getElement(),elementE));
				break;
        }
    }

	/**
	 * idnumber is zero-based. An aliased entry is unwrapped to the expression under the alias; any
	 * other entry is returned as it is.
	 */
	public static SQLElement getSelectElementByNumber(SQLSelectList sl,int idnumber)throws ExtraFuncException{
		SQLElement sle = sl.get(idnumber);
		switch (sle.GetElementID()){
			case SQLElement.idSQLAlias:
				SQLAlias alo = (SQLAlias)sle;
				sle = alo.getElement();
				break;
		}
		return sle;
	}

	/**
	 * Renames, in place, each field of the condition from an alias of list w to the alias at the
	 * same position in list s. With w = "x AS a, y AS b" and s = "p AS c, q AS d", field b is at
	 * index 1 and becomes d. A name that is no alias in w, or a position in s that holds no alias,
	 * throws.
	 */
	public static void replaceWhere(SQLSelectList w,SQLSelectList s,SQLWhere where)throws ExtraFuncException{
		Set e;
		try {
			// The walker collects the SQLField nodes of the condition, as the error text says, and
			// the cast in the loop below relies on that.
			e = STWFacade.getNodesByType(where,0,2);
		} catch (STWException e1) {
			throw new ExtraFuncException("STWFacade.getNodesByType(where,SQLNode.idElement,SQLElement.idSQLField)",e1);
		}
		Iterator eiterator = e.iterator();
		SQLField f;
		while (eiterator.hasNext()) {
			f = (SQLField)eiterator.next();
			f.setField(getAliasByNumber(s,getNumberByAlias(w,f.getField())).getAlias());
		}
	}

	@Nullable
	public static Map<String,String> getFieldAliasToFieldName(SQLRoot query)throws ExtraFuncException{
		// Null only when the query has no SELECT or UNION.
		SQLSelectList sl = getFirstSelectList(query);
		if(sl == null){
			return null;
		}
		return getFieldAliasToFieldName(sl);
	}

	/**
	 * Keys are upper-cased and values keep their spelling: "t.NAME AS nm" gives NM to NAME, and a
	 * plain field "code" gives CODE to code. Aliased expressions and fields with a null name are
	 * skipped, and a later entry with the same key overwrites an earlier one.
	 */
	public static Map<String,String> getFieldAliasToFieldName(SQLSelectList sl)throws ExtraFuncException{
		Map<String,String> expressions = new HashMap<String,String>();
		SQLElement mainElement;
		SQLAlias altmp;
		SQLField fieldtmp;
		int i,size = sl.size();
		for(i = 0;i < size;i++){
			mainElement = sl.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias){
				altmp = (SQLAlias)mainElement;
				if(altmp.getElement().GetElementID() == SQLElement.idSQLField){
					fieldtmp = (SQLField)altmp.getElement();
					if(fieldtmp.getField() != null) {
						expressions.put(altmp.getAlias().toUpperCase(), fieldtmp.getField());
					}
				}
			}else if(mainElement.GetElementID() == SQLElement.idSQLField){
				fieldtmp = (SQLField)mainElement;
				if(fieldtmp.getField() != null) {
					expressions.put(fieldtmp.getField().toUpperCase(), fieldtmp.getField());
				}
			}
		}
		return expressions;
	}

	@Nullable
	public static HashMapString<SQLField> getFieldAliasToSQLField(SQLRoot query)throws ExtraFuncException{
		// Null only when the query has no SELECT or UNION.
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return null;
		}
		return getFieldAliasToSQLField(se);
	}

	/**
	 * Works in two passes. FROM is first turned into a map from each alias or table name to either
	 * the table name (a String) or, for an aliased subquery, the map this method builds for that
	 * subquery. Each select-list field is then resolved through that map into a field on the real
	 * table. Keys are the column alias or the field name; a value is null when the qualifier
	 * cannot be resolved, and unaliased expressions are skipped.
	 */
	public static HashMapString<SQLField> getFieldAliasToSQLField(SQLSelect se)throws ExtraFuncException{
		HashMapString<SQLField> expressions = new HashMapString<SQLField>();
		//формируем мапу, где будет понятно, что такой-то алиас - работает так-то
		SQLFrom sf = se.getFrom();
		HashMapString<Object> tableAliasToTableName = new HashMapString<Object>();
		SQLElement mainElement;
		SQLAlias altmp;
		SQLField fieldtmp;
		int i,size = sf.size();
		for(i = 0;i < size;i++){
			mainElement = sf.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias){
				altmp = (SQLAlias)mainElement;
				if(altmp.getElement().GetElementID() == SQLElement.idSQLField){
					fieldtmp = (SQLField)altmp.getElement();
					tableAliasToTableName.put(altmp.getAlias(),fieldtmp.getTable());
				}else if(altmp.getElement().GetElementID() == SQLElement.idSQLSubQuery){
					SQLSubQuery ssq = (SQLSubQuery)altmp.getElement();
					// Recursion gives each subquery alias the resolved column map of the subquery
					// itself, so a field of an outer select can be traced one level further down.
					HashMapString<SQLField> atSubQ = getFieldAliasToSQLField(ssq.getSelect());
					tableAliasToTableName.put(altmp.getAlias(),atSubQ);
				}
			}else if(mainElement.GetElementID() == SQLElement.idSQLField){
				fieldtmp = (SQLField)mainElement;
				tableAliasToTableName.put(fieldtmp.getTable(),fieldtmp.getTable());
			}
		}
		//перебираем поля, чтобы получить оригинальные
		SQLSelectList sl = se.getSelectList();
		size = sl.size();
		String fieldAlias;
		for(i = 0;i < size;i++){
			mainElement = sl.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias){
				altmp = (SQLAlias)mainElement;
				if(altmp.getElement().GetElementID() == SQLElement.idSQLField){
					fieldtmp = (SQLField)altmp.getElement();
					fieldAlias = altmp.getAlias();
					fieldtmp = getSQLFieldByMap(fieldtmp,tableAliasToTableName);
					expressions.put(fieldAlias,fieldtmp);
				}
			}else if(mainElement.GetElementID() == SQLElement.idSQLField){
				fieldtmp = (SQLField)mainElement;
				fieldAlias = fieldtmp.getField();
				fieldtmp = getSQLFieldByMap(fieldtmp,tableAliasToTableName);
				expressions.put(fieldAlias,fieldtmp);
			}
		}
		return expressions;
	}

	@Nullable
	private static SQLField getSQLFieldByMap(SQLField f,Map<String,Object> alias) {
		Object val = null;
		if(f.getTable() == null){
			if(alias.size() == 1){
				val = alias.entrySet().iterator().next().getValue();
			}
		}else{
			val = alias.get(f.getTable());
		}
		if(val == null){
			return null;
		}
		if(val instanceof String){
			return new SQLField((String)val,f.getField());
		}else{
			return ((HashMapString<SQLField>)val).get(f.getField());
		}
	}

	//возвращает в виде ключ - алиас, значение - таблица
	@Nullable
	public static Map<String,String> getFieldAliasToTableName(SQLRoot query)throws ExtraFuncException{
		// Resolves only table-qualified columns of the first select; unqualified ones are left out
		// of the map.
		SQLSelect firstSelect = getFirstSelect(query);
		if(firstSelect == null){
			return null;
		}
		SQLSelectList sl = firstSelect.getSelectList();
		if(sl == null){
			return null;
		}
		Map<String,String> tableAliasToTableName = new HashMap<String,String>();
		SQLElement mainElement;
		SQLAlias altmp;
		SQLField fieldtmp;
		int i,size = sl.size();
		String tableName;
		for(i = 0;i < size;i++) {
			mainElement = sl.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias) {
				altmp = (SQLAlias) mainElement;
				if(altmp.getElement().GetElementID() == SQLElement.idSQLField) {
					fieldtmp = (SQLField) altmp.getElement();
					if(fieldtmp.getTable() != null) {
						// The qualifier is turned into a table name through the FROM of the same
						// select; one it cannot resolve throws UN_EXPECTED_ALIAS_TABLE instead of
						// being skipped.
						tableName = getTableNameByAlias(firstSelect.getFrom(), fieldtmp.getTable());
						if (tableName == null) {
							throw new ExtraFuncException(SQLModelErrors.UN_EXPECTED_ALIAS_TABLE, fieldtmp.getTable());
						}
						// The key is the upper-cased column alias: "o.id AS oid" with FROM orders
						// o gives OID to orders. For an unaliased field the upper-cased field name
						// is the key.
						tableAliasToTableName.put(altmp.getAlias().toUpperCase(), tableName);
					}
				}
			} else if(mainElement.GetElementID() == SQLElement.idSQLField) {
				fieldtmp = (SQLField)mainElement;
				if(fieldtmp.getTable() != null) {
					tableName = getTableNameByAlias(firstSelect.getFrom(), fieldtmp.getTable());
					if (tableName == null) {
						throw new ExtraFuncException(SQLModelErrors.UN_EXPECTED_ALIAS_TABLE, fieldtmp.getTable());
					}
					tableAliasToTableName.put(fieldtmp.getField().toUpperCase(), tableName);
				}
			}
		}
		return tableAliasToTableName;
	}

	/**
	 * Keys are upper-cased. An aliased entry is stored whole, as its SQLAlias and not the inner
	 * element, under its alias; a plain table entry is stored under its table name. Other entry
	 * kinds are skipped.
	 */
	public static Map<String,SQLElement> getTableAliasToSQLElement(SQLFromAndGroup sf)throws ExtraFuncException{
		Map<String,SQLElement> tableAliasToSQLElement = new HashMap<String,SQLElement>();
		SQLElement mainElement;
		int i,size = sf.size();
		for(i = 0;i < size;i++) {
			mainElement = sf.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias) {
				tableAliasToSQLElement.put(((SQLAlias) mainElement).getAlias().toUpperCase(),mainElement);
			}else if(mainElement.GetElementID() == SQLElement.idSQLField) {
				tableAliasToSQLElement.put(((SQLField) mainElement).getTable().toUpperCase(),mainElement);
			}
		}
		return tableAliasToSQLElement;
	}


	@Nullable
	public static SQLElement getSQLElementByFieldAlias(SQLSelectList sl,String alias){
		SQLAlias altmp;
		SQLField fieldtmp;
		SQLElement mainElement;
		for(int i = 0,size = sl.size();i < size;i++){
			mainElement = sl.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias){
				altmp = (SQLAlias)mainElement;
				if(altmp.getAlias().equalsIgnoreCase(alias)){
					return altmp.getElement();
				}
			}else if(mainElement.GetElementID() == SQLElement.idSQLField){
				fieldtmp = (SQLField)mainElement;
				if(fieldtmp.getTable() == null && fieldtmp.getField().equalsIgnoreCase(alias)){
					return mainElement;
				}
			}
		}
		return null;
	}

	/**
	 * get all SQLField in elements
	 * via STWFacade.getNodesByType
	 */
	public static Set SetOfFieldsInExpression(SQLNode element)throws ExtraFuncException{
		try {
			return STWFacade.getNodesByType(element,0,2);
		} catch (STWException e) {
			throw new ExtraFuncException("STWFacade.getNodesByType(where,SQLNode.idElement,SQLElement.idSQLField)",e);
		}
	}

	/**
	 * The same walk as SetOfFieldsInExpression with another node type code; its error text is the
	 * same as there.
	 */
	public static Set SetOfAliasesInExpression(SQLNode element)throws ExtraFuncException{
		try {
			return STWFacade.getNodesByType(element,0,7);
		} catch (STWException e) {
			throw new ExtraFuncException("STWFacade.getNodesByType(where,SQLNode.idElement,SQLElement.idSQLField)",e);
		}
	}

	/**
	 * Берет первый SELECT
	 */
	@Nullable
	public static SQLSelectList getFirstSelectList(SQLRoot query)throws ExtraFuncException{
		// Null when the query has no SELECT or UNION; otherwise the list of that select as it is
		// stored.
		SQLSelect firstSelect = getFirstSelect(query);
		return firstSelect!=null?firstSelect.getSelectList():null;
	}

	/**
	 * Берет первый SELECT
	 */
	@Nullable
	public static SQLSelectList getFirstSelectList(SQLQueryList query)throws ExtraFuncException{
		SQLSelect firstSelect = getFirstSelect(query);
		return firstSelect!=null?firstSelect.getSelectList():null;
	}

	/**
	 * Берет первый SELECT из query
	 */
	@Nullable
	public static SQLSelect getFirstSelect(SQLRoot query)throws ExtraFuncException{
		return getFirstSelect(query.sqlQueryList);
	}

	/**
	 * Берет первый SELECT из queryList, для UNION - нулевой
	 */
	@Nullable
	public static SQLSelect getFirstSelect(SQLQueryList queryList)throws ExtraFuncException{
		// Scans in order and stops at the first SELECT or UNION, skipping other kinds: a list
		// [INSERT, SELECT] gives the SELECT. Only that first candidate is used, and a later SELECT
		// is never reached. Null when there is none.
		int i,size = queryList.size();
		SQLQuery q;
		SQLUnion u;
		for(i = 0;i < size;i++) {
			q = queryList.get(i);
			if (q.GetQueryID() == SQLQuery.idSELECT) {
				return (SQLSelect) q;
			} else if (q.GetQueryID() == SQLQuery.idUNION) {
				u = (SQLUnion) q;
				return u.get(0).getSelect();
			}
		}
		return null;
	}

	@Nullable
	public static SQLInsert getInsert(SQLRoot root){
		return getInsert(root.sqlQueryList);
	}

	@Nullable
	public static SQLInsert getInsert(SQLQueryList queryList){
		if(queryList == null){
			return null;
		}
		int i,size = queryList.size();
		SQLQuery q;
		for(i = 0;i < size;i++) {
			q = queryList.get(i);
			if (q.GetQueryID() == SQLQuery.idINSERT) {
				return (SQLInsert) q;
			}
		}
		return null;
	}

	@Nullable
	public static String getMainTableName(SQLRoot query)throws ExtraFuncException{
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return null;
		}
		return getMainTableName(se);
	}

	@Nullable
	public static String getMainTableName(SQLSelect se)throws ExtraFuncException{
		String talias = getMainTableAlias(se);
		return getTableNameByAlias(se.getFrom(),talias);
	}

	/**
	 * получить главный алиас для SQLSelect
	 */
	@Nullable
	public static String getMainTableAlias(SQLSelect se)throws ExtraFuncException{
		String talias;
		if(se.getFrom().size() == 1){
			SQLElement se1 = se.getFrom().get(0);
			if(se1.GetElementID() == SQLElement.idSQLAlias){
				talias = ((SQLAlias)se1).getAlias();
			}else if(se1.GetElementID() == SQLElement.idSQLField){
				talias = ((SQLField)se1).getTable();
			}else{
				talias = null;
			}
		}else{
			SQLSelectList sl = se.getSelectList();
			SQLField f;
			int i,size = sl.size();
			for(i = 0;i < size;i++){
				SQLElement se1 = sl.get(i);
				if(se1.GetElementID() == SQLElement.idSQLField) {
					f = (SQLField) se1;
					if(f.getField().equalsIgnoreCase("*") && f.getTable() != null && f.getTable().length() > 0){
						return f.getTable();
					}
				}
			}
			talias = null;
		}
		return talias;
	}

	@Nullable
	public static String getTableNameByAlias(SQLRoot query,String alias)throws ExtraFuncException{
		SQLFrom f = getFrom(query);
		if(f == null){
			return null;
		}
		return getTableNameByAlias(f,alias);
	}

	/**
	 * При пустом алиасе и единственном элементе берет его таблицу,
	 * затем ищет по алиасам и по именам таблиц
	 */
	@Nullable
	public static String getTableNameByAlias(SQLFromAndGroup fg,String alias)throws ExtraFuncException{
		int i,size = fg.size();
		SQLAlias altmp;
		SQLField fieldtmp;
		SQLElement mainElement;
		SQLElement mainElementSub;
		// A null or empty alias with a single FROM entry takes that entry's table. Inside an alias
		// the field counts only when its field name is null, which marks a table reference; a
		// subquery under the alias does not count.
		if((alias == null || alias.equalsIgnoreCase("")) && size == 1) {
			mainElement = fg.get(0);
			if (mainElement.GetElementID() == SQLElement.idSQLAlias) {
				altmp = (SQLAlias) mainElement;
				if (altmp.getElement().GetElementID() == SQLElement.idSQLField) {
					fieldtmp = (SQLField) altmp.getElement();
					if(fieldtmp.getTable() != null && fieldtmp.getField() == null) {//если поле NULL то это таблица
						return fieldtmp.getTable();
					}
				}
			} else if (mainElement.GetElementID() == SQLElement.idSQLField) {
				fieldtmp = (SQLField) mainElement;
				if (fieldtmp.getTable() != null) {
					return fieldtmp.getTable();
				}
			}
		}
		// Aliased entries match by alias and give the table beneath them: FROM orders o with alias
		// "O" gives "orders". An unaliased table matches by name and gives back the argument
		// itself, so alias "ORDERS" against FROM orders gives "ORDERS". A null alias matches
		// nothing here.
		for(i = 0;i < size;i++) {
			mainElement = fg.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLAlias) {
				altmp = (SQLAlias) mainElement;
				if (altmp.getAlias().equalsIgnoreCase(alias)) {
					mainElementSub = altmp.getElement();
					if (mainElementSub.GetElementID() == SQLElement.idSQLField) {
						fieldtmp = (SQLField) mainElementSub;
						if(fieldtmp.getTable() != null && fieldtmp.getField() == null) {//если поле NULL то это таблица
							return fieldtmp.getTable();
						}
					}
				}
			}else if(mainElement.GetElementID() == SQLElement.idSQLField) {
				fieldtmp = (SQLField) mainElement;
				if(fieldtmp.getTable() != null){
					if(fieldtmp.getTable().equalsIgnoreCase(alias)) {
						return alias;
					}
				}
			}
		}
		return null;
	}

	@Nullable
	public static String getTableAliasByTableName(SQLRoot query,String tableName)throws ExtraFuncException{
		return getTableAliasByTableName(getFrom(query),tableName);
	}

	@Nullable
	public static String getTableAliasByTableName(SQLFrom sf,String tableName)throws ExtraFuncException {
		String alias;
		for (SQLElement se : sf) {
			alias = null;
			if (se.GetElementID() == SQLElement.idSQLAlias) {
				SQLAlias sa = (SQLAlias) se;
				alias = sa.getAlias();
				se = sa.getElement();
			}
			if (se.GetElementID() == SQLElement.idSQLField) {
				SQLField f = (SQLField) se;
				if (tableName.equalsIgnoreCase(f.getTable())) {
					if (alias != null) {
						return alias;
					} else {
						return tableName;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Ищем SQLAlias с элементами SQLField и ищем именно TABLE
	 * Берет первый SELECT
	 * @return аналог AS Max вернет Max
	 */
	@Nullable
	public static String findAliasByTableNameInFrom(SQLRoot query,String tableName)throws ExtraFuncException{
		// Unlike getTableAliasByTableName, only aliased table entries count: an unaliased table
		// gives null here, not its name.
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return null;
		}
		SQLFrom sf = se.getFrom();
		if(sf == null){
			return null;
		}
		int i,size = sf.size();
		SQLAlias altmp;
		SQLField fieldtmp;
		SQLElement mainElement;
		for(i = 0;i < size;i++) {
			mainElement = sf.get(i);
			if (mainElement.GetElementID() == SQLElement.idSQLAlias) {
				altmp = (SQLAlias) mainElement;
				if (altmp.getElement().GetElementID() == SQLElement.idSQLField) {
					fieldtmp = (SQLField) altmp.getElement();
					if (fieldtmp.getTable() != null && fieldtmp.getTable().equalsIgnoreCase(tableName)) {
						return altmp.getAlias();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Берет первый SELECT
	 */
	@Nullable
	public static List<String> getTableNamesInFrom(SQLRoot query)throws ExtraFuncException{
		// Table names are listed in FROM order, from plain and aliased table entries; subqueries
		// are skipped. An empty result is returned as null, not as an empty list.
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return null;
		}
		SQLFrom sf = se.getFrom();
		if(sf == null){
			return null;
		}
		int i,size = sf.size();
		SQLField fieldtmp;
		SQLElement mainElement;
		List<String> tableNames = new ArrayList<String>();
		for(i = 0;i < size;i++) {
			mainElement = sf.get(i);
			if(mainElement.GetElementID() == SQLElement.idSQLField) {
				fieldtmp = (SQLField) mainElement;
				if(fieldtmp.getTable() != null){
					tableNames.add(fieldtmp.getTable());
				}
			}else if (mainElement.GetElementID() == SQLElement.idSQLAlias) {
				SQLAlias altmp = (SQLAlias) mainElement;
				SQLElement sqlElement = altmp.getElement();
				if (sqlElement.GetElementID() == SQLElement.idSQLField) {
					fieldtmp = (SQLField) sqlElement;
					if (fieldtmp.getTable() != null ) {
						tableNames.add(fieldtmp.getTable());
					}
				}
			}
		}
		return tableNames.size() == 0?null:tableNames;
	}

	/**
	 * Берет первый SELECT
	 */
	@Nullable
	public static SQLFrom getFrom(SQLRoot query)throws ExtraFuncException{
		// Null when the query has neither SELECT nor UNION or the first select has no FROM.
		SQLSelect se = getFirstSelect(query);
		if(se == null){
			return null;
		}
		SQLFrom sf = se.getFrom();
		if(sf != null){
			return sf;
		}
		return null;
	}

	/**
	 * Берет первый SELECT
	 */
	@Nullable
	public static SQLFrom getFrom(SQLQueryList queryList)throws ExtraFuncException{
		// The same lookup as the root overload, starting from a query list.
		SQLSelect se = getFirstSelect(queryList);
		if(se == null){
			return null;
		}
		SQLFrom sf = se.getFrom();
		if(sf != null){
			return sf;
		}
		return null;
	}

	/**
	 * delete one table from FROM
	 * by table's alias, or by table name for table without alias
	 * @param tableAlias - aliasTable
	 * @return removed element
	 */
	@Nullable
	public static SQLElement deleteTableInFrom(SQLRoot query,String tableAlias)throws ExtraFuncException{
		SQLFrom sf = getFrom(query);
		if(sf == null){
			return null;
		}
		int i,size = sf.size();
		SQLElement se;
		// getTableNameByAlias gives back its own argument when an unaliased table matched by name.
		// An answer equal to tableAlias therefore sends the search to plain table entries, and any
		// other answer sends it to alias entries.
		String alias = ExtraFunc.getTableNameByAlias(sf,tableAlias);
		if(tableAlias.equalsIgnoreCase(alias)){//table without alias
			for(i = 0;i < size;i++) {
				se = sf.get(i);
				if(se.GetElementID() == SQLElement.idSQLField){
					SQLField f = (SQLField)se;
					if(f.getTable().equalsIgnoreCase(tableAlias)){
						// Only the first matching entry is removed, in place, and the removed
						// element is returned so the caller can reuse it.
						sf.remove(i);
						return se;
					}
				}
			}
		}else{//table with alias
			for(i = 0;i < size;i++) {
				se = sf.get(i);
				if(se.GetElementID() == SQLElement.idSQLAlias) {
					SQLAlias sa = (SQLAlias) se;
					if (sa.getAlias().equalsIgnoreCase(tableAlias)) {
						sf.remove(i);
						return se;
					}
				}
			}
		}
		return null;
	}

	/**
	 * В Set - добавляются названия всех функций SQL из запроса
	 * @param funcNames Set
	 */
	public static void getAllFuncNames(SQLRoot query,Set<String> funcNames)throws ExtraFuncException{
		STW stw = new STW(new STWFuncNames(funcNames),query);
		try {
			stw.execute();
		} catch (STWException e) {
			throw new ExtraFuncException(e);
		}
	}

	/**
	 * Walker that only records names: each function node is added to the caller's set after the
	 * walk leaves it.
	 */
	private static final class STWFuncNames extends BaseSTW {
		private Set<String> funcNames;
		private STWFuncNames(Set<String> funcNames) {
			this.funcNames = funcNames;
		}

		@Override
		public boolean OutSQLFunc(SQLFunc func) throws STWException {
			funcNames.add(func.getName());
			return true;
		}
	}

	/**
	 * set alias to table in SQLSelect
	 * return success
	 */
	public static boolean setAliasToTable(SQLSelect query, String tableName, String tableAliasNew)throws STWException{
		//определяем индекс элемента, который будет заменен
		SQLFrom sf = query.getFrom();
		int i;
		SQLElement se = null;
		// Only unaliased table entries are candidates, compared by name ignoring case; an entry
		// that already has an alias is never re-aliased.
		for(i = 0;i<sf.size();i++){
			se = sf.get(i);
			if(se.GetElementID() == SQLElement.idSQLField){
				SQLField field = (SQLField)se;
				if(tableName.equalsIgnoreCase(field.getTable())){
					break;
				}
			}
		}
		// When the loop ends without a break, i equals the size even though se holds the last
		// entry, so both checks mean no match.
		if(i==sf.size()||se==null){
			return false;
		}
		//изменяем алиасы
		SQLAlias alias = new SQLAlias(se,tableAliasNew);
		// The same field object is wrapped in the new alias in its old position, which keeps the
		// order of FROM.
		sf.set(i,alias);

		//используем STW для изменений
		STWReplaseTableNames stwReplaseTableNames = new STWReplaseTableNames(tableName,tableAliasNew);
		STW stw = new STW(stwReplaseTableNames,query,false);
		stw.execute();
		return true;
	}

    /**
     * Выносит из условия (дерева AND) сравнения вида Field1 = Field2 в joinList
     * @param element - Where
     * @param joinList -join list
     * @return остаток условия или null
     */
    @Nullable
    public static SQLElement cutJoins(SQLElement element,SQLJoinList joinList)throws ExtraFuncException{
		//Если переданный параметр не Выражение, то соединением не является
        if(element.GetElementID() == SQLElement.idSQLExpression){
            SQLExpression expression = (SQLExpression)element;
			// Only AND nodes are descended. When both children survive, a new node is
			// built, so the original expression object is not modified.
			if(expression.getOperator().getValue() == SQLOperator.AND) {
				//обрабатываем дочерние поля
				SQLElement left = expression.getLeft();
				SQLElement right = expression.getRight();
				// Only children that are expressions are searched further; a field or constant
				// child of AND stays as it is.
				if (expression.getLeft().GetElementID() == SQLElement.idSQLExpression) {
					left = cutJoins(expression.getLeft(), joinList);
				}
				if (expression.getRight().GetElementID() == SQLElement.idSQLExpression) {
					right = cutJoins(expression.getRight(), joinList);
				}
				// A null child means its whole subtree became joins. (a.id = b.aid) AND (x > 1)
				// adds one join and returns only x > 1.
				if (left == null) {
					if (right == null) {
						return null;//выпилить условие или выпилить where
					} else {
						return right;//выпилить условие
					}
				} else if (right == null) {
					return left;//выпилить условие
				} else {//оба сохранились
					return new SQLExpression(SQLOperator.AND, left, right);
				}
			}else if(SQLOperator.isComparisonOperator(expression.getOperator())){
				//Условие имеет вид Field1 = Field2
				if(expression.getLeft().GetElementID() == SQLElement.idSQLField
								&& expression.getRight().GetElementID() == SQLElement.idSQLField) {
					SQLField a = (SQLField) expression.getLeft();
					SQLField b = (SQLField) expression.getRight();
					//вытаскиваем TABLE, по TABLE будем искать Alias
					SQLField fa = a.extractTable();
					SQLField fb = b.extractTable();
					// Both fields must give a table through extractTable, otherwise 8303 is
					// thrown. The join type depends on which side carries the join flag: left only
					// gives RIGHT, right only gives LEFT, neither gives INNER. Both flagged is rejected.
					if (fa != null && fb != null) {
						int combineTypeOfJoin = 0;
						if(a.isJoin() && b.isJoin()){
							throw new ExtraFuncException(SQLModelErrors.CAN_NOT_GENERATE_JOIN,expression.toString());
						}else if(a.isJoin()) {
							combineTypeOfJoin = SQLJoin.RIGHT;
						} else if(b.isJoin()) {
							combineTypeOfJoin = SQLJoin.LEFT;
						} else {
							combineTypeOfJoin = SQLJoin.INNER;
						}
						//получаем первый и второй элемент в join
						joinList.add(new SQLJoin(combineTypeOfJoin,fa,fb,expression));
						return null;
					}
					throw new ExtraFuncException(SQLModelErrors.CAN_NOT_GENERATE_JOIN,expression.toString());
				}
			}
        }
        return element;
    }

	/**
	 * убирает все элементы из выборки, которые не вошли в переданный список
	 * @param sl
	 * @param selectListNames имена полей выборки, которые оставить, остальные удалить
	 */
	public static void cleanSelectList(SQLSelectList sl, Collection<String> selectListNames) {
		Set<String> namesSet;
		if (selectListNames instanceof Set) {
			namesSet = (Set<String>) selectListNames;
		} else {
			namesSet = new HashSetString(selectListNames);
		}
		for (Iterator<SQLElement> iter = sl.iterator(); iter.hasNext(); ) {
			SQLElement element = iter.next();
			boolean remove = false;
			if (element.GetElementID() == SQLElement.idSQLAlias) {
				SQLAlias a = (SQLAlias) element;
				String fieldN = a.getAlias();
				if(!namesSet.contains(fieldN)){
					remove = true;
				}
			}else if(element.GetElementID() == SQLElement.idSQLField){
				SQLField a = (SQLField) element;
				String fieldN = a.getField();
				if(!namesSet.contains(fieldN)){
					remove = true;
				}
			}else{
				remove = true;
			}
			if(remove){
				iter.remove();
			}
		}
	}

	/**
	 * Keeps only the named columns of the select's own list.
	 */
	public static void cleanSelectList(SQLSelect select, String... selectListNames) {
		cleanSelectList(select.getSelectList(), selectListNames);
	}

	/**
	 * Wraps the names as a list and uses the collection version.
	 */
	public static void cleanSelectList(SQLSelectList sl, String... selectListNames) {
		cleanSelectList(sl, Arrays.asList(selectListNames));
	}

	/**
	 * Не удаляет дублей, учитываются только элементы в SELECT
	 */
	public static List<String> getAllFieldsByTable(SQLRoot sqlRoot, String tableName) {
		List<String> list = new ArrayList<String>();
		SQLSelect se = sqlRoot.getSelect();
		SQLSelectList selectList = se.getSelectList();
		for(SQLElement element:selectList){
			if(element instanceof SQLAlias){
				element = ((SQLAlias)element).getElement();
			}
			if(element instanceof SQLField){
				SQLField field = (SQLField)element;
				if(tableName.equalsIgnoreCase(field.getTable())){
					list.add(field.getField());
				}
			}
		}
		return list;
	}

	/**
	 * Возвращает поля противоположной стороны соединений, в которых участвует таблица tableName
	 * (и поле fieldName, если оно задано)
	 */
	public static List<SQLField> getAllJoinFkFields(SQLRoot sqlRoot, String tableName, @Nullable String fieldName) throws ExtraFuncException {
		SQLSelect se = sqlRoot.getSelect();
		SQLJoinList joinList = se.getJoinList();
		// The table name is turned into its FROM alias, because join fields carry the alias.
		String tableAlias = ExtraFunc.getTableAliasByTableName(sqlRoot, tableName);
		if (tableAlias == null) {
			//Если не удалось найти таблицы по tableName в from то ставим tableName(иначе код ниже не сработает)
			tableAlias = tableName;
		}
		List<SQLField> f = new ArrayList<SQLField>(3);
		// Only joins whose stored fields and whose original comparison sides are all fields are
		// read. The table is tested against the join's table fields and fieldName against the
		// fields of the comparison. For a join between o.client_id and c.id, tableName orders
		// (alias o) and fieldName client_id, the c side is added. A null fieldName accepts any
		// field, and the left side is tested before the right.
		for (SQLJoin sqlJoin : joinList) {
			SQLElement left = sqlJoin.getElement1();
			SQLElement right = sqlJoin.getElement2();
			if (left instanceof SQLField && right instanceof SQLField) {
				SQLField sqlLeftField = (SQLField) left;
				SQLField sqlRightField = (SQLField) right;
				SQLElement sqlLf = sqlJoin.getExpression().getLeft();
				SQLElement sqlRf = sqlJoin.getExpression().getRight();
				//учитываются только соединения, где обе части выражения - поля
				if (sqlLf instanceof SQLField && sqlRf instanceof SQLField) {
					SQLField lSqlField = (SQLField) sqlLf;
					SQLField rSqlField = (SQLField) sqlRf;
					if(sqlLeftField.getTable().equalsIgnoreCase(tableAlias)
							&& ((fieldName != null && lSqlField.getField().equalsIgnoreCase(fieldName)) || fieldName == null)) {
						f.add(sqlRightField);
					}else if(sqlRightField.getTable().equalsIgnoreCase(tableAlias)
							&& ((fieldName != null && rSqlField.getField().equalsIgnoreCase(fieldName)) || fieldName == null)) {
						f.add(sqlLeftField);
					}
				}
			}
		}
		return f;
	}

	/**
	 * Если не получилось найти то вернется null
	 */
	@Nullable
	public static String getFieldAliasByFieldName(SQLRoot sqlRoot,String tableName,String fieldName){
		SQLSelect se = sqlRoot.getSelect();
		SQLSelectList selectList = se.getSelectList();
		for(SQLElement element:selectList){
			String currentAlias = fieldName;
			if(element instanceof SQLAlias){
				SQLAlias alElement = (SQLAlias)element;
				element = alElement.getElement();
				currentAlias = alElement.getAlias();
			}
			if(element instanceof SQLField){
				SQLField field = (SQLField)element;
				if(tableName.equalsIgnoreCase(field.getTable()) && field.getField().equalsIgnoreCase(fieldName)){
					return currentAlias;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first walk over the join graph. The aliases of this table's columns are appended to
	 * fieldAliases, then every table joined to it that is not in tableNames yet is marked and
	 * visited. tableNames is shared across the whole walk and marked before the recursion, so a
	 * cycle such as o to c to o stops instead of recursing forever.
	 */
	private static void getFkFieldsImpl(SQLRoot sqlRoot,String tableName,List<String> fieldAliases, Set<String> tableNames) throws ExtraFuncException {
		List<SQLField> allJoinFkFields = getAllJoinFkFields(sqlRoot, tableName, null);
		for (String fieldName : getAllFieldsByTable(sqlRoot, tableName)) {
			fieldAliases.add(ExtraFunc.getFieldAliasByFieldName(sqlRoot, tableName, fieldName));
		}
		List<String> tableAliasesForSearch = new ArrayList<String>(allJoinFkFields.size());
		for (SQLField fkFieldForSearch : allJoinFkFields) {
			String tableNameForSearch = fkFieldForSearch.getTable();
			if (!tableNames.contains(tableNameForSearch)) {
				tableAliasesForSearch.add(tableNameForSearch);
				tableNames.add(tableNameForSearch);
			}
		}
		for (String alias : tableAliasesForSearch) {
			getFkFieldsImpl(sqlRoot, alias, fieldAliases, tableNames);
		}
	}

	@NotNull
	public static List<String> getFieldAliasesByFkTables(SQLRoot sqlRoot, String alias, MetaModelManager mmm) throws ExtraFuncException {
		// With a metamodel, fields are normalized and asterisks expanded before joins are read.
		// resolve and getAllFieldsFromTableName list every field of the table named by level. The
		// other callbacks answer null.
		if(mmm != null) {
			SemanticAnalyzer sem = new SemanticAnalyzer();
			sem.setNormalizeField(true);
			sem.setReplaceAsterisk(true);
			sem.setCallbackSemanticParams(new CallbackSemanticParams() {
				@Override
				public List<String> resolve(String level, String tag, int nodeID, boolean inSlaveSQLSelect) {
					List<String> fields = new ArrayList<String>();
					TableValue tv = TableValue.getTableByName(level,mmm);
					List<TableFieldValue> tfvList = tv.getTableFields();
					for(TableFieldValue tfv:tfvList){
						fields.add(tfv.getName());
					}
					return fields;
				}

				@Override
				public Boolean checkField(SQLField field, int nodeID) {
					return null;
				}

				@Override
				public Boolean checkTable(String tableName, int nodeID) {
					return null;
				}

				@Override
				public List<String> getAllFieldsFromTableName(String tablename) {
					return resolve(tablename, null, 0, false);
				}

				@Override
				public Boolean tableHasField(String string, String string2) {
					return null;
				}
			});
			try {
				sem.execute(sqlRoot);
			} catch (SemanticAnalyzerException e) {
				throw new ExtraFuncException(e);
			}
		}
		// From here on the select is read after any changes the analyzer made to it.
		SQLSelect se = sqlRoot.getSelect();
		SQLJoinList joinList = se.getJoinList();
		// When there is no join list, joins are taken out of WHERE and written back. The query is
		// changed: it gets the new join list and keeps only the rest of the condition, or no WHERE
		// at all.
		if(joinList == null || joinList.isEmpty()) {
			//Если joinList пуст, соединения берутся из Where
			SQLJoinList joinListFromWhere = new SQLJoinList();
			SQLWhere where = se.getWhere();
			if(where == null){
				return Collections.emptyList();
			}
			SQLElement elementForWhere = ExtraFunc.cutJoins(where.getElement(), joinListFromWhere);
			se.setJoinList(joinListFromWhere);
			se.setWhere(elementForWhere == null?null:new SQLWhere(elementForWhere));
			if(joinListFromWhere.isEmpty()){
				return Collections.emptyList();
			}
		}
		SQLSelectList selectList = se.getSelectList();
		SQLField fToOrder = null;
		//Поиск поля по алиасу
		for(SQLElement element:selectList){
			if(element instanceof SQLAlias){
				SQLAlias alElement = (SQLAlias)element;
				if(alElement.getAlias().equalsIgnoreCase(alias)){
					SQLElement element2 = alElement.getElement();
					if(element2 instanceof SQLField){
						fToOrder = (SQLField)element2;
					}else{
						throw new IllegalArgumentException("'" + alias + "' not alias of field");
					}
				}
			}
		}
		if(fToOrder == null){
			throw new IllegalArgumentException("not find alias '"+alias+"'");
		}
		//Рекурсивный проход по JOIN начиная с первой таблицы на которую ссылается поле по алиасу
		List<String> f = new ArrayList<String>();
		Set t = new HashSetString();
		t.add(fToOrder.getTable());
		List<SQLField> fkFields = ExtraFunc.getAllJoinFkFields(sqlRoot, fToOrder.getTable(), fToOrder.getField());
		if(fkFields.isEmpty()){
			return Collections.emptyList();
		}
		String nextTableName = fkFields.get(0).getTable();
		t.add(nextTableName);
		ExtraFunc.getFkFieldsImpl(sqlRoot, nextTableName, f, t);
		return f;
	}

	/**
	 * A select of what the query shows from the table tableName (under the alias the query's FROM
	 * gives it), for the one record of that table whose key is pk: the values a form shows of a
	 * referenced record once the reference is chosen. Null when there is no key, or the query has
	 * the table in no FROM or shows none of its fields.
	 */
	@Nullable
	public static SQLSelect getFkSelectFields(SQLSelect query, String tableName, @Nullable Object pk, MetaModelManager mmm)
			throws ExtraFuncException {
		// A table that is not in the metamodel, or that has no primary key, throws before pk is
		// even checked.
		TableValue table = TableValue.getTableByName(tableName, mmm);
		if (table == null || table.getPkTableField() == null) {
			throw new ExtraFuncException("No primary key in " + tableName);
		}
		String alias = query.getFrom() == null ? null : getTableAliasByTableName(query.getFrom(), tableName);
		if (pk == null || alias == null) {
			return null;
		}
		SQLSelect select = new SQLSelect();
		select.setSelectList(new SQLSelectList());
		try {
			// Each column of that alias is copied by clone with its alias wrapper, so the new
			// select shows it under the same name and the source query is not shared.
			for (SQLElement element : query.getSelectList()) {
				SQLElement field = element instanceof SQLAlias ? ((SQLAlias) element).getElement() : element;
				if (field instanceof SQLField && alias.equalsIgnoreCase(((SQLField) field).getTable())) {
					select.getSelectList().add(element.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			throw new ExtraFuncException(e);
		}
		// Null when the query shows no column of that table.
		if (!select.getSelectList().iterator().hasNext()) {
			return null;
		}
		// The new select reads the table under the same alias, limited to one key: with c.name AS
		// cn from clients c and pk 7 it becomes SELECT c.name AS cn FROM clients c WHERE c.<key> =
		// 7.
		select.addTable(tableName, alias);
		select.addWhereAnd(GenerateNodes.genFieldEqualConst(alias, table.getPkTableField().getName(), pk));
		return select;
	}

	/**
	 * Rename walker for setAliasToTable: each field qualified with tableName, ignoring case, gets
	 * the new alias. It answers false on entering FROM and subqueries, after the base call, which
	 * keeps the FROM list already rewritten by the caller, and fields of subqueries, out of the
	 * rename.
	 */
	private final static class STWReplaseTableNames extends BaseSTW {
		private String tableName;
		private String tableAliasNew;

		private STWReplaseTableNames(String tableName, String tableAliasNew) {
			this.tableAliasNew = tableAliasNew;
			this.tableName = tableName;
		}

		@Override
		public void ActiveSQLField(SQLField activeField) throws STWException {
			super.ActiveSQLField(activeField);

			//заменяем имя на новый алиас
			if(tableName.equalsIgnoreCase(activeField.getTable())){
				activeField.setTable(tableAliasNew);
			}
		}

		@Override
		public boolean InSQLFrom(SQLFrom sqlFrom) throws STWException {
			super.InSQLFrom(sqlFrom);
			return false;
		}

		@Override
		public boolean InSQLSubQuery(SQLSubQuery subQuery) throws STWException {
			super.InSQLSubQuery(subQuery);
			return false;
		}
	}

	/**
	 * The select of the query: the query itself, the first select of a UNION, or null for other
	 * queries.
	 */
	@Nullable
	public static SQLSelect trySelect(@Nullable SQLQuery query) {
		if (query instanceof SQLSelect) {
			return (SQLSelect) query;
		}
		// An empty UNION gives null instead of failing on get(0).
		if (query instanceof SQLUnion && !((SQLUnion) query).isEmpty()) {
			return ((SQLUnion) query).get(0).getSelect();
		}
		return null;
	}

	/**
	 * A table the query works on (a table SQLField): the changed table of INSERT, UPDATE and
	 * DELETE, the first table of FROM of a select (of the first select of a UNION, of a subquery
	 * when FROM starts with one); null when there is none.
	 */
	@Nullable
	public static SQLField getAnySqlTable(@NotNull SQLQuery query) {
		if (query instanceof SQLAbstractQuery) {
			return ((SQLAbstractQuery) query).getSqlTable();
		}
		SQLSelect select = trySelect(query);
		if (select == null || select.getFrom() == null) {
			return null;
		}
		// The first FROM entry that is a table, aliased or not, wins. A subquery is searched
		// recursively, and one that yields no table does not stop the loop, which goes on to the
		// next entry.
		for (SQLElement element : select.getFrom()) {
			if (element instanceof SQLAlias) {
				element = ((SQLAlias) element).getElement();
			}
			if (element instanceof SQLField) {
				return (SQLField) element;
			}
			if (element instanceof SQLSubQuery && ((SQLSubQuery) element).getQuery() != null) {
				SQLField table = getAnySqlTable(((SQLSubQuery) element).getQuery());
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}

	/**
	 * The FROM element named alias (compared ignoring case): the element under that alias, or the
	 * table of that name; null when there is none.
	 */
	@Nullable
	public static SQLElement getElementByAlias(SQLFrom from, String alias) {
		// Per entry an alias match is tested before a table name match, and the first matching
		// entry in FROM order is returned.
		for (SQLElement element : from) {
			if (element instanceof SQLAlias && ((SQLAlias) element).getAlias().equalsIgnoreCase(alias)) {
				return ((SQLAlias) element).getElement();
			}
			if (element instanceof SQLField && alias.equalsIgnoreCase(((SQLField) element).getTable())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Parses the SQL text of a resource beside the class (read in the encoding) into a select.
	 *
	 * @throws IllegalArgumentException when the resource is missing, unreadable or not a select
	 */
	@NotNull
	public static SQLAbstractSelect parseSelectByResource(Class<?> owner, String resourceName, String encoding) {
		java.io.InputStream in = owner.getResourceAsStream(resourceName);
		if (in == null) {
			throw new IllegalArgumentException("No resource " + resourceName);
		}
		try {
			try {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop; each chunk is
				// appended to the byte buffer so the text is decoded only once, in the given
				// encoding.
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				SQLQuery query = new com.galsavex.wc.jdbc.BaseSQLParser().parseQuery(bytes.toString(encoding));
				if (!(query instanceof SQLAbstractSelect)) {
					throw new IllegalArgumentException(resourceName + " is not a select");
				}
				return (SQLAbstractSelect) query;
			} finally {
				// The stream is closed on every path, including a parse failure or a result that
				// is not a select.
				in.close();
			}
		} catch (java.io.IOException | com.galsavex.wc.jdbc.exceptions.SQLParseException e) {
			throw new IllegalArgumentException(resourceName, e);
		}
	}

	/**
	 * A copy of the select that selects only the primary key of the table (through its alias in
	 * FROM), without ORDER BY; for a UNION every select is changed so.
	 *
	 * @throws ExtraFuncException when the table has no primary key or is not in FROM
	 */
	@NotNull
	public static SQLAbstractSelect modifySelectForPkField(SQLAbstractSelect select, TableValue table)
			throws ExtraFuncException {
		TableFieldValue pk = table.getPkTableField();
		if (pk == null) {
			throw new ExtraFuncException("No primary key in " + table.getName());
		}
		SQLAbstractSelect copy;
		try {
			copy = select.clone();
		} catch (CloneNotSupportedException e) {
			throw new ExtraFuncException(e);
		}
		if (copy instanceof SQLUnion) {
			for (SQLUnionSelect us : (SQLUnion) copy) {
				selectPkField(us.getSelect(), table.getName(), pk.getName());
			}
		} else {
			selectPkField((SQLSelect) copy, table.getName(), pk.getName());
		}
		return copy;
	}

	/**
	 * The list becomes the single field alias.pk and ORDER BY is dropped: FROM orders o with key
	 * id gives SELECT o.id FROM orders o. A table missing from FROM throws.
	 */
	private static void selectPkField(SQLSelect select, String tableName, String pkName) throws ExtraFuncException {
		String alias = select.getFrom() == null ? null : getTableAliasByTableName(select.getFrom(), tableName);
		if (alias == null) {
			throw new ExtraFuncException("Table " + tableName + " is not in FROM");
		}
		select.setSelectList(new SQLElement[] {new SQLField(alias, pkName)});
		select.setOrder(null);
	}
}
