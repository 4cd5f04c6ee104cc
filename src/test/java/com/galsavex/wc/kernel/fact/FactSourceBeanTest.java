/*
 * Exercises FactSourceBean and DataAccessBean against a real PostgreSQL whose JDBC URL comes from
 * WC_TEST_PG_URL, and skips each test when the variable is unset or empty. Before each test, a
 * fresh schema gets table lots with three rows, the metamodel structures, and metamodel records
 * for a model, bank, cartridge, table, fields, stored query, fact description and attributes. The
 * session is a dynamic proxy that answers by method name. It hands out proxied metamodel,
 * bank-parameter and statistic interfaces, and makes a DataAccessBean or SemGraphBean on each
 * request with the session itself. Tests act through these beans and check the outcome with plain
 * JDBC, and afterwards the schema and any archive schema are dropped.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessBean;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.kernel.semgraph.SemGraphBean;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FactParamValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The desktop's fact window on the fact source bean, on the PostgreSQL of WC_TEST_PG_URL in a
 * schema of its own: a bank with table LOTS in its fact cartridge and the fact description Lots
 * with its stored query as the constructor stores it. The session (the application server's part)
 * hands out the metamodel with every right, the bank's parameters, a statistic that records
 * nothing, and data accesses and the semantic-graphic bean made as the server makes them.
 */
class FactSourceBeanTest {

    /**
     * Base JDBC URL without currentSchema; DDL and checks made through it qualify names with the
     * schema.
     */
    private String server;
    private String schema;
    /**
     * Ids returned by the metamodel's create, kept as Object because the beans take them as such;
     * nameId and areaId are used to read values and to filter.
     */
    private Object bankId;
    private Object fdId;
    private Object nameId;
    private Object areaId;
    private SessionInstanceInterface si;
    private MetaModelServerManager mm;
    private Integer table;

