/*
 * Serializable holder for the SQL condition element that the filter dialogs build; the no-argument
 * constructor leaves it null.
 */
package com.galsavex.wc.procedure.kras.ui.filter;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

import java.io.Serializable;

public class KrasTableFilter implements Serializable {

    private SQLElement element;

    public KrasTableFilter() {
    }

    public KrasTableFilter(SQLElement element) {
        this.element = element;
    }
    
    public SQLElement getElement() {
        return element;
    }
}
