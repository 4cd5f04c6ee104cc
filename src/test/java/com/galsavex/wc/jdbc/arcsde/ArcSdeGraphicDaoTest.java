/*
 * Runs the feature graphic DAO for the SDE layer tables against the PostgreSQL server named by
 * WC_TEST_PG_URL, and skips when that variable is unset. Setup registers layer 918 in sde.layers,
 * pointing at h18_sde.roads, whose shape column holds WKB keyed by objectid, plus an envelope
 * table f918 with one bounds row per shape; teardown drops them again. Each dao() call builds a
 * fresh in-memory metamodel with a cartridge that holds the server's connection parameters and a
 * layer, gets the DAO from the factory by the cartridge's DBMS type and initializes it. The tests
 * then read by bound, by id and the layer extent.
 */
package com.galsavex.wc.jdbc.arcsde;

import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The ArcSDE layer as the graphic source bean makes and drives it, its cartridge in a metamodel,
 * over the layer tables of the SDK's stand-in on the PostgreSQL that WC_TEST_PG_URL names: a
 * layer of its own (sde.layers row 918, schema h18_sde). The layer's x is the model's y.
 */
class ArcSdeGraphicDaoTest {

    /**
     * A JDBC URL with host, port, database path and a user= query parameter; dao() takes it apart
     * into cartridge parameters.
     */
    private static final String SERVER = System.getenv("WC_TEST_PG_URL");
    private static final int LAYER_ID = 918;

    @BeforeAll
    static void createLayer() throws Exception {
        // An assumption failing in @BeforeAll marks the whole class skipped, not failed.
        assumeTrue(SERVER != null && !SERVER.isEmpty(), "WC_TEST_PG_URL is not set");
        try (Connection c = DriverManager.getConnection(SERVER); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS sde");
            st.execute("CREATE TABLE IF NOT EXISTS sde.layers (layer_id integer PRIMARY KEY, owner varchar(64),"
                    + " table_name varchar(64), spatial_column varchar(64), rowid_column varchar(64))");
            // Recreating the schema, and the DELETE before the INSERT into sde.layers, clear what
            // an earlier run left, so setup can run again and again.
            st.execute("DROP SCHEMA IF EXISTS h18_sde CASCADE");
            st.execute("CREATE SCHEMA h18_sde");
            st.execute("CREATE TABLE h18_sde.roads (objectid integer, shape bytea)");
            // The envelope table is f plus the layer id, and its fid matches the objectid of the
            // shape whose bounds it holds.
            st.execute("CREATE TABLE h18_sde.f" + LAYER_ID + " (fid integer, eminx double precision,"
                    + " eminy double precision, emaxx double precision, emaxy double precision)");
            st.execute("DELETE FROM sde.layers WHERE layer_id = " + LAYER_ID);
            // Values in column order: layer id, owner schema, table, spatial column, row-id
            // column.
            st.execute("INSERT INTO sde.layers VALUES (" + LAYER_ID + ", 'h18_sde', 'roads', 'shape', 'objectid')");
            insert(c, 1, "LINESTRING (10 20, 30 40)");
            // The polygon's ring ends with its first point again, (1000 2000), because WKT rings
            // must be closed.
            insert(c, 2, "POLYGON ((1000 2000, 1100 2000, 1100 2100, 1000 2000))");
        }
    }

    private static void insert(Connection c, int id, String wkt) throws Exception {
        Geometry g = new WKTReader().read(wkt);
        try (PreparedStatement row = c.prepareStatement("INSERT INTO h18_sde.roads VALUES (?, ?)");
             PreparedStatement env = c.prepareStatement("INSERT INTO h18_sde.f" + LAYER_ID + " VALUES (?, ?, ?, ?, ?)")) {
            row.setInt(1, id);
            // The shape row gets the geometry as WKB and the envelope row gets the same geometry's
            // bounds, so the two tables always agree.
            row.setBytes(2, new WKBWriter().write(g));
            row.execute();
            env.setInt(1, id);
            env.setDouble(2, g.getEnvelopeInternal().getMinX());
            env.setDouble(3, g.getEnvelopeInternal().getMinY());
            env.setDouble(4, g.getEnvelopeInternal().getMaxX());
            env.setDouble(5, g.getEnvelopeInternal().getMaxY());
            env.execute();
        }
    }

    @AfterAll
    static void dropLayer() throws Exception {
        // @AfterAll still runs when createLayer's assumption failed, so the URL is checked again
        // before connecting.
        if (SERVER != null && !SERVER.isEmpty()) {
            try (Connection c = DriverManager.getConnection(SERVER); Statement st = c.createStatement()) {
                st.execute("DROP SCHEMA IF EXISTS h18_sde CASCADE");
                st.execute("DELETE FROM sde.layers WHERE layer_id = " + LAYER_ID);
            }
        }
    }

