package com.galsavex.wc.jdbc;

import org.jetbrains.annotations.Nullable;

/**
 * Where the tables of a bank stand in the database, for the SQL generator and DB functions.
 */
public interface TableAccessInterface {

    /**
     * @param tableName name of the table in the metamodel.
     * @param archive   the table of the archive cartridges is meant.
     * @return schema (path) of the table in the database, or null for the default schema.
     */
    @Nullable
    String getTablePath(String tableName, boolean archive);
}
