/*
 * Runs a FeatureGraphicDAO built by WfsDbms against a JDK HttpServer on a loopback port that plays
 * a WFS 1.0.0 service. The handler picks its answer by REQUEST in the query string. Capabilities
 * name one type, town:roads, and a GetFeature URL with its own map=town parameter. The schema
 * declares a title string and a line geometry, and any other request gets a collection of two
 * roads whatever it asks. Every query string is appended to queries, so tests read the last one to
 * see what the DAO sent. The server is created before each test and stopped after it.
 */
package com.galsavex.wc.jdbc.wfs;

import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The WFS layer as the graphic source bean drives it, against a made-up WFS 1.0.0 on a loopback
 * port: capabilities, the type's schema and GML 2 features (the server sends all of them; the
 * requests it gets are kept to check the filters sent).
 */
class WfsGraphicDAOTest {

    /**
     * Declares the gml prefix; it goes into both the schema and the feature documents.
     */
    private static final String GML = "xmlns:gml=\"http://www.opengis.net/gml\"";

    private HttpServer server;
    /**
     * Filled by the handler and read by the tests after each DAO call has returned.
     */
    private final List<String> queries = new ArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url reads it back from getAddress, so it is
        // known only after create.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wfs", exchange -> {
            // The query alone decides the answer; a request with no query would give null here and
            // fail on contains.
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            String body;
            if (query.contains("REQUEST=GetCapabilities")) {
                // The GetFeature resource points back at this server with map=town, so the DAO's
                // feature requests are expected to start with that parameter.
                body = "<WFS_Capabilities version=\"1.0.0\" xmlns=\"http://www.opengis.net/wfs\"><Capability><Request>"
                        + "<GetFeature><DCPType><HTTP><Get onlineResource=\"" + url("/wfs?map=town") + "\"/></HTTP></DCPType></GetFeature>"
                        + "</Request></Capability><FeatureTypeList><FeatureType><Name>town:roads</Name></FeatureType>"
                        + "</FeatureTypeList></WFS_Capabilities>";
            } else if (query.contains("REQUEST=DescribeFeatureType")) {
                body = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + GML + "><xsd:complexType name=\"roadsType\">"
                        + "<xsd:sequence><xsd:element name=\"title\" type=\"xsd:string\"/>"
                        + "<xsd:element name=\"the_geom\" type=\"gml:LineStringPropertyType\"/></xsd:sequence>"
                        + "</xsd:complexType></xsd:schema>";
            } else {
                // Both roads are sent for any GetFeature, by bound or by id, so any narrowing the
                // tests see is done by the DAO. Main runs from (0,0) to (10,10), and Far from
                // (100,100) to (110,120).
                body = "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:town=\"urn:town\" " + GML + ">"
                        + road("roads.7", "Main", "0,0 10,10") + road("roads.9", "Far", "100,100 110,120")
                        + "</wfs:FeatureCollection>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * One GML 2 feature member with a fid, a null bounding box, a title and a LineString of
     * space-separated x,y pairs.
     */
    private static String road(String fid, String title, String coordinates) {
        return "<gml:featureMember><town:roads fid=\"" + fid + "\"><gml:boundedBy><gml:null>unknown</gml:null></gml:boundedBy>"
                + "<town:title>" + title + "</town:title><town:the_geom><gml:LineString><gml:coordinates>" + coordinates
                + "</gml:coordinates></gml:LineString></town:the_geom></town:roads></gml:featureMember>";
    }

    /**
     * The service URL is the capabilities request itself, and initialize gets a LayerValue named
     * after the type without its prefix; a name missing from the capabilities makes initialize
     * throw, as unknownLayerFailsToInitialize shows.
     */
    private FeatureGraphicDAO dao(String layer) throws GraphicException {
        WfsDbms dbms = new WfsDbms(Collections.singletonMap(WfsDbms.WFS_URL, url("/wfs?REQUEST=GetCapabilities")),
                Collections.emptyList());
        FeatureGraphicDAO dao = (FeatureGraphicDAO) dbms.getGraphicDao();
        dao.initialize(null, null, new GraphicCartridgeValue("wfs", 1, "WFS"), new LayerValue(layer, true, null), null);
        return dao;
    }

    /**
     * Compares the first contour's points with flat x, y pairs to within 1e-9; half the length of
     * xy is the expected point count.
     */
    private static void assertLine(GraphicObject object, double... xy) {
        GraphicPrimitive line = object.getContour(0);
        assertEquals(xy.length / 2, line.numPoints());
        for (int i = 0; i < xy.length / 2; i++) {
            assertEquals(xy[2 * i], line.getPoint(i).getX(), 1e-9);
            assertEquals(xy[2 * i + 1], line.getPoint(i).getY(), 1e-9);
        }
    }

    @Test
    void readsFeaturesByBoundAndById() throws Exception {
        FeatureGraphicDAO dao = dao("roads");
        // The bound from (-1,-2) to (20,30) holds only Main, whose graph id is 1; the FEATUREID
        // request below shows that id 1 stands for roads.7.
        List<Object> ids = dao.getGraphIdsByBound(
                Collections.singletonMap(SC_CrsId.DEFAULT_CRS, new BoundRect(-1, -2, 20, 30)), null, true);
        assertEquals(Collections.singletonList(1), ids);
        String getFeature = queries.get(queries.size() - 1);
        // The GetFeature query keeps map=town first from the capabilities URL, names the prefixed
        // type, asks only for the geometry, and sends the bound as BBOX in min x, min y, max x,
        // max y order.
        assertTrue(getFeature.startsWith("map=town&") && getFeature.contains("TYPENAME=town:roads")
                && getFeature.contains("PROPERTYNAME=the_geom") && getFeature.contains("BBOX=-1.0,-2.0,20.0,30.0"), getFeature);
        // a minimal size of 15 leaves out the 10 by 10 road
        assertEquals(Collections.singletonList(2),
                dao.getGraphIdsByBound(null, Collections.singletonMap(SC_CrsId.DEFAULT_CRS, 15.0), true));

        // The bound 90 to 200 holds only Far, so next(5) asks for up to five objects and gets one.
        dao.getGraphicObjects(Collections.singletonMap(SC_CrsId.DEFAULT_CRS, new BoundRect(90, 90, 200, 200)), null);
        List<GraphicObject> read = dao.next(5);
        assertEquals(1, read.size());
        assertLine(read.get(0), 100, 100, 110, 120);

        // Reading by id 1 makes the DAO ask for the fid roads.7 and return Main's geometry.
        GraphicObject byId = dao.getGraphicObject(1);
        assertTrue(queries.get(queries.size() - 1).contains("FEATUREID=roads.7"));
        assertEquals(1, byId.getGraphId());
        assertLine(byId, 0, 0, 10, 10);

        // no bound at all: every feature, as a full read asks
        dao.getGraphicObjects(null, null);
        assertEquals(2, dao.next(5).size());

        // The layer bound covers both roads, so its maximum corner is Far's end at (110, 120).
        BoundRect bound = dao.getLayerBound().get(SC_CrsId.DEFAULT_CRS);
        assertEquals(110, bound.getMaxX(), 1e-9);
        assertEquals(120, bound.getMaxY(), 1e-9);
    }

    @Test
    void unknownLayerFailsToInitialize() {
        // rivers is not among the capabilities' feature types.
        GraphicException e = assertThrows(GraphicException.class, () -> dao("rivers"));
        assertEquals(6500, e.getErrorCode());
        // The cause's message names the layer that was asked for; if it does not, the message is
        // shown in the failure.
        assertTrue(e.getCause().getMessage().contains("rivers"), e.getCause().getMessage());
    }
}
