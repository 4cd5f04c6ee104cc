/*
 * Wraps a list of SQLQuery objects and offers a builder-style facade over the first one.
 * newSelect, newInsert, newDelete and newUpdate clear the root and start a fresh query. After
 * that, table, field, WHERE, ORDER and record calls read the query at index 0 and branch on its
 * GetQueryID. Typed getters such as getSelect cast that first query without checking, so the call
 * used must match the kind of query built. The sql string is kept apart from the queries: clear
 * resets it, but equals, hashCode and toString ignore it. WHERE conditions are merged through
 * ExtraFunc.addWhere.
 */
package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;

import java.io.Serializable;

public class SQLRoot implements Cloneable, Serializable {
    /**
     * Public and may be set to null. addQuery and clear recreate it, and getQueryType and clone
     * tolerate null; the other accessors index it directly.
     */
    public SQLQueryList sqlQueryList = new SQLQueryList();

    /**
     * Free-form SQL text set through setSql; it is not derived from the query list, and clear
     * resets it to null.
     */
    private String sql;

    private static final long serialVersionUID = -5530992661002750620L;

    public SQLRoot() {
    }

    public SQLRoot(SQLQuery sqlQuery) {
        this();
        addQuery(sqlQuery);
    }

    public void addQuery(SQLQuery sqlQuery) {
        if( sqlQueryList == null )
            sqlQueryList = new SQLQueryList();
        sqlQueryList.add(sqlQuery);
    }

    public int getQueryType() {
        if( sqlQueryList == null || sqlQueryList.size() == 0 )
            return -1;
        // Only the first query's id is reported; for example, a root started with newSelect gives
        // SQLQuery.idSELECT. With a null or empty list the result is -1.
        return sqlQueryList.get(0).GetQueryID();
    }

    public SQLRoot clone() {
        try {
            // Object.clone copies only the reference to the list, so the copy's list is replaced
            // by its own clone; how deep that goes is up to SQLQueryList.clone.
            SQLRoot res = (SQLRoot) super.clone();
            if (sqlQueryList != null)
                res.sqlQueryList = (SQLQueryList) sqlQueryList.clone();
            return res;
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked so that clone needs no throws clause.
            throw new RuntimeException("can't clone", e);
        }
    }

