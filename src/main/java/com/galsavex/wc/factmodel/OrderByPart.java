/*
 * One sort key for a query: a fact descriptor attribute id and whether ordering is ascending.
 */
package com.galsavex.wc.factmodel;

import java.io.Serializable;

public class OrderByPart implements Serializable, Cloneable {
    private static final long serialVersionUID = -4917133505545934965L;
    private int factDscrAttrId = 0;
    private boolean asc;

    public OrderByPart(int factDscrAttrId, boolean asc) {
        this.factDscrAttrId = factDscrAttrId;
        this.asc = asc;
    }

    public int getFactDscrAttrId() {
        return factDscrAttrId;
    }

    public boolean isAscending() {
        return asc;
    }

    /**
     * A field-by-field copy is enough because both fields are primitives; Filter.clone relies on
     * this to duplicate its order list.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
