/*
 * Creates an Access file with three SQL text rows through UCanAccess and reopens it with the
 * JDBC-ODBC bridge URL. It then checks the text that ConvertMetaData.testSqlOnSimple builds from
 * LIST requests.
 */
package com.galsavex.wc.constructor2.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The legacy converter's Access source, opened through the driver and URL of its source step, and
 * read with the converter's queries, which name the tables with their file.
 */
class LegacySourceTest
{
	@TempDir
	Path dir;

	@Test
	void sqlListOfTheModelFileIsRead() throws Exception
	{
		String mdb = new File(dir.toFile(), "model.mdb").getPath();
		try (Connection made = DriverManager.getConnection("jdbc:ucanaccess://" + mdb + ";newdatabaseversion=V2003");
				Statement st = made.createStatement())
		{
			st.execute("CREATE TABLE cps_cad_sql (Sql_ID INTEGER, SqlText TEXT(200), SqlVers INTEGER, SqlObj INTEGER)");
			st.execute("INSERT INTO cps_cad_sql VALUES (1, 'SELECT a ', 1, 0)");
			st.execute("INSERT INTO cps_cad_sql VALUES (2, 'FROM t#metric#', 1, 0)");
			// Rows 1 and 2 have SqlVers 1; row 3 has 0.
			st.execute("INSERT INTO cps_cad_sql VALUES (3, 'old', 0, 0)");
		}
		// as SelectSourceStep.exec opens it
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		try (Connection conn = DriverManager.getConnection("jdbc:odbc:;DRIVER=Microsoft Access Driver (*.mdb);"
				+ "UID=admin;PWD=;DBQ=" + mdb + ";SystemDB=;"))
		{
			// Rows 1 and 2 joined give "SELECT a FROM t", so the expected text has no #metric#
			// marker.
			assertEquals("SELECT a FROM t", ConvertMetaData.testSqlOnSimple("LIST 1,2", conn, mdb));
			// Asking for row 3 as well, the assertion expects the text null after row 2, not
			// 'old'.
			assertEquals("FROM tnull", ConvertMetaData.testSqlOnSimple("LIST 2 3", conn, mdb));
		}
	}
}
