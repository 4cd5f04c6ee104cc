package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.DBFunctions;
import com.galsavex.wc.jdbc.TableAccessInterface;
import com.galsavex.wc.jdbc.Template;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Класс, выполняющий команду из данных SQL.
 */
abstract class DDACommand<T extends SQLQuery> implements AutoCloseable {

    /**
     * Выражение для выполнения.
     */
    private final T sqlToRun;
    /**
     * Тип описанного SQL.
     */
    private final SqlLogicalType sqlType;

    /**
     * Банк данных.
     */
    private final BankValue bank;
    /**
     * Для доступа к метаданным.
     */
    private final TableAccessInterface tableAccess;

    /**
     * Количество записей, участвующих в запросе.
     */
    private int count = CalcRecordsCount.None.getResultConstant();

    /**
     * JDBC - обертка для выполнения команды.
     */
    private PreparedStatement stat;

    /**
     * Конструктор
     */
    protected DDACommand(@NotNull final T sqlToRun, @NotNull final SqlLogicalType sqlType, @NotNull final BankValue bank,
                         @NotNull final TableAccessInterface tableAccess) {
        this.sqlType = sqlType;
        this.sqlToRun = sqlToRun;
        this.bank = bank;
        this.tableAccess = tableAccess;
    }

    /**
     * Runs the command once. A copy of the query is analysed, turned into SQL for the DBMS of its
     * table, prepared on the shared connection and executed. On success the statement stays open
     * until close(). On failure it is closed and set to null before the DDAException is thrown.
     */
    public void execute(ConnectionSource source, CallbackSemanticParams callbackSemanticParams,
                        boolean onlyNesesseryFields, CalcRecordsCount calcRecordsCount) throws DDAException {
        //не оптимальное решение-копируем запрос - для прогона семантического анализатора
        final SQLQuery semanticSQLStructure;
        try {
            semanticSQLStructure = sqlToRun.clone();
        } catch (CloneNotSupportedException e) {
            throw new DDAException(0, e);
        }
        // Only the clone goes through the analyser, so the structure returned by getSQLStructure()
        // is unchanged. getErrorSqlText later relies on that unchanged query.
        analyse(semanticSQLStructure, callbackSemanticParams, onlyNesesseryFields);

        // One table field chooses the DBMS, the connection and the DB functions, so the generated
        // SQL, the statement and the parameter binding all match the same database.
        final SQLField anySqlTable = ExtraFunc.getAnySqlTable(semanticSQLStructure);

        //Получение запроса на выполнение
        String sql = null;
        // The list is passed empty, not null, so the generator collects the constants here as
        // prepared parameters instead of writing them into the SQL text.
        final List<SQLConst> preparedParams = new ArrayList<>(1);
        final WcDbms dbms = source.getDbms(anySqlTable);
        sql = getSQLText(dbms, semanticSQLStructure, preparedParams);
        Log.getLogger(this).log(Level.FINEST, sql);
        Log.getLogger(this).log(Level.FINEST, "parameters count: " + preparedParams.size());

        try {
            // The statement is kept in a field because the caller closes it later through close().
            stat = source.getSharedConnection(anySqlTable).prepareStatement(sql);
        } catch (final SQLException e) {
            // ERROR_SQL_PREPARE is used for a failure while preparing the statement, ERROR_SQL_EXECUTE
            // for a failure while binding or executing it.
            throw new DDAException(getErrorSqlText(dbms, sql, preparedParams), DDAErrors.ERROR_SQL_PREPARE, e);
        }

        try {
            setParameters(stat, preparedParams, source.getDbFunctions(anySqlTable));
            final int rowCount = stat.executeUpdate();
            if (calcRecordsCount != CalcRecordsCount.None) {
                // When no count is requested, count keeps its initial value,
                // CalcRecordsCount.None.getResultConstant().
                setRowCount(rowCount);
            }
        } catch (final Throwable e) {
            try {
                stat.close();
            } catch (final SQLException e1) {
                e1.printStackTrace();
            }
            stat = null;
            throw new DDAException(getErrorSqlText(dbms, sql, preparedParams), DDAErrors.ERROR_SQL_EXECUTE, e);
        }
    }

