/*
 * Fetches a map picture from a remote HTTP service in two requests. getMap builds a query URL from
 * the cartridge host, the layer params and the requested bound, and reads the returned HTML page
 * as text. It then cuts out the text between startSearch and endSearch and opens host plus that
 * text as the image stream. initialize must run first, since it fills every field getMap reads.
 * The DAO is read-only and reports no bounds, precision or spatial restrictions.
 */
package com.galsavex.wc.jdbc.polis;

import com.galsavex.wc.graphicdao.MapGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.image.StreamImage;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Log;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Считывает данные из удалённого сервиса который выдаёт
 * html-страницу с маленькой картинкой. Имеется два маппигнга.
 * Первый для всех картриджей а второй для конкретного слоя
 * <br>
 * host=http://localhost/maps.cgi?<br>
 * <br>
 * size=15000<br>
 * params=G=2&T=17&SK=0&BT=0&CALL=1<br>
 * <br>
 * Тогда HTTP-запрос примет вид<br>
 * http://localhost/maps.cgi?G=2&T=17&SK=0&BT=0&CALL=1&XV=6197833&YV=6515491&XN=2000&YN=-2000<br>
 * <br>
 * В даной странице формат
 * <img src="images/moscow.gif" width=800 height=800 alt="" border="0" usemap="#main" onClick="pnt(event,1)"><br>
 * Поэтому будет искаться "src=" до "onClick"<br>.
 * <p/>
 * Для настройки параметров поиска в свойствах картриджа можно указать
 * startSearch и endSearch - подстроки, между которыми находится
 * адрес реального рисунка.
 */
public class PolisGraphicDAO implements MapGraphicDAO {
    /**
     * Serves as the prefix for both the page query and the image address; it is a required
     * cartridge property.
     */
    private String host;
    private String params;
    /**
     * Multiplies the per-pixel scale to give the XN and YN query values; it defaults to 2000.
     */
    private int size;
    /**
     * This field and endSearch delimit the image address inside the HTML, defaulting to src= and
     * onClick.
     */
    private String startSearch;
    private String endSearch;
    private Logger log = Log.getLogger(this);


    /**
     * Builds a new descriptor per call: no writing, no client-side work, no object attributes, no
     * contour types, and the Map DAO type.
     */
    public GraphicAbilities getAbilities() {
        GraphicAbilities ga = new GraphicAbilities();
        ga.canWrite = false;
        ga.canWorkAtClient = false;
        ga.allowObjectAttributes = false;
        ga.supportedContours = Collections.emptyList();
        ga.daoType = GraphicAbilities.DaoType.Map;
        return ga;
    }

