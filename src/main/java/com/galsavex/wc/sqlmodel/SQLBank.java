/*
 * Holds one public raw list of comments, created empty per instance.
 */
package com.galsavex.wc.sqlmodel;

import java.util.ArrayList;

public class SQLBank {

    /** The comments. */
    public ArrayList comments = new ArrayList();

}
