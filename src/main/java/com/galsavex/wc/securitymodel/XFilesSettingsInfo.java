/*
 * Plain serializable holder of a table's file-store settings and the current user's rights on its
 * files. Public fields are read and written directly; initError is set only when loading fails, so
 * callers check it before trusting the flags.
 */
package com.galsavex.wc.securitymodel;

import java.io.Serializable;

/**
 * What the attached files store of a table allows: whether its files are kept in the data base
 * (xdata) or in folders that can be read and written, whether the table has its own folder and a
 * writable trash folder, the rights on its files, and the error that stopped the settings from
 * loading (null when they loaded).
 */
public class XFilesSettingsInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets stored or transferred instances still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String initError;
    public boolean xdata;
    public boolean pathReadable;
    public boolean pathWritable;
    public boolean tablePathSet;
    public boolean trashPathWritable;
    public boolean canRead;
    public boolean canCreate;
    public boolean canEdit;
    public boolean canDelete;
}
