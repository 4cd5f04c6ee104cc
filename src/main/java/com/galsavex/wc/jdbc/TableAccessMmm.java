/*
 * Answers table-path requests by passing them to the bank value given at construction. Whether an
 * archive path is chosen, and when null comes back, is decided by BankValue.getTablePath.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.metamodel.valueobject.BankValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table access through the metamodel: the path of a table is the "path" property of the fact
 * cartridge that holds it in the bank.
 */
public class TableAccessMmm implements TableAccessInterface {
    private final BankValue bank;

    public TableAccessMmm(@NotNull BankValue bank) {
        this.bank = bank;
    }

    @Nullable
    public String getTablePath(String tableName, boolean archive) {
        return bank.getTablePath(tableName, archive);
    }
}
