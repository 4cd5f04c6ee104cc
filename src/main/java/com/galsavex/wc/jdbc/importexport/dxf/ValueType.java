/*
 * Value kinds TokenReader parses a pair's value text into.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

public enum ValueType {
    INTEGER,
    DOUBLE,
    STRING
}
