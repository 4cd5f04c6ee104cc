/*
 * Base of the DXF table entries: the name, which is the only value read back here, and the flags.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

/**
 * Entry of a DXF table (TABLES section): its name and standard flags.
 */
public class TableEntity {
    private String name;
    private int flags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
