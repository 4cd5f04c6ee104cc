/*
 * Reads MapInfo TAB raster registration files into graphic objects, each holding one GPImage whose
 * four corner points are projected coordinates, and writes such images back as TAB text. setPath
 * must be called before any read or save. parseImage finds the File line and loads the named
 * raster to get its pixel size. It then collects the Label control points, fits a degree-1 warp in
 * findBounds to place the corners, accepts only NonEarth metre systems and reads transparency from
 * RasterStyle lines. unparseImage writes the corners back with the matching order and axis swap,
 * so its output meets parseImage's rules.
 */
package com.galsavex.wc.jdbc.mapinfo;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.media.jai.WarpPolynomial;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MapInfo TAB files raster graphic DAO.
 */
public class MapInfoRasterGraphicDAO implements FeatureGraphicDAO {

    /**
     * Used either as a directory (getAllObjects, saving) or as one .tab file (getGraphicObject);
     * file names are joined to it with the platform's separator.
     */
    private String path;

    /**
     * path stays null until setPath is called, and every read and save joins file names to it.
     */
    public MapInfoRasterGraphicDAO() {
    }

    public void setPath(final String p_path) {
        this.path = p_path;
    }

    @SuppressWarnings("unchecked")
    public ArrayList getAllObjects() throws IOException {
        final ArrayList l_go = new ArrayList();

        final File l_dir = new File(path);
        final File[] l_files = l_dir.listFiles();  //чтение всех файлов
        for (int i = 0; i < l_files.length; i++) {
            if (l_files[i].getPath().toLowerCase().endsWith(".tab")) {  //только tab файлы
                final InputStreamReader l_reader = new InputStreamReader(new FileInputStream(l_files[i].getPath()), "Cp1251");
                final BufferedReader l_bufferedReader = new BufferedReader(l_reader);

                // The reader is closed in finally, so a parse exception still releases the file
                // before it propagates.
                try {
                    final GPImage l_image = parseImage(l_bufferedReader);
                    if (l_image != null) {
                        final GraphicObject l_obj = new GraphicObject();
                        l_obj.addContour(l_image);
                        l_go.add(l_obj);
                    }
                } finally {
                    l_bufferedReader.close();
                }
            }
        }

        return l_go;
    }


