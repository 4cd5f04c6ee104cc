/*
 * Keeps the values in a LinkedHashMap, so iteration follows the order in which names were first
 * put; getValues returns the live map for callers to fill and read.
 */
package com.galsavex.wc.jdbc.importexport.temp;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Semantic (attribute) values of an imported or exported object, by field name, in field order.
 */
public class SemanticObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Map<String, Object> getValues() {
        return values;
    }
}
