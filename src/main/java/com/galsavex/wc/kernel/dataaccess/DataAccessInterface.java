package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import org.jetbrains.annotations.NotNull;
import java.util.Collection;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.kernel.ThreadAddPriority;
import com.galsavex.wc.kernel.ThreadResetPriority;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.util.List;
import java.util.Map;

/**
 * A query can be set in three ways: by stored id, by text with a default model, or by SQLRoot.
 * Select list, where, order, parameters and restrictions are then applied to the set query. Every
 * call declares DDAException.
 */
public interface DataAccessInterface {
    /**
     * Задание запроса по идентификатору
     *
     * @param queryID код запроса в базе данных
     */
    void setQuery(Object queryID) throws DDAException;

    /**
     * Устанавливает хранимый запрос по имени и логическому типу
     */
    void setQuery(String sqlName, SqlLogicalType sqlType) throws DDAException;

    void setQuery(SQLRoot sqlQuery) throws DDAException;

    /**
     * Sets a query of the SQL model (select, insert, update, delete).
     */
    void setQuery(SQLQuery query) throws DDAException;

    /**
     * Unlike setQuery(SQLQuery), this call takes an explicit logical type.
     */
    void setQueryIntern(SQLQuery sqlQuery, SqlLogicalType sqlType) throws DDAException;

    void setQueryParams(Map<String, Object> parameter) throws DDAException;

    void setSelectList(Collection<String> selectList) throws DDAException;

    void addWhere(int code, SQLElement whereElement) throws DDAException;

    void setQueryRestrictions(AddSqlValue queryRestrictions) throws DDAException;

    /**
     * Выполнение запроса
     */
    void execute() throws DDAException;

    /**
     * Выполнение запроса
     *
     * @param calcRecords Параметры расчета кол-ва записей
     */
    void execute(CalcRecordsCount calcRecords) throws DDAException;

    /**
     * Выполнение запроса
     *
     * @param bIntern    Признак внутренней траннзакции (для процедур)
     * @param calcRecords Параметры расчета кол-ва записей
     */
    @ThreadResetPriority
    void executeIntern(boolean bIntern, CalcRecordsCount calcRecords) throws DDAException;

    /**
     * The internal run with each step chosen: parameter prompts, catalog and server parameters,
     * the row restrictions; reservedTableFields are fields read besides the permitted ones (may
     * be null).
     */
    @ThreadResetPriority
    void executeIntern(boolean needUi, boolean needCatalog, boolean needServer, boolean needVpd,
                       Collection<TableFieldValue> reservedTableFields, CalcRecordsCount calcRecords) throws DDAException;


    int getRowCount() throws DDAException;

    String[] getColumns() throws DDAException;

    /**
     * next is marked ThreadAddPriority. executeIntern, close and closeRead are marked
     * ThreadResetPriority.
     */
    @ThreadAddPriority
    DataSet next(int fetchSize) throws DDAException;

    /**
     * Cursor access is an alternative to paging through next with a fetch size.
     */
    DataSet getCursor() throws DDAException;

    Object getLastInsertedPK() throws DDAException;

    /**
     * Закрытие соединения с базой данных
     */
    @ThreadResetPriority
    void close() throws DDAException;

    /**
     * Закрытие соединения с базой данных
     */
    @ThreadResetPriority
    void closeRead() throws  DDAException;


    void beginTransaction() throws DDAException;

    void commit() throws DDAException;

    void rollback() throws DDAException;

    boolean isTransaction() throws DDAException;

    /**
     * lookUp and lookUpByPK each have one form with an extension name and one form without.
     */
    Object lookUp(String tableName, String extensionName, String columnName, SQLWhere whereSql) throws DDAException;

    Object lookUp(String tableName, String columnName, SQLWhere whereSql) throws DDAException;

    Object lookUpByPK(String tableName, String extensionName, String columnName, SQLWhere whereSql) throws DDAException;

    Object lookUpByPK(String tableName, String columnName, SQLWhere whereSql) throws DDAException;

    /**
     * The same lookups with a plain condition and with an order; a lookup of several fields gives
     * Object[] rows.
     */
    Object lookUp(String selectExpr, String group, String table, SQLWhere where, SQLOrder order) throws DDAException;

    Object lookUpByPK(String selectExpr, String group, String uniqueKey, SQLWhere where, SQLOrder order) throws DDAException;

    Object lookUp(String selectExpr, String group, String table, SQLElement where, SQLOrder order) throws DDAException;

    Object lookUp(String selectExpr, String group, String table, SQLElement where) throws DDAException;

    Object lookUp(String selectExpr, String table, SQLElement where) throws DDAException;

    Object lookUp(String selectExpr, String table) throws DDAException;

    Object lookUp(String selectExpr, String group, String table) throws DDAException;

    Object lookUpByPK(String selectExpr, String group, String uniqueKey, SQLElement where, SQLOrder order) throws DDAException;

    Object lookUpByPK(String selectExpr, String group, String uniqueKey, SQLElement where) throws DDAException;

    Object lookUpByPK(String selectExpr, String uniqueKey, SQLElement where) throws DDAException;

    Object lookUpByPK(String selectExpr, String group, String uniqueKey) throws DDAException;

    Object lookUpByPK(String selectExpr, String uniqueKey) throws DDAException;

    /**
     * Every row of the lookup: a value per row for one field, an Object[] per row for several.
     */
    List<Object> lookUpList(String selectExpr, String table, SQLElement where) throws DDAException;

    List<Object> lookUpList(String selectExpr, String group, String table, SQLElement where) throws DDAException;

    List<Object> lookUpList(String selectExpr, String group, String table, SQLElement where, SQLOrder order) throws DDAException;

    List<Object> lookUpList(String selectExpr, String group, String table, SQLWhere where, SQLOrder order) throws DDAException;

    List<Object> lookUpListByPK(String selectExpr, String uniqueKey, SQLElement where) throws DDAException;

    List<Object> lookUpListByPK(String selectExpr, String group, String uniqueKey, SQLElement where) throws DDAException;

    List<Object> lookUpListByPK(String selectExpr, String group, String uniqueKey, SQLElement where, SQLOrder order) throws DDAException;

    List<Object> lookUpListByPK(String selectExpr, String group, String uniqueKey, SQLWhere where, SQLOrder order) throws DDAException;

    /**
     * The lock result is a plain Object. unlockTable accepts an Object as its only argument.
     */
    Object lockTable(String tableName, boolean bWait, int startupMode, int endMode) throws DDAException;

    void unlockTable(Object thread) throws DDAException;

    /**
     * The process on whose behalf the queries run, for the statistics and the triggers.
     */
    void setParentProcessId(@NotNull ProcessId processId);

    /**
     * The query set, as the SQL model holds it.
     */
    SQLQuery getQuery() throws DDAException;

    Map<String, Object> getQueryParams() throws DDAException;

    /**
     * The fields of the table the user may see, the protected ones too when asked.
     */
    Collection<TableFieldValue> getTableFields(@NotNull String tableName, boolean protectedFields) throws DDAException;
}