    /**
     * Parses single MapInfo raster element.
     *
     * @param p_reader file reader
     * @return new GPImage
     * @throws IOException with description of reading error
     */
    @Nullable
    private GPImage parseImage(BufferedReader p_reader) throws IOException {
        GPImage l_image = null;
        String l_line;

        // All lines before the first one containing File are skipped; if no such line exists, the
        // method returns null.
        l_line = p_reader.readLine();
        while (l_line != null && !l_line.contains("File")) {  //до следующего файла
            l_line = p_reader.readLine();
        }

        if (l_line != null) {
            l_image = new GPImage();

            //получаем имя соответствующего файла
            final int l_pos = l_line.indexOf("\"");
            // The URL is the text between the first two double quotes, so the line  File
            // "plan.tif" gives plan.tif.
            final String l_url = l_line.substring(l_pos + 1, l_line.indexOf("\"", l_pos + 1));
            l_image.setURL(l_url);

            RenderedImage l_renderedImage = null;  //читаем текущий файл для получения его размера
            // When path itself names a .tab file, that path is passed to ImageReader as is;
            // otherwise the URL is resolved against path as a directory.
            if (path.endsWith(".tab") || path.endsWith(".TAB")) {  //если указан конкретный файл
                l_renderedImage = new ImageReader(false).getImage(null, path, true);
            } else
                l_renderedImage = new ImageReader(false).getImage(null, path + File.separatorChar + l_url, true);

            // A raster that cannot be read yields no image, so callers drop the whole TAB.
            if (l_renderedImage == null)
                return null;

            // The pixel width and height set both the warp scaling and the corner positions used
            // in findBounds.
            final int l_rightBound = l_renderedImage.getWidth();
            final int l_bottomBound = l_renderedImage.getHeight();

            // The line right after File is the Type line, and parsing continues only if it
            // mentions raster in any letter case.
            l_line = p_reader.readLine();  //тип объекта - не обязательно растровый
            if (l_line.toLowerCase().contains("raster")) {  //растровый

                l_line = p_reader.readLine();

                //пробегаем по точкам привязки
                final ArrayList l_pixelCoord = new ArrayList();
                final ArrayList l_projCoord = new ArrayList();

                // Consumes consecutive lines of the form (a,b) (px,py) Label ...; the first
                // non-Label line stays in l_line for the CoordSys test below.
                while (l_line.contains("Label")) {
                    //помечаем проекционные координаты
                    int l_start = l_line.indexOf("(");
                    int l_end = l_line.indexOf(")");
                    String l_coord = l_line.substring(l_start + 1, l_end);
                    String l_x = l_coord.substring(0, l_coord.indexOf(","));
                    // The projected pair is stored swapped: (100.5,200.25) becomes x 200.25, y
                    // 100.5. This is the inverse of unparseImage, which writes Y before X.
                    l_projCoord.add(CoordinateFactory.newAdvancedCoordinate(Double.parseDouble(l_coord.substring(l_coord.indexOf(",") + 1)), Double.parseDouble(l_x)));

                    //помечаем координаты пикселов
                    l_start = l_line.indexOf("(", l_end);
                    l_end = l_line.indexOf(")", l_start);
                    l_coord = l_line.substring(l_start + 1, l_end);
                    String l_y = l_coord.substring(l_coord.indexOf(",") + 1);
                    l_x = l_coord.substring(0, l_coord.indexOf(","));
                    l_pixelCoord.add(CoordinateFactory.newAdvancedCoordinate(Double.parseDouble(l_x), Double.parseDouble(l_y)));

                    l_line = p_reader.readLine();
                }

                //перспективное преобразование
                final ArrayList l_imageProjLimits = findBounds(l_pixelCoord, l_projCoord, l_rightBound, l_bottomBound);
                l_image.addPoint((Coordinate) l_imageProjLimits.get(0));
                l_image.addPoint((Coordinate) l_imageProjLimits.get(1));
                l_image.addPoint((Coordinate) l_imageProjLimits.get(2));
                l_image.addPoint((Coordinate) l_imageProjLimits.get(3));

                //находим систему координат, в которой хранится изображение
                if (l_line.toLowerCase().contains("coordsys nonearth units \"m\"")) { //если в метрах
                    //'прозрачность'
                    boolean l_alpha = false;
                    l_line = p_reader.readLine();
                    // Every remaining line is scanned, and the last RasterStyle 4 line found sets
                    // the alpha flag.
                    while (l_line != null) {  //до конца файла
                        final int l_index = l_line.indexOf("RasterStyle");
                        // With RasterStyle at index i, the style digit sits at i+12 and its value
                        // at i+14. In "  RasterStyle 4 1", i is 2, so '4' at 14 and '1' at 16 give
                        // alpha true. A line beginning at column 0 is not matched because the
                        // index must be above 0, and a non-digit in either position throws
                        // NumberFormatException.
                        if (l_index > 0 && Integer.parseInt(String.valueOf(l_line.charAt(l_index + 12))) == 4)
                            l_alpha = Integer.parseInt(String.valueOf(l_line.charAt(l_index + 14))) == 1;

                        l_line = p_reader.readLine();
                    }

                    // Every non-null image this method returns carries the ImageSettings set here,
                    // and getGraphicObject's cast depends on that.
                    final ImageSettings l_is = new ImageSettings();  //устанавливаем прозрачность
                    l_is.setAlpha(l_alpha);
                    l_image.setSettings(l_is);
                } else
                    return null;  //система координат, отличная от метров, не поддерживается
            } else
                return null;  //все кроме растра не интересует
        }

        return l_image;
    }

