/*
 * Base of the data-changing queries: each subclass reports the table it changes. The fixed
 * serialVersionUID keeps its serialized form stable.
 */
package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.sqlmodel.elements.SQLField;

/**
 * A query that changes one table: INSERT, UPDATE or DELETE.
 */
public abstract class SQLAbstractQuery extends SQLQuery {

    private static final long serialVersionUID = 4751327718405928151L;

    /**
     * The changed table (a table SQLField: getTable() is its name); null until set.
     */
    public abstract SQLField getSqlTable();
}
