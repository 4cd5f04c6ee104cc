/*
 * Base of the import and export formats. A subclass sets name and fileExt in its constructor and
 * implements write and read over an ImportExportSet. toString returns the name, so a format prints
 * as its name.
 */
package com.galsavex.wc.jdbc.importexport.temp;

import java.io.BufferedWriter;
import java.io.InputStream;

/**
 * A file format of import and export: its name, the extension of its files, and how a set of
 * objects is written to and read from such a file.
 */
public abstract class Format {
    protected String name;
    protected String fileExt;

    public String getName() {
        return name;
    }

    public String getFileExt() {
        return fileExt;
    }

    protected abstract void write(BufferedWriter writer, ImportExportSet objects) throws Exception;

    protected abstract ImportExportSet read(InputStream in) throws Exception;

    @Override
    public String toString() {
        return name;
    }
}