    /**
     * Получение описания запросов для вывода в сообщении об ошибке.
     *
     * @param dbms              - СУБД, для которой генерируется запрос
     * @param sqlWithRealParams - текст выполняемого запроса
     * @param preparedParams    - параметры запроса. Если null - то параметров нет.
     */
    @NotNull
    protected String getErrorSqlText(final WcDbms dbms, final String sqlWithRealParams,
                                     final List<SQLConst> preparedParams) {
        final StringBuilder sb = new StringBuilder();

        final BankValue b = getBank();
        if (b != null) {
            sb.append("BANK: ").append(b).append("\n");
        }

        // With no parameters the SQL text is already complete. Otherwise the unanalysed query is
        // generated again with a null list, so the constants appear inline. If that fails, the
        // failure is ignored so the error being reported is not replaced.
        if (CollectionUtil.isEmpty(preparedParams)) {
            sb.append(sqlWithRealParams);
        } else {
            try {
                sb.append("sql with consts: ").append(getSQLText(dbms, getSQLStructure(), null)).append("\n");
            } catch (final Throwable ignore) {
                //не получилось получить sql для получения строки с константами. Возможно из-за семантического анализа и маски доступа.
            }
            sb.append("sql without consts: ").append(sqlWithRealParams).append(" prepared = ").append(preparedParams);
        }
        return sb.toString();
    }

    /**
     * Установка значений параметров pstmt.
     *
     * @param pstmt  PreparedStatement
     * @param params значения параметров с указанием типов. Null - значений нет.
     */
    public static void setParameters(final PreparedStatement pstmt, final List<SQLConst> params,
                                     final DBFunctions dbFunctions) throws DDAException {
        //Установка значений параметров
        dbFunctions.setParameters(pstmt, params);
    }

    /**
     * Анализ SQL-запроса.
     */
    protected void analyse(final SQLQuery query, final CallbackSemanticParams callbackSemanticParams,
                           final boolean onlyNesesseryFields) throws DDAException {
        try {
            // onlyNesesseryFields is passed in two argument positions. The flag after null is true
            // only for the FactDscr SQL type.
            StandardQueryGenerator.analyse(query, callbackSemanticParams, null, onlyNesesseryFields,
                    getSqlType() == SqlLogicalType.FactDscr, onlyNesesseryFields, getTemplates());
        } catch (final SemanticAnalyzerException e) {
            // An access-rights cause is turned into NO_ENOUGH_RIGHTS and any other analyser error
            // into code 0, so callers can tell the two apart.
            if ((Object) e.getFirstWCException() instanceof AccessRightsException) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
            } else {
                throw new DDAException(0, e);
            }
        }
    }

    /**
     * The templates of the bank's DBMS, as the insert and update commands apply them.
     */
    protected List<Template> getTemplates() throws DDAException {
        try {
            return WcDbmsFactory.getInstance().getDbms(bank.getDbmsType()).getStd2specialTemplates();
        } catch (final DbmsException e) {
            throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
        }
    }

    @Override
    public void close() {
        // Can be called any number of times: stat is set to null after the first close.
        if (stat != null) {
            try {
                stat.close();
            } catch (final SQLException e) {
                e.printStackTrace();
            }
            stat = null;
        }
    }

    /**
     * Получение структуры SQL-запроса
     *
     * @return SQL-запрос
     */
    T getSQLStructure() {
        return sqlToRun;
    }

    /**
     * Сгенерировать строку типизированного SQL-выражения с подстановкой значений вместо констант.
     *
     * @param dbms         - СУБД, генератор которой используется
     * @param sqlStructure - запрос, из которого необходимо сгенерировать SQL-выражение
     * @param preparedList - список параметров. null - генерировать без параметров. Пустой список - вернется список констант.
     * @return строка SQL
     */
    protected String getSQLText(final WcDbms dbms, final SQLQuery sqlStructure,
                                @Nullable final List<SQLConst> preparedList) throws DDAException {
        try {
            final BaseSQLGenerator genSqlDdbms = dbms.getGenerator();
            // The constant list is set on the generator before every generate call. A null list
            // means constants are written inline; an empty list collects them as parameters. Any
            // failure becomes ERROR_SQL_GENERATE.
            genSqlDdbms.setConstList(preparedList);
            return genSqlDdbms.generate(sqlStructure, tableAccess);
        } catch (final Throwable e) {
            throw new DDAException(DDAErrors.ERROR_SQL_GENERATE, e);
        }
    }

    /**
     * Получение количества записей, затронутых в результате выполнения.
     */
    public int getRowCount() {
        return count;
    }

    /**
     * Установка количества записей, затронутых в результате выполнения.
     */
    protected void setRowCount(final int count) {
        this.count = count;
    }

    /**
     * @return Банк данных.
     */
    protected BankValue getBank() {
        return bank;
    }

    protected TableAccessInterface getTableAccess() {
        return tableAccess;
    }

    public SqlLogicalType getSqlType() {
        return sqlType;
    }
}
