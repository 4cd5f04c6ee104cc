/*
 * WHERE clause holding one condition element. The element constructor sets the part ID through
 * this() and stores the element with the inherited setElement. Rendering puts the keyword in front
 * of the inherited text.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

public class SQLWhere extends SQLWhereAndHaving {

    private static final long serialVersionUID = -5819139134709200207L;

    public SQLWhere() {
        partID = SQLPartQuery.idWhere;
    }

    /**
     * @param element SQLElement
     */

    public SQLWhere(final SQLElement element) {

        this();
        this.setElement(element);
    }

    public String toString() {

        final StringBuffer sb = new StringBuffer("WHERE ");
        sb.append(super.toString());
        return sb.toString();
    }
}