    @BeforeEach
    @SuppressWarnings("unchecked")
    void createBank() throws Exception {
        server = System.getenv("WC_TEST_PG_URL");
        // An assumption, not an assertion: an unset or empty variable marks the test skipped
        // before any schema is named.
        Assumptions.assumeTrue(server != null && !server.isEmpty());
        // The schema name is fs followed by the nanoTime digits, which Postgres accepts unquoted.
        schema = "fs" + System.nanoTime();
        // currentSchema is added with ? or with &, depending on whether the URL already has
        // parameters, so unqualified LOTS in queries made through the bank resolves into this
        // schema.
        String url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA " + schema);
            // SERIAL numbers the rows 1, 2 and 3 in insert order: Lot A with area 120, Lot B with
            // 80, and Meadow with 400.
            st.execute("CREATE TABLE " + schema + ".lots (id SERIAL PRIMARY KEY, name VARCHAR(40), area DOUBLE PRECISION)");
            st.execute("INSERT INTO " + schema + ".lots (name, area) VALUES ('Lot A', 120), ('Lot B', 80), ('Meadow', 400)");
        }
        // The metamodel manager works in the same schema, and createStructures is called before
        // any create on it.
        mm = new MetaModelServerManager(schema, url, new Properties(), null, null);
        mm.createStructures();
        // Reflection puts this manager into the factory's private managers map under the schema
        // name, the same value that the session's getModel returns.
        Field managers = ServerManagerFactory.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<String, MetaModelServerManager>) managers.get(ServerManagerFactory.getInstance())).put(schema, mm);
        // Each create returns the new record's id, which the next record refers to: the model,
        // then the bank, then its datasource parameter set to url.
        Object modelId = mm.create(new ModelValue("Town", Boolean.TRUE), "admin");
        bankId = mm.create(new BankValue("Town", (Integer) modelId, "Standard", null), "admin");
        mm.create(new BankParamValue("datasource", url, bankId), "admin");
        Object cart = mm.create(new FactCartridgeValue("Main", (Integer) bankId, Boolean.FALSE), "admin");
        table = (Integer) mm.create(new TableValue("LOTS", true, "", null, TableLogicalType.Oridinary), "admin");
        // Linking the table record to the cartridge places LOTS under the bank's fact cartridge.
        mm.link(MetaObjectTypes.TABLE, table, MetaObjectTypes.FACTCARTRIDGE, cart, "admin");
        // Field records ID, NAME and AREA mirror the lots columns; ID is an auto primary key and
        // NAME has the NAME logical type.
        Object id = mm.create(new TableFieldValue(table, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        Object name = mm.create(new TableFieldValue(table, "NAME", "", true, false, FieldTypes.STRING, 40,
                FieldLogicalType.NAME, null), "admin");
        Object area = mm.create(new TableFieldValue(table, "AREA", "", true, false, FieldTypes.DOUBLE, 0,
                FieldLogicalType.ORDINARY, null), "admin");
        DbmsClientBean dbms = new DbmsClientBean();
        // The stored query is kept as XML generated from the parsed SQL text.
        Object sql = mm.create(new SQLValue("Lots_sql", "Lots", dbms.generateXml(dbms.parseSql("SELECT ID, NAME, AREA FROM LOTS")), 1), "admin");
        fdId = mm.create(new FactDscrValue("Lots", true, 0, 0, (Integer) sql, table, null), "admin");
        // Attributes with the aliases id, name and area, each tied to its table field id.
        mm.create(new FactDscrAttrValue((Integer) fdId, "Id", true, false, "id", (Integer) id, true), "admin");
        nameId = mm.create(new FactDscrAttrValue((Integer) fdId, "Name", true, true, "name", (Integer) name, true), "admin");
        areaId = mm.create(new FactDscrAttrValue((Integer) fdId, "Area", true, true, "area", (Integer) area, false), "admin");

        // Every hasAccessOn call returns true, and getRightsOn returns the asked right once per
        // entry of args[1], so a right r with three ids gives [r, r, r]; every other call goes on
        // to mm.
        MetaModelClientManager client = proxy(MetaModelClientManager.class, mm, (method, args) ->
                method.startsWith("hasAccessOn") ? (Object) Boolean.TRUE
                        : method.startsWith("getRightsOn") ? everyRight((Integer) args[0], ((Object[]) args[1]).length) : NOT_ANSWERED);
        // getBankParam returns 1 for CpsBankZipOn and CpsBankUnits' default value for any other
        // key; other methods return null.
        BankParamsEjbInterface bankParams = proxy(BankParamsEjbInterface.class, null, (method, args) ->
                !method.equals("getBankParam") ? null : args[0] == BankParamConstant.CpsBankZipOn ? "1"
                        : BankParamConstant.CpsBankUnits.getDefaultValue());
        // Every method whose name starts with is returns false, and every other call returns null.
        StatisticInterface stat = proxy(StatisticInterface.class, null, (method, args) ->
                method.startsWith("is") ? (Object) Boolean.FALSE : null);
        // si is read inside the lambda only when a call arrives, after this assignment, so the
        // beans made here receive the proxy itself.
        si = proxy(SessionInstanceInterface.class, null, (method, args) -> {
            switch (method) {
                case "getMetaModelManager": return client;
                case "getBankParamsLocal": return bankParams;
                case "getStatisticLocal": return stat;
                case "getDataAccessLocal": {
                    DataAccessBean da = new DataAccessBean();
                    // A new DataAccessBean for each request, on bankId, with the caller's
                    // statistic when a second argument was passed.
                    da.create(si, bankId, true, null, (StatisticInterface) (args.length > 1 ? args[1] : null));
                    return da;
                }
                case "closeDataAccess": {
                    ((DataAccessInterface) args[0]).close();
                    return null;
                }
                case "getSemGraphLocal": {
                    SemGraphBean sg = new SemGraphBean();
                    // A new SemGraphBean built from the first two arguments.
                    sg.create(si, args[0], args[1], null);
                    return sg;
                }
                case "getDbmsClientLocal": return dbms;
                case "getModel": return schema;
                case "getUserName": return "tester";
                case "getLocale": return Locale.ENGLISH;
                case "showInvalidMetaObjects": return false;
                // Methods not listed here return null to the beans.
                default: return null;
            }
        });
    }

    @AfterEach
    void dropSchema() throws Exception {
        // schema is still null when the assumption skipped the test before it was set, and then
        // nothing is dropped.
        if (schema != null) {
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("DROP SCHEMA " + schema + " CASCADE");
                // The archive schema exists only after the archive test, hence IF EXISTS; CASCADE
                // takes its table with it.
                st.execute("DROP SCHEMA IF EXISTS " + schema + "a CASCADE");
            }
        }
    }

    /**
     * Returns count copies of right, and an empty array when count is 0.
     */
    private static int[] everyRight(int right, int count) {
        int[] rights = new int[count];
        Arrays.fill(rights, right);
        return rights;
    }

    /**
     * A sentinel distinct from null, because null is a valid answer of its own.
     */
    private static final Object NOT_ANSWERED = new Object();

    private interface Answer {
        /**
         * Gets the method name and an argument array that is never null: calls without arguments
         * get an empty one.
         */
        Object answer(String method, Object[] args) throws Exception;
    }

    /** Answers the interface's calls; those not answered go to target where it has them. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Object target, Answer answer) {
        // Any answer other than NOT_ANSWERED is returned as it is. NOT_ANSWERED becomes null when
        // there is no target; otherwise the call goes by reflection to the target's public method
        // with the same name and parameter types.
        return (T) Proxy.newProxyInstance(FactSourceBeanTest.class.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            Object res = answer.answer(m.getName(), args == null ? new Object[0] : args);
            if (res != NOT_ANSWERED || target == null) {
                return res == NOT_ANSWERED ? null : res;
            }
            try {
                return target.getClass().getMethod(m.getName(), m.getParameterTypes()).invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapping rethrows the target's own exception in place of the reflection
                // wrapper.
                throw e.getCause();
            }
        });
    }

    private FactSourceBean source() throws Exception {
        // A new bean for each call, created on the session, bank and fact description.
        FactSourceBean fs = new FactSourceBean();
        fs.create(si, bankId, fdId);
        return fs;
    }

    @Test
    void aWindowReadsAllItsRowsAndThenTheirDelayedCount() throws Exception {
        FactSourceBean fs = source();
        // the fact window's filter: no attributes named, so all of them
        fs.readFacts(new AddSqlValue(), CalcRecordsCount.Delayed, false);
        // Each value is read by nameId, the metamodel id of the name attribute.
        List<Object> names = new ArrayList<Object>();
        // next(50) asks for more rows than exist and gets all three.
        for (Fact f : fs.next(50)) {
            names.add(f.getFactAttrValue(nameId));
        }
        assertEquals(Arrays.asList("Lot A", "Lot B", "Meadow"), names);
        // The count is checked only after the rows have been read, and 3 matches them.
        assertEquals(3, fs.getFactsCount());
    }

    @Test
    void aFilterInTheNamesOfAUnionKeepsTheRowsOfEveryBranch() throws Exception {
        DbmsClientBean dbms = new DbmsClientBean();
        // A second stored query: areas over 300 (Meadow) in union with areas under 100 (Lot B).
        Object sql = mm.create(new SQLValue("Ends_sql", "Ends", dbms.generateXml(dbms.parseSql(
                "SELECT NAME FROM LOTS WHERE AREA > 300 UNION SELECT NAME FROM LOTS WHERE AREA < 100")), 1), "admin");
        Object ends = mm.create(new FactDscrValue("Ends", true, 0, 0, (Integer) sql, table, null), "admin");
        // The Ends attribute uses the same table field as the Lots name attribute.
        int field = ((FactDscrAttrValue) mm.get(MetaObjectTypes.FACTDSCRATTR, nameId)).getTableFieldId();
        Object endName = mm.create(new FactDscrAttrValue((Integer) ends, "Name", true, true, "name", field, false), "admin");
        AddSqlValue filter = new AddSqlValue();
        // WherePartIn compares the Lots name with the Ends name under an empty inner filter, so
        // rows from both branches of the union have to come through.
        filter.addWherePartAnd(new WherePartIn((Integer) nameId, (Integer) ends, (Integer) endName, new AddSqlValue()));
        FactSourceBean fs = source();
        fs.readFacts(filter, CalcRecordsCount.Delayed, false);
        List<Object> names = new ArrayList<Object>();
        for (Fact f : fs.next(50)) {
            names.add(f.getFactAttrValue(nameId));
        }
        // Lot A, with area 120, falls in neither branch.
        assertEquals(Arrays.asList("Lot B", "Meadow"), names);
    }

    @Test
    void aFilteredDeleteDeletesTheFilteredRowsOnly() throws Exception {
        AddSqlValue filter = new AddSqlValue();
        // Area greater than 100 matches Lot A (120) and Meadow (400).
        filter.addWherePartAnd(new WherePartCondition(areaId, WherePartTypes.GREATER, 100));
        source().deleteFacts(filter);
        List<String> left = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT name FROM " + schema + ".lots ORDER BY id")) {
            while (rs.next()) {
                left.add(rs.getString(1));
            }
        }
        // Only Lot B, with area 80, remains.
        assertEquals(Arrays.asList("Lot B"), left);
    }

    @Test
    void aSelectReadsOnAfterAnUpdateOnTheSameDataAccess() throws Exception {
        // A new DataAccessBean on bankId, handed out by the session proxy.
        DataAccessInterface dai = si.getDataAccessLocal(bankId);
        dai.setQuery(new DbmsClientBean().parseSql("SELECT NAME FROM LOTS ORDER BY ID"));
        dai.execute();
        // next(1) fetches at most one row, and the data set's next() moves onto Lot A.
        assertTrue(dai.next(1).next());
        // Updates row ID 1 on the same data access while the select has rows still to read.
        SQLSimpleUpdate resize = new SQLSimpleUpdate("LOTS", false, "ID", 1);
        resize.addRecord("AREA", 125, FieldTypes.DOUBLE);
        dai.setQuery(resize);
        dai.execute();
        List<Object> names = new ArrayList<Object>();
        // After the update, reading carries on from the second row: Lot B and Meadow, with no
        // fresh start from Lot A.
        for (DataSet rest = dai.next(50); rest.next(); ) {
            names.add(rest.getField(0));
        }
        assertEquals(Arrays.asList("Lot B", "Meadow"), names);
    }

    @Test
    void aRecordIsMarkedForTheArchiveAndRestoredFromIt() throws Exception {
        // the zip fields that the constructor gives a table, and the archive cartridge in a schema of its own
        String arch = schema + "a";
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            // Postgres folds the unquoted zip column names to lower case, which is how row reads
            // them, while the metamodel records below use mixed-case names.
            st.execute("ALTER TABLE " + schema + ".lots ADD zipoper INTEGER, ADD zipvers INTEGER, ADD zipdate TIMESTAMP,"
                    + " ADD zipuser VARCHAR(50), ADD ziplastdate TIMESTAMP");
            st.execute("CREATE SCHEMA " + arch);
            // The archive table copies every column of lots, the zip ones included, but no rows.
            st.execute("CREATE TABLE " + arch + ".lots AS SELECT * FROM " + schema + ".lots WHERE false");
        }
        // A second cartridge, created with TRUE as its third argument, whose path parameter names
        // the archive schema; the same LOTS table is linked to it.
        Object cart = mm.create(new FactCartridgeValue("Archive", (Integer) bankId, Boolean.TRUE), "admin");
        mm.create(new FactParamValue("path", arch, (Integer) cart), "admin");
        mm.link(MetaObjectTypes.TABLE, table, MetaObjectTypes.FACTCARTRIDGE, cart, "admin");
        // Each entry gives the metamodel name, field type and logical type of one zip column, and
        // each gets a field record and an attribute whose alias is its name.
        Object[][] zip = {{"zipOPER", FieldTypes.INTEGER, FieldLogicalType.ZIP_OPER}, {"zipVERS", FieldTypes.INTEGER, FieldLogicalType.ZIP_VERSION},
                {"zipDATE", FieldTypes.DATETIME, FieldLogicalType.ZIP_DATE}, {"zipUSER", FieldTypes.STRING, FieldLogicalType.ZIP_USER},
                {"ZipLastDate", FieldTypes.DATETIME, FieldLogicalType.ZIP_LAST_DATE}};
        for (Object[] f : zip) {
            Object field = mm.create(new TableFieldValue(table, (String) f[0], "", true, false, (Integer) f[1], 0,
                    (FieldLogicalType) f[2], null), "admin");
            mm.create(new FactDscrAttrValue((Integer) fdId, (String) f[0], true, false, (String) f[0], (Integer) field, false), "admin");
        }

        // a new record: the data access fills its zip fields
        DataAccessInterface dai = si.getDataAccessLocal(bankId);
        // An insert that sets only the name; SERIAL gives it id 4, after the three seeded rows.
        SQLInsert insert = new SQLInsert(SQLInsert.TypeInsert.VALUES);
        insert.setTable("LOTS");
        insert.addRecord("NAME", "Orchard", FieldTypes.STRING);
        dai.setQuery(insert);
        dai.execute();
        // Operation 1, no version, user tester from the session, and a date set.
        assertEquals("Orchard|1|null|tester|true", row(schema));
        // the zip fields are the data access's own: a caller that sets one is refused by name
        SQLSimpleUpdate mark = new SQLSimpleUpdate("LOTS", false, "ID", 4);
        mark.addRecord("zipOPER", 0, FieldTypes.INTEGER);
        dai.setQuery(mark);
        DDAException refused = assertThrows(DDAException.class, dai::execute);
        // The cause must carry 7426; the message stack is shown if it does not.
        assertEquals(7426, ((DDAException) refused.getCause()).getErrorCode(), refused.getMessageStack());

        FactSourceBean fs = source();
        fs.setZipMark(4, false);
        // The live row's operation goes from 1 to 0, and its version is still null.
        assertEquals("Orchard|0|null|tester|true", row(schema));
        // the record as it was, in the archive as version 1 of a change
        assertEquals("Orchard|2|1|tester|true", row(arch));

        // Renames the live row to Garden through the same data access.
        SQLSimpleUpdate rename = new SQLSimpleUpdate("LOTS", false, "ID", 4);
        rename.addRecord("NAME", "Garden", FieldTypes.STRING);
        dai.setQuery(rename);
        dai.execute();
        // Restoring version 1 of record 4 gives back the name Orchard.
        assertEquals("Orchard", fs.repairFact(4, 1, false, true).getFactAttrValue(nameId));
        // The live row now reads Orchard, with operation 4 and version 1.
        assertEquals("Orchard|4|1|tester|true", row(schema));
    }

    /** Name, operation, version, user and whether the date is set, of record 4's last row in the schema. */
    private String row(String inSchema) throws Exception {
        // ORDER BY zipvers DESC NULLS LAST puts the highest version first, so the first row is the
        // latest versioned one, or the unversioned row when no row has a version.
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT name, zipoper, zipvers, zipuser, zipdate IS NOT NULL FROM "
                     + inSchema + ".lots WHERE id = 4 ORDER BY zipvers DESC NULLS LAST")) {
            // The assertion fails with the schema name as its message when record 4 is missing.
            assertTrue(rs.next(), inSchema);
            // getObject turns a missing value into null in the string, so for example Orchard with
            // operation 1, no version, user tester and a date set reads
            // Orchard|1|null|tester|true.
            return rs.getString(1) + "|" + rs.getObject(2) + "|" + rs.getObject(3) + "|" + rs.getString(4) + "|" + rs.getBoolean(5);
        }
    }
}
