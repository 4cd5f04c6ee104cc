package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.SQLNode;

public class SQLPartQuery extends SQLNode {

    /**
     * Kinds returned by getPartID. Each subclass constructor sets its own kind, and -1 means none
     * was set.
     */
    public static final int idUnionSelect = 0;
    public static final int idFrom = 1;
    public static final int idGroup = 2;
    public static final int idWhere = 3;
    public static final int idHaving = 4;
    public static final int idJoinList = 5;
    public static final int idJoin = 6;
    public static final int idOrder = 7;
    public static final int idSelectList = 8;

    protected int partID = -1;

    private static final long serialVersionUID = -6017026198005327889L;

    public int getPartID() {
        return partID;
    }

    public SQLPartQuery() {
        nodeID = 2;
    }
}
