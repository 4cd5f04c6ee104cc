/*
 * Holds the objects in a list made with the set; getObjects returns that live list, not a copy, so
 * formats fill a set by adding to it.
 */
package com.galsavex.wc.jdbc.importexport.temp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects that a format writes or has read.
 */
public class ImportExportSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<ImportExportObject> objects = new ArrayList<ImportExportObject>();

    public List<ImportExportObject> getObjects() {
        return objects;
    }
}
