/*
 * Georeferences a raster image, crops it to an outline, records it as a new image contour of the
 * panel's current graphic object, and writes it to a file. saveRaster first builds a JAI Warp from
 * matched point arrays (polynomial, perspective, or grid followed by perspective) and warps the
 * image through getWarpedImage. It then traces an outline through the warp, crops the warped image
 * to the outline's bounding box and paints everything outside it white. The four box corners are
 * converted to map coordinates for the new GPImage. Finally the image is stored in the format
 * named by the file extension, and a dialog confirms the save.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PerspectiveTransform;
import javax.media.jai.PlanarImage;
import javax.media.jai.Warp;
import javax.media.jai.WarpGrid;
import javax.media.jai.WarpPerspective;
import javax.media.jai.WarpPolynomial;
import javax.swing.JOptionPane;

public class RasterSaver {
    /**
     * The warp is chosen by warpType: 0 is polynomial, 1 is perspective and 2 is a grid warp. Any
     * other value leaves warp null, so the method returns without saving or showing a dialog.
     * new_coord and old_coord hold interleaved x,y pairs. georefX, georefY and oneUnit map warped
     * pixel positions to map coordinates. list0 can supply the cut outline, and list1 is not read
     * here.
     */
    public static void saveRaster(float[] new_coord, float[] old_coord,
                                  RenderedImage sourceImage, String fileName, File file,
                                  BufferedImage source, double oneUnit, Component par,
                                  GraphicPanel gPanel, RasterContour contour,
                                  ArrayList<RasterPoint> list0,
                                  ArrayList<RasterPoint> list1, int warpType,
                                  int regularXStart, int regularYStart, int regularXNumCells,
                                  int regularYNumCells, int regularCellSize,
                                  double georefX, double georefY) throws Exception {
        // Default outline for the grid case: it gets the four corners of the regular rectangle.
        // For cases 0 and 1 it stays empty unless list0 supplies at least three points.
        ArrayList curves = new ArrayList();
        RenderedImage destImage = null;
        Warp warp = null;
        switch (warpType) {
            case 0:
                // Fewer than six floats means fewer than three x,y pairs. For example, two points
                // give four floats, so only the warning is shown and nothing is written.
                if (new_coord.length < 6) {
                    JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(par),
                                                  "Для привязки необходимо минимум 3 точки",
                                                  "Привязка растра",
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                } else {
                    // Fits a first-degree polynomial, with new_coord passed as the source point
                    // set and old_coord as the destination set. The pre-scale of 1/width and
                    // 1/height and the post-scale of width and height make the fit work on
                    // coordinates normalised to the image size.
                    warp = WarpPolynomial.createWarp(new_coord, 0,
                                                     old_coord, 0,
                                                     new_coord.length,
                                                     1f / sourceImage.getWidth(),
                                                     1f / sourceImage.getHeight(),
                                                     sourceImage.getWidth(),
                                                     sourceImage.getHeight(), 1);
                    destImage = getWarpedImage(warp, sourceImage);
                }
                break;
            case 1:
                // Eight floats are four pairs, the minimum for a quad-to-quad mapping.
                if (new_coord.length < 8) {
                    JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(par),
                                                  "Для привязки необходимо минимум 4 точки",
                                                  "Привязка растра",
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                } else {
                    // Only the first four pairs of each array are read, so any further points
                    // passed in have no effect on a perspective warp.
                    PerspectiveTransform transform = PerspectiveTransform.getQuadToQuad(old_coord[0],
                            old_coord[1],
                            old_coord[2],
                            old_coord[3],
                            old_coord[4],
                            old_coord[5],
                            old_coord[6],
                            old_coord[7],
                            new_coord[0],
                            new_coord[1],
                            new_coord[2],
                            new_coord[3],
                            new_coord[4],
                            new_coord[5],
                            new_coord[6],
                            new_coord[7]);
                    warp = new WarpPerspective(transform);
                    destImage = getWarpedImage(warp, sourceImage);
                }
                break;
            case 2:
                // new_coord is used directly as the grid's warp positions. It must therefore hold
                // (regularXNumCells + 1) * (regularYNumCells + 1) x,y pairs in row order, and this
                // case has no minimum-count check.
                WarpGrid grid = new WarpGrid(regularXStart,
                                             regularCellSize,
                                             regularXNumCells,
                                             regularYStart,
                                             regularCellSize,
                                             regularYNumCells,
                                             new_coord);
                // The grid-warped image is only an intermediate result; the perspective warp built
                // below is applied to it.
                RenderedImage intmedImage = getWarpedImage(grid, sourceImage);

                // Builds an axis-aligned rectangle from the first grid position and the full grid
                // extent. For example, a start of (10, 20), a cell size of 50 and 4 by 3 cells
                // give the corners (10,20), (210,20), (210,170) and (10,170), listed clockwise
                // from the top left.
                double Rreg1 = new_coord[0];
                double Sreg1 = new_coord[1];
                double Rreg2 = new_coord[0] + regularCellSize * regularXNumCells;
                double Sreg2 = new_coord[1];
                double Rreg3 = new_coord[0] +
                               regularCellSize * regularXNumCells;
                double Sreg3 = new_coord[1] +
                               regularCellSize * regularYNumCells;
                double Rreg4 = new_coord[0];
                double Sreg4 = new_coord[1] +
                               regularCellSize * regularYNumCells;
                double[] new_coordreg = new double[8];
                new_coordreg[0] = Rreg1;
                new_coordreg[1] = Sreg1;
                new_coordreg[2] = Rreg2;
                new_coordreg[3] = Sreg2;
                new_coordreg[4] = Rreg3;
                new_coordreg[5] = Sreg3;
                new_coordreg[6] = Rreg4;
                new_coordreg[7] = Sreg4;

                // Picks the four corner nodes of the grid from old_coord, where node (i, j) starts
                // at index (j * (nx + 1) + i) * 2. With nx = 4 and ny = 3, the top-left x is at
                // index 0, top-right at 8, bottom-right at 38 and bottom-left at 30.
                double U1 = old_coord[0];
                double V1 = old_coord[1];
                double U2 = old_coord[(regularXNumCells) * 2];
                double V2 = old_coord[(regularXNumCells) * 2 + 1];
                double U3 =
                        old_coord[(regularXNumCells + 1) * (regularYNumCells +
                                                            1) * 2 - 2];
                double V3 =
                        old_coord[(regularXNumCells + 1) * (regularYNumCells +
                                                            1) * 2 - 1];
                double U4 =
                        old_coord[(regularXNumCells + 1) * regularYNumCells * 2];
                double V4 =
                        old_coord[(regularXNumCells + 1) * regularYNumCells * 2 +
                                  1];

                double[] old_coordreg = new double[8];
                old_coordreg[0] = U1;
                old_coordreg[1] = V1;
                old_coordreg[2] = U2;
                old_coordreg[3] = V2;
                old_coordreg[4] = U3;
                old_coordreg[5] = V3;
                old_coordreg[6] = U4;
                old_coordreg[7] = V4;
                // Maps the grid's corner quad onto the rectangle. Only this perspective warp is
                // kept in warp, so the outline mapping further down ignores the grid warp.
                PerspectiveTransform transform = PerspectiveTransform.getQuadToQuad(old_coordreg[0],
                        old_coordreg[1],
                        old_coordreg[2],
                        old_coordreg[3],
                        old_coordreg[4],
                        old_coordreg[5],
                        old_coordreg[6],
                        old_coordreg[7],
                        new_coordreg[0],
                        new_coordreg[1],
                        new_coordreg[2],
                        new_coordreg[3],
                        new_coordreg[4],
                        new_coordreg[5],
                        new_coordreg[6],
                        new_coordreg[7]);
                warp = new WarpPerspective(transform);
                destImage = getWarpedImage(warp, intmedImage);

                // The rectangle corners, rounded to whole pixels, become the default cut outline.
                // Their map coordinates are zero placeholders and are not read by this method.
                curves.add(new RasterPoint("",
                                           (int)Math.rint(new_coordreg[0]),
                                           (int)Math.rint(new_coordreg[1]),
                                           CoordinateFactory.
                                           newSimpleCoordinate(new double[] {0,
                                        0}), null));
                curves.add(new RasterPoint("",
                                           (int)Math.rint(new_coordreg[2]),
                                           (int)Math.rint(new_coordreg[3]),
                                           CoordinateFactory.
                                           newSimpleCoordinate(new double[] {0,
                                        0}), null));
                curves.add(new RasterPoint("",
                                           (int)Math.rint(new_coordreg[4]),
                                           (int)Math.rint(new_coordreg[5]),
                                           CoordinateFactory.
                                           newSimpleCoordinate(new double[] {0,
                                        0}), null));
                curves.add(new RasterPoint("",
                                           (int)Math.rint(new_coordreg[6]),
                                           (int)Math.rint(new_coordreg[7]),
                                           CoordinateFactory.
                                           newSimpleCoordinate(new double[] {0,
                                        0}), null));
                break;
        }
        if (warp != null) {
            if (destImage != null) {
                // The worked example below shows the normal case. For "/maps/sheet.tif", extension
                // is "tif", path is "/maps/" and fName is "sheet.tif".
                String fullFileName = file.getAbsolutePath();
                // With no '.' in the path, lastIndexOf gives -1 and the whole path becomes the
                // extension. path is the folder with its separator, fName the bare file name.
                String extension = fullFileName.substring(fullFileName.lastIndexOf(".") +
                        1);
                int pos = fullFileName.lastIndexOf(File.separatorChar);
                String path = fullFileName.substring(0, pos + 1);
                String fName = fullFileName.substring(pos + 1);

                // Only the contour that is the same object as contour gets an image. If contour is
                // not among them, no GPImage is added and the passed-in source image is what gets
                // written.
                Iterator it = gPanel.getCurGraphObj().getContours();

                while (it.hasNext()) {
                    GraphicPrimitive curContour = (GraphicPrimitive)it.next();

                    if (curContour == contour) {
                        GPImage gpImage = new GPImage();
                        // The new image contour refers to its file by bare name only. The folder
                        // is instead made known through the layer's image search paths below.
                        gPanel.getCurGraphObj().addContour(gpImage, true);
                        gpImage.setURL(fName);
                        ImageSettings iSettings =
                                ((LayerSettings)((ClientLayerValue)gPanel.
                                                         getCurGraphObj().
                                                         getParent()).
                                getSettings(true)).
                                getImageSettings(true);
                        String paths =
                                iSettings.getImageFilePath(true);
                        StringTokenizer subst =
                                new StringTokenizer(paths, ";");
                        boolean isPresent = false;
                        while (subst.hasMoreTokens()) {
                            String path1 = subst.nextToken(";");
                            // The semicolon-separated search path list is compared with the folder
                            // case-insensitively. For example, an entry "D:\B" matches a folder
                            // "d:\b", and the folder is appended only when no entry matches.
                            if (path1.toLowerCase().
                                    equalsIgnoreCase(path.toLowerCase())) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (!isPresent) {
                            iSettings.setImageFilePath(paths + ";" +
                                    path);
                        }

                        // A warped image may have a non-zero origin. These offsets shift outline
                        // points into coordinates counted from the image's top-left pixel.
                        int tranXSR = -destImage.getMinX();
                        int tranYSR = -destImage.getMinY();
                        GeneralPathDouble gp = new GeneralPathDouble();
                        // A caller-supplied outline of at least three points replaces the default
                        // grid rectangle.
                        if (list0.size() > 2) {
                            curves.clear();
                            curves.addAll(list0);
                        }
                        Point2D.Double leftTop1 = null;
                        Point2D.Double rightTop1 = null;
                        Point2D.Double leftBottom1 = null;
                        Point2D.Double rightBottom1 = null;
                        // With three or more points, the image is cut along that polygon.
                        // Otherwise the outline is the warped frame of the whole source image.
                        if (curves.size() > 2) {
                            for (int j = 0; j < curves.size(); j++) {
                                Point curPoint =
                                        ((RasterPoint)curves.get(j)).
                                        getLocation();
                                Point2D.Double p = null;
                                // Each outline point is passed through the warp's mapSourcePoint,
                                // and the results are joined in list order into a closed polygon.
                                p = (Point2D.Double)warp.mapSourcePoint(new Point2D.Double(curPoint.
                                        getX(),
                                        curPoint.
                                        getY()));
                                if (j == 0) {
                                    gp.moveTo(p.getX(), p.getY());
                                } else {
                                    gp.lineTo(p.getX(), p.getY());
                                }
                            }
                            gp.closePath();
                            Rectangle2D rect = gp.getBounds2D();
                            // Crops to the polygon's bounding box. The cast relies on the crop
                            // result being a PlanarImage in order to get a drawable BufferedImage.
                            destImage = GPImageRenderer.cropImage(destImage,
                                    rect.getX(),
                                    rect.getY(),
                                    rect.getWidth(),
                                    rect.getHeight());
                            source = ((PlanarImage)destImage).
                                     getAsBufferedImage();
                            Graphics2D g2 = (Graphics2D)source.
                                            getGraphics();
                            // Moves the polygon by the crop origin so it lines up with pixel (0,0)
                            // of the cropped image.
                            gp.transform(AffineTransform.
                                         getTranslateInstance(-rect.getX(),
                                    -rect.getY()));

                            // Subtracts the polygon from a rectangle 5 pixels larger on every side
                            // and fills the rest with white. This blanks every pixel outside the
                            // outline, including the edges of the crop.
                            Area wArea1 = new Area(new java.awt.geom.Rectangle2D.Double(-5,
                                    -5,
                                    rect.getWidth() +
                                    10,
                                    rect.getHeight() +
                                    10));
                            Area pArea1 = new Area(gp);
                            wArea1.subtract(pArea1);
                            g2.setColor(Color.WHITE);
                            g2.fill(wArea1);

                            // Here the georeferenced corners are the bounding box of the polygon
                            // rather than the polygon's own vertices.
                            leftTop1 = new Point2D.Double(rect.getMinX(),
                                    rect.getMinY());
                            leftBottom1 = new Point2D.Double(rect.getMinX(),
                                    rect.getMaxY());
                            rightTop1 = new Point2D.Double(rect.getMaxX(),
                                    rect.getMinY());
                            rightBottom1 = new Point2D.Double(rect.getMaxX(),
                                    rect.getMaxY());
                        } else {
                            // Maps the four corners of the unwarped source image, so the outline
                            // follows the warped image frame.
                            leftTop1 =
                                    (Point2D.Double)warp.mapSourcePoint(new Point2D.Double(0,
                                            0));
                            leftBottom1 =
                                    (Point2D.Double)warp.mapSourcePoint(new Point2D.Double(0,
                                            sourceImage.
                                            getHeight()));
                            rightTop1 =
                                    (Point2D.Double)warp.mapSourcePoint(new Point2D.Double(sourceImage.
                                            getWidth(),
                                            0));
                            rightBottom1 =
                                    (Point2D.Double)warp.mapSourcePoint(new Point2D.Double(sourceImage.
                                            getWidth(),
                                            sourceImage.getHeight()));
                            // The frame is shifted by the origin offsets, so its bounds are
                            // counted from the warped image's first pixel.
                            gp.moveTo(leftTop1.getX() + tranXSR,
                                      leftTop1.getY() +
                                      tranYSR);
                            gp.lineTo(rightTop1.getX() + tranXSR,
                                      rightTop1.getY() +
                                      tranYSR);
                            gp.lineTo(rightBottom1.getX() + tranXSR,
                                      rightBottom1.getY() +
                                      tranYSR);
                            gp.lineTo(leftBottom1.getX() + tranXSR,
                                      leftBottom1.getY() +
                                      tranYSR);
                            gp.closePath();
                            Rectangle2D rect = gp.getBounds2D();
                            // Subtracting the offsets again turns the shifted bounds back into the
                            // warped image's own coordinates for cropping.
                            source = ((PlanarImage)GPImageRenderer.cropImage(destImage,
                                    rect.getX() - tranXSR,
                                    rect.getY() -
                                    tranYSR,
                                    rect.getWidth(),
                                    rect.getHeight())).getAsBufferedImage();
                            Graphics2D g2 = (Graphics2D)source.getGraphics();

                            Area wArea1 = new Area(new java.awt.geom.Rectangle2D.Double(rect.
                                    getX() -
                                    5,
                                    rect.
                                    getY() -
                                    5, rect.
                                    getX() +
                                    rect.
                                    getWidth() +
                                    10,
                                    rect.
                                    getY() +
                                    rect.getHeight() +
                                    10));
                            // Here the polygon is not moved to the crop origin, so it is
                            // subtracted in the same shifted coordinates as the outline bounds.
                            Area pArea1 = new Area(gp);
                            wArea1.subtract(pArea1);
                            g2.setColor(Color.WHITE);
                            g2.fill(wArea1);
                        }
                        // Converts each corner to map units by adding the georeference offset and
                        // multiplying by oneUnit. For example, x = 100 with georefX = 500 and
                        // oneUnit = 0.5 gives 300.
                        leftTop1.setLocation((leftTop1.getX() + georefX)
                                             * oneUnit,
                                             (leftTop1.getY() + georefY) *
                                             oneUnit);
                        leftBottom1.
                                setLocation((leftBottom1.getX() +
                                             georefX) *
                                            oneUnit,
                                            (leftBottom1.getY() + georefY)
                                * oneUnit);
                        rightTop1.setLocation((rightTop1.getX() + georefX)
                                              * oneUnit,
                                              (rightTop1.getY() + georefY) *
                                              oneUnit);
                        rightBottom1.
                                setLocation((rightBottom1.getX() +
                                             georefX) *
                                            oneUnit,
                                            (rightBottom1.getY() + georefY)
                                * oneUnit);

                        // Coordinates are built with the axes swapped and the pixel y negated. For
                        // example, a corner at (300, 40) becomes (-40, 300).
                        AdvancedCoordinate ac =
                                CoordinateFactory.newAdvancedCoordinate(-leftTop1.
                                getY(),
                                leftTop1.
                                getX());
                        AdvancedCoordinate ac1 =
                                CoordinateFactory.newAdvancedCoordinate(-leftBottom1.
                                getY(),
                                leftBottom1.
                                getX());
                        AdvancedCoordinate ac2 =
                                CoordinateFactory.newAdvancedCoordinate(
                                        -rightTop1.getY(), rightTop1.getX());
                        AdvancedCoordinate ac3 =
                                CoordinateFactory.newAdvancedCoordinate(-rightBottom1.
                                getY(),
                                rightBottom1.
                                getX());
                        // The points are added in the order top-left, top-right, bottom-right,
                        // bottom-left, going clockwise around the box.
                        gpImage.addPoint(ac);
                        gpImage.addPoint(ac2);
                        gpImage.addPoint(ac3);
                        gpImage.addPoint(ac1);
                    }
                }
                // The extension doubles as the JAI format name, so "tif" is widened to "tiff".
                // Such files then get PackBits compression, and every other format is stored with
                // no encode parameter.
                if (extension.equalsIgnoreCase("tif")) {
                    extension = extension + "f";
                }
                TIFFEncodeParam param = null;
                if (extension.equalsIgnoreCase("tiff")) {
                    param = new TIFFEncodeParam();
                    param.setCompression(TIFFEncodeParam.
                                         COMPRESSION_PACKBITS);
                }
                // Writes whatever source holds at this point to the chosen full path, then shows
                // the confirmation dialog.
                JAI.create("filestore", source, fullFileName,
                           extension, param);

                JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(par),
                        "Растр сохранен " + fullFileName,
                        "Растр сохранен",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Runs the JAI "warp" operation on the image with nearest-neighbour interpolation. Each output
     * pixel therefore copies one source pixel instead of blending neighbours, which keeps the
     * original colours.
     */
    private static RenderedImage getWarpedImage(Warp warp,
                                                RenderedImage image) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image); // The source image
        pb.add(warp);
        pb.add(new InterpolationNearest());
        return JAI.create("warp", pb);
    }
}
