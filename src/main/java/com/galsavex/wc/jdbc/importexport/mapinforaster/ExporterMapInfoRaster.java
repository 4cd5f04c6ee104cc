/*
 * Writes a MapInfo raster registration (.tab) file for each image contour of an exported graphic
 * object. init must be called first to supply the writer factory, the image source and the base
 * path. export then looks up each image through the source to learn its pixel size, derives the
 * .tab name from the image name, and writes the header, the file reference, four control points
 * and the coordinate system. nextIteration allows a single pass, and only graphics are exported,
 * not semantic values.
 */
package com.galsavex.wc.jdbc.importexport.mapinforaster;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.jdbc.importexport.AbstractExporter;
import com.galsavex.wc.jdbc.importexport.ExportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.WriterFactory;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.util.Math2;

import java.awt.image.RenderedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExporterMapInfoRaster extends AbstractExporter {
  private WriterFactory writerFactory;
  private GraphicSourceInterface gsi;
  private String path;
  /**
   * Cleared by the first nextIteration call, so export runs in one pass only.
   */
  private boolean first = true;

  public ExporterMapInfoRaster() {
  }

  public void init(@NotNull WriterFactory writerFactory, @NotNull GraphicSourceInterface gsi, @Nullable String path) {
    this.writerFactory = writerFactory;
    this.gsi = gsi;
    this.path = path;
  }

  public String getName() {
    return "MapInfo Растр";
  }

  public boolean nextIteration() throws ExportException {
    try {
      // The old value is returned before finally clears it: the first call returns true and every
      // later call returns false.
      return first;
    } finally {
      first = false;
    }
  }

  public void nextBlock(int block) {
  }

  public static final boolean SUPPORT_SEMANTIC = false;
  public static final boolean SUPPORT_GRAPHIC = true;

  public boolean export(@Nullable GraphicObject go, @Nullable List<Object> values) throws ExportException {
    // A null object writes nothing and reports false; the values list is not read here.
    if (go == null) return false;
    try {
      for(int i = 0; i < go.numContours(); i++) {
        if(go.getContour(i) instanceof GPImage) {
          GPImage image = (GPImage)go.getContour(i);
          String imageFileName = image.getURL();
          BufferedWriter wr = null;
          RenderedImage img = null;
          // The image is loaded only to learn its pixel width and height. If the source or the
          // image comes back null, the export fails with the raster path in the message.
          ImageInterface ii = gsi.getImageInterface(path, imageFileName);
          if(ii != null)
            img = ii.getImage();
          if(img == null)
            throw new ExportException(ImportExportErrors.EXPORT_ERROR, "Не найден файл растра:" + path + '\\' + imageFileName);
          try {
            // Генерируем имя файла "imageFileName.tab"
            int ii1 = imageFileName.lastIndexOf('.');
            // The extension is cut only when the last dot lies after the last separator.
            // "maps\plan.png" becomes "maps\plan.tab", while "v1.2/plan" keeps its name and gains
            // ".tab". With no dot, -1 is never greater than the separator index, so nothing is
            // cut.
            if(ii1 > Math.max(imageFileName.lastIndexOf('/'), imageFileName.lastIndexOf('\\')))
              imageFileName = imageFileName.substring(0, ii1);
            Writer fileWriter;
            try {
              fileWriter = writerFactory.getWriter(imageFileName + ".tab");
            } catch (ProcedureException ex) {
              // Both branches report CREATE_FILE. For a CREATE_FILE cause, the message and the
              // root cause are carried over; otherwise the procedure exception itself is wrapped.
              if(ex.getErrorCode() == ImportExportErrors.CREATE_FILE)
                throw new ExportException(ImportExportErrors.CREATE_FILE, ex.getMessage(), ex.getCause());
              else
                throw new ExportException(ImportExportErrors.CREATE_FILE, ex);
            }
            wr = new BufferedWriter(fileWriter);
            unparseImage(wr, image, img.getWidth(), img.getHeight());
          } finally {
            // Closing in finally flushes and releases the .tab writer even when writing fails.
            try {
              if (wr != null) wr.close();
            } catch(IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    } catch(GraphicException ge) {
      throw new ExportException(ImportExportErrors.EXPORT_ERROR, ge);
    } catch(IOException ioe) {
      throw new ExportException(ImportExportErrors.EXPORT_ERROR, ioe);
    }
    return true;
  }

  /**
   * Reads the first four image points, takes their bounding box, and ties the box corners to the
   * raster's pixel corners. For width 100 and height 50, the pixel points written are (0,0), (99,
   * 0), (99,49) and (0, 49).
   */
  private void unparseImage(BufferedWriter wr, GPImage image, int width, int height) throws ExportException, IOException {
    double p0x1,p0y1,p1x1,p1y1,p2x1,p2y1,p3x1,p3y1,minX,maxX,minY,maxY;
    p0x1 = image.getPoint(0).getX();
    p1x1 = image.getPoint(1).getX();
    p2x1 = image.getPoint(2).getX();
    p3x1 = image.getPoint(3).getX();
    p0y1 = image.getPoint(0).getY();
    p1y1 = image.getPoint(1).getY();
    p2y1 = image.getPoint(2).getY();
    p3y1 = image.getPoint(3).getY();

    minX = Math2.min(new double[]{p0x1,p1x1,p2x1,p3x1});
    maxX = Math2.max(new double[]{p0x1,p1x1,p2x1,p3x1});
    minY = Math2.min(new double[]{p0y1,p1y1,p2y1,p3y1});
    maxY = Math2.max(new double[]{p0y1,p1y1,p2y1,p3y1});

    wr.write("!table");
    wr.newLine();
    wr.write("!version 300");
    wr.newLine();
    wr.write("!charset WindowsCyrillic");
    wr.newLine();

    wr.newLine();
    wr.write(MapInfoRasterConsts.DEFINITION);
    wr.write(" Table");
    wr.newLine();
    wr.write("  ");
    wr.write(MapInfoRasterConsts.FILE);
    wr.write(' ');
    wr.write('"');
    wr.write(image.getURL());
    wr.write('"');
    wr.newLine();
    wr.write("  ");
    wr.write(MapInfoRasterConsts.TYPE);
    wr.write(" \"RASTER\"");
    wr.newLine();
    // контрольные точки: мировые координаты (Y,X) и пиксельные координаты углов растра
    wr.write("  (");
    // The world pair (minY, maxX) is tied to pixel (0,0). The next three points go round the box
    // through (maxY, maxX), (maxY, minX) and (minY, minX).
    wr.write(doubleToStr(minY));
    wr.write(',');
    wr.write(doubleToStr(maxX));
    wr.write(") (");
    wr.write("0,0");
    wr.write(") ");
    wr.write(MapInfoRasterConsts.LABEL);
    wr.write(" \"Точка 1\",");
    wr.newLine();
    wr.write("  (");
    wr.write(doubleToStr(maxY));
    wr.write(',');
    wr.write(doubleToStr(maxX));
    wr.write(") (");
    wr.write(String.valueOf(width-1));
    wr.write(", 0");
    wr.write(") ");
    wr.write(MapInfoRasterConsts.LABEL);
    wr.write(" \"Точка 2\",");
    wr.newLine();
    wr.write("  (");
    wr.write(doubleToStr(maxY));
    wr.write(',');
    wr.write(doubleToStr(minX));
    wr.write(") (");
    wr.write(String.valueOf(width - 1));
    wr.write(',');
    wr.write(String.valueOf(height - 1));
    wr.write(") ");
    wr.write(MapInfoRasterConsts.LABEL);
    wr.write(" \"Точка 3\",");
    wr.newLine();
    wr.write("  (");
    wr.write(doubleToStr(minY));
    wr.write(',');
    wr.write(doubleToStr(minX));
    wr.write(") (");
    wr.write("0, ");
    wr.write(String.valueOf(height - 1));
    wr.write(") ");
    wr.write(MapInfoRasterConsts.LABEL);
    wr.write(" \"Точка 4\"");
    wr.newLine();
    wr.write("  ");
    wr.write(MapInfoRasterConsts.COORD_SYS);
    wr.write(" NonEarth");
    wr.write(' ');
    wr.write(MapInfoRasterConsts.UNITS);
    wr.write(" \"m\"");
    wr.newLine();
    wr.write("  ");
    wr.write(MapInfoRasterConsts.UNITS);
    wr.write(" \"m\"");
    wr.newLine();
    ImageSettings ips = (ImageSettings)image.getSettings(true);
    // Alpha stays false when the image has no settings, and a null from getAlpha also counts as
    // false, so the RasterStyle lines are written only for an explicit true.
    Boolean alpha = false;
    if(ips != null)
      alpha = ips.getAlpha(true);
    if(alpha != null && alpha) {
      wr.write("  RasterStyle 4 1");
      wr.newLine();
      wr.write("  RasterStyle 5 1");
      wr.newLine();
    }
  }

  public boolean isSupportSemantic() {
    return SUPPORT_SEMANTIC;
  }

  public boolean isSupportGraphic() {
    return SUPPORT_GRAPHIC;
  }
}
