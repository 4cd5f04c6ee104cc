/*
 * Maps each join kind to SQLJoin's type code, which getId returns and which need not equal the
 * ordinal.
 */
package com.galsavex.wc.sqlmodel.partquerys;

/**
 * Join kinds with the type codes of SQLJoin.
 */
public enum SQLJoinType {
    LEFT(SQLJoin.LEFT), RIGHT(SQLJoin.RIGHT), FULL(SQLJoin.FULL), INNER(SQLJoin.INNER);

    private final int id;

    SQLJoinType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
