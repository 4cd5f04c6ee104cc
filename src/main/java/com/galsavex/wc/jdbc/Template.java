/*
 * Holds one pattern and replacement pair of SQL elements as an immutable, serializable value.
 * WcDbmsFactory.getTemplates builds these from parsed settings and hands the list to each DBMS it
 * constructs.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

import java.io.Serializable;

/**
 * One rewrite of standard SQL into a DBMS's own: the semantic analyzer replaces what matches the
 * pattern by the replacement.
 */
public class Template implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SQLElement pattern;
    private final SQLElement replacement;

    public Template(SQLElement pattern, SQLElement replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }

    public SQLElement getPattern() {
        return pattern;
    }

    public SQLElement getReplacement() {
        return replacement;
    }
}
