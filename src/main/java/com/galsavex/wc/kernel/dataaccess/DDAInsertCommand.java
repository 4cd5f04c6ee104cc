/*
 * Runs an INSERT by one of two paths. An insert on a table with a primary key that SQLSimpleInsert
 * can convert is analysed with a lighter semantic analysis and executed through
 * DBFunctions.executeSimpleInsert, counting one row. Every other insert has empty string constants
 * in a VALUES list set to null and then runs the generic sequence of DDACommand.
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
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.SemanticAnalyzer;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * Команда INSERT.
 */
final class DDAInsertCommand extends DDACommand<SQLInsert> {

    /**
     * JDBC - обертка для выполнения команды.
     */
    private PreparedStatement stat;

    /**
     * Конструктор
     */
    DDAInsertCommand(@NotNull final SQLInsert sqlToRun, @NotNull final SqlLogicalType sqlType,
                     @NotNull final BankValue bank, @NotNull final TableAccessInterface tableAccess) {
        super(sqlToRun, sqlType, bank, tableAccess);
    }

    @Override
    public void execute(ConnectionSource source, CallbackSemanticParams callbackSemanticParams, boolean onlyNesesseryFields, CalcRecordsCount calcRecordsCount) throws DDAException {
        try {
            final SQLInsert insert = getSQLStructure();
            SQLInsert result = insert;
            // An insert that already is a SQLSimpleInsert skips the conversion attempt.
            if (!(insert instanceof SQLSimpleInsert)) {
                // The table is looked up in the metamodel of the bank; an unknown table or one
                // without a primary key keeps the original insert.
                TableValue table = TableValue.getTableByName(insert.getSqlTable().getTable(), getBank().getMetaModelManager());
                SQLInsert newInsertTmp = null;
                if (table != null && table.getPkTableField() != null) {
                    // Если у таблицы есть PK, пытаемся сделать простую вставку
                    newInsertTmp = SQLSimpleInsert.tryToConvert(insert, table.getPkTableField().getName());
                    if (newInsertTmp != null) {
                        result = newInsertTmp;
                    }
                }
            }
            if (result instanceof SQLSimpleInsert) {
                //не оптимальное решение-копируем запрос - для прогона семантического анализатора
                final SQLQuery semanticSQLStructure;
                try {
                    // Analysis runs on a copy, so the stored insert stays as it was given.
                    semanticSQLStructure = result.clone();
                } catch (CloneNotSupportedException e) {
                    throw new DDAException(0, e);
                }
                analyseSimple(semanticSQLStructure, callbackSemanticParams, onlyNesesseryFields);
                // The cast relies on the clone of a SQLSimpleInsert being a SQLSimpleInsert.
                final SQLSimpleInsert simpleInsert = (SQLSimpleInsert) semanticSQLStructure;
                SQLField first = ExtraFunc.getAnySqlTable(semanticSQLStructure);
                // The connection and DBMS functions are picked by a table of the analysed query,
                // as the base execute does.
                source.getDbFunctions(first)
                        .executeSimpleInsert(source.getSharedConnection(first), simpleInsert, getTableAccess());
                // A simple insert adds exactly one row, so that is the count recorded.
                if (calcRecordsCount != CalcRecordsCount.None) {
                    setRowCount(1);
                }
            } else {
                // заменить пустые строковые константы типов 1 и 5 на null
                if (result.getTypeInsert() == SQLInsert.TypeInsert.VALUES) {
                    for (int i = 0; i < result.size(); i++) {
                        final SQLElement value = result.getValue(i);
                        if (value instanceof SQLConst) {
                            final SQLConst constValue = (SQLConst) value;
                            if (constValue.getType() == FieldTypes.STRING || constValue.getType() == FieldTypes.CLOB) {
                                if ("".equals(constValue.getValue())) {
                                    constValue.setValue(null);
                                }
                            }
                        }
                    }
                }
                // The generic path clones, analyses, generates, prepares and executes the insert,
                // and sets the row count from executeUpdate.
                super.execute(source, callbackSemanticParams, onlyNesesseryFields, calcRecordsCount);
            }
        } finally {
        }
    }

    @Override
    public void close() {
        // Releases the statement prepared by the generic path first.
        super.close();
        if (stat != null) {
            try {
                stat.close();
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A lighter analysis than the base analyse: it checks access rights when onlyNesesseryFields
     * is set and applies the templates of the bank's DBMS, with field normalization, asterisk and
     * alias replacement and select list and order rewriting all turned off.
     */
    private void analyseSimple(final SQLQuery query, final CallbackSemanticParams callbackSemanticParams,
                               final boolean onlyNesesseryFields) throws DDAException {
        WcDbms dbms;
        try {
            // A DBMS type with no known WcDbms becomes UNHANDLED_EXCEPTION.
            dbms = WcDbmsFactory.getInstance().getDbms(getBank().getDbmsType());
        } catch (final DbmsException e) {
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
        }
        final SemanticAnalyzer analiser = new SemanticAnalyzer();

        analiser.setAccessRights(onlyNesesseryFields);

        analiser.setNormalizeField(false);
        analiser.setReplaceFieldToFunc(false);
        analiser.setModificationSelectList(false);
        analiser.setExecuteForm(false);

        analiser.setReplaceAsterisk(false);
        analiser.setReplaceWhereAndOrderAliases(false);
        analiser.setReplaceOrderElements(false);

        // обработка шаблонов
        analiser.setTemplate(true);
        // The same special templates as getTemplates returns for the generic path, taken from the
        // bank's DBMS type.
        analiser.setTemplates(dbms.getStd2specialTemplates());
        analiser.setCallbackSemanticParams(callbackSemanticParams);

        try {
            // The analyser runs on the query wrapped in a new SQLRoot, and the changes land in the
            // cloned query.
            analiser.execute(new SQLRoot(query));
        } catch (final SemanticAnalyzerException e) {
            // Same mapping as the base analyse: an access-rights cause becomes NO_ENOUGH_RIGHTS
            // and any other analyser error code 0.
            if ((Object) e.getFirstWCException() instanceof AccessRightsException) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
            } else {
                throw new DDAException(0, e);
            }
        }
    }

}