    /**
     * Find new coordinates for image's corners based on whole raster perspective transform.
     *
     * @param p_pixelCoord old coordinates
     * @param p_projCoord  proj coordinates
     * @param p_rightBound right bound coordinate
     * @param p_bottomBound bottom bound coordinate
     * @return new bounds for image in proj coordinate system
     */
    @NotNull
    private ArrayList findBounds(ArrayList p_pixelCoord, ArrayList p_projCoord, int p_rightBound, int p_bottomBound) {
        // Pixel coordinates are the warp's source and projected ones its destination, flattened
        // into x, y pairs at matching indexes.
        final ArrayList<Coordinate> l_imageLimits = new ArrayList<Coordinate>();  //итоговое значение

        final float[] l_oldCoord = new float[p_pixelCoord.size() * 2];
        final float[] l_newCoord = new float[p_pixelCoord.size() * 2];

        for (int i = 0; i < p_pixelCoord.size(); i++) {
            l_oldCoord[i * 2] = (float) ((Coordinate) p_pixelCoord.get(i)).getX();
            l_oldCoord[i * 2 + 1] = (float) ((Coordinate) p_pixelCoord.get(i)).getY();

            l_newCoord[i * 2] = (float) ((Coordinate) p_projCoord.get(i)).getX();
            l_newCoord[i * 2 + 1] = (float) ((Coordinate) p_projCoord.get(i)).getY();
        }

        // A degree-1 polynomial is fitted with pre-scales of 1/width and 1/height and post-scales
        // of width and height.
        final WarpPolynomial l_wp = WarpPolynomial.createWarp(l_oldCoord, 0,
                l_newCoord, 0, l_oldCoord.length, 1.0f / p_rightBound, 1.0f / p_bottomBound, p_rightBound, p_bottomBound, 1);

                // The mapped points are the outermost pixel positions: for a 1000x500 raster,
                // (0,0), (0,499), (999,499) and (999,0).
                final Point2D l_topLeft = l_wp.mapSourcePoint(new Point2D.Double(0.0, 0.0));
                final Point2D l_bottomLeft = l_wp.mapSourcePoint(new Point2D.Double(0.0, p_bottomBound - 1.0));
                final Point2D l_bottomRight = l_wp.mapSourcePoint(new Point2D.Double(p_rightBound - 1.0, p_bottomBound - 1.0));
                final Point2D l_topRigth = l_wp.mapSourcePoint(new Point2D.Double(p_rightBound - 1.0, 0.0));

        l_imageLimits.add(CoordinateFactory.newAdvancedCoordinate(l_topLeft.getX(), l_topLeft.getY()));
        l_imageLimits.add(CoordinateFactory.newAdvancedCoordinate(l_bottomLeft.getX(), l_bottomLeft.getY()));
        l_imageLimits.add(CoordinateFactory.newAdvancedCoordinate(l_bottomRight.getX(), l_bottomRight.getY()));
        l_imageLimits.add(CoordinateFactory.newAdvancedCoordinate(l_topRigth.getX(), l_topRigth.getY()));

        return l_imageLimits;
    }

