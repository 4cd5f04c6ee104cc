/*
 * Checks that the map-backdrop DAO fetches a picture for a view and fits it to the requested pixel
 * size, with no real network traffic. A loopback HTTP server acts as proxy and returns the same
 * 640-by-640 red PNG for every request, and the JVM's default ProxySelector is replaced to route
 * every connection through it, then restored. Session and bank parameters are dynamic proxies that
 * answer only the two calls the DAO makes, so the CRS comes back as WGS84. Afterwards every
 * request the proxy saw is checked for path, map type, a centre near the view's middle and tile
 * sides of at most 640.
 */
package com.galsavex.wc.jdbc.googlemap;

import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Google backdrop of a view: the DAO made and initialized as the graphic source bean does
 * (WGS84 from the bank parameters, the map type from the layer's cartridge parameter), its
 * picture fetched through a proxy on a loopback port that answers every tile in red, so no
 * request leaves the machine.
 */
class GoogleMapGraphicDAOTest {

    @Test
    void backdropIsFetchedForTheViewsBoundsAndSize() throws Exception {
        // nanoTime in the name keeps each run's metamodel database apart.
        MetaModelServerManager mm = new MetaModelServerManager("test", "jdbc:h2:mem:gm" + System.nanoTime()
                + ";MODE=PostgreSQL", new Properties(), null, null);
        mm.createStructures();
        Object cartId = mm.create(new GraphicCartridgeValue("google", 1, "GoogleMap"), "admin");
        Object layerId = mm.create(new LayerValue("Backdrop", true, null), "admin");
        // The layer's mapType parameter, terrain, must come back as maptype=terrain in every
        // request.
        mm.create(new LinkGCtoLayerParamValue(cartId, layerId, "mapType", "terrain"), "admin");
        GraphicCartridgeValue cartridge = GraphicCartridgeValue.getGraphicCartridge(cartId, mm);

        SC_GeographicCRS wgs84 = new SC_GeographicCRS(new SC_CrsId(4326), "WGS84", null, null, null,
                new CS_EllipsoidalCS(null, "WGS84", null, null, null), null, null, true, true);
        // Returns the WGS84 CRS for getCrsByName, whatever name is asked, and null for every other
        // method; a method returning a primitive would therefore throw on unboxing null.
        BankParamsInterface bankParams = (BankParamsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BankParamsInterface.class}, (p, m, a) -> "getCrsByName".equals(m.getName()) ? wgs84 : null);
        // The session returns bankParams from getBankParamsLocal and null for everything else.
        SessionInstanceInterface session = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class}, (p, m, a) -> "getBankParamsLocal".equals(m.getName()) ? bankParams : null);

        ByteArrayOutputStream red = new ByteArrayOutputStream();
        // A solid red 640-by-640 tile, so any part of it that reaches the result reads as
        // 0xffff0000.
        BufferedImage tile = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 640; y++)
                tile.setRGB(x, y, 0xff0000);
        ImageIO.write(tile, "png", red);

        List<URI> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port; getAddress passes the port it chose to the
        // selector below.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            // The content length is the PNG's byte count, and closing the body through
            // try-with-resources completes the exchange.
            exchange.sendResponseHeaders(200, red.size());
            try (OutputStream out = exchange.getResponseBody()) {
                red.writeTo(out);
            }
        });
        proxy.start();
        // The old selector is kept and restored in finally, because setDefault changes proxy
        // routing for the whole JVM.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<java.net.Proxy> select(URI uri) {
                // Every URI, whatever its host, goes to the loopback proxy; an HTTP client then
                // sends the absolute URI, so getRequestURI still shows the intended host.
                return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, proxy.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            GraphicDAO dao = WcDbmsFactory.getInstance().getDbms(cartridge.getDbmsType()).getGraphicDao();
            dao.initialize(session, null, cartridge, LayerValue.getLayer(layerId, mm), null);
            // latitude is the model's x, longitude its y
            BoundRect view = new BoundRect(55.70, 37.50, 55.80, 37.70);
            // Asks for 400 by 300 pixels for the view keyed under CRS id 0.
            BufferedImage image = ((GoogleMapGraphicDAO) dao).getMapImage(
                    Collections.singletonMap(new SC_CrsId(0), view), 400, 300);

            assertEquals(400, image.getWidth());
            assertEquals(300, image.getHeight());
            // The pixel in the middle of the image must come from a fetched tile, so it must be
            // red.
            assertEquals(0xffff0000, image.getRGB(200, 150));
            assertFalse(requests.isEmpty());
            for (URI request : requests) {
                assertEquals("maps.google.com", request.getHost());
                assertEquals("/staticmap", request.getPath());
                String query = request.getQuery();
                assertTrue(query.contains("&maptype=terrain&"), query);
                // Expects center to be the first query parameter and keeps what lies between
                // center= and the next &; if center came later, the regex would not match and
                // parsing the unchanged query would fail.
                String[] center = query.replaceAll("^center=([^&]*)&.*", "$1").split(",");
                assertTrue(Math.abs(Double.parseDouble(center[0]) - 55.75) < 0.05
                        && Math.abs(Double.parseDouble(center[1]) - 37.60) < 0.1, query);
                // The size sits between two & as WIDTHxHEIGHT, and each side must be at most 640,
                // the size of the tile served here.
                String[] size = query.replaceAll(".*&size=([0-9]+)x([0-9]+)&.*", "$1 $2").split(" ");
                assertTrue(Integer.parseInt(size[0]) <= 640 && Integer.parseInt(size[1]) <= 640, query);
            }
        } finally {
            ProxySelector.setDefault(before);
            // stop(0) shuts the proxy down without waiting for open exchanges.
            proxy.stop(0);
        }
    }
}
