package com.galsavex.wc.jdbc.bankmodify;

/**
 * Reads the structure of a database over a connection (WcDbmsSupports.StructDB).
 */
public interface StructureDB {
}
