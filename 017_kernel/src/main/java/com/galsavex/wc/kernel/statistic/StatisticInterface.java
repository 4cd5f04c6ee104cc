package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.dda.DDAException;

/**
 * Records changes to tables and objects, with transaction control. Every call may throw
 * DDAException.
 */
public interface StatisticInterface {
	void beginTransaction() throws DDAException;

	boolean isTransaction() throws DDAException;

	void commit() throws DDAException;

	void rollback() throws DDAException;

	/**
	 * fieldsValues is typed as Object, so the compiler checks nothing about its shape.
	 */
	void createRecord(String tableId, Object fieldsValues) throws DDAException;

	void updateRecord(String tableId, Object fieldsValues) throws DDAException;

	void deleteRecord(String tableId, Object pk) throws DDAException;

	void createObject(String objectId, Object fieldsValues) throws DDAException;

	void updateObject(String objectId, Object fieldsValues) throws DDAException;

	void deleteObject(String objectId, Object pk) throws DDAException;
}
