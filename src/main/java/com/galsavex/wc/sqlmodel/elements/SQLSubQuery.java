/*
 * Wraps a select, possibly a UNION, as an SQL element that renders as the query in parentheses;
 * equality, hashing and cloning all follow the wrapped query.
 */
package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;

public class SQLSubQuery extends SQLElement {

    private SQLAbstractSelect select = null;
    private static final long serialVersionUID = 313132901655119131L;

    public SQLSubQuery() {
        // The other constructors chain here, so the element ID is set before the query is stored.
        elementID = 4;
        setSelect(null);
    }

    public SQLSubQuery(SQLSelect select) {
        this();
        setSelect(select);
    }

    /**
     * A subquery of any select, a UNION too.
     */
    public SQLSubQuery(SQLAbstractSelect select) {
        this();
        // Assigns the field directly, because setSelect accepts only SQLSelect.
        this.select = select;
    }

    /**
     * The select of the subquery; for a UNION its first select (getQuery gives the whole UNION).
     */
    public SQLSelect getSelect() {
        return select == null ? null : select.getFirstSelect();
    }

    public SQLAbstractSelect getQuery() {
        return select;
    }

    public void setSelect(SQLSelect select) {
        this.select = select;
    }

    @Override
    public SQLElement clone() throws CloneNotSupportedException {
        SQLSubQuery obj = (SQLSubQuery) super.clone();
        // Copies the wrapped query, so the clone and the original do not share it.
        if (select != null) obj.select = select.clone();
        return obj;
    }

    @Override
    public String toString() {
        return "( " + select.toString() + " )";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof admits subclasses, and two subqueries with null queries are equal.
        if (!(o instanceof SQLSubQuery)) return false;

        SQLSubQuery that = (SQLSubQuery) o;

        if (select != null ? !select.equals(that.select) : that.select != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return select != null ? select.hashCode() : 0;
    }
}
