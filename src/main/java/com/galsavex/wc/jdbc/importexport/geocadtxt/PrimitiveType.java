/*
 * Primitive kinds a PRIMITIVE token carries; ObjectCollector builds one primitive per kind.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

enum PrimitiveType {
    POLYGON, LINE, POINTS, IMAGE, TEXT
}
