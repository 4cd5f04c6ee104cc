/*
 * HAVING clause: it sets its part ID and puts the keyword in front of the text the inherited
 * rendering produces.
 */
package com.galsavex.wc.sqlmodel.partquerys;

public class SQLHaving extends SQLWhereAndHaving {

    private static final long serialVersionUID = 5530523044712163572L;

    public SQLHaving() {
        partID = SQLPartQuery.idHaving;
    }

    public String toString() {

        final StringBuffer sb = new StringBuffer("HAVING ");
        sb.append(super.toString());
        return sb.toString();
    }
}
