/*
 * Parses SQL for the standard DBMS with the base parser, quoting identifiers in double quotes.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.jdbc.BaseSQLParser;

/**
 * Parser of the standard DBMS: SQL-92 text with identifiers quoted by double quotes.
 */
public class StandardSQLParser extends BaseSQLParser {

    public StandardSQLParser() {
        super('"');
    }
}
