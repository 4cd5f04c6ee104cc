/*
 * Three named formatting levels, from none through minimal to full.
 */
package com.galsavex.wc.sqlmodel;

public enum FormatType {
    NoFormat,
    MinimalFormat,
    FullFormat
}
