/*
 * Executes an SQL UPDATE, preferring a direct path when the statement is, or can be turned into, a
 * simple update keyed on the table's primary key field. On that path the update is cloned,
 * analysed by a semantic analyzer configured here, and run through the DBMS functions on the
 * shared connection. The affected row count is stored when counting is requested. Otherwise empty
 * STRING and CLOB constants are set to null and the superclass's execute runs the statement.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.jdbc.TableAccessInterface;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.SemanticAnalyzer;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import org.jetbrains.annotations.NotNull;

final class DDAUpdateCommand extends DDACommand<SQLUpdate> {
    DDAUpdateCommand(
            @NotNull SQLUpdate sqlUpdate, @NotNull SqlLogicalType sqlType, @NotNull BankValue bank,
            @NotNull TableAccessInterface tableAccess) {
        super(sqlUpdate, sqlType, bank, tableAccess);
    }

    @Override
    public void execute(ConnectionSource conn, CallbackSemanticParams callbackSemanticParams, boolean isPeek, CalcRecordsCount recordsCount) throws DDAException {
        try {
            SQLUpdate sqlData = getSQLStructure();

            // Conversion is tried only when the table is found in the bank's metamodel and has a
            // primary key field; a null result from tryToConvert keeps the original update.
            if (!(sqlData instanceof SQLSimpleUpdate)) {
                TableValue tableValue = TableValue.getTableByName(sqlData.getSqlTable().getTable(), this.getBank().getMetaModelManager());
                if (tableValue != null && tableValue.getPkTableField() != null) {
                    SQLUpdate sqlSimple = SQLSimpleUpdate.tryToConvert(sqlData, tableValue.getPkTableField().getName());
                    if (sqlSimple != null) {
                        sqlData = sqlSimple;
                    }
                }
            }

            if (sqlData instanceof SQLSimpleUpdate) {
                try {
                    // Analysis works on a copy rather than the command's stored structure.
                    sqlData = sqlData.clone();
                } catch (CloneNotSupportedException e) {
                    throw new DDAException(0, e);
                }
                analyseSimple(sqlData, callbackSemanticParams, isPeek);
                SQLSimpleUpdate sqlSimpleUpdate = (SQLSimpleUpdate)sqlData;
                SQLField table = ExtraFunc.getAnySqlTable(sqlData);
                // The shared connection is used whether or not a transaction is open.
                int rows = conn.getDbFunctions(table).executeSimpleUpdate(conn.getSharedConnection(table), sqlSimpleUpdate, getTableAccess());
                // Delayed and Immediate counting both record the exact count returned here.
                if (recordsCount != CalcRecordsCount.None) {
                    setRowCount(rows);
                }
            } else {
                // Constants of the stored structure are changed in place on this path; for example
                // SET name = '' is sent with a null value instead of an empty string.
                for (int i = 0; i < sqlData.size(); i++) {
                    SQLElement element = sqlData.getValue(i);
                    if (element instanceof SQLConst) {
                        SQLConst c = (SQLConst) element;
                        if (c.getType() == FieldTypes.STRING || c.getType() == FieldTypes.CLOB) {
                            if ("".equals(c.getValue())) {
                                c.setValue(null);
                            }
                        }
                    }
                }
                super.execute(conn, callbackSemanticParams, isPeek, recordsCount);
            }
        } finally {
        }
    }

    private void analyseSimple(SQLUpdate sqlQuery, CallbackSemanticParams callbackSemanticParams, boolean isPeek) throws DDAException {
        // Configures the analyzer for a simple update: isPeek goes to setAccessRights, field
        // normalization and template mode are on, and the rewriting options for the select list,
        // asterisk, aliases, order elements and form execution are off.
        final WcDbms dbmsSpecific;
        try {
            // The analyzer's templates come from the bank's DBMS type; an unknown type fails as
            // UNHANDLED_EXCEPTION.
            dbmsSpecific = WcDbmsFactory.getInstance().getDbms(this.getBank().getDbmsType());
        } catch (DbmsException e) {
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
        }

        final SemanticAnalyzer semanticAnalyzer = new SemanticAnalyzer();
        semanticAnalyzer.setAccessRights(isPeek);
        semanticAnalyzer.setNormalizeField(true);
        semanticAnalyzer.setReplaceFieldToFunc(false);
        semanticAnalyzer.setModificationSelectList(false);
        semanticAnalyzer.setExecuteForm(false);
        semanticAnalyzer.setReplaceAsterisk(false);
        semanticAnalyzer.setReplaceWhereAndOrderAliases(false);
        semanticAnalyzer.setReplaceOrderElements(false);
        semanticAnalyzer.setTemplate(true);
        semanticAnalyzer.setTemplates(dbmsSpecific.getStd2specialTemplates());
        semanticAnalyzer.setCallbackSemanticParams(callbackSemanticParams);

        try {
            // The analyzer runs over an SQLRoot wrapping the cloned update that execute then runs.
            semanticAnalyzer.execute(new SQLRoot(sqlQuery));
        } catch (SemanticAnalyzerException e) {
            // Access-rights failures map to NO_ENOUGH_RIGHTS, matching the select command; all
            // other failures map to UNHANDLED_EXCEPTION.
            if (e.getFirstWCException() instanceof AccessRightsException) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
            } else {
                throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
            }
        }
    }
}
