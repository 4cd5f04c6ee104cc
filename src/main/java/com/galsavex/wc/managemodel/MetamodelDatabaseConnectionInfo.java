/*
 * Serializable record of a connection's user, URL, driver and database product names and versions,
 * all in public fields.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;

public class MetamodelDatabaseConnectionInfo implements Serializable {

	private static final long serialVersionUID = 7459572013941820255L;

	public String userName;
	public String url;
	public String driverName;
	public String driverVersion;
	public String databaseProductName;
	public String databaseProductVersion;

}
