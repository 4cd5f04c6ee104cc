/*
 * Runs the standard DBMS's graphic DAO and graphic source beans against a live PostgreSQL, and is
 * skipped when WC_TEST_PG_URL is unset. Each test gets a new schema holding graphic.sql's tables
 * and a metamodel with one bank, a graphic cartridge with archiving on, and one layer linked to
 * it. The session, metamodel client and bank parameters are dynamic proxies. Writes go through
 * openDao, reads go through openSource or the shared cache bean, and the schema is dropped after
 * each test.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.graphic.CommonCacheGraphicSourceBean;
import com.galsavex.wc.kernel.graphic.GraphicDataType;
import com.galsavex.wc.kernel.graphic.GraphicSourceBean;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.util.ArchOper;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The graphic DAO of the standard DBMS on the PostgreSQL of WC_TEST_PG_URL, in a schema of its own
 * holding a metamodel with one bank, its graphic cartridge and layer, and graphic.sql's tables.
 * Objects are written as SemGraphBean writes them and read through GraphicSourceBean.
 */
class StandardGraphicDAOTest {

    /**
     * The server URL without a schema; the schema is dropped through it after the test.
     */
    private String server;
    /**
     * Unique per test; it stays null when the test is skipped, which tells dropSchema there is
     * nothing to drop.
     */
    private String schema;
    /**
     * The server-side metamodel; proxy forwards unanswered calls to it.
     */
    private MetaModelServerManager mm;
    private Object bankId;
    private Object layerId;
    /**
     * The session proxy handed to every DAO and source bean.
     */
    private SessionInstanceInterface si;

    @BeforeEach
    void createBank() throws Exception {
        server = System.getenv("WC_TEST_PG_URL");
        // Without a server the test is skipped, not failed.
        Assumptions.assumeTrue(server != null && !server.isEmpty());
        // nanoTime keeps repeated or concurrent runs from sharing a schema.
        schema = "gr" + System.nanoTime();
        // Appends currentSchema with & when the URL already has a query string and with ?
        // otherwise, so connections made from this URL land in the new schema.
        String url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        try (InputStream in = StandardGraphicDAO.class.getResourceAsStream("graphic.sql");
             Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA " + schema);
            // The script's unqualified tables are created in the new schema, not in the default
            // one.
            st.execute("SET search_path TO " + schema);
            st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        mm = new MetaModelServerManager(schema, url, new Properties(), null, null);
        // The metamodel's own tables must exist before any create call.
        mm.createStructures();
        bankId = mm.create(new BankValue("Town", 1, "Standard", null), "admin");
        mm.create(new BankParamValue("datasource", url, bankId), "admin");
        Object cart = mm.create(new GraphicCartridgeValue("Graphics", (Integer) bankId, "Standard"), "admin");
        // Archiving is on for the cartridge; the archive checks in the first test depend on it.
        mm.create(new GraphicParamValue("archive", "true", (Integer) cart), "admin");
        layerId = mm.create(new LayerValue("Roads", Boolean.TRUE, null), "admin");
        // The layer is reachable from the bank's cartridge only after this link.
        mm.link(MetaObjectTypes.LAYER, layerId, MetaObjectTypes.GRAPHICCARTRIDGE, cart, "admin");

        // Every call other than hasAccessOnLayer is passed to mm when mm implements the called
        // method's interface.
        MetaModelClientManager client = proxy(MetaModelClientManager.class, (name, args) ->
                name.equals("hasAccessOnLayer") ? (Object) Boolean.TRUE : NOT_ANSWERED);
        // Any getBankParam request gets the default of CpsBankUnits, whatever parameter is asked
        // for; other calls get null.
        BankParamsEjbInterface bankParams = proxy(BankParamsEjbInterface.class, (name, args) ->
                name.equals("getBankParam") ? BankParamConstant.CpsBankUnits.getDefaultValue() : null);
        // The model is the schema name and the user is tester; any other call returns null.
        si = proxy(SessionInstanceInterface.class, (name, args) -> {
            switch (name) {
                case "getMetaModelManager": return client;
                case "getBankParamsLocal": return bankParams;
                case "getModel": return schema;
                case "getUserName": return "tester";
                default: return null;
            }
        });
    }

    @AfterEach
    void dropSchema() throws Exception {
        // schema is null when the assumption skipped the test before it was set.
        if (schema != null) {
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                // CASCADE drops the graphic and metamodel tables along with the schema.
                st.execute("DROP SCHEMA " + schema + " CASCADE");
            }
        }
    }

