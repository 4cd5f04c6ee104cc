/*
 * Declares an empty class in the table package, with no fields or methods.
 */
package com.galsavex.wc.swing.component.table;

class CustomCellTable$1 {}
