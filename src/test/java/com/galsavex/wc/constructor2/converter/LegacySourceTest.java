/*
 * Builds a small Access file with UCanAccess, reopens it through the ODBC driver and URL the
 * converter's source step uses, and checks what the converter reads from it. The first test checks
 * SQL text joined from numbered rows. The second checks that undoing a conversion removes only the
 * metadata objects it created. It stands in for the metamodel with a proxy that records creates
 * and removes, and puts a fresh Kernel, whose mediator never stops the conversion, into the Kernel
 * singleton; finally clears the singleton again.
 */
package com.galsavex.wc.constructor2.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.util.FieldTypes;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The legacy converter's Access source, opened through the driver and URL of its source step, and
 * read with the converter's queries, which name the tables with their file.
 */
class LegacySourceTest
{
	/**
	 * JUnit gives each test a fresh temporary directory, so each test's model.mdb starts out new.
	 */
	@TempDir
	Path dir;

	@Test
	void sqlListOfTheModelFileIsRead() throws Exception
	{
		String mdb = new File(dir.toFile(), "model.mdb").getPath();
		// The newdatabaseversion option makes UCanAccess create the file; try-with-resources
		// closes this connection before the ODBC connection opens the same file.
		try (Connection made = DriverManager.getConnection("jdbc:ucanaccess://" + mdb + ";newdatabaseversion=V2003");
				Statement st = made.createStatement())
		{
			st.execute("CREATE TABLE cps_cad_sql (Sql_ID INTEGER, SqlText TEXT(200), SqlVers INTEGER, SqlObj INTEGER)");
			st.execute("INSERT INTO cps_cad_sql VALUES (1, 'SELECT a ', 1, 0)");
			st.execute("INSERT INTO cps_cad_sql VALUES (2, 'FROM t#metric#', 1, 0)");
			// Unlike rows 1 and 2, this row has SqlVers 0.
			st.execute("INSERT INTO cps_cad_sql VALUES (3, 'old', 0, 0)");
		}
		// as SelectSourceStep.exec opens it
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		try (Connection conn = DriverManager.getConnection("jdbc:odbc:;DRIVER=Microsoft Access Driver (*.mdb);"
				+ "UID=admin;PWD=;DBQ=" + mdb + ";SystemDB=;"))
		{
			// As the expected values show, the listed rows are joined in order and "#metric#"
			// drops out. Ids may be separated by a comma or a space, and row 3, whose SqlVers is
			// 0, yields "null" in place of its text.
			assertEquals("SELECT a FROM t", ConvertMetaData.testSqlOnSimple("LIST 1,2", conn, mdb));
			assertEquals("FROM tnull", ConvertMetaData.testSqlOnSimple("LIST 2 3", conn, mdb));
		}
	}

	@Test
	void undoingAFinishedConversionRemovesTheTablesItMadeAndNoOther() throws Exception
	{
		// The test is skipped when there is no display.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		String mdb = new File(dir.toFile(), "model.mdb").getPath();
		try (Connection made = DriverManager.getConnection("jdbc:ucanaccess://" + mdb + ";newdatabaseversion=V2003");
				Statement st = made.createStatement())
		{
			st.execute("CREATE TABLE cps_cad_table (TableName TEXT(50), Table_ID INTEGER, TableKey TEXT(50), "
					+ "ClsKey TEXT(50), SystemStatus INTEGER)");
			// Two tables: parcels has the key field the proxy's find methods recognise, roads does
			// not.
			st.execute("INSERT INTO cps_cad_table VALUES ('roads', 1, 'road_id', NULL, -1)");
			st.execute("INSERT INTO cps_cad_table VALUES ('parcels', 2, 'parcel_id', NULL, -1)");
		}
		List<MetaObject> made = new ArrayList<MetaObject>();
		List<MetaObject> removed = new ArrayList<MetaObject>();
		// parcels is in the metamodel already and is found again by its key field
		made.add(new TableValue("parcels", Boolean.TRUE, "parcels", Integer.valueOf(0), TableLogicalType.Oridinary));
		made.add(new TableFieldValue(Integer.valueOf(1), "parcel_id", "", Boolean.TRUE, Boolean.FALSE,
				Integer.valueOf(FieldTypes.INTEGER), Integer.valueOf(4), FieldLogicalType.PK_AUTO, null));
		// create appends and returns the new size as the id, so ids count from 1 and a third
		// object gets 3. get returns the object at id minus 1, or null past the end. remove
		// records its argument. Any find method returns [2] when its third argument is
		// "parcel_id", otherwise an empty list. Every other method returns null.
		MetaModelManager mmm = (MetaModelManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MetaModelManager.class}, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "create": made.add((MetaObject) args[0]); return Integer.valueOf(made.size());
						case "get": return made.size() < (Integer) args[1] ? null : made.get((Integer) args[1] - 1);
						case "remove": removed.add((MetaObject) args[0]); return null;
						default: return method.getName().startsWith("find")
								? new ArrayList<Object>("parcel_id".equals(args[2]) ? List.of(2) : List.of()) : null;
					}
				});
		// the wizard's step moves the bars and stages; here the conversion only goes on
		ConvertController mediator = new ConvertController()
		{
			public boolean conditionConvertProcess(int num) { return true; }
			public void setProcessStepNum(int num) { }
			protected void stopProcess() { }
		};
		// Kernel's constructor and instance field are private, so reflection builds a kernel,
		// gives it the mediator and installs it. The finally block resets the static field so
		// later tests do not get this kernel.
		Field instance = Kernel.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Constructor<Kernel> constructor = Kernel.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Kernel kernel = constructor.newInstance();
		Field controller = Kernel.class.getDeclaredField("convertController");
		controller.setAccessible(true);
		controller.set(kernel, mediator);
		instance.set(null, kernel);
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		try (Connection conn = DriverManager.getConnection("jdbc:odbc:;DRIVER=Microsoft Access Driver (*.mdb);"
				+ "UID=admin;PWD=;DBQ=" + mdb + ";SystemDB=;"))
		{
			ConvertMetaData cmd = new ConvertMetaData();
			cmd.setModelFilePath(mdb);
			cmd.init(conn, mmm, 0);
			cmd.setConvertSpecData(new ConvertSpecData());
			cmd.setConvertCartridges(new ConvertCartridges());
			cmd.execute();
			cmd.unexecute();
			// Only roads is created, as the third object, and undo removes just that one, not the
			// parcels objects that were already there.
			assertEquals(3, made.size());
			assertEquals(made.subList(2, 3), removed);
		}
		finally
		{
			instance.set(null, null);
		}
	}
}
