/*
 * Names the kinds of lexical token, from keywords to COMMA and an EOF end marker.
 */
package com.galsavex.wc.jdbc.importexport.mapinforaster;

public enum Token {
    TABLE,
    VERSION,
    CHARSET,
    DEFINITION,
    FILE,
    TYPE,
    COORD,
    COMMA,
    LABEL,
    COORD_SYS,
    UNITS,
    EOF
}
