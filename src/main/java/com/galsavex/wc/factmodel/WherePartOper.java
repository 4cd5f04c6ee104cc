/*
 * A binary node joining two where parts with an operator, so that conditions nest into trees such
 * as (a AND b) OR c.
 */
package com.galsavex.wc.factmodel;

/**
 * класс-условие, вида значение оператор значение
 *
 */

public class WherePartOper implements WherePartObject {
    private static final long serialVersionUID = 7262087816411849923L;

    private WherePartObject left;
    private WherePartObject right;
    private WherePartTypes operCode;

    public WherePartOper(WherePartObject left, WherePartTypes operCode, WherePartObject right) {
        this.left = left;
        this.right = right;
        this.operCode = operCode;
    }

    public WherePartObject getLeft() {
        return left;
    }

    public WherePartObject getRight() {
        return right;
    }

    public WherePartTypes getOper() {
        return operCode;
    }

    public Object getValue() {
        return null;
    }

    public int getFactDscrAttrId() {
        // -1 marks that the node has no single attribute; the default getFieldId then yields -1 as
        // well.
        return -1;
    }

    public Object clone() throws CloneNotSupportedException {
        WherePartOper ret = (WherePartOper)super.clone();
        // The deep clone recurses down both subtrees; left and right must both be non-null, or
        // this throws NullPointerException.
        ret.left = (WherePartObject)left.clone();
        ret.right = (WherePartObject)right.clone();
        return ret;
    }
}
