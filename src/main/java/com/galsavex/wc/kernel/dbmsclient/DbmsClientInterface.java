/*
 * Declares a DBMS client that converts an SQLRoot model to and from XML and to and from SQL text,
 * with or without a named DBMS. It also lists the DBMS names that meet a required support, and
 * gives each DBMS's bank and graphic property names with their defaults. Finally, it builds a
 * connection URL from property values or splits one back, and every operation may throw
 * WCException.
 */
package com.galsavex.wc.kernel.dbmsclient;

import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.util.constants.WcDbmsSupports;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;

public interface DbmsClientInterface {

    List<String> getDbmsNames (WcDbmsSupports reqSupport) throws WCException;

    SQLRoot parseXml(String xmlRepresentation) throws WCException;

    String generateXml(SQLRoot sqlRoot) throws WCException;

    SQLRoot parseSql(String sqlRepresentation, String dbmsName) throws WCException;

    SQLRoot parseSql(String sqlRepresentation) throws WCException;

    String generateSql(String dbmsName, SQLRoot sqlRoot, FormatType formatType) throws WCException;

    String generateSql(SQLRoot sqlRoot, FormatType formatType) throws WCException;

    String[] getBankPropertyNames(String dbmsName) throws WCException;

    String[] getBankPropertyDefaults(String dbmsName) throws WCException;

    String[] getGraphicPropertyNames(String dbmsName) throws WCException;

    String[] getGraphicPropertyDefaults(String dbmsName) throws WCException;
    
    String getConectionUrl(String dbmsName, String[] properties) throws WCException;

    String[] parseConnectionUrl(String connectionUrl, String dbmsName) throws WCException;
}
