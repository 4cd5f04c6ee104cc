/*
 * Query kinds whose ordinals must keep matching SQLQuery's id constants.
 */
package com.galsavex.wc.sqlmodel;

/**
 * Kinds of queries, in the order of the id constants of SQLQuery (ordinal == id).
 */
public enum SQLQueryType {
    SELECT, UNION, INSERT, UPDATE, DELETE
}
