/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galsavex.wc.swing.component.util;

class FilteredTableModel$1 {

}
