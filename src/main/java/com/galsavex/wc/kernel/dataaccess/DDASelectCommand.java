/*
 * Runs an analysed SELECT over JDBC and keeps its statement open so the caller can read the result
 * set afterwards, with optional row counting. execute analyses the query structure and chooses a
 * DBMS from any one table of the query. It renders SQL text plus the constants to bind, then
 * prepares and runs it on the shared connection inside a transaction and on a private connection
 * otherwise. When counting is requested and the query is not a UNION, a clone of the query becomes
 * a COUNT(*) query, run either inline before the main query or on a low-priority thread started
 * after it. getResultSet is read between a successful execute and close; close releases the
 * statement and the private connection and stops the counting thread.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.jdbc.TableAccessInterface;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLQueryType;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DDASelectCommand extends DDACommand<SQLAbstractSelect> {
    /**
     * Handed unchanged to StandardQueryGenerator.analyse; it comes from the constructor's
     * isAnalyzed argument and may be null.
     */
    @Nullable
    private final Collection<String> aliases;
    /**
     * Set only when execute took a non-shared connection, so close never closes a transaction's
     * shared connection.
     */
    private Connection connToClose;
    /**
     * Left open after execute so getResultSet can read from it; set to null when execution fails
     * and in close.
     */
    private PreparedStatement stat;
    /**
     * Non-null only while a delayed count is pending, because an immediate count is run and then
     * cleared in execute.
     */
    private CounterThread ct = null;

    DDASelectCommand(@NotNull SQLAbstractSelect sqlQuery, @Nullable Collection<String> isAnalyzed,
                     @NotNull SqlLogicalType sqlType, @NotNull BankValue bank,
                     @NotNull TableAccessInterface tableAccess) {
        super(sqlQuery, sqlType, bank, tableAccess);
        this.aliases = isAnalyzed;
    }

    @Override
    protected void analyse(SQLQuery query, CallbackSemanticParams callbackSemanticParams, boolean isPeek) throws DDAException {
        try {
            // An access-rights failure maps to NO_ENOUGH_RIGHTS; any other analysis failure maps to 0.
            StandardQueryGenerator.analyse(query, callbackSemanticParams, aliases, isPeek, this.getSqlType() == SqlLogicalType.FactDscr, isPeek,
                    getTemplates());
        } catch (SemanticAnalyzerException e) {
            if (e.getFirstWCException() instanceof AccessRightsException) {
                throw new DDAException(DDAErrors.NO_ENOUGH_RIGHTS, e);
            }
            throw new DDAException(0, e);
        }
    }

    @Override
    public void execute(ConnectionSource conn, CallbackSemanticParams callbackSemanticParams, boolean isPeek, CalcRecordsCount recordsCount) throws DDAException {
        Logger logger = Log.getLogger(DDASelectCommand.class);

        logger.finer("ENTRY");
        analyse(getSQLStructure(), callbackSemanticParams, isPeek);
        SQLField table = ExtraFunc.getAnySqlTable(getSQLStructure());
        WcDbms dbmsSpecific = conn.getDbms(table);
        if (recordsCount != CalcRecordsCount.None && getSQLStructure().getQueryType() != SQLQueryType.UNION) {
            try {
                // Counting works on a clone, so replacing its select list with COUNT(*) leaves the
                // main query's structure unchanged.
                ct = new CounterThread(conn, (SQLSelect) (getSQLStructure().clone()), table);
            } catch (CloneNotSupportedException e) {
                throw new DDAException(0, e);
            }
            ct.setName(Thread.currentThread().getName() + " - CounterThread");
            if (recordsCount == CalcRecordsCount.Immediate) {
                // run() is called directly, so the count is computed on the current thread before
                // the main query is even prepared, and clearing ct keeps both the start below and
                // close from touching it.
                ct.run();
                ct = null;
            } else {
                // A delayed counter is only configured here; it is started once the main statement
                // has executed.
                ct.setPriority(Thread.MIN_PRIORITY);
            }
        }

        // getSQLText fills this list with the constants it turned into parameters, in the order
        // setParameters later binds them.
        ArrayList<SQLConst> usedConsts = new ArrayList<SQLConst>(4);
        String sqlText = getSQLText(dbmsSpecific, getSQLStructure(), usedConsts);
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("SQL SELECT: " + sqlText);
            logger.finest("SQL SELECT CONSTS: " + usedConsts);
        }

        Connection connection = null;
        try {
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("ready to execute, transacted=" + conn.isTransaction());
            }
            // Outside a transaction a private connection is taken and kept in connToClose for
            // close.
            if (conn.isTransaction()) {
                connection = conn.getSharedConnection(table);
            } else {
                // временный коннект - закрывается в close()
                connection = conn.getNonSharedConnection(table);
                this.connToClose = connection;
            }
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("connection=" + connection);
            }

            try {
                // The statement stays open for the caller, so a prepare failure still leaves
                // connToClose set and close releases the connection.
                stat = connection.prepareStatement(sqlText, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            } catch (SQLException e) {
                throw new DDAException(getErrorSqlText(dbmsSpecific, sqlText, usedConsts), DDAErrors.ERROR_SQL_PREPARE, e);
            }
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("statement=" + stat);
            }
            try {
                setParameters(stat, usedConsts, conn.getDbFunctions(table));
                // The returned ResultSet is not kept here; getResultSet later fetches it again
                // through stat.getResultSet().
                stat.executeQuery();
                logger.finest("executed");
            } catch (Throwable e1) {
                try {
                    stat.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, "got exeption while execution, tried to close statement, got one more exeption", e1);
                }
                stat = null;
                throw new DDAException(getErrorSqlText(dbmsSpecific, sqlText, usedConsts), DDAErrors.ERROR_SQL_EXECUTE, e1);
            }
        } finally {
            // не закрываем ResultSet и Statement. Закроются в close()
        }
        if (ct != null) {
            // The row count reads as the Delayed placeholder until the thread finishes and stores
            // the real count.
            this.setRowCount(CalcRecordsCount.Delayed.getResultConstant());
            ct.start();
        }
        logger.finer("RETURN");
    }

    @NotNull
    ResultSet getResultSet() throws SQLException {
        Logger logger = Log.getLogger(DDASelectCommand.class);
        logger.finer("ENTRY");
        ResultSet resultSet = stat.getResultSet();
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("RETURN " + resultSet);
        }
        return resultSet;
    }

    @Override
    public void close() {
        Logger logger = Log.getLogger(DDASelectCommand.class);
        logger.finer("ENTRY");
        super.close();

        if (stat != null) {
            logger.finest("close statement");
            try {
                stat.close();
                logger.finest("statement closed");
            } catch (SQLException e) {
                logger.log(Level.WARNING, "error while statement closing", e);
            }
            stat = null;
        }

        if (connToClose != null) {
            logger.finest("close non-transacted connection");
            try {
                connToClose.close();
                logger.finest("connection closed");
            } catch (SQLException e) {
                logger.log(Level.WARNING, "error while connection closing", e);
            }

            connToClose = null;
        }

        if (ct != null) {
            logger.finest("close counter thread");
            ct.setStop();
            try {
                // Waits at most 10 seconds; if the count query is still running, close returns
                // without waiting further.
                ct.join(10000);
                logger.finest("counter thread stopped");
            } catch (InterruptedException e) {
                logger.log(Level.WARNING, "can't stop couner thread", e);
            }
        }

        logger.finer("RETURN");
    }

    /**
     * Inner class, so it calls the enclosing command's getSQLText and setRowCount. Stopping is
     * cooperative: the flag is checked between steps and cannot interrupt a query that is already
     * running.
     */
    private class CounterThread extends Thread {

        private final ConnectionSource cs;
        private final SQLField sqlTable;
        private final SQLSelect countSql;
        /**
         * Atomic so a stop set from the thread running close is seen by the counting thread.
         */
        private final AtomicBoolean stop;

        private CounterThread(ConnectionSource cs, SQLSelect countSql, SQLField table) {
            this.countSql = countSql;
            this.cs = cs;
            this.sqlTable = table;
            this.stop = new AtomicBoolean(false);
        }

        public void setStop() {
            stop.set(true);
        }

        @Override
        public void run() {

            // Covers close being called before the thread got to run.
            if (stop.get()) {
                return;
            }

            Logger logger = Log.getLogger(this);

            logger.finest("Calculate count");

            try {
                {
                    SQLSelect countSql = this.countSql;
                    // The clone's select list becomes a single COUNT(*) and its ORDER BY is
                    // dropped; only the clone is mutated.
                    SQLSelectList selectList = new SQLSelectList();
                    final SQLFunc func = new SQLFunc("COUNT", new SQLElement[]{new SQLField("*", true)});
                    selectList.add(func);
                    countSql.setSelectList(selectList);
                    countSql.setOrder(null);
                    if (stop.get()) {
                        logger.finest("Return before generate SQL");
                        return;
                    }
                    ArrayList<SQLConst> usedConsts = new ArrayList<SQLConst>(4);
                    WcDbms dbmsSpecific = cs.getDbms(sqlTable);
                    String sqlText = getSQLText(dbmsSpecific, countSql, usedConsts);
                    if (stop.get()) {
                        logger.finest("Return before create statement");
                        return;
                    }
                    logger.log(Level.FINEST, "SQL SELECT COUNT(*): " + sqlText);

                    // Uses its own non-shared connection; try-with-resources closes the statement
                    // and then the connection, including on the early returns below.
                    try (Connection nonSharedConnection = cs.getNonSharedConnection(sqlTable)) {
                        try (PreparedStatement countStatement = nonSharedConnection.prepareStatement(sqlText, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
                            DDACommand.setParameters(countStatement, usedConsts, cs.getDbFunctions(sqlTable));
                            if (stop.get()) {
                                logger.finest("Return before execute query");
                                return;
                            }
                            ResultSet rs = countStatement.executeQuery();
                            if (stop.get()) {
                                logger.finest("Return before get row");
                                return;
                            }
                            // The result of next() is not checked because the COUNT(*) query is
                            // read from its first row.
                            rs.next();
                            setRowCount(rs.getInt(1));
                        } catch (SQLException e) {
                            throw new DDAException(getErrorSqlText(dbmsSpecific, sqlText, usedConsts), DDAErrors.ERROR_SQL_EXECUTE, e);
                        }
                    } catch (SQLException e) {
                        throw new DDAException(DDAErrors.DRIVER_DB_ERROR, e);
                    }
                }

            } catch (DDAException e) {
                // Errors are printed and not rethrown, so in delayed mode the row count stays the
                // Delayed placeholder.
                e.printStackTrace();
            }
            logger.log(Level.FINEST, "Count=" + getRowCount());
        }
    }
}
