package com.galsavex.wc.factmodel;

public enum WherePartTypes {
    /**
     * Constants without an argument use the no-arg constructor, so getOper reports -1 for them.
     */
    IS_NULL, IS_NOT_NULL,
    STRING_STARTS_WITH, STRING_NOT_STARTS_WITH,
    STRING_CONTAINS, STRING_NOT_CONTAINS,
    STRING_EQUALS_IGNORE_CASE, STRING_NOT_EQUALS_IGNORE_CASE,
    IN_LIST, IN_SELECT,

    /**
     * Numbered constants report their own code through getOper.
     */
    NOT(0),
    BIT_NOT(1),
    MUL(2),
    DIV(3),
    MOD(4),
    ADD(5),
    SUB(6),
    LEFT_SHIFT(7),
    RIGHT_SHIFT(8),
    LESS_EQUAL(9),
    LESS(10),
    GREATER_EQUAL(11),
    GREATER(12),
    EQUAL(13),
    NOT_EQUAL(14),
    BIT_AND(15),
    BIT_XOR(16),
    BIT_OR(17),
    AND(18),
    XOR(19),
    OR(20),
    CONCAT(21),
    ASSIGN(22);

    WherePartTypes() {
        this.oper = -1;
    }

    WherePartTypes(int oper) {
        this.oper = oper;
    }

    private int oper = -1;
    public int getOper() {
        return oper;
    }
}
