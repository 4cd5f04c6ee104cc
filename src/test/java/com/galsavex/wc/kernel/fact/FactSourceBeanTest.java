package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessBean;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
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
import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.util.FieldTypes;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The record archive of a bank on the PostgreSQL server that WC_TEST_PG_URL names: a metamodel
 * (model of its own, served by the server's manager factory) whose table PARCEL has the zip fields
 * and stands in a working and an archive fact cartridge, each a schema of its own; the session
 * (the application server's part) hands out the data accesses and the sem graph of the bank.
 */
class FactSourceBeanTest {
    private final String server = System.getenv("WC_TEST_PG_URL");
    private final String model = "fs" + System.nanoTime();
    private final String work = model + "w";
    private final String arch = model + "a";

    @AfterEach
    void dropSchemas() throws Exception {
        if (server != null && !server.isEmpty()) {
            setFactory(null);
            System.clearProperty(ServerManagerFactory.SETTINGS_PROPERTY);
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                for (String schema : new String[]{model, work, arch}) {
                    st.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
                }
            }
        }
    }

    /** The server's factory is made anew from the settings of the test's model. */
    private static void setFactory(Object factory) throws Exception {
        Field instance = ServerManagerFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, factory);
    }

    @Test
    void aRecordIsMarkedForTheArchiveAndRestoredFromIt() throws Exception {
        assumeTrue(server != null && !server.isEmpty());
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA " + model);
            st.execute("CREATE SCHEMA " + work);
            st.execute("CREATE SCHEMA " + arch);
            String fields = " (id INTEGER, name VARCHAR(40), zipoper INTEGER, zipvers INTEGER, zipdate TIMESTAMP,"
                    + " zipuser VARCHAR(50), ziplastdate TIMESTAMP)";
            st.execute("CREATE TABLE " + work + ".parcel" + fields.replace("(id INTEGER", "(id INTEGER PRIMARY KEY"));
            st.execute("CREATE TABLE " + arch + ".parcel" + fields);
        }
        File settings = File.createTempFile("models", ".properties");
        settings.deleteOnExit();
        try (Writer w = new FileWriter(settings)) {
            w.write("models=" + model + "\nmodel." + model + ".url=" + server + "\nmodel." + model + ".schema=" + model
                    + "\nmodel." + model + ".dbms=Standard\n");
        }
        System.setProperty(ServerManagerFactory.SETTINGS_PROPERTY, settings.getPath());
        setFactory(null);
        MetaModelServerManager mm = ServerManagerFactory.getInstance().getManager(model);
        mm.createStructures();
        Object modelId = mm.create(new ModelValue("Town", true), "admin");
        Integer bankId = (Integer) mm.create(new BankValue("Town", (Integer) modelId, "Standard", null), "admin");
        mm.create(new BankParamValue("datasource", server, bankId), "admin");
        Integer table = (Integer) mm.create(new TableValue("PARCEL", true, "", null, TableLogicalType.Oridinary), "admin");
        for (Object[] cart : new Object[][]{{"Main", false, work}, {"Archive", true, arch}}) {
            Object cartId = mm.create(new FactCartridgeValue((String) cart[0], bankId, (Boolean) cart[1]), "admin");
            mm.create(new FactParamValue("path", (String) cart[2], (Integer) cartId), "admin");
            mm.link(MetaObjectTypes.TABLE, table, MetaObjectTypes.FACTCARTRIDGE, cartId, "admin");
        }
        DbmsClientBean dbms = new DbmsClientBean();
        Object sql = mm.create(new SQLValue("Parcel_sql", "Parcel",
                dbms.generateXml(dbms.parseSql("SELECT ID, NAME, zipOPER, zipVERS FROM PARCEL")), 1), "admin");
        Integer fdId = (Integer) mm.create(new FactDscrValue("Parcel", true, 0, 0, (Integer) sql, table, null), "admin");
        Object[][] fields = {{"ID", FieldTypes.INTEGER, FieldLogicalType.PK_NOAUTO}, {"NAME", FieldTypes.STRING, FieldLogicalType.NAME},
                {"zipOPER", FieldTypes.INTEGER, FieldLogicalType.ZIP_OPER}, {"zipVERS", FieldTypes.INTEGER, FieldLogicalType.ZIP_VERSION},
                {"zipDATE", FieldTypes.DATETIME, FieldLogicalType.ZIP_DATE}, {"zipUSER", FieldTypes.STRING, FieldLogicalType.ZIP_USER},
                {"ZipLastDate", FieldTypes.DATETIME, FieldLogicalType.ZIP_LAST_DATE}};
        Object nameAttr = null;
        Object zipAttr = null;
        for (Object[] f : fields) {
            Integer field = (Integer) mm.create(new TableFieldValue(table, (String) f[0], "", true, false, (Integer) f[1], 0,
                    (FieldLogicalType) f[2], null), "admin");
            if (f[2] != FieldLogicalType.ZIP_DATE && f[2] != FieldLogicalType.ZIP_USER && f[2] != FieldLogicalType.ZIP_LAST_DATE) {
                Object attr = mm.create(new FactDscrAttrValue(fdId, (String) f[0], true, true, (String) f[0], field, false), "admin");
                nameAttr = f[2] == FieldLogicalType.NAME ? attr : nameAttr;
                zipAttr = f[2] == FieldLogicalType.ZIP_OPER ? attr : zipAttr;
            }
        }
        SessionInstanceInterface si = session(mm, bankId);

        // a new record: the data access fills its zip fields
        DataAccessInterface dai = si.getDataAccessLocal(bankId);
        SQLInsert insert = new SQLInsert(SQLInsert.TypeInsert.VALUES);
        insert.setTable("PARCEL");
        insert.addRecord("ID", 1, FieldTypes.INTEGER);
        insert.addRecord("NAME", "Lot A", FieldTypes.STRING);
        dai.setQuery(insert);
        dai.execute();
        assertEquals("Lot A|1|null|tester|true", row(work));
        // the zip fields are the data access's own: a caller that sets one is refused by name
        SQLSimpleUpdate mark = new SQLSimpleUpdate("PARCEL", false, "ID", 1);
        mark.addRecord("zipOPER", 0, FieldTypes.INTEGER);
        dai.setQuery(mark);
        DDAException refused = assertThrows(DDAException.class, dai::execute);
        assertEquals(7426, ((DDAException) refused.getCause()).getErrorCode(), refused.getMessageStack());

        FactSourceBean fs = new FactSourceBean();
        fs.create(si, bankId, fdId);
        Fact marked = fs.setZipMark(1, false);
        assertEquals(0, marked.getFactAttrValue(zipAttr));
        // the record as it was, in the archive as version 1 of a change
        assertEquals("Lot A|2|1|tester|true", row(arch));

        SQLSimpleUpdate rename = new SQLSimpleUpdate("PARCEL", false, "ID", 1);
        rename.addRecord("NAME", "Lot B", FieldTypes.STRING);
        dai.setQuery(rename);
        dai.execute();
        Fact restored = fs.repairFact(1, 1, false, true);
        assertEquals("Lot A", restored.getFactAttrValue(nameAttr));
        assertEquals("Lot A|4|1|tester|true", row(work));
    }

    /** Name, operation, version, user and whether the date is set, of the record's last row in the schema. */
    private String row(String schema) throws Exception {
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT name, zipoper, zipvers, zipuser, zipdate IS NOT NULL FROM "
                     + schema + ".parcel WHERE id = 1 ORDER BY zipvers DESC NULLS LAST")) {
            assertNotNull(rs.next() ? rs : null, "no row in " + schema);
            return rs.getString(1) + "|" + rs.getObject(2) + "|" + rs.getObject(3) + "|" + rs.getString(4) + "|" + rs.getBoolean(5);
        }
    }

    /**
     * The session: the metamodel with every right, the archive on in the bank's parameters, a
     * statistic that records nothing, and the beans of the bank made as the session makes them.
     */
    private SessionInstanceInterface session(MetaModelServerManager mm, Object bankId) {
        MetaModelClientManager client = proxy(MetaModelClientManager.class, (p, m, a) -> {
            if (m.getName().startsWith("hasAccessOn")) {
                return true;
            } else if (m.getName().startsWith("getRightsOn")) {
                return m.getReturnType() == int.class ? Rights.ALL : ints(((Object[]) a[1]).length);
            }
            try {
                return MetaModelServerManager.class.getMethod(m.getName(), m.getParameterTypes()).invoke(mm, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        BankParamsEjbInterface params = proxy(BankParamsEjbInterface.class, (p, m, a) ->
                a[0] == BankParamConstant.CpsBankZipOn ? "1" : ((BankParamConstant) a[0]).getDefaultValue());
        StatisticInterface stat = proxy(StatisticInterface.class, (p, m, a) -> m.getName().startsWith("is") ? false : null);
        SessionInstanceInterface[] si = new SessionInstanceInterface[1];
        si[0] = proxy(SessionInstanceInterface.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getMetaModelManager": return client;
                case "getBankParamsLocal": return params;
                case "getStatisticLocal": return stat;
                case "getModel": return model;
                case "getUserName": return "tester";
                case "getLocale": return Locale.ENGLISH;
                case "showInvalidMetaObjects": return false;
                case "getDataAccessLocal":
                    DataAccessBean da = new DataAccessBean();
                    da.create(si[0], a[0], true, null, a.length > 1 ? (StatisticInterface) a[1] : null);
                    return da;
                case "getSemGraphLocal":
                    SemGraphBean sg = new SemGraphBean();
                    sg.create(si[0], a[0], a[1], null);
                    return sg;
                case "closeDataAccess":
                    ((DataAccessInterface) a[0]).close();
                    return null;
                default: return null;
            }
        });
        return si[0];
    }

    private static int[] ints(int length) {
        int[] rights = new int[length];
        java.util.Arrays.fill(rights, Rights.ALL);
        return rights;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(FactSourceBeanTest.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
