package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.id.ProcessId;

/**
 * Records changes to tables and objects, with transaction control. Every call may throw
 * StatisticException.
 */
public interface StatisticInterface {
	/**
	 * Whether the bank's journal is off, so that nothing is recorded.
	 */
	boolean isLock();

	void beginTransaction() throws StatisticException;

	boolean isTransaction() throws StatisticException;

	void commit() throws StatisticException;

	void rollback() throws StatisticException;

	/**
	 * The record's key is typed as Object, so the compiler checks nothing about its shape.
	 */
	void createRecord(String tableId, Object id, ProcessId pid) throws StatisticException;

	void updateRecord(String tableId, Object id, ProcessId pid) throws StatisticException;

	void deleteRecord(String tableId, Object pk, ProcessId pid) throws StatisticException;

	void createObject(String objectId, Object id, ProcessId pid) throws StatisticException;

	void updateObject(String objectId, Object id, ProcessId pid) throws StatisticException;

	void deleteObject(String objectId, Object pk, ProcessId pid) throws StatisticException;
}
