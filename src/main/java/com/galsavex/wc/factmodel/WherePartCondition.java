package com.galsavex.wc.factmodel;

/**
 * класс-условие, вида значение атрибута оператор значение
 * либо значение атрибута операция со значением
 *
 */
public class WherePartCondition implements WherePartObject{
    private static final long serialVersionUID = -1512408861355010094L;
    private Object value = null;
    private int factDscrAttrId = 0;
    private WherePartTypes operCode;

    /**
     * The attribute id as the metamodel hands it out (an Integer, or its text).
     */
    public WherePartCondition(Object factDscrAttrId, WherePartTypes operCode, Object value) {
        this.factDscrAttrId = WherePartIn.toAttrId(factDscrAttrId);
        this.operCode = operCode;
        this.value = value;
    }

    /**
     * The value stays null with this constructor.
     */
    public WherePartCondition(Object factDscrAttrId, WherePartTypes operCode) {
        this.factDscrAttrId = WherePartIn.toAttrId(factDscrAttrId);
        this.operCode = operCode;
    }

    public int getFactDscrAttrId() {
        return factDscrAttrId;
    }

    public Object getValue() {
        return value;
    }

    public WherePartTypes getOper() {
        return operCode;
    }

    /**
     * This is a shallow copy, so the clone and the original share the same value object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
