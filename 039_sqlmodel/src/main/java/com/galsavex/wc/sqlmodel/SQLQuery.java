package com.galsavex.wc.sqlmodel;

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
}
