package com.galsavex.wc.jdbc;

/**
 * Access of a DBMS to the database that holds the metamodel (WcDbmsSupports.MetaDb).
 */
public interface MetaDBInterface {
}
