/*
 * Draws a set of area polygons as one combined shape. Each visible polygon, taken in draw-index
 * order, is added to the shape, or subtracted from it when it is a hole. On screen the merged
 * model-space area is cached by hash, so later screen draws skip rebuilding it. The shape is then
 * projected to the screen, clipped to the viewport and used in one of two passes. In the fill pass
 * it is hatched, cross-hatched or filled by fill type. In the stroke pass it is outlined, shown as
 * a double wall or skipped, and vertices and segments can also be drawn.
 */
package com.galsavex.wc.graphicrender.objectrenderer.simple;

import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCStroke;
import com.galsavex.wc.graphicrender.objectrenderer.GPAreasRenderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;

import sun.java2d.SunGraphics2D;

public class SimpleGPAreasRenderer extends GPAreasRenderer {

    @Override
    public void draw(DrawParameters param) {
        // An empty polygon array draws nothing, and the cache is neither read nor written.
        if (polygons.length == 0) {
            return;
        }
        int fillType = param.settings.getFillType(true);
        int fillColor1 = param.settings.getFillColor1(true);
        int fillColor2 = param.settings.getFillColor2(true);

        int lineType = param.settings.getLineType(true);
        int lineDrawType = param.settings.getLineDrawType(true);
        float lineWMM = param.settings.getLineSize(true);
        float lineWoGEMM = param.settings.getLineSize1(true);
        float lineWoLEMM = param.settings.getLineSize2(true);
        int lineColor = param.settings.getLineColor(true);
        double minPointDist = param.settings.getMinPointDist(true);
        float alpha = param.settings.getAlpha(true).floatValue();

        // Определяем преобразование
        AffineTransform affTrans = ProjectionTransform.getProjetionTransform(param.crs, param.width, param.height, param.scale, param.center);
        Area areaTrans;
        Object cachedObject = null;
        // This is computed before the cache lookup because a cache hit skips the loop that would
        // otherwise set it, and the double-wall code below still needs it. For example, lineWMM 2
        // at scale 0.5 gives -4 for IN_DRAW_TYPE, +4 for OUT_DRAW_TYPE and 0 for any other type.
        double bufferOffset = lineDrawType == LineSettings.IN_DRAW_TYPE ? -lineWMM / param.scale : (lineDrawType == LineSettings.OUT_DRAW_TYPE ? lineWMM / param.scale : 0);
        areaTrans = new Area();
        // The cache is bypassed whenever param.print is set, so a print always rebuilds the area.
        // On a hit a clone is used because transform and intersect below change the Area in place
        // and would otherwise damage the cached copy.
        if (!param.print && (cachedObject = areasCache.get(new Integer(hash))) != null) {
            areaTrans = (Area) ((Area) cachedObject).clone();
        } else {
            // Each polygon goes into the slot given by its draw index, so the indices are expected
            // to be distinct and within 0..length-1. Because holes subtract and outer contours
            // add, this order decides the result: a hole applied before a later overlapping outer
            // contour is filled in again.
            GraphicPrimitive orderedPolygons[] = new GraphicPrimitive[this.polygons.length];
            for (int i = 0; i < polygons.length; i++) {
                orderedPolygons[((AreaPrimitive) polygons[i]).getDrawIndex()] = polygons[i];

            }
            for (int i = 0; i < orderedPolygons.length; i++) {
                if (orderedPolygons[i] == null) {
                    System.out.println();
                }
                if (!orderedPolygons[i].isVisible()) {
                    continue; // Рисуем только если свойство графических примитивов (выбрано или нет) установлено в true (видимый)
                }
                double bufferDist;
                // Printing uses a fixed 0.24 / scale tolerance, and screen drawing uses the
                // configured minimum point distance scaled the same way.
                if (param.print) {
                    bufferDist = 0.24 / param.scale;
                } else {
                    bufferDist = minPointDist / param.scale;
                }
                Shape areaImpl = null;
                switch (lineDrawType) {
                    case LineSettings.IN_DRAW_TYPE:
                        // IN_DRAW_TYPE offsets the outline by the negative line width and OUT_DRAW_TYPE by the
                        // positive width, in model units. bufferOffset is kept for the double-wall
                        // outline below.
                        areaImpl = orderedPolygons[i].getBufferJavaPrimitive(bufferDist, -lineWMM / param.scale);
                        bufferOffset = -lineWMM / param.scale;
                        break;
                    case LineSettings.OUT_DRAW_TYPE:
                        areaImpl = orderedPolygons[i].getBufferJavaPrimitive(bufferDist, lineWMM / param.scale);
                        bufferOffset = lineWMM / param.scale;
                        break;
                    default:
                        areaImpl = orderedPolygons[i].getJavaPrimitive(bufferDist);
                        bufferOffset = 0;
                }

                Area areaCur = new Area(areaImpl);
                boolean isHole = ((AreaPrimitive) orderedPolygons[i]).isHole();
                if (isHole) {
                    areaTrans.subtract(areaCur);
                } else {
                    areaTrans.add(areaCur);
                }
            }
            // A model-space clone is stored before the screen transform, so a cached area stays
            // valid when only the transform changes. The key depends on hash alone, not on line
            // draw type or tolerance.
            areasCache.put(new Integer(hash), areaTrans.clone());
        }
        // Screen coordinates start here: everything before this line is in model units.
        areaTrans.transform(affTrans);

        // The clip rectangle reaches a few pixels past every edge of the viewport, so outlines
        // that run along the border are not cut off at the frame, while far-off geometry is
        // dropped before drawing.
        Rectangle r = new Rectangle(-2, -3, param.width + 5, param.height + 5);
        Area a = new Area(r);
        areaTrans.intersect(a);

        // Вывод на экран
        if (param.fill) {
            // The three hatch styles clip to the area and draw 45-degree lines, each from (x, top)
            // to (left, top + x) of the bounds. They stop once x reaches twice the larger side of
            // the bounds, which is enough for the diagonals to cover the whole box.
            if (fillType == LineFillManager.SERVITUDE_FILL) {
                // Штриховка
                Rectangle bounds = areaTrans.getBounds();
                final Shape clip = param.g.getClip();
                param.g.setClip(areaTrans);
                final Color color = new Color(fillColor1);
                param.g.setColor(color);
                final Stroke s = param.g.getStroke();
                param.g.setStroke(LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE, 0.8503937f));
                // For example, bounds of 100 x 40 give maxSize 200, so lines are drawn at x = 0,
                // 16.04, ... up to 192.5, which is 13 lines.
                final double maxSize = 2 * Math.max(bounds.getWidth(), bounds.getHeight());
                double x = 0;
                double offset = 16.04409448818898;
                while (x < maxSize) {
                    param.g.draw(new Line2D.Double(bounds.getX() + x, bounds.getY(), bounds.getX(), bounds.getY() + x));
                    x += offset;
                }

                // Clip and stroke are put back so later renderers sharing param.g are not confined
                // to this area.
                param.g.setClip(clip);
                param.g.setStroke(s);

            } else if (fillType == LineFillManager.SERVITUDE_POINT_FILL) {
                // Штриховка кусочками
                Rectangle bounds = areaTrans.getBounds();
                final Shape clip = param.g.getClip();
                param.g.setClip(areaTrans);
                final Color color = new Color(fillColor1);
                param.g.setColor(color);
                final Stroke s = param.g.getStroke();
                final WCStroke stroke1 = LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE, 0.8503937f);
                final WCStroke stroke2 = LineFillManager.getLayerStroke(LineFillManager.DASH_DOT_LINE, 0.8503937f);
                final double maxSize = 2 * Math.max(bounds.getWidth(), bounds.getHeight());
                double x = 0;
                // Line spacing is 6 / sin(45°) × 2.834645669291339, about 24.05 px. Successive
                // lines alternate between the solid and the dash-dot stroke.
                double offset = 6.0 / Math.sin(Math.toRadians(45)) * 2.834645669291339;
                boolean solid = true;
                while (x < maxSize) {
                    if (solid) {
                        param.g.setStroke(stroke1);
                    } else {
                        param.g.setStroke(stroke2);
                    }
                    param.g.draw(new Line2D.Double(bounds.getX() + x, bounds.getY(), bounds.getX(), bounds.getY() + x));
                    x += offset;
                    solid = !solid;
                }

                param.g.setClip(clip);
                param.g.setStroke(s);
            } else if (fillType == LineFillManager.SERVITUDE_GRID_FILL) {
                // Штриховка
                Rectangle bounds = areaTrans.getBounds();
                final Shape clip = param.g.getClip();
                param.g.setClip(areaTrans);
                final Color color = new Color(fillColor1);
                param.g.setColor(color);
                final Stroke s = param.g.getStroke();
                param.g.setStroke(LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE, 0.8503937f));
                final double maxSize = 2 * Math.max(bounds.getWidth(), bounds.getHeight());
                double x = 0;
                double offset = 16.04409448818898;
                while (x < maxSize) {
                    param.g.draw(new Line2D.Double(bounds.getX() + x, bounds.getY(), bounds.getX(), bounds.getY() + x));
                    // A second family mirrored from the bottom edge crosses the first, which turns
                    // the hatch into a grid with the same spacing.
                    param.g.draw(new Line2D.Double(bounds.getX() + x, bounds.getY() + bounds.getHeight(), bounds.getX(), bounds.getY() + bounds.getHeight() - x));
                    x += offset;
                }

