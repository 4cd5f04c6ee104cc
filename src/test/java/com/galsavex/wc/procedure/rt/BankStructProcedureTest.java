/*
 * Runs the bank structure procedures by name through a procedure context, with the metamodel
 * manager, session and messages given as dynamic proxies. Each test builds a metamodel in one
 * schema and a bank whose tables live in a second schema, with an archive cartridge in a third.
 * The procedures then create the tables, check them against the metamodel, correct them, or set a
 * role's table rights. The messages the procedures send are collected, and their answers to the
 * user's choice come from a field. Every schema and the role are dropped after each test; without
 * a server the tests are skipped.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactParamValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.StopProcedureException;
import com.galsavex.wc.procedure.context.ProcedureContextImpl;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.wcexception.WCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import bsh.Interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The Bank menu's structure procedures, run by name through the procedure context as the
 * constructor starts them, on the PostgreSQL server that WC_TEST_PG_URL names: the metamodel in a
 * schema of its own, the bank's tables in another.
 */
class BankStructProcedureTest {
    /**
     * Read once for each test instance; when it is empty or missing, createBank skips the test.
     */
    private final String server = System.getenv("WC_TEST_PG_URL");
    /**
     * Every name gets a nanoTime suffix, so runs on a shared server do not clash.
     */
    private final String mmSchema = "bsmm" + System.nanoTime();
    private final String bankSchema = "bsbank" + System.nanoTime();
    private final String archSchema = "bsarch" + System.nanoTime();
    private final String role = "bsrole" + System.nanoTime();
    /**
     * The first argument of every sendSpatialData call, in the order the procedures sent them.
     */
    private final List<Object> sent = new ArrayList<Object>();
    /**
     * The events the user picks when the procedure asks; while this is null, the user is treated
     * as cancelling.
     */
    private List<String> chosen;
    private MetaModelServerManager mm;
    private Object modelId;
    private Object bankId;
    /**
     * Id of the ROADS table in the metamodel, used for fields and rights added later.
     */
    private Integer roads;

