package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;

import org.jetbrains.annotations.Nullable;

public abstract class SQLQuery extends SQLNode {

    public final static int idSELECT = 0;
    public final static int idUNION = 1;
    public final static int idINSERT = 2;
    public final static int idUPDATE = 3;
    public final static int idDELETE = 4;

    /**
     * Stays -1 until a concrete query sets one of the constants above.
     */
    protected int QueryID = -1;

    private static final long serialVersionUID = -1363967404249705100L;

    protected SQLQuery() {
        nodeID = SQLNode.idQuery;
    }

    public int GetQueryID() {
        return QueryID;
    }

    @Override
    public SQLQuery clone() throws CloneNotSupportedException {
        return (SQLQuery) super.clone();
    }

    public SQLQueryType getQueryType() {
        return QueryID < 0 ? null : SQLQueryType.values()[QueryID];
    }

    /**
     * Equality and the hash depend only on the concrete class and QueryID, so two queries of the
     * same kind are equal here whatever their content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SQLQuery sqlQuery = (SQLQuery) o;

        if (QueryID != sqlQuery.QueryID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return QueryID;
    }

    /**
     * Makes the table the only table of the query. A query with no table of its own (a UNION)
     * has none to set and throws UnsupportedOperationException.
     */
    public void setTable(String table) {
        throw new UnsupportedOperationException("No table in " + getClass().getSimpleName());
    }

    /**
     * Joins the condition to the WHERE part by AND (or makes it the WHERE part). A query with no
     * WHERE part (INSERT, UNION) throws UnsupportedOperationException.
     */
    public void addWhereAnd(SQLElement condition) {
        throw new UnsupportedOperationException("No WHERE in " + getClass().getSimpleName());
    }

    /**
     * Adds the value of one field (INSERT values, UPDATE assignments). Queries without such a
     * list throw UnsupportedOperationException.
     */
    protected void addRecord(SQLField field, SQLElement value) {
        throw new UnsupportedOperationException("No field values in " + getClass().getSimpleName());
    }

    /**
     * Adds the field's value as a constant of the field type (FieldTypes).
     */
    public void addRecord(String field, @Nullable Object value, int type) {
        addRecord(new SQLField(field), new SQLConst(value, type));
    }

    /**
     * Adds the field's value as a constant of the value's own type.
     */
    public void addRecord(String field, @Nullable Object value) {
        addRecord(new SQLField(field), new SQLConst(value));
    }

    /**
     * The condition joined to where by AND; the condition alone when where is null.
     */
    protected static SQLWhere andWhere(@Nullable SQLWhere where, SQLElement condition) {
        if (where == null || where.getElement() == null) {
            return new SQLWhere(condition);
        }
        return new SQLWhere(new SQLExpression(SQLOperator.AND, where.getElement(), condition));
    }

    /**
     * Makes the condition the WHERE part. Queries with no WHERE part throw
     * UnsupportedOperationException.
     */
    public void setWhere(SQLElement condition) {
        throw new UnsupportedOperationException("No WHERE in " + getClass().getSimpleName());
    }
}
