/*
 * Token kinds that drive both header parsing and the record state machine.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

public enum Token {
    COMMENT, BLOCK, FIELD_VALUE, PRIMITIVE, COORDINATE, EOF, URL, FONT_NAME, TEXT
}
