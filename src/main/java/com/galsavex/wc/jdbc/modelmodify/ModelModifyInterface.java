/*
 * Declares the three calls of a metamodel upgrade, each of which may fail with WCException; only
 * init receives the user, DBMS, connection URL, connection properties and schema, while modify and
 * close take no arguments.
 */
package com.galsavex.wc.jdbc.modelmodify;

import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.wcexception.WCException;

import java.util.Properties;

/**
 * Brings the metamodel database of one version up to the version the server expects.
 * Used as: init, modify, close (close always, even when modify fails).
 */
public interface ModelModifyInterface {

    void init(String userName, WcDbms dbms, String connUrl, Properties connProperties, String schema) throws WCException;

    void modify() throws WCException;

    void close() throws WCException;
}