    /**
     * Always throws, so this DAO cannot be given spatial restrictions.
     */
    public void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> map) {
        throw new UnsupportedOperationException("setSpatialRestrictions");
    }

    /**
     * No layer bounds are known, so null is returned here and from getCrsBound.
     */
    public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
        return null;
    }

    public BoundRect getCrsBound(SC_CrsId crsId) throws GraphicException {
        return null;
    }

    public void initialize(SessionInstanceInterface si, GraphicCartridgeValue gc, LayerValue layer) throws GraphicException {
        log.log(Level.FINER, "ENTRY gc=" + gc + ", layer=" + layer);

        // host comes only from the cartridge, while params comes only from the layer's
        // per-cartridge parameters; if either is missing, DAO_INIT_ERROR is thrown.
        host = gc.getProperty("host");
        if (host == null) throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, "host doesn't specified");

        params = layer.getParameterForCartridge(gc, "params");
        if (params == null) throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, "params doesn't specified");

        // The layer value wins over the cartridge property, and 2000 applies when neither is set;
        // a non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
        // wrapped.
        String sz = layer.getParameterForCartridge(gc, "size");
        if (sz == null) sz = gc.getProperty("size");
        if (sz == null)
            size = 2000;
        else
            size = Integer.parseInt(sz);

        startSearch = gc.getProperty("startSearch");
        if (startSearch == null) startSearch = "src=";
        endSearch = gc.getProperty("endSearch");
        if (endSearch == null) endSearch = "onClick";


        log.finest("host=" + host);
        log.finest("params=" + params);
        log.finest("size=" + size + ", startSearch=" + startSearch + ", endSearch=" + endSearch);

        log.log(Level.FINER, "RETURN");
    }

    public void closeDAO() throws GraphicException {
    }

    public List<Object> getUsedBeans() {
        return Collections.emptyList();
    }

    public double getPrecision() throws GraphicException {
        return 0;
    }

    public ImageInterface getMap(Map<SC_CrsId, BoundRect> bounds, double pixWidth, double pixHeight) throws GraphicException {
        // Only the bound for CRS id 0 is used; without it, no request is made and null is
        // returned.
        BoundRect bound = bounds.get(new SC_CrsId(0));
        if (bound == null) return null;

        try {
            // The scale is map units per pixel from the bound height and pixWidth, reused for both
            // axes; e.g. height 1000 and pixWidth 800 give 1.25, so XN=2500.0 and YN=-2500.0 with
            // size 2000.
            double width = bound.getHeight() / pixWidth;
            double height = width;
            log.finer("ENTRY: bound=" + bound + ", width=" + width + ", height=" + height);
            // XV takes the bound's minimum Y and YV its maximum X, and the values are appended
            // directly after params with an ampersand.
            String myURL = host + params + "&XV=" + bound.getMinY() +
                    "&YV=" + bound.getMaxX() +
                    "&XN=" + width * size + "&YN=" + (-height * size);
            log.finest("URL: " + myURL);
            URL u = new URL(myURL);
            log.finest("URL created");
            HttpURLConnection http = (HttpURLConnection) u.openConnection();
            log.finest("HTTP connection obtained");
            BufferedInputStream stream = new BufferedInputStream(http.getInputStream());

            log.finest("InputStream created");
            // No charset is given, so the page is decoded with the platform default.
            InputStreamReader reader = new InputStreamReader(stream);
            StringBuilder html = new StringBuilder();
            char[] array = new char[512];
            int len = -1;
            // The whole page is buffered in 512-char chunks before any searching.
            while ((len = reader.read(array)) != -1) {
                html.append(array, 0, len);
            }
            log.finest("HTML readed");
            // The page connection is closed before the image request, which opens a second
            // connection.
            reader.close();
            http.disconnect();
            log.finest("Disconnected");
            int index = html.indexOf(startSearch);
            if (index > -1) {
                log.finest("SRC begin found: index=" + index);
                // The end marker is searched for only after the start marker, so a matching text
                // earlier in the page is ignored.
                int index2 = html.indexOf(endSearch, index + startSearch.length());
                log.finest("SRC end found: index2=" + index2);
                // The text between the markers is taken verbatim, with no trimming, and appended
                // to host to form the image address.
                String imgUrl = html.substring(index + startSearch.length(), index2);
                log.finest("Image URL: " + imgUrl);
                URL imgRef = new URL(host + imgUrl);
                log.finest("Image URL created");
                HttpURLConnection img_http = (HttpURLConnection) imgRef.openConnection();
                log.finest("HTTP image connection obtained");
                try {
                    // SimpleRemoteInputStream lets a remote caller read the image bytes, and the
                    // image connection is not disconnected here so that read can proceed.
                    StreamImage image = new StreamImage();
                    image.setStream(new SimpleRemoteInputStream(img_http.getInputStream()));
                    return image;
                } catch (Throwable t) {
                    // Any failure while opening or wrapping the image stream is reported as
                    // IMAGE_NOT_FOUND.
                    throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, t);
                }


            } else {
                // A page without the start marker yields null rather than an exception.
                return null;
            }
        } catch (Exception e) {
            // Malformed URLs and I/O failures are wrapped with ERROR_CODE_NOT_DEFINED.
            throw new GraphicException(GraphicErrors.ERROR_CODE_NOT_DEFINED, e);
        }

    }

}