    /**
     * IF EXISTS keeps cleanup working for a test that was skipped before its schemas were made,
     * and CASCADE also removes the tables inside them.
     */
    @AfterEach
    void dropSchemas() throws Exception {
        if (server != null && !server.isEmpty()) {
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("DROP SCHEMA IF EXISTS " + mmSchema + " CASCADE");
                st.execute("DROP SCHEMA IF EXISTS " + bankSchema + " CASCADE");
                st.execute("DROP SCHEMA IF EXISTS " + archSchema + " CASCADE");
                st.execute("DROP ROLE IF EXISTS " + role);
            }
        }
    }

    /**
     * A bank of one table ROADS (an auto key, a name with an index) in a metamodel of its own, kept
     * in the archive cartridge's schema too.
     */
    private void createBank() throws Exception {
        // Skips rather than fails when no server is set.
        assumeTrue(server != null && !server.isEmpty());
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA " + mmSchema);
            st.execute("CREATE SCHEMA " + bankSchema);
            st.execute("CREATE SCHEMA " + archSchema);
        }
        mm = new MetaModelServerManager("test", url(mmSchema), new Properties(), null, null);
        mm.createStructures();
        modelId = mm.create(new ModelValue("Town", Boolean.TRUE), "admin");
        // The bank uses the dbms registered as Standard.
        bankId = mm.create(new BankValue("Town", (Integer) modelId, "Standard", null), "admin");
        // The datasource parameter points the bank's tables at bankSchema.
        mm.create(new BankParamValue("datasource", url(bankSchema), bankId), "admin");
        // The third argument is FALSE for Main and TRUE for Archive, which marks the archive
        // cartridge.
        Object cartId = mm.create(new FactCartridgeValue("Main", (Integer) bankId, Boolean.FALSE), "admin");
        roads = (Integer) mm.create(new TableValue("ROADS", Boolean.TRUE, "", null, TableLogicalType.Oridinary), "admin");
        mm.link(MetaObjectTypes.TABLE, roads, MetaObjectTypes.FACTCARTRIDGE, cartId, "admin");
        Object archId = mm.create(new FactCartridgeValue("Archive", (Integer) bankId, Boolean.TRUE), "admin");
        // The path parameter places the archive's tables in archSchema, which is why messages
        // about them carry that schema's name.
        mm.create(new FactParamValue("path", archSchema, (Integer) archId), "admin");
        // ROADS belongs to both cartridges, so every check and correction covers both schemas.
        mm.link(MetaObjectTypes.TABLE, roads, MetaObjectTypes.FACTCARTRIDGE, archId, "admin");
        mm.create(new TableFieldValue(roads, "ID", "", true, false, FieldTypes.INTEGER, 0, FieldLogicalType.PK_AUTO, null), "admin");
        Object name = mm.create(new TableFieldValue(roads, "NAME", "", true, false, FieldTypes.STRING, 40, FieldLogicalType.ORDINARY, null), "admin");
        Object index = mm.create(new TableIndexValue("ROADS_NAME", Boolean.TRUE, roads, Boolean.FALSE), "admin");
        // Linking the NAME field to the index makes the index cover that column.
        mm.link(MetaObjectTypes.TABLEFIELD, name, MetaObjectTypes.INDEX, index, "admin");
    }

    @Test
    void createsTheBankStructureThenReportsAndCorrectsAMissingField() throws Exception {
        createBank();
        run("BankStructCreate", mm, modelId, bankId);
        run("BankStructCheck", mm, modelId, bankId);
        // Check sent no message, so Create built everything the metamodel describes.
        assertEquals(Collections.emptyList(), sent);
        try (Connection c = DriverManager.getConnection(url(bankSchema)); Statement st = c.createStatement()) {
            // The id is left out, so the auto key supplies it.
            st.execute("INSERT INTO roads (name) VALUES ('Main street')");
            // the archive keeps every version of a record: its table has no key
            st.execute("INSERT INTO " + archSchema + ".roads SELECT * FROM roads");
            st.execute("INSERT INTO " + archSchema + ".roads SELECT * FROM roads");
        }

        // The new field is added only to the metamodel, so both ROADS tables now lack a WIDTH
        // column.
        mm.create(new TableFieldValue(roads, "WIDTH", "", true, false, FieldTypes.DOUBLE, 0, FieldLogicalType.ORDINARY, null), "admin");
        run("BankStructCheck", mm, modelId, bankId);
        // The bank table is reported first, then the archive table qualified by its schema.
        List<String> missing = Arrays.asList("Нет поля ROADS.WIDTH", "Нет поля " + archSchema + ".ROADS.WIDTH");
        assertEquals(missing, sent);

        // cancelled: the run stops as the user's stop, which is not shown, and nothing changes
        sent.clear();
        // chosen is still null, so askParameters answers null and the procedure stops as the
        // user's stop.
        Exception stop = assertThrows(Exception.class, () -> run("BankStructCheckCorrect", mm, modelId, bankId));
        // The stop may be wrapped by the interpreter and the context, so the cause chain is
        // searched for it.
        assertNotNull(WCException.getCause(stop, new Class[]{StopProcedureException.class}));
        // The problems were reported before the question was asked, and nothing was corrected.
        assertEquals(missing, sent);

        sent.clear();
        // Choosing every reported problem corrects both tables.
        chosen = missing;
        run("BankStructCheckCorrect", mm, modelId, bankId);
        sent.clear();
        run("BankStructCheck", mm, modelId, bankId);
        assertEquals(Collections.emptyList(), sent);
        try (Connection c = DriverManager.getConnection(url(bankSchema)); Statement st = c.createStatement()) {
            // The query would fail without a width column, and the row inserted earlier must still
            // be there after the change.
            assertTrue(st.executeQuery("SELECT id, width FROM roads WHERE name = 'Main street'").next());
        }
    }

    @Test
    void grantsTheRightsOfARoleAndRevokesTheOthers() throws Exception {
        createBank();
        run("BankStructCreate", mm, modelId, bankId);
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            // DELETE is granted directly, and no role link grants it, so the correction has to
            // revoke it.
            st.execute("CREATE ROLE " + role);
            st.execute("GRANT DELETE ON " + bankSchema + ".roads TO " + role);
        }
        Object roleId = mm.create(new RoleValue(role, ""), "admin");
        // READ and CREATE are granted by links set to TRUE; CHANGE is linked with FALSE.
        mm.create(new LinkRoleToTable(roleId, roads, bankId, Rights.READ, Boolean.TRUE), "admin");
        mm.create(new LinkRoleToTable(roleId, roads, bankId, Rights.CREATE, Boolean.TRUE), "admin");
        mm.create(new LinkRoleToTable(roleId, roads, bankId, Rights.CHANGE, Boolean.FALSE), "admin");

        run("BankStructCorrectPrivileges", mm, modelId, bankId);
        try (Connection c = DriverManager.getConnection(server); PreparedStatement ps = c.prepareStatement(
                "SELECT has_table_privilege(?, ?, 'SELECT'), has_table_privilege(?, ?, 'INSERT'),"
                        + " has_table_privilege(?, ?, 'UPDATE'), has_table_privilege(?, ?, 'DELETE'),"
                        + " has_sequence_privilege(?, ?, 'USAGE')")) {
            // Fills the parameter pairs for each check: role at 2i+1 and object at 2i+2; i = 4
            // fills 9 and 10 with the sequence roads_seq, and the first four use the table.
            for (int i = 0; i < 5; i++) {
                ps.setString(2 * i + 1, role);
                ps.setString(2 * i + 2, bankSchema + (i < 4 ? ".roads" : ".roads_seq"));
            }
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Expected results: SELECT and INSERT granted, UPDATE not granted, DELETE revoked, and
            // USAGE granted on the key sequence.
            assertEquals(Arrays.asList(true, true, false, false, true), Arrays.asList(rs.getBoolean(1), rs.getBoolean(2),
                    rs.getBoolean(3), rs.getBoolean(4), rs.getBoolean(5)));
        }
    }

    private String url(String schema) {
        // Joins currentSchema with & when the server URL already has a query, and with ?
        // otherwise.
        return server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
    }

    /** Runs the procedure as ProcedureSourceBean does for a name with no arguments. */
    private void run(String procName, MetaModelServerManager mm, Object modelId, Object bankId) throws Exception {
        // Forwards each client-manager call to the server-manager method with the same name and
        // parameter types; such a method must exist there, or getMethod fails.
        MetaModelClientManager mmm = (MetaModelClientManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MetaModelClientManager.class}, (p, m, a) -> {
                    try {
                        return MetaModelServerManager.class.getMethod(m.getName(), m.getParameterTypes()).invoke(mm, a);
                    } catch (InvocationTargetException e) {
                        // Throws the server manager's own exception, so the procedure sees the
                        // real error and not the reflection wrapper.
                        throw e.getCause();
                    }
                });
        SessionInstanceInterface session = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class},
                (p, m, a) -> m.getName().equals("getMetaModelManager") ? mmm : m.getName().equals("getModel") ? "test" : null);
        MessagesServer messages = (MessagesServer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessagesServer.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "sendSpatialData":
                            // Collects each message the procedure sends, as the assertions on sent
                            // expect.
                            sent.add(a[0]);
                            return null;
                        case "askParameters":
                            // Returns the user's choice under ListEvents, or null, which the
                            // procedure treats as cancel.
                            return chosen == null ? null : Collections.<String, Object>singletonMap("ListEvents", chosen);
                        case "isStopProcess":
                            // False, so a procedure never stops unless the user cancels.
                            return false;
                        default:
                            return null;
                    }
                });
        ProcedureContextImpl ctx = new ProcedureContextImpl(session, null, procName, null,
                new DataContextSemantic(modelId, bankId, null, null, null, new AddSqlValue()));
        ctx.setMessages(messages);
        ctx.setInterpreter(new Interpreter());
        // Messages and the interpreter must be set before this call; no arguments are passed, as
        // for a procedure started by name.
        ctx.invoke(procName, new Object[0]);
    }
}