    public String toString() {
        return sqlQueryList.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SQLRoot sqlRoot = (SQLRoot) o;

        // Two roots are equal when their query lists are equal, with two null lists counting as
        // equal; sql is ignored, matching hashCode.
        if (sqlQueryList != null ? !sqlQueryList.equals(sqlRoot.sqlQueryList) : sqlRoot.sqlQueryList != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return sqlQueryList != null ? sqlQueryList.hashCode() : 0;
    }

    public void clear() {
        // An existing list is emptied in place rather than replaced, so anyone holding a reference
        // to it sees the change; only a null list is replaced.
        sql = null;
        if( sqlQueryList != null )
            sqlQueryList.clear();
        else
            sqlQueryList = new SQLQueryList();
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
    //------------------------------------------------


    public SQLSelect getSelect() {
        // The typed getters cast the first query without a check, so a mismatched query kind
        // throws ClassCastException.
        return (SQLSelect)sqlQueryList.get(0);
    }

    public SQLInsert getInsert() {
        return (SQLInsert)sqlQueryList.get(0);
    }

    public SQLUpdate getUpdate() {
        return (SQLUpdate)sqlQueryList.get(0);
    }

    public SQLDelete getDelete() {
        return (SQLDelete)sqlQueryList.get(0);
    }

    private boolean isSelect() {
        // The is* checks also read index 0, so they need a non-empty list; they decide which
        // branch the facade methods below take.
        return sqlQueryList.get(0).GetQueryID() == SQLQuery.idSELECT;
    }

    private boolean isInsert() {
        return sqlQueryList.get(0).GetQueryID() == SQLQuery.idINSERT;
    }

    private boolean isUpdate() {
        return sqlQueryList.get(0).GetQueryID() == SQLQuery.idUPDATE;
    }

    private boolean isDelete() {
        return sqlQueryList.get(0).GetQueryID() == SQLQuery.idDELETE;
    }

    //-----------------------------------------------
    public SQLSelectList getSelectList() {
        SQLSelect sqlSelect = getSelect();
        // An empty select list is created and installed when none exists, so fields can be added
        // without a prior setup call.
        if( sqlSelect.getSelectList() == null )
            sqlSelect.setSelectList(new SQLSelectList());
        return sqlSelect.getSelectList();
    }

    private SQLSelectList setSelectList(SQLSelectList selectLis) {
        SQLSelect sqlSelect = getSelect();
        if( sqlSelect.getSelectList() == null )
            sqlSelect.setSelectList(new SQLSelectList());
        return sqlSelect.getSelectList();
    }

    private SQLList<SQLElement> getInsertValuesList() {
        return getInsert().getValues();

    }

    private SQLList<SQLExpression> getUpdateValuesList() {
        return getUpdate().getAssignments();
    }

    private SQLFrom getFrom() {
        // Only a select has a FROM here. It is created on demand, and any other query kind throws
        // UnsupportedOperationException.
        if( isSelect() ) {
            SQLSelect sqlSelect = getSelect();
            SQLFrom sqlFrom = sqlSelect.getFrom();
            if( sqlFrom == null ) {
                sqlFrom = new SQLFrom();
                sqlSelect.setFrom(sqlFrom);
            }
            return sqlFrom;
        }
        else
            throw new UnsupportedOperationException("unsupport for non select");
    }

    public void setFrom(SQLFrom sqlFrom) {
        if( isSelect() )
            getSelect().setFrom(sqlFrom);
        else
            throw new UnsupportedOperationException("setFrom(SQLFrom from) support for select only");
    }

    public void newSelect() {
        clear();
        addQuery(new SQLSelect());
    }

    public void addSelectFields(String... fieldNames ) {
        // The table is looked up once through getTable (the last FROM entry, or its alias), and
        // every listed field is qualified with it.
        String table = getTable();
        SQLSelectList selectList = getSelectList();
        for (String fieldName : fieldNames) {
            selectList.add(new SQLField(table, fieldName));
        }
    }

    public void addSelectField(String fieldName) {
        // This needs a FROM with at least one entry already, because getTable reads the last one.
        String table = getTable();
        getSelectList().add(new SQLField(table, fieldName));
    }

    public void addSelectField(String table, String fieldName) {
        getSelectList().add(new SQLField(table, fieldName));
    }

    public void addSelectField(String table, String fieldName, String alias) {
        getSelectList().add(new SQLAlias(new SQLField(table, fieldName), alias));
    }

    public void addSelectField(SQLElement field) {
        getSelectList().add(field);
    }

    public void addSelectExpressions(SQLElement... expressions) {
        SQLSelectList selectList = getSelectList();
        for (SQLElement expression : expressions) {
            selectList.add(expression);
        }
    }

    public void clearSelectList() {
        getSelectList().clear();
    }

    public void clearOrder() {
        getSelect().setOrder(null);
    }

    public void addTable(String table) {
        // For query kinds other than select, the table is silently ignored rather than rejected;
        // setTable is the way to set the table of those kinds.
        if( isSelect() )
            getFrom().add(new SQLField(table, false));
    }

    public void addTable(String table, String alias) {
        if( isSelect() )
            getFrom().add(new SQLAlias(new SQLField(table, false), alias));
    }

    public void addTable(SQLElement element) {
        if( isSelect() )
            getFrom().add(element);
    }

    public void addSelectToFrom(SQLSelect sqlSelect, String alias) {
        // The subquery is wrapped in SQLSubQuery and given an alias; if it is the last FROM entry,
        // getTable returns that alias.
        if( isSelect() )
            getFrom().add(new SQLAlias(new SQLSubQuery(sqlSelect), alias));
    }

    public void setTable(String table) {
        // For a select, this replaces the whole FROM with the one table. For delete, insert and
        // update it sets the query's own table, and other query kinds are left unchanged without
        // error.
        if( isSelect() ) {
            SQLFrom sqlFrom = getFrom();
            sqlFrom.clear();
            sqlFrom.add(new SQLField(table, false));
        } else if( isDelete() ) {
            getDelete().setTable(new SQLField(table, false));
        } else  if( isInsert() )
            getInsert().setTable(new SQLField(table, false));
        else if( isUpdate() )
            getUpdate().setTable(new SQLField(table, false));
    }

    public String getTable() {
        String table = null;
        if( isSelect() ) {
            SQLSelect sqlSelect = getSelect();
            // Precondition: the select already has a FROM with at least one entry, and only the
            // last entry decides the result.
            int fromSize = sqlSelect.getFrom().size();
            SQLElement sqlElementTable = sqlSelect.getFrom().get(fromSize - 1);
            // 2 - plain field element, otherwise an alias
            if( sqlElementTable.GetElementID() == SQLElement.idSQLField ) {
                table = ((SQLField)sqlElementTable).getTable();
            } else {
                // Any other element is cast to SQLAlias and its alias returned; for example, after
                // addTable("orders", "o") the result is "o".
                table = ((SQLAlias)sqlElementTable).getAlias();
            }
        } else if( isDelete() ) {
            table = getDelete().getTable().getTable();
        } else  if( isInsert() )
            table = getInsert().getTable().getTable();
        else if( isUpdate() )
            table = ((SQLField)getUpdate().getTable()).getTable();
        // Stays null for query kinds that no branch matches.
        return table;
    }
    //-----------------------------------------------

    public void setWhere(SQLWhere sqlWhere) {
        // Replaces the whole WHERE part for select, delete or update; any other query kind throws
        // UnsupportedOperationException.
        if( isSelect() ) {
            getSelect().setWhere(sqlWhere);
        } else if( isDelete() ) {
            getDelete().setWhere(sqlWhere);
        } else if( isUpdate() )
            getUpdate().setWhere(sqlWhere);
        else
            throw new UnsupportedOperationException("setWhere(SQLWhere where) support for select, insert, update only");
    }

    public void setWhere(SQLElement expressions) throws ExtraFuncException {
        // The current WHERE is cleared first so that the merge starts from empty; it then uses the
        // same operator id as addWhereAnd.
        setWhere((SQLWhere) null);
        addWhere(expressions, 18);
    }

    public void addWhere(SQLElement expressions, int operId) throws ExtraFuncException {
        // All WHERE merging goes through ExtraFunc.addWhere, which receives this root and operId,
        // the operator used to combine the new expressions with what is there.
        ExtraFunc.addWhere(this, operId, expressions);
    }

    // 18 - AND
    public void addWhereAnd(SQLElement expressions) throws ExtraFuncException {
        ExtraFunc.addWhere(this, 18, expressions);
    }

    // 20 - OR
    public void addWhereOr(SQLElement expressions) throws ExtraFuncException {
        ExtraFunc.addWhere(this, 20, expressions);
    }

    private SQLWhere getWhere() {
        SQLWhere sqlWhere = null;
        if( isSelect() )
            sqlWhere = getSelect().getWhere();
        else if( isDelete() )
            sqlWhere = getDelete().getWhere();
        else if( isUpdate() )
            sqlWhere = getUpdate().getWhere();
        else
            throw new UnsupportedOperationException("getWhere() support for select, insert, update only");
        if( sqlWhere == null ) {
            sqlWhere = new SQLWhere();
            setWhere(sqlWhere);
        }
        return sqlWhere;
    }
    //-----------------------------------------------

    public void addOrder(SQLOrderElement orderElement) {
        // Select only: for other query kinds the order element is dropped without error. The ORDER
        // part is created on first use.
        if( isSelect() ) {
            SQLOrder sqlOrder = getSelect().getOrder();
            if( sqlOrder == null ) {
                sqlOrder = new SQLOrder();
                getSelect().setOrder(sqlOrder);
            }
            sqlOrder.add(orderElement);
        }
    }

    //-----------------------------------------------
    public void newInsert(SQLInsert.TypeInsert typeInsert, String table) {
        clear();
        // The table is set on the new SQLInsert directly rather than through setTable.
        SQLInsert sqlInsert = new SQLInsert(typeInsert);
        addQuery(sqlInsert);
        sqlInsert.setTable(new SQLField(table, false));
    }

    public void newInsert(String table) {
        // Defaults to the VALUES form of insert.
        newInsert(SQLInsert.TypeInsert.VALUES, table);
    }

    public void newDelete(String table) {
        clear();
        // The query must be added before setTable, because setTable branches on the first query's
        // id; newUpdate keeps the same order.
        addQuery(new SQLDelete());
        setTable(table);
    }

    public void addRecord(String fieldName, Object value) {
        // Wraps the value with the one-argument SQLConst constructor. The overload below passes
        // format as the constant's type instead.
        addRecord(fieldName, new SQLConst(value));
    }

    public void addRecord(String fieldName, Object value, int format) {
        addRecord(fieldName, new SQLConst(value, format));
    }

    public void addRecord(String fieldName, SQLElement value) {
        // Insert records go to SQLInsert.addElement with a field that has no table. Update records
        // become ASSIGN expressions whose field is qualified by getTable. For select and delete
        // the call does nothing.
        if( isInsert() ) {
            getInsert().addElement(new SQLField(fieldName), value);
        } else if( isUpdate() ) {
            getUpdateValuesList().add(new SQLExpression(SQLOperator.ASSIGN,
                    new SQLField(getTable(), fieldName), value));
        }

    }

    public void clearInsertValues() {
        // Throws ClassCastException unless the current query is an insert, because getInsert
        // casts.
        getInsertValuesList().clear();
    }

    //-----------------------------------------------
    public void newUpdate(String tableName) {
        clear();
        // As in newDelete, the root is cleared and an empty update is added before its table is
        // named.
        addQuery(new SQLUpdate());
        setTable(tableName);
    }

}
