/*
 * Checks two static helpers of ExtraFunc on parsed queries. One helper finds the select aliases
 * that depend on a foreign key's table; its test needs a real metamodel to look tables up in. The
 * other maps an ORDER BY position to a select element; its test only parses text.
 */
package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.FieldTypes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The fields of a fact description's query that a changed foreign key invalidates (the desktop's
 * Save key value), on a metamodel with tables PARCEL and OWNER: on the PostgreSQL server that
 * WC_TEST_PG_URL names, else in memory in PostgreSQL mode.
 */
class ExtraFuncTest {

    @Test
    void aForeignKeysDependentFieldsAreFoundThroughTheMetamodelsTables() throws Exception {
        // The database is new for every run: an H2 in-memory name or, when WC_TEST_PG_URL is set
        // and not empty, a new schema on that server.
        String url = "jdbc:h2:mem:ef" + System.nanoTime() + ";MODE=PostgreSQL";
        String server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            String schema = "ef" + System.nanoTime();
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA " + schema);
            }
            // Adds currentSchema to the URL, with "&" if the server URL already has "?", else with
            // "?".
            url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        }
        MetaModelServerManager mm = new MetaModelServerManager("test", url, new Properties(), null, null);
        mm.createStructures();
        Object owner = mm.create(new TableValue("OWNER", true, "", null, TableLogicalType.Oridinary), "admin");
        mm.create(new TableFieldValue((Integer) owner, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        mm.create(new TableFieldValue((Integer) owner, "NAME", "", true, false, FieldTypes.STRING, 80,
                FieldLogicalType.NAME, null), "admin");
        Object parcel = mm.create(new TableValue("PARCEL", true, "", null, TableLogicalType.Oridinary), "admin");
        mm.create(new TableFieldValue((Integer) parcel, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        // OWNERID is only marked as FK; no target table is given in this value.
        mm.create(new TableFieldValue((Integer) parcel, "OWNERID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.FK, null), "admin");

        // the stored query as the desktop's fact window parses it; the key's table is found among
        // the tables' fields
        DbmsClientBean dbms = new DbmsClientBean();
        // The query goes SQL, then XML, then back to a root. OWNERID is left unqualified while the
        // other columns name their tables.
        SQLRoot root = dbms.parseXml(dbms.generateXml(dbms.parseSql("SELECT PARCEL.ID AS ID, OWNERID AS OWNERID,"
                + " OWNER.NAME AS ONAME FROM PARCEL LEFT JOIN OWNER ON PARCEL.OWNERID = OWNER.ID")));
        // Only ONAME, read from OWNER, is expected; neither PARCEL.ID nor the key column OWNERID
        // itself appears in the list.
        assertEquals(Collections.singletonList("ONAME"), ExtraFunc.getFieldAliasesByFkTables(root, "OWNERID", mm));
    }

    @Test
    void anOrderByPositionNamesTheColumnAtThatPositionCountedFromOne() throws Exception {
        SQLRoot root = new DbmsClientBean().parseSql("SELECT ID, NAME FROM PARCEL ORDER BY 2");
        // Takes the constant 2 out of the first ORDER BY element of the first select.
        SQLConst position = (SQLConst) ((SQLOrderElement) ((SQLSelect) root.sqlQueryList.get(0)).getOrder().get(0)).getElement();
        // Position 2 counted from one names the second select column, NAME; counted from zero it
        // would fall past the two columns.
        assertEquals("NAME", ExtraFunc.getSQLElementAtOrderByConst(root, position).toString());
    }
}
