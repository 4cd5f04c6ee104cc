/*
 * A where-tree node with one operation and an ordered list of children of any length.
 * AddSqlProcessor folds the children left to right with that operation and checks each child in
 * checkForMainFdasOnly. The node has no attribute and no value of its own, so it reports -1 and
 * null. clone copies the children deeply.
 */
package com.galsavex.wc.filtermodel;

import com.galsavex.wc.factmodel.WherePartObject;
import com.galsavex.wc.factmodel.WherePartTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A where-part node that joins any number of parts with one operation, in the order they were
 * added.
 */
public class WherePartExpression implements WherePartObject {
    private static final long serialVersionUID = 2917461036745561620L;

    private final WherePartTypes operCode;
    /**
     * Not final, so that clone can replace it with the copied list.
     */
    private List<WherePartObject> parts = new ArrayList<WherePartObject>();

    public WherePartExpression(WherePartTypes operCode) {
        this.operCode = operCode;
    }

    public void add(WherePartObject part) {
        parts.add(part);
    }

    public List<WherePartObject> getParts() {
        return parts;
    }

    public WherePartTypes getOper() {
        return operCode;
    }

    /**
     * The node joins several parts and belongs to no single attribute, so it reports -1.
     */
    public int getFactDscrAttrId() {
        return -1;
    }

    public Object getValue() {
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        WherePartExpression ret = (WherePartExpression) super.clone();
        // Without a fresh list, super.clone would leave the copy sharing the original's list. Each
        // child is cloned too, so edits to either tree never reach the other.
        ret.parts = new ArrayList<WherePartObject>(parts.size());
        for (WherePartObject part : parts) {
            ret.parts.add((WherePartObject) part.clone());
        }
        return ret;
    }
}
