/*
 * GROUP BY clause: the keyword followed by the inherited comma-separated element list, filled
 * after construction.
 */
package com.galsavex.wc.sqlmodel.partquerys;

public class SQLGroup extends SQLFromAndGroup {

    private static final long serialVersionUID = 5808062998091402444L;

    public SQLGroup() {
        partID = SQLPartQuery.idGroup;
    }

    public String toString() {

        final StringBuffer sb = new StringBuffer("GROUP BY ");
        sb.append(super.toString());
        return sb.toString();
    }
}
