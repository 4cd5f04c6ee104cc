/*
 * Element kinds: adding or moving a constant shifts the ordinals that must equal SQLElement's ids.
 */
package com.galsavex.wc.sqlmodel.elements;

/**
 * Kinds of model elements, in the order of the id constants of SQLElement (ordinal == id).
 */
public enum SQLElementType {
    OPERATOR, EXPRESSION, FIELD, FUNC, SUBQUERY, CONDITIONAL, ORDER, ALIAS, PARAMETER, CONST, LIST, PATTERN
}