    /**
     * A marker distinct from null, so an answer can return null on purpose without being
     * forwarded.
     */
    private static final Object NOT_ANSWERED = new Object();

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /** Answers the interface's calls; those not answered go to the metamodel where it has them. */
    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, (p, m, args) -> {
            Object res = answer.answer(m.getName(), args);
            // Returns the answer, or null for an unanswered call that mm cannot take because it is
            // not an instance of the method's declaring type.
            if (res != NOT_ANSWERED || !m.getDeclaringClass().isInstance(mm)) {
                return res == NOT_ANSWERED ? null : res;
            }
            try {
                // Invokes the interface method reflectively on the real metamodel.
                return m.invoke(mm, args);
            } catch (InvocationTargetException e) {
                // Rethrows the metamodel's own exception rather than the reflective wrapper.
                throw e.getCause();
            }
        });
    }

    /**
     * An axis-aligned square with corner (x, y), side size and CRS crs; for example, square(20, 0,
     * 10.5, 0) spans x from 20 to 30.5.
     */
    private static GraphicObject square(double x, double y, double size, int crs) {
        GPPolygon p = new GPPolygon();
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(x, y));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(x + size, y));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(x + size, y + size));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(x, y + size));
        GraphicObject go = new GraphicObject();
        go.addContour(p);
        go.setCrsId(new SC_CrsId(crs));
        return go;
    }

    /** The DAO as SemGraphBean makes it for the layer. */
    private FeatureGraphicDAO openDao() throws Exception {
        BankValue bank = BankValue.getBank(bankId, mm);
        FeatureGraphicDAO dao = (FeatureGraphicDAO) WcDbmsFactory.getInstance().getDbms("Standard").getGraphicDao();
        // Reads both 2D and 3D graphic for the layer's cartridge.
        dao.initialize(si, null, bank.getLayerCartridge(layerId), LayerValue.getLayer(layerId, mm), GraphicDataType.GRAPHIC_BOTH);
        return dao;
    }

    private GraphicSourceBean openSource() throws Exception {
        GraphicSourceBean source = new GraphicSourceBean();
        // The source reads the layer's 2D graphic.
        source.create(si, 1, bankId, layerId, null, true, null, GraphicDataType.GRAPHIC_2D);
        return source;
    }

    private static double minX(GraphicObject go) {
        return go.getBound().getMinX();
    }

    @Test
    void objectsAreWrittenReadByBoundAndIdChangedDeletedAndRestoredFromTheArchive() throws Exception {
        FeatureGraphicDAO dao = openDao();
        dao.beginTransaction();
        // The returned object carries the graph id the store assigned.
        int a = dao.createGraphicObject(square(0, 0, 10, 0), false, "a").getGraphId();
        int b = dao.createGraphicObject(square(20, 0, 10.5, 0), false, "b").getGraphId();
        dao.commit();
        dao.closeDAO();

        GraphicSourceBean source = openSource();
        // Both squares lie inside -5..50, and the ids come back in creation order.
        assertEquals(Arrays.asList(a, b), source.getGraphIdsByBound(new BoundRect(-5, -5, 50, 50), 0, false));
        source.getGraphicObjects(new BoundRect(-5, -5, 50, 50), 0, false);
        List<GraphicObject> read = source.next(10);
        assertEquals(2, read.size());
        // The second object read is b, whose square starts at x 20.
        assertEquals(20, minX(read.get(1)), 1e-9);
        // b's side of 10.5 starting at x 20 gives a max x of 30.5.
        assertEquals(30.5, source.getGraphicObject(b).getBound().getMaxX(), 1e-9);

        dao = openDao();
        dao.beginTransaction();
        GraphicObject moved = square(100, 0, 10, 0);
        // Reusing b's id makes this a change of b, moved to x 100.
        moved.setGraphId(b);
        dao.changeGraphicObject(moved);
        dao.deleteGraphicObject(a);
        dao.commit();
        dao.closeDAO();

        // The same source sees the deletion of a without being reopened.
        assertNull(source.getGraphicObject(a));
        assertEquals(100, minX(source.getGraphicObject(b)), 1e-9);
        List<ArchInfo> infos = source.getArchInfos(b);
        // b's archive holds its creation, then the change, oldest first.
        assertEquals(Arrays.asList(ArchOper.Create, ArchOper.Change),
                Arrays.asList(infos.get(0).getOperation(), infos.get(1).getOperation()));
        // The first archived version still has b's old position at x 20.
        assertEquals(20, minX(source.getArchObject(b, infos.get(0).getVersion())), 1e-9);

        dao = openDao();
        dao.beginTransaction();
        // a's first archive version is its creation; repairing it brings a back.
        dao.repairArchGraphicObject(a, source.getArchInfos(a).get(0).getVersion());
        dao.commit();
        dao.closeDAO();
        assertEquals(0, minX(source.getGraphicObject(a)), 1e-9);
        // a's archive is then create, delete, repair, so the repair is third.
        assertEquals(ArchOper.Repair, source.getArchInfos(a).get(2).getOperation());
        // Releases the source bean.
        source.remove();
    }

    @Test
    void theSharedCacheBeanLoadsWhatItHasNotCached() throws Exception {
        FeatureGraphicDAO dao = openDao();
        // No transaction is begun, so each write stands on its own and is read back later.
        int a = dao.createGraphicObject(square(0, 0, 10, 0), false, "a").getGraphId();
        int b = dao.createGraphicObject(square(20, 0, 10, 0), false, "b").getGraphId();
        dao.closeDAO();
        CommonCacheGraphicSourceBean source = new CommonCacheGraphicSourceBean();
        source.create(si, 1, bankId, layerId, null, true, null, GraphicDataType.GRAPHIC_2D);

        // a's square spans x from 0 to 10.
        assertEquals(10, source.getGraphicObject(a).getBound().getMaxX(), 1e-9);
        // a record's graphic id that names no stored object
        assertNull(source.getGraphicObject(a + b + 1));
        // the client's cache reads the ids it lacks through the interface's list form
        GraphicSourceInterface read = source;
        // The list form loads b's object for the following next call.
        read.getGraphicObjects(Collections.singletonList((Object) b));
        assertEquals(20, minX(read.next(10).get(0)), 1e-9);
    }

    @Test
    void onlyObjectsOfTheBoundAndItsCrsAreReadAndAnUncommittedWriteIsDropped() throws Exception {
        FeatureGraphicDAO dao = openDao();
        // Three squares: one inside the bound in CRS 3, one far outside it in CRS 3, and one
        // inside it in CRS 4.
        int inside = dao.createGraphicObject(square(0, 0, 10, 3), false, "in").getGraphId();
        dao.createGraphicObject(square(500, 500, 10, 3), false, "out");
        int otherCrs = dao.createGraphicObject(square(0, 0, 10, 4), false, "other").getGraphId();

        // The source's bound query returns both squares inside the bound, whatever their CRS, and
        // leaves out the one at 500.
        assertEquals(Arrays.asList(inside, otherCrs), openSource().getGraphIdsByBound(new BoundRect(-5, -5, 50, 50), 0, false));
        // Keyed by CRS 3, the DAO returns only the square of that CRS.
        assertEquals(Collections.singletonList(inside), dao.getGraphIdsByBound(
                Collections.singletonMap(new SC_CrsId(3), new BoundRect(-5, -5, 50, 50)), null, false));

        dao.beginTransaction();
        // Written in a transaction that is never committed.
        int dropped = dao.createGraphicObject(square(0, 0, 1, 3), false, "dropped").getGraphId();
        // Closing without a commit drops the write, so no source finds it.
        dao.closeDAO();
        assertNull(openSource().getGraphicObject(dropped));
    }

    @Test
    void crsBoundIsTheBoundOfTheLayersObjectsConvertedIntoEachCrs() throws Exception {
        FeatureGraphicDAO dao = openDao();
        dao.createGraphicObject(square(0, 0, 10, 3), false, "a");
        dao.createGraphicObject(square(40, 5, 10, 3), false, "b");
        dao.closeDAO();
        // CRS 3 is a geographic WGS84 system; CRS 7 is left unknown.
        SC_GeographicCRS crs3 = new SC_GeographicCRS(new SC_CrsId(3), "WGS84", null, null, null, null,
                new CD_GeodeticDatum(null, "WGS84", null, null, null, null, null, null, null, null), null, true, true);
        BankParamsEjbInterface bankParams = proxy(BankParamsEjbInterface.class, (name, args) ->
                name.equals("getCrsById") && args[0].equals(crs3.getId()) ? crs3 : null);
        boolean[] stop = {false};
        // Every call on the messages server returns the current stop flag.
        MessagesServer ms = proxy(MessagesServer.class, (name, args) -> stop[0]);
        List<SC_CrsId> crsIds = Arrays.asList(new SC_CrsId(3), new SC_CrsId(7));
        List<Integer> layers = Collections.singletonList((Integer) layerId);

        Map<SC_CrsId, BoundRect> bounds = WcDbmsFactory.getInstance().getDbms("Standard").getCrsCalculator()
                .recalculateCrsBound(si, null, mm, ms, bankParams, crsIds, bankId, layers);
        BoundRect b3 = bounds.get(new SC_CrsId(3));
        // a spans (0, 0) to (10, 10) and b spans (40, 5) to (50, 15), so CRS 3's bound is (0, 0)
        // to (50, 15).
        assertEquals(Arrays.asList(0.0, 0.0, 50.0, 15.0), Arrays.asList(b3.getMinX(), b3.getMinY(), b3.getMaxX(), b3.getMaxY()));
        // A CRS the bank parameters cannot find gets an empty bound.
        assertEquals(true, bounds.get(new SC_CrsId(7)).isEmpty());

        // With the flag set, the messages server answers true and the recalculation returns null.
        stop[0] = true;
        assertNull(WcDbmsFactory.getInstance().getDbms("Standard").getCrsCalculator()
                .recalculateCrsBound(si, null, mm, ms, bankParams, crsIds, bankId, layers));
    }
}