    /**
     * Saves the rasters objects to string.
     *
     * @param p_objects image objects
     * @return String with TAB-file representation
     * @throws IOException if IO error occurs
     */
    @Nullable
    public String saveObjectsToString(List<GraphicObject> p_objects) throws IOException {
        // The BufferedWriter wraps l_writer and is closed before toString, which flushes the TAB
        // text into it.
        final StringWriter l_writer = new StringWriter();

        // Only the first GPImage contour whose raster can be read under path is turned into text,
        // and the method then returns; if there is none, the result is null.
        for (int i = 0; i < p_objects.size(); i++) {
            final GraphicObject l_obj = p_objects.get(i);

            for (int j = 0; j < l_obj.numContours(); j++) {  //нужный объект нашли
                if (l_obj.getContour(j) instanceof GPImage) {
                    final GPImage l_image = (GPImage) l_obj.getContour(j);
                    final String l_url = l_image.getURL();

                    RenderedImage l_image2 = new ImageReader(false).getImage(null, path + File.separatorChar + l_url, true);

                    if (l_image2 != null) {
                        final BufferedWriter l_w = new BufferedWriter(l_writer);
                        unparseImage(l_w, l_image, l_image2.getWidth(), l_image2.getHeight());
                        l_w.close();

                        return l_writer.toString();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Saves the rasters objects to TAB files (overwrites existing TAB files with the same name).
     *
     * @param p_objects image objects
     * @throws IOException if IO error occurs
     */
    public void saveObjects(List<GraphicObject> p_objects) throws IOException {
        // Each GPImage contour whose raster can be read under path gets its own TAB file in that
        // directory, and unreadable ones are skipped without notice.
        for (int i = 0; i < p_objects.size(); i++) {
            final GraphicObject l_obj = p_objects.get(i);

            for (int j = 0; j < l_obj.numContours(); j++) {  //нужный объект нашли
                if (l_obj.getContour(j) instanceof GPImage) {
                    final GPImage l_image = (GPImage) l_obj.getContour(j);
                    final String l_url = l_image.getURL();

                    RenderedImage l_image2 = new ImageReader(false).getImage(null, path + File.separatorChar + l_url, true);

                    if (l_image2 != null) {
                        // The name is cut at the extension's dot, e.g. "plan.v2.tif" gives "plan.v2.tab".
                        final String l_tabName = l_url.substring(0, l_url.lastIndexOf(".")) + ".tab";  //такое же имя
                        // FileOutputStream without append truncates any existing TAB of that name.
                        // Cp1251 matches the WindowsCyrillic header and the encoding the readers
                        // use. A URL without a dot makes the substring above throw
                        // StringIndexOutOfBoundsException.
                        final OutputStreamWriter l_writer = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + l_tabName), "Cp1251");
                        final BufferedWriter l_w = new BufferedWriter(l_writer);
                        unparseImage(l_w, l_image, l_image2.getWidth(), l_image2.getHeight());
                        l_w.close();
                    }

                }
            }
        }

    }


    /**
     * Write single MapInfo raster element to file.
     *
     * @param p_writer          file writer
     * @param p_projectedBounds image bounds
     * @param p_imageWidth      image width
     * @param p_imageHeight     image height
     */
    private void unparseImage(BufferedWriter p_writer, GPImage p_projectedBounds, int p_imageWidth, int p_imageHeight) throws IOException {
        // The header declares version 300 and the WindowsCyrillic charset, which matches the
        // Cp1251 writer used in saveObjects.
        p_writer.write("!table\r\n" +
                "!version 300\r\n" +
                "!charset WindowsCyrillic\r\n" +
                "\r\n" +
                "Definition Table\r\n");

        //сам файл
        p_writer.write("  File \"" + p_projectedBounds.getURL() + "\"\r\n");
        p_writer.write("  Type \"RASTER\"\r\n");
        // Each corner is written as projected Y,X followed by its pixel position: point 0 at
        // (0,0), point 3 at (w-1,0), point 2 at (w-1,h-1) and point 1 at (0,h-1), the order
        // findBounds produced. For a 1000x500 raster the pixel positions are (0,0), (999,0),
        // (999,499) and (0,499).
        p_writer.write("  (" + p_projectedBounds.getPoint(0).getY() + ',' + p_projectedBounds.getPoint(0).getX() + ") (0,0)" + " Label \"Точка 1\",\r\n");
        p_writer.write("  (" + p_projectedBounds.getPoint(3).getY() + ',' + p_projectedBounds.getPoint(3).getX() + ") (" + (p_imageWidth - 1) + ",0) Label \"Точка 2\",\r\n");
        p_writer.write("  (" + p_projectedBounds.getPoint(2).getY() + ',' + p_projectedBounds.getPoint(2).getX() + ") (" + (p_imageWidth - 1) + ',' + (p_imageHeight - 1) + ") Label \"Точка 3\",\r\n");
        p_writer.write("  (" + p_projectedBounds.getPoint(1).getY() + ',' + p_projectedBounds.getPoint(1).getX() + ") (0," + (p_imageHeight - 1) + ") Label \"Точка 4\"\r\n");
        // This is the exact CoordSys text that parseImage accepts after the labels.
        p_writer.write("  CoordSys NonEarth Units \"m\"\r\n" +
                "  Units \"m\"\r\n");

        final ImageSettings l_settings = (ImageSettings) p_projectedBounds.getSettings(true);  //'прозрачность'
        // Missing settings and a null alpha value both count as opaque.
        Boolean l_alpha = false;
        if (l_settings != null)
            l_alpha = l_settings.getAlpha(true);

        // parseImage reads RasterStyle 4 1 back as alpha true; when no style lines are written, it
        // reads alpha false.
        if (l_alpha != null && l_alpha)
            p_writer.write("  RasterStyle 4 1\r\n" +
                    "  RasterStyle 5 1\r\n");

    }

    public GraphicAbilities getAbilities() {
        // Reports a read-only source that works on the server side, has no object attributes and
        // offers raster contours only.
        final GraphicAbilities l_ability = new GraphicAbilities();

        l_ability.canWrite = false;
        l_ability.canWorkAtClient = false;
        l_ability.allowObjectAttributes = false;
        l_ability.supportedContours = Collections.singletonList(EnumSet.of(GraphicAbilities.Contour.RASTER));

        return l_ability;
    }

    // NOT IMPLEMENTED
    @NotNull
    public List<Object> getGraphIdsByBound(Map<SC_CrsId, BoundRect> p_bounds, Map<SC_CrsId, Double> p_degression, final boolean p_inBound) throws GraphicException {
        return Collections.emptyList();
    }

    public void getGraphicObjects(List<Object> p_graphIds) throws GraphicException {
    }

    public void getGraphicObjects(final Map<SC_CrsId, BoundRect> p_bounds, final Map<SC_CrsId, Double> p_deg) throws GraphicException {
    }

    public List<GraphicObject> next(int p_count) throws GraphicException {
        return null;
    }

    public void closeRead() throws GraphicException {
    }

    /**
     * Reads the single TAB file named by path, and the result does not depend on p_id.
     */
    public GraphicObject getGraphicObject(int p_id) throws GraphicException {
        BufferedReader l_reader = null;
        GPImage l_image = null;

        try {
            final InputStreamReader l_inputReader = new InputStreamReader(new FileInputStream(path), "Cp1251");
            l_reader = new BufferedReader(l_inputReader);

            l_image = parseImage(l_reader);
        } catch (Exception p_e) {
            throw new GraphicException("Ошибка чтения файла", p_e);
        } finally {
            // A close failure is only printed, so it never replaces the parse result or an
            // exception already thrown.
            try {
                if (l_reader != null) l_reader.close();
            } catch (IOException p_e) {
                p_e.printStackTrace();
            }
        }

        // parseImage attaches ImageSettings to every image it returns, so the cast below holds and
        // the image directory can be stored in those settings.
        if (l_image != null) {  //прописываем путь до файла
            // Image directory is everything before the last separator, e.g. "/maps/a.tab" gives
            // "/maps"; path must contain a separator.
            final String l_fullStr = path.substring(0, path.lastIndexOf(File.separatorChar));
            ((ImageSettings) l_image.getSettings(true)).setImageFilePath(l_fullStr);

            // The object has the same shape as those built in getAllObjects, with the image as its
            // only contour.
            final GraphicObject l_go = new GraphicObject();
            l_go.addContour(l_image);

            return l_go;
        }

        return null;
    }

    public GraphicObject createGraphicObject(final GraphicObject p_object, final boolean p_saveCoord, String p_remark) throws GraphicException {
        return null;
    }

    public GraphicObject changeGraphicObject(final GraphicObject p_object) throws GraphicException {
        return null;
    }

    public void deleteGraphicObject(int p_id) throws GraphicException {
    }

    public SC_CrsId getObjectCrsId(int p_id) throws GraphicException {
        return null;
    }

    public void setObjectCrsId(int p_id, SC_CrsId p_crsId) throws GraphicException {
    }

    public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
        return null;
    }

    public BoundRect getCrsBound(SC_CrsId p_crs) throws GraphicException {
        return null;
    }

    public Map<SC_CrsId, double[]> getMaximumObjectsSize() throws GraphicException {
        return null;
    }

    public boolean hasArchive() throws GraphicException {
        return false;
    }

    public GraphicObject getArchGraphicObject(int p_objectId, int p_objectChanelsMask) throws GraphicException {
        return null;
    }

    public List<ArchInfo> getArchInfos(int p_objectId) throws GraphicException {
        return null;
    }

    public GraphicObject repairArchGraphicObject(int p_objectId, int p_objectChanelsMask) throws GraphicException {
        return null;
    }

    public void initialize(SessionInstanceInterface p_session, GraphicCartridgeValue p_cartridge, LayerValue p_map) throws GraphicException {
    }

    public void closeDAO() throws GraphicException {
    }

    public List<Object> getUsedBeans() {
        return null;
    }

    public void beginTransaction() throws GraphicException {
    }

    public void commit() throws GraphicException {
    }

    public void rollback() throws GraphicException {
    }

    public double getPrecision() {
        return 1.0E-3D;
    }

    public void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> p_restictions) {
        // Every call throws UnsupportedOperationException, so spatial restrictions cannot be set
        // on this DAO.
        throw new UnsupportedOperationException("setSpatialRestrictions");
    }
}
