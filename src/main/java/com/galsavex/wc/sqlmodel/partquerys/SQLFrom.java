/*
 * Renders the FROM clause by putting the keyword in front of the inherited comma-separated element
 * list.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

import java.util.List;

public class SQLFrom extends SQLFromAndGroup {

    private static final long serialVersionUID = -4237691041762601601L;

    public SQLFrom() {
        partID = SQLPartQuery.idFrom;
    }

    /**
     * @param elements list of <code>{@link SQLElement}</code>
     */

    public SQLFrom(final List<SQLElement> elements) {
        super(elements);
        // The super constructor used here does not set partID, so it must be set here or it would
        // stay at -1.
        this.partID = idFrom;
    }

    public String toString() {

        final StringBuffer sb = new StringBuffer();
        sb.append("FROM ");
        sb.append(super.toString());
        return sb.toString();
    }
}
