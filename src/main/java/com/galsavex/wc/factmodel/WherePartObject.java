package com.galsavex.wc.factmodel;

import java.io.Serializable;

public interface WherePartObject extends Serializable, Cloneable {
    int getFactDscrAttrId();
    Object getValue();
    WherePartTypes getOper();
    /**
     * Redeclared as public so callers can clone through the interface type. Object.clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * The attribute id as an object, comparable with the metamodel's ids.
     */
    default Object getFieldId() {
        return Integer.valueOf(getFactDscrAttrId());
    }
}
