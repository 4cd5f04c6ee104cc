/*
 * Callback fed by the reader: column names once, then data sets tagged with an optional bank name,
 * then finish.
 */
package com.galsavex.wc.sqleditor.io;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;

public interface SqlReaderListener {
	void addDataSet(DataSet dataSet, String bankName) throws WCException;

	void setColumnNames(List<String> columnNames) throws WCException;

	void finish() throws WCException;
}
