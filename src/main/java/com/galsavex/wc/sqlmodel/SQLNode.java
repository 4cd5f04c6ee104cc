/*
 * Abstract base for SQL model nodes. nodeID starts at -1 and subclasses set it to one of the id
 * constants, as SQLQuery does with idQuery. GetNodeID reports it, and the base clone is Object's
 * field copy.
 */
package com.galsavex.wc.sqlmodel;

import java.io.Serializable;

public abstract class SQLNode implements Cloneable, Serializable {

    //TODO Добавить элементы до ключевых слов SQL
    public static final int idElement = 0;
    public static final int idQuery = 1;
    public static final int idQueryList = 3;
    public static final int idPart = 2;

    protected int nodeID = -1;


    private static final long serialVersionUID = -5943548993169573752L;

    protected SQLNode() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int GetNodeID() {
        return nodeID;
    }
}
