/*
 * Declares the journal writes: each change call records one created, updated or deleted record or
 * graphic object of a table, with its key and process. The transaction calls group a run of change
 * calls, so that commit keeps them and rollback drops them together.
 */
package com.galsavex.wc.statisticdao;

import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.id.ProcessId;

/**
 * The journal of a bank's data changes: records and graphic objects created, changed and
 * deleted, by table, key and process, written in transactions.
 */
public interface StatisticDAO {
    void beginTransaction() throws StatisticException;

    void commit() throws StatisticException;

    void rollback() throws StatisticException;

    void createRecord(String table, Object id, ProcessId pid) throws StatisticException;

    void updateRecord(String table, Object id, ProcessId pid) throws StatisticException;

    void deleteRecord(String table, Object id, ProcessId pid) throws StatisticException;

    void createObject(String table, Object id, ProcessId pid) throws StatisticException;

    void updateObject(String table, Object id, ProcessId pid) throws StatisticException;

    void deleteObject(String table, Object id, ProcessId pid) throws StatisticException;

    void close() throws StatisticException;
}
