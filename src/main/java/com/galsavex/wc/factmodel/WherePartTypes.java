/*
 * Names each kind of condition a where part can express: null tests, string matching, IN against a
 * list or a subquery, and SQL operators. Each constant stores an int code that getOper returns, so
 * callers can turn an operator constant into the matching SQLOperator code.
 */
package com.galsavex.wc.factmodel;

import com.galsavex.wc.sqlmodel.elements.SQLOperator;

public enum WherePartTypes {
    /**
     * Constants without an argument use the no-arg constructor, so getOper reports -1 for them.
     */
    IS_NULL, IS_NOT_NULL,
    STRING_STARTS_WITH, STRING_NOT_STARTS_WITH,
    STRING_CONTAINS, STRING_NOT_CONTAINS,
    STRING_EQUALS_IGNORE_CASE, STRING_NOT_EQUALS_IGNORE_CASE,
    /**
     * WherePartIn takes IN_LIST when built from a list and IN_SELECT when built from a subquery.
     */
    IN_LIST, IN_SELECT,

    /**
     * Constants given an operator report its SQLOperator code through getOper.
     */
    NOT(SQLOperator.NOT),
    BIT_NOT(SQLOperator.BIT_NOT),
    MUL(SQLOperator.MUL),
    DIV(SQLOperator.DIV),
    MOD(SQLOperator.MOD),
    ADD(SQLOperator.ADD),
    SUB(SQLOperator.SUB),
    LEFT_SHIFT(SQLOperator.LEFT_SHIFT),
    RIGHT_SHIFT(SQLOperator.RIGHT_SHIFT),
    LESS_EQUAL(SQLOperator.LESS_EQUAL),
    LESS(SQLOperator.LESS),
    GREATER_EQUAL(SQLOperator.GREATER_EQUAL),
    GREATER(SQLOperator.GREATER),
    EQUAL(SQLOperator.EQUAL),
    NOT_EQUAL(SQLOperator.NOT_EQUAL),
    BIT_AND(SQLOperator.BIT_AND),
    BIT_XOR(SQLOperator.BIT_XOR),
    BIT_OR(SQLOperator.BIT_OR),
    AND(SQLOperator.AND),
    XOR(SQLOperator.XOR),
    OR(SQLOperator.OR),
    CONCAT(SQLOperator.CONCAT),
    ASSIGN(SQLOperator.ASSIGN);

    WherePartTypes() {
        this.oper = -1;
    }

    WherePartTypes(int oper) {
        this.oper = oper;
    }

    /**
     * Field initializers run before the constructor body, so both constructors overwrite this
     * default.
     */
    private int oper = -1;
    public int getOper() {
        return oper;
    }
}