    /** The cartridge of the test's database and a layer of that name, made and initialized as the bean does. */
    private static FeatureGraphicDAO dao(String layerName) throws Exception {
        // System.nanoTime in the name gives every call its own in-memory metamodel database.
        MetaModelServerManager mm = new MetaModelServerManager("test", "jdbc:h2:mem:sde" + System.nanoTime()
                + ";MODE=PostgreSQL", new Properties(), null, null);
        mm.createStructures();
        // create returns the new row's id, which keys the cartridge's parameters and the layer
        // link; the parameters take it as an Integer.
        Object cartId = mm.create(new GraphicCartridgeValue("sde", 1, "ArcSDE"), "admin");
        // Without the jdbc: prefix the rest parses as a hierarchical URI, so host, port, path and
        // query can be read from it.
        URI db = URI.create(SERVER.substring("jdbc:".length()));
        // Keeps the value after user= up to the next &; if no user parameter is there the whole
        // query is kept, and a URL with no query gives null and a NullPointerException.
        String user = db.getQuery().replaceAll(".*user=([^&]*).*", "$1");
        String[][] params = {{"server", db.getHost()}, {"port", String.valueOf(db.getPort())},
                {"database", db.getPath().substring(1)}, {"user", user}, {"password", ""}};
        for (String[] p : params) {
            mm.create(new GraphicParamValue(p[0], p[1], (Integer) cartId), "admin");
        }
        Object layerId = mm.create(new LayerValue(layerName, true, null), "admin");
        mm.create(new LinkGCtoLayerParamValue(cartId, layerId, "crsId", "0"), "admin");

        GraphicCartridgeValue cartridge = GraphicCartridgeValue.getGraphicCartridge(cartId, mm);
        // The factory picks the DBMS by the cartridge's type string, and its graphic DAO is cast
        // to FeatureGraphicDAO for the bound and id queries.
        FeatureGraphicDAO dao = (FeatureGraphicDAO) WcDbmsFactory.getInstance().getDbms(cartridge.getDbmsType()).getGraphicDao();
        // initialize must run before any read; session and the other unused arguments are passed
        // as null.
        dao.initialize(null, null, cartridge, LayerValue.getLayer(layerId, mm), null);
        return dao;
    }

    /**
     * Checks the point count of contour 0 first, then each (x, y) pair within 1e-9.
     */
    private static void assertPoints(GraphicObject object, double... xy) {
        GraphicPrimitive contour = object.getContour(0);
        assertEquals(xy.length / 2, contour.numPoints());
        for (int i = 0; i < xy.length / 2; i++) {
            assertEquals(xy[2 * i], contour.getPoint(i).getX(), 1e-9);
            assertEquals(xy[2 * i + 1], contour.getPoint(i).getY(), 1e-9);
        }
    }

    @Test
    void readsShapesByBoundAndById() throws Exception {
        FeatureGraphicDAO dao = dao("Roads");
        try {
            // Read as x 15..45 and y 5..35, the bound holds the line, whose model points are
            // (20,10) and (40,30), and misses the polygon at model x 2000 and above.
            BoundRect bound = new BoundRect(15, 5, 45, 35);
            assertEquals(Collections.singletonList(1),
                    dao.getGraphIdsByBound(Collections.singletonMap(SC_CrsId.DEFAULT_CRS, bound), null, true));

            // getGraphicObjects only starts the query; next(10) then fetches up to ten objects
            // from it.
            dao.getGraphicObjects(Collections.singletonMap(SC_CrsId.DEFAULT_CRS, bound), null);
            List<GraphicObject> read = dao.next(10);
            assertEquals(1, read.size());
            assertEquals(1, read.get(0).getGraphId());
            // WKT point (10 20) comes back as model (20, 10), because the axes are swapped on
            // read.
            assertPoints(read.get(0), 20, 10, 40, 30);

            GraphicObject polygon = dao.getGraphicObject(2);
            assertEquals(2, polygon.getGraphId());
            // Only a lower bound is checked, so the test holds whether or not the ring's closing
            // point is kept.
            assertTrue(polygon.getContour(0).numPoints() >= 3);
            assertEquals(2000, polygon.getContour(0).getPoint(0).getX(), 1e-9);
            assertEquals(1000, polygon.getContour(0).getPoint(0).getY(), 1e-9);

            // The extent is in model axes: min x 20 comes from the line's layer y, max y 1100 from
            // the polygon's layer x.
            BoundRect extent = dao.getLayerBound().get(SC_CrsId.DEFAULT_CRS);
            assertEquals(20, extent.getMinX(), 1e-9);
            assertEquals(1100, extent.getMaxY(), 1e-9);

            // No shape has id 7; next then returns null, not an empty list.
            dao.getGraphicObjects(Collections.singletonList(7));
            assertEquals(null, dao.next(10));
        } finally {
            // closeDAO in finally releases the DAO even when an assertion fails.
            dao.closeDAO();
        }
    }

    @Test
    void unknownLayerFailsToInitialize() {
        // No layer named Rivers exists, so initialize inside dao() throws, with a message that
        // names the layer.
        GraphicException e = assertThrows(GraphicException.class, () -> dao("Rivers"));
        assertEquals(6500, e.getErrorCode());
        assertTrue(e.getMessage().contains("not find layer Rivers"), e.getMessage());
    }
}
