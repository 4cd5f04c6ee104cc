/*
 * Supplies an English bundle with no entries, so every lookup falls through to its parent bundle.
 */
package com.galsavex.wc.constructor2.resources;

import java.util.ListResourceBundle;

public class Constants_en extends ListResourceBundle {
    public Object [][] getContents() {
        return contents;
    }
    static final Object[][] contents = new String[][] {
    };
}
