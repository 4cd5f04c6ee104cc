/*
 * Base of the row-reading queries, letting callers reach a single SELECT whether the query is one
 * select or a union.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.SQLQuery;

/**
 * A query that reads rows: a SELECT or a UNION of selects.
 */
public abstract class SQLAbstractSelect extends SQLQuery {

    private static final long serialVersionUID = -8062437181519416409L;

    /**
     * The select itself, or the first select of a UNION.
     */
    public abstract SQLSelect getFirstSelect();

    /**
     * Only narrows the return type of the inherited clone, so callers get an SQLAbstractSelect
     * without a cast.
     */
    @Override
    public SQLAbstractSelect clone() throws CloneNotSupportedException {
        return (SQLAbstractSelect) super.clone();
    }
}
