/*
 * Turns graphic primitives into on-screen annotations: per-segment and summed length labels,
 * vertex coordinate, vertex number and area references, and directly painted vertices, length text
 * and point-object lines. cutLineLen walks the segments of a primitive and either labels a segment
 * or accumulates too-short segments, which createSumLenghtScript later labels as one run.
 * createPointsCoords builds reference objects whose leader origin comes from bisectorCoord.
 * drawPointsAndLines paints straight onto drawParameters.g and writes the current point and
 * contour numbers into drawParameters before each vertex renderer runs. Screen-to-world mapping
 * throughout goes through ProjectionTransform with the crs, width, height, center and scale held
 * in DrawParameters.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.Caption;
import com.galsavex.wc.graphicmodel.math.caption.CaptionFactory;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCStroke;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public abstract class GraphicFeatureRenderer {


    /**
     * Values passed to getRenderer to pick a renderer; drawPointsAndLines passes
     * drawParameters.drawStrategy, and the hard-coded getRenderer(1) calls below use the
     * FULL_DRAW_STRATEGY value.
     */
    public static final int SIMPLE_DRAW_STRATEGY = 0;
    public static final int FULL_DRAW_STRATEGY = 1;

    // Координаты вершин
    public static final int COORD_REF_TYPE = 0;
    // Номера вершин
    public static final int NUM_REF_TYPE = 1;
    // Площадь контура
    public static final int CONT_SQUARE_TYPE = 2;

    /**
     * Stored and returned through the accessors only; no method shown here reads it.
     */
    private double zoom;
    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public double getZoom() {
        return zoom;
    }
    /**
     * Subclasses paint their primitive with the Graphics and projection state carried by
     * drawParameters.
     */
    public abstract void draw(DrawParameters drawParameters);


    /**
     * Returns the world-space rectangle visible for the current projection; drawPointsAndLines
     * computes the same bound to test vertices with contains.
     */
    public BoundRect calculateScreenBound(DrawParameters drawParameters) {
        return ProjectionTransform.calculateScreenBound(drawParameters.crs, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
    }

    /**
     * Builds one text GraphicObject per segment that is labelled, each carrying a GPText with the
     * real segment length turned along the segment. Segments whose label does not fit are summed
     * and handed to createSumLenghtScript when the next labelled segment is reached. When
     * joinSegments is set, runs of consecutive segments with the same direction are treated as one
     * segment.
     */
    public ArrayList<GraphicObject>  cutLineLen(DrawParameters drawParameters, GraphicPrimitive primitive, boolean joinSegments,
                                   boolean isShowLineLen,boolean isShowContLen) {


        // Default-locale format with exactly the configured number of fraction digits, so an
        // accuracy of 2 prints 12.5 as "12.50".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(drawParameters.settings.getLenghtAccuracy(true));
        nf.setMinimumFractionDigits(drawParameters.settings.getLenghtAccuracy(true));

        ArrayList<GraphicObject> goList = new ArrayList<GraphicObject>  ();

        // With fewer than two points there is no segment, so an empty list is returned.
        if (primitive.numPoints()<2) {
            return goList;
        }

        Coordinate p1 = null;
        Coordinate p2 = null;

        // firstJoinSegm is -1 while no too-short segment is pending; otherwise it holds the index
        // of the first one, and the two sums hold the pixel and real lengths of the run.
        int firstJoinSegm= -1;
        double segmLenPixelSum = 0;
        double segmLenActuallSum =0;
        Point screenPoint1;
        int x1, y1;
        Point screenPoint2;
        int x2, y2;
            double segmLenPixels,segmLenActuall, currAngle;

        for (int i = 0; i < primitive.numPoints(); i++) {

            try {
                p1 = primitive.getPoint(i);
                // nextCoord returns null after the last point of a non-polygon, so an open line of
                // n points yields n-1 segments and a polygon yields n, including the closing edge.
                p2 = nextCoord(primitive, i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Skips the last vertex of an open line, which has no following segment.
            if (p2 == null || i >= primitive.numPoints()) {
                continue;
            }
            // определяем текущий первый и второй узелы сегмента
            int j = 0;
            // Merging is not tried from the last vertex, so a polygon's closing edge is always
            // handled on its own.
            if (joinSegments) {
                if (i<primitive.numPoints()-1) {
                    double startAngle = Math2.getAngle(p1, p2);
                    Coordinate pLast = p2;
                    j = i+1;
                    Coordinate pNext;
                    do {
                        // пока следующий угол равен startAngle увеличиваем количество сегментов
                        pNext = nextCoord(primitive, j);
                        if (pNext!=null) {
                            currAngle = Math2.getAngle(pLast, pNext);
                        } else {
                            currAngle = Double.NaN;
                        }
                        // Directions are compared with exact double equality, so only segments
                        // whose Math2.getAngle values match bit for bit are merged.
                        if (currAngle == startAngle ) {
                            pLast = pNext;
                            j++;
                        }
                    } while (j < primitive.numPoints()-1 && currAngle == startAngle);
                    p2 = pLast;
                    // Setting i to j-1 makes the loop's i++ resume at the run's end point. For
                    // example, with P0,P1,P2 collinear and P3 turning, the first pass labels P0 to
                    // P2 and the next pass starts at P2.
                    i = j-1;
                }
            }

            // определяем коориданты первой точки относительно экрана, длину сегмента (в пикселях)
            screenPoint1 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, p1, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
            x1 = screenPoint1.x;
            y1 = screenPoint1.y;

            // определяем коориданты 2-й точки относительно экрана, длину сегмента (в пикселях), угол наклона сегмента
            screenPoint2 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, p2, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
            x2 = screenPoint2.x;
            y2 = screenPoint2.y;
            // угол наклона сегмента к OX
            double x3 = x2 - x1;
            double y3 = y2 - y1;
            double triangleLenght = Math.sqrt(x3*x3+y3*y3);
            // Angle of the screen segment used to rotate the label; segments pointing left are
            // turned by pi so text is not upside down. For x3=-1, y3=0, acos gives pi and adding
            // pi gives 2pi, the same as a rightward segment; for x3=-1, y3=-1 the result is pi/4.
            currAngle = Math.acos(x3/triangleLenght);
            if (y3 < 0) {// опускается?
                currAngle = -currAngle;
            }
            if (x3 < 0) {// влево?
                currAngle = Math.PI+currAngle;
            }

            // The printed value is the length in the coordinate system from ProjectionTransform,
            // while segmLenPixels below measures the same segment on screen.
            segmLenActuall  = ProjectionTransform.getLenght(drawParameters.crs, p1, p2);



            // параметры текста (название шрифта, размер)
            Font font = drawParameters.settings.getTextSettings(true).getTextFont(true);

            String lenStr = nf.format(segmLenActuall);
            Rectangle2D rect = font.getStringBounds(lenStr, drawParameters.g.getFontRenderContext());
            segmLenPixels = Point.distance(x1, y1, x2, y2);
            // A label is made when its text is narrower than the segment on screen; when
            // isShowLineLen is false this branch is taken for every segment, whatever the fit.
            if (rect.getWidth()  < segmLenPixels || !isShowLineLen) {

                // сохраняем длину линии до текущего сегмента. Обнуляем счетчик
                if (firstJoinSegm>-1) {
                    // A labelled segment ends any pending run of short segments, so the run's
                    // total is emitted before this segment's own label.
                    createSumLenghtScript(drawParameters,primitive, firstJoinSegm,i,segmLenPixelSum,segmLenActuallSum,goList,nf);

                    firstJoinSegm = -1;
                    segmLenPixelSum = 0;
                    segmLenActuallSum =0;
                }

                double textHeight = 8;
                // The box of text width by a fixed 8-pixel height is rotated by currAngle, and
                // half of it is taken off the segment midpoint so the box sits centred. For (0,0)
                // to (100,0) with a 40-pixel text, w=40 and h=8, giving an anchor of (30,-4).
                double w = rect.getWidth() * Math.cos(currAngle) - textHeight * Math.sin(currAngle);
                double h = rect.getWidth() * Math.sin(currAngle) + textHeight * Math.cos(currAngle);
                Point textPoint = new Point(
                        (int) (float) (x1 + (x2 - w - x1) / 2.0), (int) (float) (y1 + (y2 - h - y1) / 2.0));
                GraphicObject go = new GraphicObject();
                // -1 graph id is also used for every generated reference object in this class.
                go.setGraphId(-1);
                go.setEditable(true);

                GPText textPrim = new GPText();
                // The GPText receives two copies of the same world point converted back from the
                // screen anchor.
                textPrim.addPoint(convertPointToCoord(textPoint, drawParameters));
                textPrim.addPoint(convertPointToCoord(textPoint, drawParameters));
                textPrim.setText(lenStr);
                textPrim.getTextSettings().setAngle(Math.toDegrees(currAngle));
                textPrim.getTextSettings().setTextAligment(0);
                textPrim.setEditable(true);
                // цвет текста как у лении
                textPrim.getTextSettings().setTextColor(((LineSettings) primitive.getSettings(true)).getLineColor(true));
                // Parent and settings must be in place before the renderer computes the bound,
                // since the bound depends on text, angle and font.
                textPrim.setParent(primitive);
                ((GPTextRenderer) textPrim.getRenderer(1)).calculateBound(drawParameters);
                go.addContour(textPrim, true);
                goList.add(go);

            } else {
                // A label that does not fit is dropped unless isShowContLen is set, in which case
                // its lengths join the pending run.
                if (isShowContLen) {
                    if (firstJoinSegm==-1) {
                        firstJoinSegm = i;
                    }
                    segmLenPixelSum += segmLenPixels;
                    segmLenActuallSum += segmLenActuall;
                }
            }
        }
        // Any run still pending when the loop ends is not emitted.
        return  goList;
    }


   /**
    * Emits one label for a run of short segments if the formatted total fits within the run's
    * total screen length. It is placed on the segment at the middle index of the range, using the
    * same angle and centring rules as cutLineLen.
    */
   private void createSumLenghtScript(DrawParameters drawParameters,GraphicPrimitive primitive, int firstIndex,int index,double segmLenPixelSum, double segmLenActuallSum, ArrayList<GraphicObject> goList, NumberFormat nf ) {
            // определяем длину текста и если она меньше суммарной длины линии, то рисуем длину
            Font font = drawParameters.settings.getTextSettings(true).getTextFont(true);


            String lenStr = nf.format(segmLenActuallSum);

            Rectangle2D rect = font.getStringBounds(lenStr, drawParameters.g.getFontRenderContext());

            if (rect.getWidth() < segmLenPixelSum) {
                // The middle segment starts at the integer mean of the range ends; for firstIndex
                // 2 and index 7 the label goes on the segment from point 4 to point 5.
                int centerIndex = (firstIndex +index) /2;
                Coordinate centerCoord = primitive.getPoint(centerIndex);
                Coordinate nextCoord = primitive.getPoint(centerIndex+1);

                Point screenPoint1 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, centerCoord, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                int x1 = screenPoint1.x;
                int y1 = screenPoint1.y;

                Point screenPoint2 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, nextCoord, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                int x2 = screenPoint2.x;
                int y2 = screenPoint2.y;

                // угол наклона сегмента к OX
                double x3 = x2 - x1;
                double y3 = y2 - y1;
                double triangleLenght = Math.sqrt(x3*x3+y3*y3);
                // Same left-facing correction as in cutLineLen, so a run drawn right to left still
                // reads left to right.
                double currAngle = Math.acos(x3/triangleLenght);
                if (y3 < 0) {// опускается?
                    currAngle = -currAngle;
                }
                if (x3 < 0) {// влево?
                    currAngle = Math.PI+currAngle;
                }

                double textHeight = 8;
                double w = rect.getWidth() * Math.cos(currAngle) - textHeight * Math.sin(currAngle);
                double h = rect.getWidth() * Math.sin(currAngle) + textHeight * Math.cos(currAngle);

                // Centred on the middle segment, not on the whole run, using the total text width.
                Point textPoint = new Point(
                        (int) (float) (x1 + (x2 - w - x1) / 2.0), (int) (float) (y1 + (y2 - h - y1) / 2.0));

                GraphicObject go = new GraphicObject();
                go.setGraphId(-1);
                go.setEditable(true);

                GPText textPrim = new GPText();
                textPrim.addPoint(convertPointToCoord(textPoint, drawParameters));
                textPrim.addPoint(convertPointToCoord(textPoint, drawParameters));
                textPrim.setText(lenStr);
                textPrim.getTextSettings().setAngle(Math.toDegrees(currAngle));
                textPrim.getTextSettings().setTextAligment(0);
                textPrim.setEditable(true);
                // цвет текста как у лении
                textPrim.getTextSettings().setTextColor(((LineSettings) primitive.getSettings(true)).getLineColor(true));
                textPrim.setParent(primitive);
                ((GPTextRenderer) textPrim.getRenderer(1)).calculateBound(drawParameters);
                go.addContour(textPrim, true);
                goList.add(go);

            }
   }




    /**
     * Gives the end point of segment i: the next point, or for a GPPolygon at its last index the
     * first point to close the ring; for other types at the last index it returns null.
     */
    private Coordinate nextCoord(GraphicPrimitive primitive,int i) {
        Coordinate p2 = null;
        // если это последний сегмент,  то необходимо закрыть многоугольник: вторая точка = 1-ой
        if (i != primitive.numPoints() - 1) {
            p2 = primitive.getPoint(i + 1);
        } else {
            if (primitive instanceof GPPolygon) {
                p2 = primitive.getPoint(0);
            }
        }
        return p2;
    }

    /**
     * Возвращает список ссылок, содержащий координаты вершин графич. примитива
     * @param drawParameters General draw parameters map
     * @param primitive source primitive
     * @param type Reference type
     * @param fixedOrigin whether the referenced points are not editable
     * @return list of created references
     */
    public static ArrayList<GraphicObject> createPointsCoords(DrawParameters drawParameters,
              GraphicPrimitive primitive, int type, boolean fixedOrigin, boolean onlyOnScreen, String prefixText, String suffixText) {
        // Text primitives get no vertex references.
        if (primitive instanceof GPText) {
            return new ArrayList<GraphicObject>(0);
        }
        int numPoints = primitive.numPoints();
        ArrayList<GraphicObject> goList = new ArrayList<GraphicObject>();
        GraphicObject go;
        Coordinate point;
        Coordinate orig;
        // English locale forces a '.' decimal separator, and grouping is off so large coordinates
        // print without thousand separators, at exactly coordPrec fraction digits.
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(drawParameters.coordPrec);
		nf.setMinimumFractionDigits(drawParameters.coordPrec);
        boolean onScr;
        // An unknown type matches no case and returns an empty list.
        switch (type) {
        case COORD_REF_TYPE: {
            for (int i=0 ;i<numPoints;i++) {
                // A fresh coordinate at the vertex position, so setting its editable flag leaves
                // the primitive's own vertex untouched.
                point = CoordinateFactory.newAdvancedCoordinate(primitive.getPoint(i).getX(),primitive.getPoint(i).getY());
                onScr = false;
                // When onlyOnScreen is true the screen test is skipped and every vertex is
                // labelled; when false, only vertices whose projected point lies in 0..width-1 by
                // 0..height-1 are.
                if (onlyOnScreen) {
                    onScr = true;
                } else {
                    Point pScr = ProjectionTransform.convertCoordToPoint(drawParameters.crs, point, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                    if (pScr.x > -1 && pScr.x < drawParameters.width && pScr.y > -1 && pScr.y < drawParameters.height) {
                        onScr = true;
                    }
                }
                if (onScr) {
                    // Leader origin placed off the vertex along its bisector; for non-polygons
                    // bisectorCoord returns the vertex position itself.
                    orig = bisectorCoord(primitive, i, drawParameters.scale);
                    // With fixedOrigin the vertex end of the leader is locked, while the offset
                    // end can still be moved.
                    if (fixedOrigin) {
                        point.setEditable(false);
                    }
                    orig.setEditable(true);
                    go = new GraphicObject();
                    go.setGraphId(-1);
                    go.setEditable(true);
                    GFReference ref = new GFReference();

                    String xStr = nf.format(point.getX());
                    String yStr = nf.format(point.getY());
                    // Pads the shorter string with leading spaces so both lines have equal length
                    // and, in the monospaced font below, right-align. With xStr "123.45" and yStr
                    // "7.50", fill is 2 and yStr becomes "  7.50".
                    int fill = xStr.length() - yStr.length();
                    if (fill > 0) {
                        for (int k = 0; k < fill; k++) yStr = " " + yStr;
                    } else if (fill < 0) {
                        for (int k = 0; k > fill; k--) xStr = " " + xStr;
                    }
                    ref.setText(prefixText + "X " + xStr + suffixText + "\n" +
                            prefixText + "Y " + yStr + suffixText);
                    ((ReferenceSettings) ref.getSettings(false)).setRefStyle(2);
                    ((ReferenceSettings) ref.getSettings(false)).setRefOrientation(4);
                    ((TextSettings) ref.getSettings(true)).setTextFont(new Font("Courier New", Font.PLAIN, 8));
                    ((TextSettings) ref.getSettings(true)).setTextAligment(1);
                    // The first point is the offset origin and the second the vertex; the same
                    // order is used for number references.
                    ref.addPoint(orig);
                    ref.addPoint(point);
                    ref.setEditable(true);
                    ref.setParent(primitive);
                    ((GFReferenceRenderer) ref.getRenderer(1)).calculateBound(drawParameters);

                    go.addContour(ref, false);
                    // Bound is recomputed after the reference has been added, since a new
                    // GraphicObject starts with no contours.
                    go.recalculateBound();
                    goList.add(go);
                }
            }
            break;
        }

        case NUM_REF_TYPE: {
            for (int i=0 ;i<numPoints;i++) 	{
                point = CoordinateFactory.newAdvancedCoordinate(primitive.getPoint(i).getX(),primitive.getPoint(i).getY());
                onScr = false;
                if (onlyOnScreen) {
                    onScr = true;
                } else {
                    Point pScr = ProjectionTransform.convertCoordToPoint(drawParameters.crs, point, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                    if (pScr.x > -1 && pScr.x < drawParameters.width && pScr.y > -1 && pScr.y < drawParameters.height) {
                        onScr = true;
                    }
                }
                if (onScr) {
                    orig = bisectorCoord(primitive, i, drawParameters.scale);
                    if (fixedOrigin) {
                        point.setEditable(false);
                    }
                    orig.setEditable(true);
                    go = new GraphicObject();
                    go.setGraphId(-1);
                    go.setEditable(true);
                    GFReference ref = new GFReference();

                    // Vertex numbers are shown with the prefix from the primitive's own settings,
                    // which must be CoordinateSettings for the cast to hold.
                    String prefix  = ((CoordinateSettings)primitive.getSettings(true)).getPrefix(true);
                    ref.setText(prefixText + prefix + primitive.getPoint(i).getCoordNum() + suffixText);
                    ((ReferenceSettings) ref.getSettings(false)).setRefStyle(2);
                    ((ReferenceSettings) ref.getSettings(false)).setRefOrientation(4);
                    ref.addPoint(orig);
                    ref.addPoint(point);
                    ref.setEditable(true);
                    ref.setParent(primitive);
                    ((GFReferenceRenderer) ref.getRenderer(1)).calculateBound(drawParameters);

                    go.addContour(ref, false);
                    go.recalculateBound();
                    goList.add(go);
                }
            }
            break;
        }
            case CONT_SQUARE_TYPE: {
                // Area labels apply only to AreaPrimitive; for other types this case returns an
                // empty list.
                if (primitive instanceof AreaPrimitive) {
                    // The centroid caption is created once and kept in the static field, so every
                    // call reuses and reconfigures the same instance.
                    if (caption == null) {
                        caption = CaptionFactory.getMapInfoCentroidPolygonCompound();
                    }
                    try {
                        caption.setPrimitive(primitive);
                        caption.execute();
                    } catch (MathException e) {
                        e.printStackTrace();
                    }

                    // If execute throws, the exception is only printed and the point is still read
                    // from the caption.
                    point = caption.getPoint(0).toAdvanced();
                    point.setEditable(!fixedOrigin);
                    point.setVisible(false);

                    go = new GraphicObject();
                    go.setGraphId(-1);
                    go.setEditable(true);

                    GFReference ref = new GFReference();
                    // Math.abs makes a negative result from area() print as positive; the value
                    // uses coordPrec digits like the coordinate labels.
                    double square = Math.abs(((AreaPrimitive) primitive).area());

                    ref.setText(prefixText + nf.format(square) + suffixText);
                    ((ReferenceSettings) ref.getSettings(false)).setRefStyle(3);
                    ((ReferenceSettings) ref.getSettings(false)).setRefOrientation(4);

                    // Both reference points start at the centroid, one being a clone, and the
                    // anchor is hidden.
                    ref.addPoint(point);
                    ref.addPoint(point.clone());
                    ref.setEditable(true);
                    ref.setParent(primitive);
                    ((GFReferenceRenderer) ref.getRenderer(1)).calculateBound(drawParameters);

                    go.addContour(ref, false);
                    go.recalculateBound();
                    goList.add(go);
                }

                break;
            }
        }
		return goList;
    }
    /**
     * Shared by all calls to createPointsCoords, which sets its primitive before each use.
     */
    private static Caption caption = null;

    /**
     * Возвращает координаты в мировых координатах биссектрисы к точке index
     * @param primitive примитив
     * @param index номер точки
     * @param scale текущий масштаб
     * @return координаты в мировых координатах биссектрисы к точке
     */
    public static Coordinate bisectorCoord(GraphicPrimitive primitive,
                                                  int index,
                                                  double scale) {
        // Shape of the primitive, used only for the inside test of polygon vertices.
        Shape javaPrim = primitive.getJavaPrimitive( -1.0);
        Coordinate point = primitive.getPoint(index);
        double x = 0.0;
        double y = 0.0;
        // Only polygon vertices are offset; the neighbours wrap around, so vertex 0 uses the last
        // point as its predecessor.
        if (primitive instanceof GPPolygon) {
            Coordinate point1 = null;
            if (index == 0)
                point1 = primitive.getPoint(primitive.numPoints() - 1);
            else
                point1 = primitive.getPoint(index - 1);
            Coordinate point2 = null;
            if (index == primitive.numPoints() - 1)
                point2 = primitive.getPoint(0);
            else
                point2 = primitive.getPoint(index + 1);
            double x1 = point1.getX() - point.getX();
            double y1 = point1.getY() - point.getY();
            double x2 = point2.getX() - point.getX();
            double y2 = point2.getY() - point.getY();
            // Bearing of the vector to the neighbour, measured from +Y toward +X in 0 to 2pi, so
            // sin gives the x part and cos the y part; (1,0) gives pi/2 and (-1,0) gives 3pi/2.
            double angle1 = Math.acos(y1 / Math.sqrt(x1 * x1 + y1 * y1));
            if (x1 < 0.0) {
                angle1 = 2 * Math.PI - angle1;
            }
            double angle2 = Math.acos(y2 / Math.sqrt(x2 * x2 + y2 * y2));
            if (x2 < 0.0) {
                angle2 = 2 * Math.PI - angle2;
            }
            // The mean of the two bearings lies on the bisector line but may point to either side
            // of it. Predecessor north (0) and successor east (pi/2) give pi/4; when the bearings
            // straddle 0 the mean points the other way, which the inside test below corrects.
            double angle = (angle1 + angle2) / 2.0;
            double dx = 0.1 * Math.sin(angle);
            double dy = 0.1 * Math.cos(angle);
            // A probe 0.1 world units along the candidate direction decides which side of the
            // corner it faces.
            boolean inPolygon = javaPrim.contains(point.getX() + dx,
                    point.getY() + dy);
            boolean inverse = ( (GPPolygon) primitive).isHole();
            // The direction is turned so the offset points out of the polygon, or into it when the
            // polygon is a hole.
            if ( (inPolygon && !inverse) || (!inPolygon && inverse)) {
                angle = angle + Math.PI;
            }
            // The origin is placed 20 divided by scale world units from the vertex.
            x = 20.0 / scale * Math.sin(angle);
            y = 20.0 / scale * Math.cos(angle);
        }
        // Non-polygon primitives get a new coordinate at the vertex position.
        return CoordinateFactory.newAdvancedCoordinate(
                point.getX() + x, point.getY() + y);
    }

    /**
     * Returns a point offset from a vertex by scaleCoord. With both neighbours it lies along the
     * corner bisector, scaled by 1/sin of half the corner angle, so it keeps distance scaleCoord
     * from both edges. With one neighbour it lies perpendicular to that edge. coord, when given,
     * chooses the side.
     */
    public static Coordinate bufferCoord(Coordinate point,
            												Coordinate pPrev,
            												Coordinate pNext,
            												Coordinate coord,
            												double scaleCoord) {
	double x = 0.0;
            double y = 0.0;
            // Bearings use the same +Y-based convention as bisectorCoord.
            if (pPrev != null && pNext != null) {
                Coordinate vect1 = CoordinateFactory.newAdvancedCoordinate(pPrev.getX() - point.getX(), pPrev.getY() - point.getY());
                Coordinate vect2 = CoordinateFactory.newAdvancedCoordinate(pNext.getX() - point.getX(), pNext.getY() - point.getY());
                double angle1 = Math.acos(vect1.getY() / Math.sqrt(vect1.getX() * vect1.getX() + vect1.getY() * vect1.getY()));
                if (vect1.getX() < 0.0) {
                    angle1 = 2 * Math.PI - angle1;
                }
                double angle2 = Math.acos(vect2.getY() / Math.sqrt(vect2.getX() * vect2.getX() + vect2.getY() * vect2.getY()));
                if (vect2.getX() < 0.0) {
                    angle2 = 2 * Math.PI - angle2;
                }
                // angle is the bisector direction and dAngle half the signed corner angle; both
                // are shifted by pi when the next edge points to negative x.
                double angle = (angle1 + angle2) / 2.0;
                double dAngle = (angle1 - angle2) / 2.0;
                if (vect2.getX() < 0.0) {
                    angle = angle - Math.PI;
                    dAngle = dAngle - Math.PI;
                }

                Line2D.Double l = new Line2D.Double(pPrev.getX(), pPrev.getY(), point.getX(), point.getY());
                x = point.getX() + x;
                y = point.getY() + y;
                // At this point x and y hold the vertex itself, so the test is whether the segment
                // from coord to the vertex crosses the previous edge; if so the side is flipped.
                if (coord != null && l.intersectsLine(new Line2D.Double(coord.getX(), coord.getY(), x, y))) {
                    angle += Math.PI;
                    dAngle += Math.PI;
                }
                // Dividing by sin of half the corner angle keeps the offset at scaleCoord from
                // each edge: a right-angle corner gives dAngle pi/4 and a distance of about 1.414
                // times scaleCoord along the bisector.
                double mass = scaleCoord /Math.sin(dAngle);
                x = mass * Math.sin(angle);
                y = mass * Math.cos(angle);
                return CoordinateFactory.newAdvancedCoordinate(
                        point.getX() + x, point.getY() + y);
            } else if (pPrev == null) {
                Coordinate vect2 = CoordinateFactory.newAdvancedCoordinate(pNext.getX() - point.getX(), pNext.getY() - point.getY());
                double angle2 = Math.acos(vect2.getY() / Math.sqrt(vect2.getX() * vect2.getX() + vect2.getY() * vect2.getY()));
                if (vect2.getX() < 0.0) {
                    angle2 = 2 * Math.PI - angle2;
                }
                double angle = angle2 + Math.toRadians(90);
                x = scaleCoord * Math.sin(angle);
                y = scaleCoord * Math.cos(angle);
                return CoordinateFactory.newAdvancedCoordinate(
                        point.getX() + x, point.getY() + y);
            } else {
                // Only a previous neighbour: the point lies a quarter turn the other way from the
                // direction to the previous vertex.
                Coordinate vect1 = CoordinateFactory.newAdvancedCoordinate(pPrev.getX() - point.getX(), pPrev.getY() - point.getY());
                double angle1 = Math.acos(vect1.getY() / Math.sqrt(vect1.getX() * vect1.getX() + vect1.getY() * vect1.getY()));
                if (vect1.getX() < 0.0) {
                    angle1 = 2 * Math.PI - angle1;
                }
                double angle = angle1 - Math.toRadians(90);
                x = scaleCoord * Math.sin(angle);
                y = scaleCoord * Math.cos(angle);
                return CoordinateFactory.newAdvancedCoordinate(
                        point.getX() + x, point.getY() + y);
            }

}

    /**
     * Переводит точку из экранных координат в мировые по текущим параметрам преобразования
     * @param p точка в экранных координатах
     * @param drawParameters класс параметров отрисовки
     * @return точка в мировых координатах
     */
    public static Coordinate convertPointToCoord(Point p,
            											DrawParameters drawParameters) {
        // Inverse of convertCoordToPoint with the same projection state; used to turn screen text
        // anchors into world points.
        return ProjectionTransform.convertPointToCoord(drawParameters.crs, p, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
    }

    /**
     * Draws transPrim three times with different dash patterns to give a highlighted outline. The
     * stroke is restored at the end, but the color is left at black.
     */
    protected void specDraw(DrawParameters drawParameters, Shape transPrim) {
        Stroke oldStroke = drawParameters.g.getStroke();
        // First pass: 5-pixel dashes 5 on and 10 off in the Graphics' current color.
        float[] dash = {5.0f, 10.0f};
        Stroke stroke = new BasicStroke(5.0f, BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_MITER,
                                        45.0f, dash, 0.0f);
        drawParameters.g.setStroke(stroke);
        drawParameters.g.draw(transPrim);

        // Both patterns repeat every 15 pixels; a phase of 14.5 starts the 4-pixel white dash at
        // 0.5 and ends it at 4.5, inside each first-pass dash.
        float[] dash2 = {4.0f, 11.0f};
        Stroke stroke2 = new BasicStroke(4.0f, BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_MITER,
                                        45.0f, dash2, 14.5f);
        drawParameters.g.setStroke(stroke2);
        drawParameters.g.setColor(Color.white);
        drawParameters.g.draw(transPrim);

        // Phase 10 starts in a 5-pixel gap, so each thin black dash runs from 5 to 15, over the
        // gaps of the first pass.
        float[] dash3 = {10.0f, 5.0f};
        Stroke stroke3 = new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_MITER,
                                        45.0f, dash3, 10.0f);
        drawParameters.g.setStroke(stroke3);
        drawParameters.g.setColor(Color.black);
        drawParameters.g.draw(transPrim);
        drawParameters.g.setStroke(oldStroke);
    }

    /**
     * Draws the vertices of the primitive, segment lengths and lines between points
     * @param drawParameters Drawing parameters map
     * @param primitive GraphicObject primitive
     */
    protected static void drawPointsAndLines(DrawParameters drawParameters,
                                             GraphicPrimitive primitive) {

        // Paints each on-screen vertex through its own renderer, optionally segment-length text,
        // and for GPPoints the connecting lines. If the parent object has a dynamic script, screen
        // positions are collected and run through a caption whose point and line info is stored on
        // that object.
        Coordinate currentVertex = null;
        Coordinate nextVertex = null;
        boolean isDrawLenghtDef = false;

        // Fallback precision and flag for GPPoints, which read no LineSettings here.
        int defaultAcuracy = 2;
        // Images take their length settings from the parent and draw nothing without one.
        if (primitive instanceof GPImage) {
        	 if (primitive.getParent() == null)
        		 return;
        	 isDrawLenghtDef = ((LineSettings) primitive.getParent().
                     getSettings(true)).getDrawLenght(true);
        	 defaultAcuracy = ((LineSettings)primitive.getParent().getSettings(true)).getLenghtAccuracy(true);
        } else if (!(primitive instanceof GPPoints)) {
        	 isDrawLenghtDef = ((LineSettings) primitive.getSettings(true)).getDrawLenght(true);
        	 defaultAcuracy = ((LineSettings)primitive.getSettings(true)).getLenghtAccuracy(true);
        }

        // Selection and then active settings override the flag only when they define a value, so
        // the active value wins when both do.
        if (primitive.isSelected(false)) {
            Boolean selLen = PaintSettings.getSelectionSettings().getDrawLenght(false);
            if (selLen != null) {
            	isDrawLenghtDef = selLen;
            }
        }
        if (primitive.isActive(false)) {
            Boolean currLen = PaintSettings.getActiveSettings().getDrawLenght(false);
            if (currLen != null) {
            	isDrawLenghtDef = currLen;
            }
        }

        // World-space visible area; vertices outside it are not drawn, though length text and
        // point-object lines are still handled for them.
        BoundRect bound = ProjectionTransform.calculateScreenBound(drawParameters.crs, drawParameters.width,
                drawParameters.height, drawParameters.center, drawParameters.scale);

        GraphicObject go = null;
        // go is kept only when the parent is a GraphicObject with a script.
        if (primitive.getParent()!=null) {
            if (primitive.getParent() instanceof GraphicObject) {
                if (((GraphicObject)primitive.getParent()).getScript()!=null) {
                    go = (GraphicObject)primitive.getParent();
                }
            }
        }

        // Script output is gathered only for GPPoints with a dynamic script and showText enabled.
        boolean isDrawScript = (go!=null) &&  go.getScript().isDinamic() && (primitive instanceof GPPoints) && drawParameters.settings.getShowText(true);
        GraphicObject goTemp = null;
        GPPoints pointsTemp = null;

        // A throwaway object holding screen positions, stored as pixel values in advanced
        // coordinates, is what the script caption runs on.
        if (isDrawScript) {
             goTemp = new GraphicObject();
             pointsTemp = new GPPoints();
             goTemp.addContour(pointsTemp,false);
        }

        for (int i = 0; i < primitive.numPoints(); i++) {

            try {
                currentVertex = primitive.getPoint(i);

                // Only GPLineString leaves the last vertex without a next one; polygons and other
                // types wrap to point 0.
                if (i != primitive.numPoints() - 1) {
                    nextVertex = primitive.getPoint(i + 1);
                } else {
                    if (primitive instanceof GPLineString) {
                        nextVertex = null;
                    } else {
                        nextVertex = primitive.getPoint(0); // закрываем полигон
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean isOrigin = false;
            if (primitive.getParent() instanceof GFReference) {
                if (i == 0) {
                    isOrigin = true;
                }
            }

            if (bound.contains(currentVertex)) {
                PaintSettings paintSettings = currentVertex.getSettings(true);
                if (paintSettings == null) {
                    paintSettings = drawParameters.settings;
                }
                // Numeration mode 4 with a GraphicObject parent passes the 1-based contour index;
                // other modes pass -1.
                int pointDisplay = ((CoordinateSettings) paintSettings).
                        getNumeration(true).intValue();
                if (pointDisplay == 4 &&
                    primitive.getParent() instanceof GraphicObject) {
                    // номер контура +1, т.к. contourNum инициализируется с 1, а в этой ф-ии - с 0
                    drawParameters.contourNum = ((GraphicObject)primitive.getParent()).getContourIndex(primitive) + 1;
                } else {
                    drawParameters.contourNum = -1;
                }
                // pointNum and contourNum are shared fields read by the vertex renderer, so they
                // must be set before draw is called.
                drawParameters.pointNum = i + 1;
                currentVertex.getRenderer(drawParameters.drawStrategy).draw(drawParameters);

                // Only vertices inside the visible bound feed the script.
                if (isDrawScript) {
                    Point screenPoint1 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, currentVertex, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);

                    pointsTemp.addPoint(CoordinateFactory.newAdvancedCoordinate(screenPoint1.x, screenPoint1.y));
                }
            }

            if (isDrawLenghtDef && nextVertex != null) {

                Point screenPoint1 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, currentVertex, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                int x1 = screenPoint1.x;
                int y1 = screenPoint1.y;

                Point screenPoint2 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, nextVertex, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                int x2 = screenPoint2.x;
                int y2 = screenPoint2.y;

                // угол наклона сегмента к OX
                double x3 = x2 - x1;
                double y3 = y2 - y1;
                double triangleLenght = Math.sqrt(x3*x3+y3*y3);
                double currAngle = Math.acos(x3/triangleLenght);
                if (y3 < 0) {// опускается?
                    currAngle = -currAngle;
                }
                if (x3 < 0) {// влево?
                    currAngle = Math.PI+currAngle;
                }

                // Length of segment i in the given coordinate system, formatted with the accuracy
                // chosen above.
                double currLen = primitive.getLineLength(drawParameters.crs,i);
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(defaultAcuracy);
                nf.setMinimumFractionDigits(defaultAcuracy);

                AffineTransform textTransform =
                        AffineTransform.getRotateInstance(currAngle);

                // The font comes from the primitive's settings cast to CoordinateSettings, and is
                // rotated so drawString follows the segment.
                Font font = ((CoordinateSettings) primitive.getSettings(true)).getTextSettings(true)
                        .getTextFont(true);

                Font rotateFont = FontManager.deriveFontByTransform(font,
                        textTransform);

                String lenStr = nf.format(currLen);

                Rectangle2D rect = font.getStringBounds(lenStr,
                        drawParameters.g.getFontRenderContext());

                // Text is drawn only when its unrotated width is less than the segment's screen
                // length; placement matches the labels built in cutLineLen.
                if (rect.getWidth() < Point.distance(x1,y1,x2,y2)) {

                    double textHeight = 8;
                    double w = rect.getWidth() * Math.cos(currAngle) - textHeight * Math.sin(currAngle);
                    double h = rect.getWidth() * Math.sin(currAngle) + textHeight * Math.cos(currAngle);

                    float tX,tY;
                    tX = (float)(x1 + (x2 - w - x1) / 2.0f);
                    tY = (float)(y1 + (y2 - h - y1) / 2.0f);

                    // The previous font and color are restored after the text, so an active-line
                    // color does not affect later drawing.
                    Font oldFont = drawParameters.g.getFont();
                    Color oldColor = drawParameters.g.getColor();
                    if (primitive.isActive(false)) {
                        Integer currColor = PaintSettings.getActiveSettings().getLineColor(false);
                        if (currColor != null) {
                            drawParameters.g.setColor(new Color(currColor.intValue()));
                        }
                    }
                    drawParameters.g.setFont(rotateFont);
                    drawParameters.g.drawString(lenStr, tX, tY);

                    drawParameters.g.setFont(oldFont);
                    drawParameters.g.setColor(oldColor);

                }
            }

            if (primitive instanceof GPPoints) {
                // The line type comes from the parent's ObjectSettings and the width from the
                // primitive's own; the last point starts no line.
                int lineType = ((ObjectSettings) primitive.getParent().
                            getSettings(true)).
                            getLineTypeInGPPoints(true);
                // если линии нет или это последняя вершина - не рисуем линии
                if (lineType != LineFillManager.EMPTY_LINE && i != primitive.numPoints() - 1) {
                    Point screenPoint1 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, currentVertex, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                    int x1 = screenPoint1.x;
                    int y1 = screenPoint1.y;

                    Point screenPoint2 = ProjectionTransform.convertCoordToPoint(drawParameters.crs, nextVertex, drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale);
                    int x2 = screenPoint2.x;
                    int y2 = screenPoint2.y;

                    // Вывод линии точечного объекта
                    Stroke oldPrimitiveStroke = drawParameters.g.getStroke();
                    WCStroke wcStroke = LineFillManager.getLayerStroke(lineType,((ObjectSettings) primitive.getSettings(true)).getLineSize(true));
                    drawParameters.g.setStroke(wcStroke);
                    GeneralPathDouble generalPath = new GeneralPathDouble();
                    //генерируем координаты
                    generalPath.moveTo(x1, y1);
                    generalPath.lineTo(x2, y2);
                    // The segment is clipped to a rectangle 5 pixels larger than the view on each
                    // side before drawing.
                    Rectangle clip = new Rectangle(-5, -5, drawParameters.width+10, drawParameters.height+10);
                    Shape shape = GPLineStringRenderer.intersect(generalPath,clip);
                    //рисуем
                    try {
                        drawParameters.g.draw(shape);
                    } catch (Exception e) {
                        // A failed draw is reported with its screen coordinates and the loop
                        // continues.
                        System.out.println("Ошибка отрисовки линии в точечных объектах:" +
                                           " x1=" + x1 + " y1=" + y1 + " x2=" + x2 + " y2=" + y2);
                    }
                    drawParameters.g.setStroke(oldPrimitiveStroke);
                }
            }
        }

        // The caption runs only if at least one vertex was on screen.
        if (isDrawScript) {
                Caption goScript = CaptionFactory.getGraphicObject();

                try {
                    if (pointsTemp.numPoints()>0) {

                        goScript.setGO(goTemp);
                        goScript.execute();

                        // если это редактируемый обьект - сохраним соответствующую информацию в нем
                        if (go!=null) {
                            // The coordinate list is created on first use and the new point and
                            // line entries are appended to it.
                            if (go.getScriptCoords()==null) {
                                go.setScriptCoords(new ArrayList<>(0));
                            }
                            go.getScriptCoords().addAll(goScript.getPointsInfo());
                            go.getScriptCoords().addAll(goScript.getLinesInfo());
                        }
                    }
                } catch (MathException e) {
                    e.printStackTrace();
                }
            }
        }

}
