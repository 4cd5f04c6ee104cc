package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.SQLQuery;

/**
 * A query that reads rows: a SELECT or a UNION of selects.
 */
public abstract class SQLAbstractSelect extends SQLQuery {

    private static final long serialVersionUID = -8062437181519416409L;

    @Override
    public abstract SQLAbstractSelect clone() throws CloneNotSupportedException;
}