                param.g.setClip(clip);
                param.g.setStroke(s);
            } else if (fillType != 1) {
                // Заливка узорами (растр)
                Composite oldComposite = param.g.getComposite();
                // Alpha is applied only within 0..1, since AlphaComposite.getInstance rejects
                // values outside that range. Any other value fills with the current composite.
                if (alpha >= 0 && alpha <= 1) {
                    param.g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                }
                param.g.fill(areaTrans);
                param.g.setComposite(oldComposite);
            }
        } else {
            // The width in millimetres is multiplied by 2.834645669291339 (equal to 72/25.4) to
            // get the stroke width.
            param.g.setStroke(LineFillManager.getLayerStroke(lineType, (float) (lineWMM * 2.834645669291339)));
            // The double wall is drawn only when the total width exceeds the two wall widths by
            // more than 0.2. For example, lineWMM 3 with wall widths 1 and 0.5 passes, since 3 >
            // 1.7, and leaves a 1.5 core.
            if (lineType == LineFillManager.DOUBLE_LINE && lineWMM > lineWoGEMM + lineWoLEMM + 0.2) {
                // отрисовка двойной стенки
                double bufferSize2 = lineWMM - (lineWoGEMM + lineWoLEMM);
                // Shifts the core by half the wall-width difference in model units, added to the
                // outline's own offset.
                double bufferOffset2 = bufferOffset + ((lineWoGEMM - lineWoLEMM) / 2 / param.scale);
                Area areaTrans2 = new Area();
                // The shape is rebuilt here in the same draw-index order but with a different
                // offset, and it is not cached.
                GraphicPrimitive orderedPolygons[] = new GraphicPrimitive[this.polygons.length];
                for (int i = 0; i < polygons.length; i++) {
                    orderedPolygons[((AreaPrimitive) polygons[i]).getDrawIndex()] = polygons[i];
                }
                for (int i = 0; i < orderedPolygons.length; i++) {
                    if (!orderedPolygons[i].isVisible()) {
                        continue; // Рисуем только если свойство графических примитивов (выбрано или нет) установлено в true (видимый)
                    }
                    double bufferDist;
                    // Here the tolerance is chosen by the type of the Graphics object rather than
                    // by param.print as above. A SunGraphics2D uses the configured distance, and
                    // any other graphics uses 0.24 / scale.
                    if (param.g instanceof SunGraphics2D) {
                        bufferDist = minPointDist / param.scale;
                    } else {
                        bufferDist = 0.24 / param.scale;
                    }
                    Shape areaImpl = orderedPolygons[i].getBufferJavaPrimitive(bufferDist, bufferOffset2);

                    Area areaCur = new Area(areaImpl);
                    boolean isHole = ((AreaPrimitive) orderedPolygons[i]).isHole();
                    if (isHole) {
                        areaTrans2.subtract(areaCur);
                    } else {
                        areaTrans2.add(areaCur);
                    }
                }
                areaTrans2.transform(affTrans);

                areaTrans2.intersect(a);
                // The outer outline is drawn at full width first, and then the offset core is
                // drawn in white at the narrower width. Only the two side strips keep the line
                // colour, which gives the two walls.
                param.g.draw(areaTrans);
                final Color oldColor = param.g.getColor();
                param.g.setColor(Color.white);

                param.g.setStroke(LineFillManager.getLayerStroke(lineType, (float) (bufferSize2 * 2.834645669291339)));
                param.g.draw(areaTrans2);
                param.g.setColor(oldColor);
            } else if (lineType != LineFillManager.EMPTY_LINE) {
                param.g.draw(areaTrans);
            }

            int coordType = param.settings.getCoordType(true);
            boolean drawLenght = param.settings.getDrawLenght(true);
            boolean drawNum = param.settings.getDrawNum(true);
            // Vertices and segment labels are drawn only in the stroke pass, and only when a
            // coordinate symbol, lengths or numbers are requested. Polygons are visited from last
            // to first.
            if (coordType != 0 || drawLenght || drawNum) {
                for (int i = polygons.length - 1; i > -1; i--) {
                    drawPointsAndLines(param, polygons[i]);
                }
            }
        }
    }
}
