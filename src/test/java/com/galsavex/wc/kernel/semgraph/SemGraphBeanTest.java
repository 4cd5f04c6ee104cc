/*
 * Runs SemGraphBean.createRecord against a PostgreSQL schema created for each test, with the rest
 * of the session stubbed by dynamic proxies from proxy(). createBank loads graphic.sql into the
 * new schema, then builds the metamodel there: the bank and its datasource parameter, a graphic
 * cartridge linked to a layer, the ROADS table with ID, NAME and GRAPH_ID, and the fact
 * descriptor. It keeps the ids the test later hands to the bean. The data access stub records
 * every setQuery text in written and reports 7 as the last inserted key, so the attribute SQL is
 * compared without being run, while the graphic really reaches the database and is read back.
 * dropSchema removes the schema after each test.
 */
package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.jdbc.standard.StandardGraphicDAO;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.FieldTypes;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A record with its object written through the semantic-graphic bean, on the PostgreSQL of
 * WC_TEST_PG_URL in a schema of its own: graphic.sql's tables, and a
 * metamodel with the bank, its graphic cartridge, the layer and the fact descriptor over ROADS.
 * The session (the application server's part) hands out the metamodel, the bank's parameters,
 * a statistic that records nothing and a data access that keeps the queries it is given.
 */
class SemGraphBeanTest {

    /**
     * Per-test state set in createBank and read by the test and by dropSchema; JUnit makes a new
     * instance for each test method, so nothing carries over between tests.
     */
    private String server;
    private String schema;
    private Object bankId;
    private Object fdId;
    private Object nameId;
    private SessionInstanceInterface si;
    /**
     * Every query text the bean hands to the data access stub, in call order; the test expects
     * exactly one INSERT.
     */
    private final List<String> written = new ArrayList<String>();

    @BeforeEach
    void createBank() throws Exception {
        server = System.getenv("WC_TEST_PG_URL");
        // Without the variable the test is skipped rather than failed, and this happens before
        // schema is assigned.
        Assumptions.assumeTrue(server != null && !server.isEmpty());
        schema = "sg" + System.nanoTime();
        // The schema is appended as currentSchema, joined with & when the server URL already has a
        // query string and with ? otherwise. The metamodel and the bank's datasource use this URL;
        // the setup and cleanup connections use the raw server URL.
        String url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        try (InputStream in = StandardGraphicDAO.class.getResourceAsStream("graphic.sql");
             Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA " + schema);
            // The search path makes the script's unqualified table names land in the new schema;
            // the whole script is run through a single execute call.
            st.execute("SET search_path TO " + schema);
            st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        MetaModelServerManager mm = new MetaModelServerManager(schema, url, new Properties(), null, null);
        mm.createStructures();
        bankId = mm.create(new BankValue("Town", 1, "Standard", null), "admin");
        // The bank's datasource points at the same schema, which is where the test expects to find
        // the written graphic in WC_GRAPHIC.
        mm.create(new BankParamValue("datasource", url, bankId), "admin");
        Object cart = mm.create(new GraphicCartridgeValue("Graphics", (Integer) bankId, "Standard"), "admin");
        Object layerId = mm.create(new LayerValue("Roads", Boolean.TRUE, null), "admin");
        mm.link(MetaObjectTypes.LAYER, layerId, MetaObjectTypes.GRAPHICCARTRIDGE, cart, "admin");
        Object table = mm.create(new TableValue("ROADS", true, "", null, TableLogicalType.Oridinary), "admin");
        // ID is an auto key and GRAPH_ID the graphic link, which is why the expected INSERT names
        // only NAME and GRAPH_ID.
        mm.create(new TableFieldValue((Integer) table, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        nameId = mm.create(new TableFieldValue((Integer) table, "NAME", "", true, false, FieldTypes.STRING, 80,
                FieldLogicalType.NAME, null), "admin");
        mm.create(new TableFieldValue((Integer) table, "GRAPH_ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.GRAPHIC_ID, null), "admin");
        // The fact descriptor ties the table to the layer; its id and the bank id are what the
        // bean is created with.
        fdId = mm.create(new FactDscrValue("Roads", true, 0, 0, 0, (Integer) table, (Integer) layerId), "admin");

        // Every call whose name starts with hasAccessOn gets TRUE, so rights never block the test;
        // all other calls reach the server manager through proxy's fallback.
        MetaModelClientManager client = proxy(MetaModelClientManager.class, mm, (name, args) ->
                name.startsWith("hasAccessOn") ? (Object) Boolean.TRUE : NOT_ANSWERED);
        // Any getBankParam call gets the default value of CpsBankUnits, whichever parameter is
        // asked for.
        BankParamsEjbInterface bankParams = proxy(BankParamsEjbInterface.class, null, (name, args) ->
                name.equals("getBankParam") ? BankParamConstant.CpsBankUnits.getDefaultValue() : null);
        StatisticInterface stat = proxy(StatisticInterface.class, null, (name, args) ->
                name.startsWith("is") ? (Object) Boolean.FALSE : null);
        DataAccessInterface dda = proxy(DataAccessInterface.class, null, (name, args) -> {
            if (name.equals("setQuery")) {
                written.add(args[0].toString());
            }
            return name.equals("getLastInsertedPK") ? (Object) 7 : null;
        });
        // The session hands out the stubs above, the schema as the model name, a fixed user name
        // and the English locale; any other call returns null.
        si = proxy(SessionInstanceInterface.class, null, (name, args) -> {
            switch (name) {
                case "getMetaModelManager": return client;
                case "getBankParamsLocal": return bankParams;
                case "getStatisticLocal": return stat;
                case "getDataAccessLocal": return dda;
                case "getModel": return schema;
                case "getUserName": return "tester";
                case "getLocale": return Locale.ENGLISH;
                default: return null;
            }
        });
    }

    @AfterEach
    void dropSchema() throws Exception {
        // schema is still null when the assumption skipped createBank, and then there is nothing
        // to drop; CASCADE removes both the script's tables and the metamodel's.
        if (schema != null) {
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("DROP SCHEMA " + schema + " CASCADE");
            }
        }
    }

    /**
     * The marker an Answer returns to mean that it did not handle the call, kept distinct from a
     * deliberate null result.
     */
    private static final Object NOT_ANSWERED = new Object();

    /**
     * Decides a proxied call from its method name and arguments; anything it throws passes out
     * through the proxy to the caller.
     */
    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    /** Answers the interface's calls; those not answered go to target where it has them. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Object target, Answer answer) {
        // A call reaches target only when the answer is NOT_ANSWERED, a target exists and target
        // implements the method's declaring interface; otherwise the answer is returned, with
        // NOT_ANSWERED turned into null. So the client proxy's other calls reach mm, while a call
        // that the data access stub does not handle simply yields null.
        return (T) Proxy.newProxyInstance(SemGraphBeanTest.class.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            Object res = answer.answer(m.getName(), args);
            if (res != NOT_ANSWERED || target == null || !m.getDeclaringClass().isInstance(target)) {
                return res == NOT_ANSWERED ? null : res;
            }
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the InvocationTargetException makes the proxy throw the target's own
                // exception, just as a direct call would.
                throw e.getCause();
            }
        });
    }

    @Test
    void aNewRecordsObjectIsCorrectedBeforeItIsWritten() throws Exception {
        // Four points with the second one repeated: the expected correction drops the duplicate
        // and leaves three.
        GPPolygon p = new GPPolygon();
        // the second point repeated
        for (double[] xy : new double[][]{{0, 0}, {0, 10}, {0, 10}, {10, 10}}) {
            p.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[0], xy[1]));
        }
        GraphicObject go = new GraphicObject();
        go.addContour(p);
        go.setCrsId(new SC_CrsId(0));
        SemGraphBean bean = new SemGraphBean();
        // The bean must be created on the session, the fact descriptor and the bank before
        // createRecord; the last argument is left null.
        bean.create(si, fdId, bankId, null);
        // Attribute values are keyed by field id and only NAME is given; the graph id in the
        // expected INSERT comes from the object the bean wrote.
        SemGraphResult result = bean.createRecord(go, null, Collections.singletonMap(nameId, "Main road"));

        assertEquals(GraphicCorrectResult.Corrected, result.correctResult);
        assertEquals(3, result.go.getContour(0).numPoints());
        // The single recorded query holds the name and, quoted as a string, the graph id that the
        // written object received.
        assertEquals(Collections.singletonList("INSERT INTO ROADS (NAME,GRAPH_ID) VALUES ('Main road','"
                + result.go.getGraphId() + "')"), written);
        // The graphic row is read straight from the schema, to show that it was written and
        // carries the record's name.
        try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT NAME FROM " + schema + ".WC_GRAPHIC WHERE GRAPHID = "
                     + result.go.getGraphId())) {
            assertTrue(rs.next());
            assertEquals("Main road", rs.getString(1));
        }
    }
}
