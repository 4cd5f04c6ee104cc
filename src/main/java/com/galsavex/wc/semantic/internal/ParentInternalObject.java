/*
 * Link from a child window back to the fact window it was opened from, holding that window's
 * facade and the model column the relation was followed from; both are set once in the
 * constructor.
 */
package com.galsavex.wc.semantic.internal;

/**
 * The fact window a window was opened from (by following a relation up) and the column of that
 * window the relation was followed from. Saving a key in the child window writes it back there.
 */
public class ParentInternalObject {
    /**
     * The window that receives the key chosen in the child window.
     */
    private FactInternalFacade factInternalFacade;
    private int column;

    public ParentInternalObject(FactInternalFacade factInternalFacade, int column) {
        this.factInternalFacade = factInternalFacade;
        this.column = column;
    }

    public FactInternalFacade getFactInternalFacade() {
        return factInternalFacade;
    }

    /**
     * Model column of the parent window's fact table.
     */
    public int getColumn() {
        return column;
    }
}
