/*
 * Runs a DELETE by handing the whole job to the generic analyse, prepare and execute sequence of
 * DDACommand.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.jdbc.TableAccessInterface;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import org.jetbrains.annotations.NotNull;

/**
 * Команда DELETE.
 */
final class DDADeleteCommand extends DDACommand<SQLDelete> {

    /**
     * Конструктор
     */
    DDADeleteCommand(@NotNull final SQLDelete sqlToRun, @NotNull final SqlLogicalType sqlType,
                     @NotNull final BankValue bank, @NotNull final TableAccessInterface tableAccess) {
        super(sqlToRun, sqlType, bank, tableAccess);
    }

    @Override
    public void execute(ConnectionSource source, CallbackSemanticParams callbackSemanticParams, boolean onlyNesesseryFields, CalcRecordsCount calcRecordsCount) throws DDAException {
        try {
            // Nothing is added to the base execute, so errors and the row count come from it
            // unchanged.
            super.execute(source, callbackSemanticParams, onlyNesesseryFields, calcRecordsCount);
        } finally {
        }
    }
}
