/*
 * Builds the SQL sources a user can choose from. One standard source is made for each DBMS name
 * the client reports as supported for generation, fetched once in the constructor. Bank sources
 * are added and cleared on demand, and a remote EJB failure is rethrown as a WCException with
 * REMOTE_ERROR.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.util.constants.WcDbmsSupports;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;

public class SqlSourceFactory {
	private List<SqlSource> dbSqlSources = new ArrayList<SqlSource>();
	private List<SqlSource> bankSqlSources = new ArrayList<SqlSource>();
	
	public SqlSourceFactory(DbmsClientInterface dci) throws WCException {
		List<String> dbmsTypeList;
		try {
			dbmsTypeList = dci.getDbmsNames(WcDbmsSupports.Generator);
		} 
		catch (EJBException e) {
			throw new WCException(CommonErrors.REMOTE_ERROR, e);
		}			
		
		// Each uses the DBMS name as both display name and dialect, is editable and has no bank.
		for (String s : dbmsTypeList)
			dbSqlSources.add(new SqlSource(s, s, true, null));
	}

	public int getDbSqlSourceCount() {
		return dbSqlSources.size();
	}
	
	public SqlSource getDbSqlSource(int i) {
		return dbSqlSources.get(i);
	}
	
	/**
	 * Adds a read-only bank source for the first DB source whose name matches the bank's type,
	 * ignoring case, and uses that source's spelling; returns false without adding when none
	 * matches.
	 */
	public boolean addBankSqlSource(BankValue value) {
		for (int i = 0; i < dbSqlSources.size(); i++) {
			SqlSource v = dbSqlSources.get(i);
			if (v.getDbmsName().equalsIgnoreCase(value.getDbmsType())) {
				bankSqlSources.add(new SqlSource(
						"\u0411\u0430\u043d\u043a \"" + value.getName() +
						"\" \u043d\u0430 " + v.getDbmsName(),
						v.getDbmsName(), false, value));
				return true;
			}
		}
		return false;
	}

	public void clearBankSqlSources() {
		bankSqlSources.clear();
	}
	
	public int getBankSqlSourceCount() {
		return bankSqlSources.size();
	}
	
	public SqlSource getBankSqlSource(int i) {
		return bankSqlSources.get(i);
	}
}
