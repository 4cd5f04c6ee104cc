/*
 * Renders one polygon or a set of polygons onto the Graphics2D held in DrawParameters, stroking
 * their contours or filling them depending on params.fill. Each pass first copies the line and
 * fill settings of the polygon (or of the first one in a set) into instance fields, applying CLSS,
 * selection and active overrides. It then builds the projection transform and clip areas on
 * params, or reuses them if already built. The helper methods read those fields, so the settings
 * step has to run before them. Sets of polygons are combined in draw-index order, with holes
 * subtracted, before filling or captioning. When the parent object's script is dynamic and text is
 * shown, stroking also runs a caption pass whose point and line info is appended to the parent's
 * script coordinates.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.Caption;
import com.galsavex.wc.graphicmodel.math.caption.CaptionFactory;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCStroke;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class UniGPAreasRenderer extends GPAreasRenderer {
    /**
     * Each constructor sets one of prim and prims and nulls the other; draw picks the single or
     * collection path by testing prim for null.
     */
    private GPPolygon prim;
    private GPPolygon[] prims;

    /**
     * Per-pass state filled by initSettings and initTransform and read by the contour, fill and
     * paint helpers; its values belong to the last primitive drawn.
     */
    private int lineType;
    private int fillType;
    private int fillColor1;
    private int fillColor2;
    private int lineDrawType;
    private float lineSize;
    private float lineSize1;
    private float lineSize2;
    private int lineColor;
    /**
     * Minimum point distance from the area settings; initTransform divides it by the scale to get
     * dist, except when printing.
     */
    private double minPointDist;
    private float alpha;
    /**
     * Generalization limit; a contour is skipped when its width and height are both below genLimit
     * / scale.
     */
    private double genLimit;
    /**
     * Point distance passed as the first argument to every contour builder, computed per pass in
     * initTransform.
     */
    private double dist;

    public UniGPAreasRenderer(GPPolygon primitive) {
        prim = primitive;
        prims = null;
    }

    public UniGPAreasRenderer(GPPolygon[] primitives) {
        prims = primitives;
        prim = null;
    }

    @Override
    public void draw(DrawParameters params) {
        // A null prim means the collection constructor was used, so the array paths run;
        // params.fill then chooses filling over stroking.
        if (prim == null) {
            if (params.fill) {
                fillCollection(params);
            } else {
                drawCollection(params);
            }
        } else {
            if (params.fill) {
                fillSimple(params);
            } else {
                drawSimple(params);
            }
        }
    }

    private void drawSimple(DrawParameters params) {
        if (prim == null) {
            return;
        }

        // lineType is read here, before initSettings, so CLSS, selection or active overrides
        // applied there replace this value.
        lineType = ((AreaSettings) prim.getSettings(true)).getLineType(true);
        initSettings(params, prim);
        // initTransform must follow initSettings because it derives dist from the minPointDist
        // just loaded.
        initTransform(params);

        // Open contour already projected to screen and clipped; null when the polygon is
        // generalized away, invisible or outside the map area, and then nothing is drawn, not even
        // vertices.
        Shape shape = createContourShapeForDraw(prim, params);
        if (shape == null) {
            return;
        }

        // Only a GraphicObject parent with a script can make the pass dynamic; any other parent
        // leaves it false.
        boolean dynamic = false;
        if (prim.getParent() != null
                && prim.getParent() instanceof GraphicObject
                && ((GraphicObject) prim.getParent()).getScript() != null) {
            dynamic = ((GraphicObject) prim.getParent()).getScript().isDinamic();
        }

        // A null params.settings counts as text shown, so captions run whenever the script is
        // dynamic and no settings are given.
        if (dynamic && (params.settings == null || params.settings.getShowText(true))) {
            Caption capt = CaptionFactory.getGraphicObject();

            try {
                // The caption object is rebuilt from the screen-space shape, so caption
                // coordinates are in screen units.
                GraphicObject go = GraphicMath.getStaticInstance().getGraphicObjectFromShape(shape);
                if (go != null) {
                    // All contours are merged into one new polygon, which then replaces them, so
                    // the caption sees a single contour.
                    GPPolygon area = new GPPolygon(true);
                    for (int i = 0; i < go.numContours(); i++) {
                        area.addPoints(go.getContour(i).getPointsList());
                    }
                    go.delAllContours();
                    go.addContour(area);
                    capt.setGO(go);
                    capt.execute();
                    ((GraphicObject) prim.getParent()).getScriptCoords().addAll(capt.getPointsInfo());
                    ((GraphicObject) prim.getParent()).getScriptCoords().addAll(capt.getLinesInfo());
                }
            } catch (MathException e) {
                // A MathException only skips the caption; the contour is still stroked below.
                e.printStackTrace();
            }
        }

        // An EMPTY_LINE type, possibly set by an override, suppresses the outline but not the
        // vertex drawing that follows.
        if (lineType != LineFillManager.EMPTY_LINE) {
            paint(params, shape);
        }

        drawPointsForPrim(params);
    }

    private void fillSimple(DrawParameters params) {
        if (prim == null) {
            return;
        }

        // The check below uses the fill type from the settings, read before initSettings applies
        // any override; fill type value 1 stops the pass.
        fillType = ((AreaSettings) prim.getSettings(true)).getFillType(true);
        if (fillType == 1) {
            return;
        }

        initSettings(params, prim);
        initTransform(params);

        Area area = createContourArea(prim, params);
        if (area == null) {
            return;
        }

        // createContourArea returns map coordinates clipped to mapPanelArea; it is projected to
        // screen only here, just before filling.
        area.transform(params.transform);

        fill(params, area);
    }

    /**
     * Отрисовка контуров без заливки.
     * @param params параметры отрисовки
     */
    private void drawCollection(DrawParameters params) {
        if (prims == null || prims.length == 0) {
            return;
        }

        // The whole collection is styled from prims[0]; settings on the other polygons are not
        // read in this pass.
        lineType = ((AreaSettings) prims[0].getSettings(true)).getLineType(true);
        initSettings(params, prims[0]);
        initTransform(params);

        boolean dynamic = false;
        if (prims[0].getParent() != null
                && prims[0].getParent() instanceof GraphicObject
                && ((GraphicObject) prims[0].getParent()).getScript() != null) {
            dynamic = ((GraphicObject) prims[0].getParent()).getScript().isDinamic();
        }

        if (dynamic && (params.settings == null || params.settings.getShowText(true))) {
            // Reordering by getDrawIndex requires the indices to be 0..n-1 without repeats; an
            // index outside that range throws ArrayIndexOutOfBoundsException and a repeat leaves a
            // null slot.
            GPPolygon[] areasOrderly = new GPPolygon[prims.length];

            int k;
            for (k = 0; k < prims.length; k++) {
                areasOrderly[prims[k].getDrawIndex()] = prims[k];
            }

            Area area = new Area();

            // Holes subtract from the union built so far, so a hole only removes area added by
            // polygons with a lower draw index.
            for (k = 0; k < areasOrderly.length; k++) {
                Area tempArea = createContourArea(areasOrderly[k], params);
                if (tempArea == null || tempArea.isEmpty()) {
                    continue;
                }

                if (areasOrderly[k].isHole()) {
                    area.subtract(tempArea);
                } else {
                    area.add(tempArea);
                }
            }

            if (!area.isEmpty()) {
                // The union is built in map coordinates and projected once; an empty union skips
                // both the caption and the outline.
                area.transform(params.transform);

                Caption capt = CaptionFactory.getGraphicObject();
                try {
                    GraphicObject go = GraphicMath.getStaticInstance().getGraphicObjectFromShape(area);
                    if (go != null) {
                        // Contours of the rebuilt object are put back in draw-index order, which
                        // needs every contour to be an AreaPrimitive with a distinct in-range
                        // index.
                        GraphicPrimitive[] areasOrderly1 = new GraphicPrimitive[go.numContours()];
                        for (k = 0; k < go.numContours(); k++) {
                            areasOrderly1[((AreaPrimitive) go.getContour(k)).getDrawIndex()] = go.getContour(k);
                        }
                        go.delAllContours();
                        for (k = 0; k < areasOrderly1.length; k++) {
                            go.addContour(areasOrderly1[k]);
                        }
                        capt.setGO(go);
                        capt.execute();
                        ((GraphicObject) prims[0].getParent()).getScriptCoords().addAll(capt.getPointsInfo());
                        ((GraphicObject) prims[0].getParent()).getScriptCoords().addAll(capt.getLinesInfo());
                    }
                } catch (MathException e) {
                    e.printStackTrace();
                }
                // In the dynamic case the combined closed area is stroked once, so outlines of
                // holes and shapes fused by the union follow the boolean result.
                if (lineType != LineFillManager.EMPTY_LINE) {
                    paint(params, area);
                }
            }
        } else {

            // Without a dynamic script each polygon is stroked separately as its own open contour,
            // with no union and no hole subtraction.
            if (lineType != LineFillManager.EMPTY_LINE) {
                Shape shape;
                for (GPPolygon prim : prims) {
                    shape = createContourShapeForDraw(prim, params);
                    if (shape == null) {
                        continue;
                    }

                    paint(params, shape);
                }
            }

        }

        // Vertices are drawn for all polygons whether or not any outline was painted.
        drawPointsForCollection(params);
    }

    /**
     * Отрисовка полигонов с заливкой.
     * @param params параметры отрисовки
     */
    private void fillCollection(DrawParameters params) {
        if (prims == null || prims.length == 0) {
            return;
        }

        fillType = ((AreaSettings) prims[0].getSettings(true)).getFillType(true);
        if (fillType == 1) {
            return;
        }

        initSettings(params, prims[0]);
        initTransform(params);

        // Same draw-index reordering and precondition as in drawCollection.
        GPPolygon[] areasOrderly = new GPPolygon[prims.length];

        int i;
        for (i = 0; i < prims.length; i++) {
            areasOrderly[prims[i].getDrawIndex()] = prims[i];
        }

        Area area = new Area();

        for (i = 0; i < areasOrderly.length; i++) {
            Area tempArea = createContourArea(areasOrderly[i], params);
            if (tempArea == null || tempArea.isEmpty()) {
                continue;
            }

            if (areasOrderly[i].isHole()) {
                area.subtract(tempArea);
            } else {
                area.add(tempArea);
            }
        }

        // Nothing is filled when every polygon was skipped or holes removed the whole union.
        if (area.isEmpty()) {
            return;
        }

        area.transform(params.transform);
        fill(params, area);

    }

    private void initSettings(DrawParameters params, GraphicPrimitive prim) {
        // Every value is read again on each call, so a change to the settings shows on the next
        // draw without rebuilding the renderer.
        fillColor1 = ((AreaSettings) prim.getSettings(true)).getFillColor1(true);
        fillColor2 = ((AreaSettings) prim.getSettings(true)).getFillColor2(true);
        lineDrawType = ((AreaSettings) prim.getSettings(true)).getLineDrawType(true);
        lineSize = ((AreaSettings) prim.getSettings(true)).getLineSize(true);
        lineSize1 = ((LineSettings) prim.getSettings(true)).getLineSize1(true);
        lineSize2 = ((LineSettings) prim.getSettings(true)).getLineSize2(true);
        lineColor = ((AreaSettings) prim.getSettings(true)).getLineColor(true);
        minPointDist = ((AreaSettings) prim.getSettings(true)).getMinPointDist(true);
        alpha = ((AreaSettings) prim.getSettings(true)).getAlpha(true).floatValue();

        // A primitive without a parent falls back to a generalization limit of 10.
        if (prim.getParent() != null) {
            genLimit = ((ObjectSettings) prim.getParent().getSettings(true)).getGeneralizationLimit(true)
                    .doubleValue();
        } else {
            genLimit = 10d;
        }
        //Настройки CLSS
        if (params.settings != null
                && params.settings.getClssSettings().currentIndex > 0
                && prim.getParent() instanceof GraphicObject) {
            // CLSS overrides apply only when a CLSS index above 0 is selected and the parent is a
            // GraphicObject, keyed by its graph id.
            int id = ((GraphicObject) prim.getParent()).getGraphId();

            // Fill passes override only the fill type and the first fill colour; stroke passes
            // override only the line type and colour. A null value keeps the setting already read.
            if (params.fill) {
                Integer clssValue;

                if ((clssValue = params.settings.getClssSettings().getFillType(id)) != null) {
                    fillType = clssValue.intValue();
                }
                if ((clssValue = params.settings.getClssSettings().getFillColor(id)) != null) {
                    fillColor1 = clssValue.intValue();
                }
            } else {
                Integer clssValue;

                if ((clssValue = params.settings.getClssSettings().getLineType(id)) != null) {
                    lineType = clssValue.intValue();
                }
                if ((clssValue = params.settings.getClssSettings().getLineColor(id)) != null) {
                    lineColor = clssValue.intValue();
                }
            }
        }
        Integer intValue;
        Float floatValue;
        // Selection overrides come after CLSS, so a non-null selection value replaces a CLSS one.
        if (prim.isSelected(false)) {
            intValue = PaintSettings.getSelectionSettings().getLineColor(false);

            if (intValue != null) {
                lineColor = intValue.intValue();
            }

            intValue = PaintSettings.getSelectionSettings().getLineType(false);

            if (intValue != null) {
                lineType = intValue.intValue();
            }

            floatValue = PaintSettings.getSelectionSettings().getLineSize(false);

            if (floatValue != null) {
                lineSize = floatValue.floatValue();
            }

            intValue = PaintSettings.getSelectionSettings().getFillType(false);

            if (intValue != null) {
                fillType = intValue.intValue();
            }

            intValue = PaintSettings.getSelectionSettings().getFillColor1(false);

            if (intValue != null) {
                fillColor1 = intValue.intValue();
            }

            intValue = PaintSettings.getSelectionSettings().getFillColor2(false);

            if (intValue != null) {
                fillColor2 = intValue.intValue();
            }
        }

        // Active overrides run last, so for a primitive that is both selected and active, each
        // non-null active value wins.
        if (prim.isActive(false)) {
            intValue = PaintSettings.getActiveSettings().getLineColor(false);

            if (intValue != null) {
                lineColor = intValue.intValue();
            }

            intValue = PaintSettings.getActiveSettings().getLineType(false);

            if (intValue != null) {
                lineType = intValue.intValue();
            }

            floatValue = PaintSettings.getActiveSettings().getLineSize(false);

            if (floatValue != null) {
                lineSize = floatValue.floatValue();
            }

            intValue = PaintSettings.getActiveSettings().getFillType(false);

            if (intValue != null) {
                fillType = intValue.intValue();
            }

            intValue = PaintSettings.getActiveSettings().getFillColor1(false);

            if (intValue != null) {
                fillColor1 = intValue.intValue();
            }

            intValue = PaintSettings.getActiveSettings().getFillColor2(false);

            if (intValue != null) {
                fillColor2 = intValue.intValue();
            }
        }
    }

    private void initTransform(DrawParameters params) {
        // The transform and both clip areas are built once per params object and shared by later
        // renderers that use the same params.
        if (params.transform == null) {
            params.transform = ProjectionTransform.getProjetionTransform(
                    params.crs, params.width, params.height, params.scale, params.center);
            // Screen-space clip with a margin of 5 on each side, used in paintDoubleLine.
            Rectangle2D.Double rectDouble = new Rectangle2D.Double(-5d, -5d, params.width + 10d, params.height + 10d);
            params.panelArea = new Area(rectDouble);
            // Map-space bounds of the enlarged screen, used to cull polygons and clip filled areas
            // before projection.
            Rectangle2D rect = ProjectionTransform.calculateScreenBound(params.crs, params.width + 10, params.height + 10, params.center, params.scale).getRect();
            params.mapPanelArea = new Area(rect);
        }

        // Printing uses a fixed 0.24 instead of minPointDist, e.g. 0.24 / scale 2 gives dist 0.12.
        if (params.print) {
            dist = 0.24d / params.scale;
        } else {
            dist = minPointDist / params.scale;
        }
    }

    private Area createContourArea(GPPolygon polygon, DrawParameters params) {
        Area ret = null;

        // Closed contour, so the resulting Area has a defined interior for filling and for
        // combining polygons.
        Shape shape = createContourShape(polygon, params, true);

        if (shape != null) {
            ret = new Area(shape);
            // Clipped in map coordinates, which keeps the later union and transform to the visible
            // region plus margin.
            ret.intersect(params.mapPanelArea);
        }

        return ret;
    }

    private Shape createContourShapeForDraw(GPPolygon polygon, DrawParameters params) {
        // The open contour is cast to GeneralPathDouble and projected in place, so
        // createContourShape with close false has to return that type.
        Shape shape = createContourShape(polygon, params, false);

        if (shape != null) {
            ((GeneralPathDouble) shape).transform(params.transform);
            // After projection the path is clipped to the screen rectangle enlarged by 5 on each
            // side.
            shape = GPLineStringRenderer.intersect(shape, new Rectangle(-5, -5, params.width + 10, params.height + 10));
        }

        return shape;
    }

    private Shape createContourShape(GPPolygon polygon, DrawParameters params, boolean close) {

        Shape shape = null;

        double height = polygon.getBound().getHeight();
        double width = polygon.getBound().getWidth();

        // Both sides must be below the limit: with genLimit 10 and scale 2 the threshold is 5, so
        // a 4 by 3 bound is skipped but a 4 by 6 one is drawn.
        if (genLimit / params.scale > height && genLimit / params.scale > width) {
            return null;
        }

        // Invisible polygons and those whose bound misses mapPanelArea give null, which every
        // caller treats as nothing to draw.
        if (polygon.isVisible() && params.mapPanelArea.intersects(polygon.getBound().getRect())) {
            // IN_DRAW_TYPE passes a negative offset of lineSize/scale and OUT_DRAW_TYPE a positive one.
            // Any other value uses the contour unbuffered. Both offsets are in map units.
            switch (lineDrawType) {
                case LineSettings.IN_DRAW_TYPE:
                    if (close) {
                        shape = polygon.getBufferJavaPrimitive(dist, -lineSize / params.scale);
                    } else {
                        shape = polygon.getBufferJavaPrimitiveNotClose(dist, -lineSize / params.scale);
                    }
                    break;

                case LineSettings.OUT_DRAW_TYPE:
                    if (close) {
                        shape = polygon.getBufferJavaPrimitive(dist, lineSize / params.scale);
                    } else {
                        shape = polygon.getBufferJavaPrimitiveNotClose(dist, lineSize / params.scale);
                    }
                    break;

                default:
                    if (close) {
                        shape = polygon.getJavaPrimitive(dist);
                    } else {
                        shape = polygon.getJavaPrimitiveNotClose(dist);
                    }

            }
        }

        return shape;
    }

    /**
     * Осуществляет заливку фигуры.
     * @param params параметры отрисовки
     * @param shape фигура для заливки
     */
    private void fill(DrawParameters params, Shape shape) {
        // The three servitude fill types draw clipped hatch lines in fillColor1; every other type
        // fills with a layer paint.
        switch (fillType) {
            case LineFillManager.SERVITUDE_FILL:
                fillServitude(params, shape);
                break;
            case LineFillManager.SERVITUDE_POINT_FILL:
                fillPointServitude(params, shape);
                break;
            case LineFillManager.SERVITUDE_GRID_FILL:
                fillGridServitude(params, shape);
                break;
            default:
                // The paint is made for a fixed 0,0 to 100,100 rectangle, whatever the bounds of
                // the shape.
                params.g.setPaint(LineFillManager.getLayerPaint(fillType, 0f, 0f, 100f, 100f,
                        fillColor1, fillColor2));
                Composite saveComposite = params.g.getComposite();
                // Alpha outside 0..1 leaves the current composite unchanged, so the fill is drawn
                // with whatever blending is already set.
                if (alpha >= 0 && alpha <= 1) {
                    params.g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                }
                params.g.fill(shape);
                // The composite is restored, but the paint set above stays on the graphics.
                params.g.setComposite(saveComposite);
        }
    }

    private void fillServitude(DrawParameters params, Shape shape) {
        Rectangle bounds = shape.getBounds();
        double x;
        double y;
        double len;
        // Fixed spacing between hatch lines in device units, independent of the map scale.
        double step = 16.04409448818898;

        Shape oldClip = params.g.getClip();
        // Clipping to the shape lets the loop draw plain lines across the whole bounding box; only
        // the part inside the shape shows.
        params.g.setClip(shape);
        params.g.setColor(new Color(fillColor1));
        Stroke oldStroke = params.g.getStroke();
        params.g.setStroke(LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE, 0.8503937f));
        Line2D.Double line;

        // Twice the longer side makes the diagonals reach past the far corner: a 40 by 30 bound
        // gives len 80 and lines at i = 0, 16.04, 32.09, 48.13 and 64.18.
        len = 2 * Math.max(bounds.getWidth(), bounds.getHeight());
        for (double i = 0; i < len; i += step) {
            x = i; y = 0;
            // Each line runs from i along the top edge to i down the left edge, a diagonal at 45
            // degrees.
            line = new Line2D.Double(bounds.getX() + x, bounds.getY() + y,
                    bounds.getX() + y, bounds.getY() + x);
            params.g.draw(line);
        }

        // Clip and stroke are restored; the colour set above is left on the graphics.
        params.g.setClip(oldClip);
        params.g.setStroke(oldStroke);
    }

    private void fillPointServitude(DrawParameters params, Shape shape) {
        Rectangle bounds = shape.getBounds();
        double x;
        double y;
        double len;
        // A wider step than the plain hatch, since the lines alternate between two stroke styles.
        double step = 24.052766100203826;

        Shape oldClip = params.g.getClip();
        params.g.setClip(shape);
        params.g.setColor(new Color(fillColor1));
        Stroke oldStroke = params.g.getStroke();
        WCStroke stroke1 = LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE, 0.8503937f);
        WCStroke stroke2 = LineFillManager.getLayerStroke(LineFillManager.DASH_DOT_LINE, 0.8503937f);
        Line2D line;
        boolean flag = true;

        len = 2 * Math.max(bounds.getWidth(), bounds.getHeight());
        // Successive diagonals alternate between SOLID_LINE and DASH_DOT_LINE strokes, starting with SOLID_LINE.
        for (double i = 0; i < len; i += step) {
            x = i; y = 0;
            if (flag) {
                params.g.setStroke(stroke1);
            } else {
                params.g.setStroke(stroke2);
            }
            line = new Line2D.Double(bounds.getX() + x, bounds.getY() + y,
                    bounds.getX() + y, bounds.getY() + x);
            params.g.draw(line);

            flag = !flag;
        }

        // Both strokes were created for this call; the original stroke and clip are put back when
        // it ends.
        params.g.setClip(oldClip);
        params.g.setStroke(oldStroke);
    }

    private void fillGridServitude(DrawParameters params, Shape shape) {
        Rectangle bounds = shape.getBounds();
        double x;
        double y;
        double len;
        double step = 16.04409448818898;

        Shape oldClip = params.g.getClip();
        params.g.setClip(shape);
        params.g.setColor(new Color(fillColor1));
        Stroke oldStroke = params.g.getStroke();
        params.g.setStroke(LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE, 0.8503937f));
        Line2D.Double line;

        len = 2 * Math.max(bounds.getWidth(), bounds.getHeight());
        for (double i = 0; i < len; i += step) {
            x = i; y = 0;

            // First family: diagonals from the top edge down toward the left edge, as in
            // fillServitude.
            line = new Line2D.Double(bounds.getX() + x, bounds.getY() + y,
                    bounds.getX() + y, bounds.getY() + x);
            params.g.draw(line);

            // Second family: from i along the bottom edge up to i above the bottom-left corner,
            // crossing the first family to form a grid.
            line = new Line2D.Double(bounds.getX() + x, bounds.getY() + bounds.getHeight(),
                    bounds.getX() + y, bounds.getY() + bounds.getHeight() - x);
            params.g.draw(line);
        }

        params.g.setClip(oldClip);
        params.g.setStroke(oldStroke);
    }

    /**
     * Отрисовка обыкновенной границы.
     * @param params парамтры отрисовки
     * @param shape фигура
     */
    private void paint(DrawParameters params, Shape shape) {
        // The line colour stays set after the call; paintDoubleLine restores its own white change
        // back to this colour.
        params.g.setColor(new Color(lineColor));

        // A double line is drawn only when lineSize exceeds lineSize1 + lineSize2 by more than
        // 0.2. Otherwise DOUBLE_LINE falls back to a single stroke.
        if (lineType == LineFillManager.DOUBLE_LINE
                && lineSize > lineSize1 + lineSize2 + 0.2) {

            paintDoubleLine(params, shape);
        } else {
            // Stroke width is lineSize times the factor 2.834645669291339, e.g. lineSize 0.5 gives
            // about 1.417.
            WCStroke stroke = LineFillManager.getLayerStroke(lineType, (float) (2.834645669291339 * lineSize));
            params.g.setStroke(stroke);
            params.g.draw(shape);
        }
    }

    /**
     * Отрисовка двойной границы.
     * @param params параметры отрисовки
     * @param shape контура
     */
    private void paintDoubleLine(DrawParameters params, Shape shape) {
        double k;

        // k is the buffer offset of the inner white line in map units, with the same sign rule as
        // the contour offsets in createContourShape.
        switch (lineDrawType) {
            case LineSettings.IN_DRAW_TYPE:
                k = -lineSize / params.scale;
                break;
            case LineSettings.OUT_DRAW_TYPE:
                k = lineSize / params.scale;
                break;
            default:
                k = 0;
        }

        // With lineSize 1.0, lineSize1 0.4 and lineSize2 0.2, realSize is 0.4 and k moves by 0.1 /
        // scale.
        double realSize = lineSize - (lineSize1 + lineSize2);
        // The offset moves by half of (lineSize1 - lineSize2) / scale, so the white line leaves
        // the two bands at their own widths. Equal sizes leave k unchanged.
        k += (lineSize1 - lineSize2) / 2 / params.scale;

        Area area = null;
        // в этом блоке отрисовка одной двойной линии по кривой, на
        // которой находятся центры рисуемых границ (условных рёбер
        // полигона с двойной границей)
        if (prim == null) {
            area = new Area();
            GPPolygon[] areasOrderly = new GPPolygon[prims.length];

            int i;
            for (i = 0; i < prims.length; i++) {
                areasOrderly[prims[i].getDrawIndex()] = prims[i];
            }

            Shape tempShape;
            for (i = 0; i < areasOrderly.length; i++) {
                if (!areasOrderly[i].isVisible()) {
                    continue;
                }

                // Closed buffered contour at offset k, built with the same dist as the outer
                // contour.
                tempShape = areasOrderly[i].getBufferJavaPrimitive(dist, k);

                if (((AreaPrimitive) areasOrderly[i]).isHole()) {
                    area.subtract(new Area(tempShape));
                } else {
                    area.add(new Area(tempShape));
                }
            }
        } else {
            Shape bufferShape = prim.getBufferJavaPrimitive(dist, k);
            area = new Area(bufferShape);
        }

        // The white line is projected and clipped to panelArea, the screen rectangle enlarged by 5
        // on each side.
        area.transform(params.transform);
        area.intersect(params.panelArea);

        // The full-width outline in lineColor is drawn first, then the narrower white line over
        // its middle, leaving two coloured bands at the edges.
        WCStroke stroke = LineFillManager.getLayerStroke(lineType, (float) (2.834645669291339 * lineSize));
        params.g.setStroke(stroke);
        params.g.draw(shape);
        Color oldColor = params.g.getColor();
        params.g.setColor(Color.white);
        stroke = LineFillManager.getLayerStroke(lineType, (float) (2.834645669291339 * realSize));
        params.g.setStroke(stroke);
        params.g.draw(area);
        params.g.setColor(oldColor);
    }

    /**
     * Отрисовка вершин и номеров точек для одиночного примитива.
     * @param params параметры отрисовки
     */
    private void drawPointsForPrim(DrawParameters params) {
        // Under SIMPLE_DRAW_STRATEGY, nothing is drawn when the coordinate type is 0 and numbering is off.
        // Other strategies skip this check and the colour setup, and draw with whatever colour is
        // current.
        if (params.drawStrategy == GraphicFeatureRenderer.SIMPLE_DRAW_STRATEGY) {
            // Vertex style comes from the primitive's own area settings; a coordinate type of 0
            // with numbering off means nothing to draw.
            Integer dotType = ((AreaSettings) prim.getSettings(true)).getCoordType(true);
            boolean dotNumber = ((AreaSettings) prim.getSettings(true)).getDrawNum(true);

            if (dotType.intValue() == 0 && !dotNumber) {
                return;
            }

            // Vertices use the coordinate colour, replacing the line colour left by paint.
            Integer color = ((AreaSettings) prim.getSettings(true)).getCoordColor(true);
            params.g.setColor(new Color(color.intValue()));
            drawPointsAndLines(params, prim);
        } else {
            drawPointsAndLines(params, prim);
        }
    }

    /**
     * Отрисовка точек для набора примитивов.
     * @param params параметры отрисовки
     */
    private void drawPointsForCollection(DrawParameters params) {
        if (params.drawStrategy == GraphicFeatureRenderer.SIMPLE_DRAW_STRATEGY) {
            // For collections the vertex settings of prims[0] decide for every polygon in the set.
            Integer dotType = ((AreaSettings) prims[0].getSettings(true)).getCoordType(true);
            boolean dotNumber = ((AreaSettings) prims[0].getSettings(true)).getDrawNum(true);

            if (dotType.intValue() == 0 && !dotNumber) {
                return;
            }

            Integer color = ((AreaSettings) prims[0].getSettings(true)).getCoordColor(true);
            params.g.setColor(new Color(color.intValue()));

            // The colour is set once and shared by all polygons; each one's vertices are drawn in
            // array order, not draw-index order.
            for (int i = 0; i < prims.length; i++) {
                drawPointsAndLines(params, prims[i]);
            }
        } else {
            for (int i = 0; i < prims.length; i++) {
                drawPointsAndLines(params, prims[i]);
            }
        }
    }
}
