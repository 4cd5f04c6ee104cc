/*
 * Draws a whole graphic object and is called once for the fill pass and once for the stroke pass.
 * It first applies classification styles, selection and active colours to param.g, and then either
 * draws the object as a symbol or draws each contour. Polygon contours are collected and passed to
 * an area renderer, either as one combined shape when any of them is a hole or one by one
 * otherwise. Other contours use their own renderers. Special symbols and the script text come
 * last, and the colour is restored afterwards for selected or active objects.
 */
package com.galsavex.wc.graphicrender.objectrenderer.simple;

import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCPaint;
import com.galsavex.wc.graphicrender.linefill.WCStroke;
import com.galsavex.wc.graphicrender.objectrenderer.GPAreasRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicObjectRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.SpecSymbolRenderer;

import java.awt.Color;
import java.util.ArrayList;

public class SimpleGraphicObjectRenderer extends GraphicObjectRenderer {

    @Override
    public void draw(DrawParameters param) {
        if (!object.isVisible() || object.numContours() < 1) {
            return; // Рисуем только если свойство графических примитивов (выбрано или нет) установлено в true (видимый)
        } else {
            // Coordinate numbers are computed once per object and only when numbers are to be
            // shown.
            if (param.settings.getDrawNum(true) && !object.isCalculatedCoordsNum()) {
                GraphicUtils.calculateCoordNums(null, object, 1, true);
            }

            final Color oldColor = param.g.getColor();
            int fillType = param.settings.getFillType(true);

            // A classification index above 0 turns on per-object styles looked up by graph id.
            // Each lookup falls back to the layer setting when it returns null.
            if (param.settings.getClssSettings().currentIndex > 0) { //если нужно применять стили классификации
                if (param.fill) {
                    Integer _fillType = param.settings.getClssSettings().getFillType(object.getGraphId());
                    if (_fillType != null) {
                        fillType = _fillType;
                    }
                    // Inside the fill branch this reduces to fillType != 1, so a paint is set for
                    // every fill type except 1. The same colour is used for both colours of the
                    // paint.
                    if (!param.fill || fillType != 1) {
                        Integer fillColor = param.settings.getClssSettings().getFillColor(object.getGraphId());
                        if (fillColor == null) {
                            fillColor = param.settings.getFillColor1(true);
                        }
                        WCPaint paint = LineFillManager.getLayerPaint(fillType, 0, 0, 100, 100, fillColor, fillColor);
                        param.g.setPaint(paint);
                    }
                } else {
                    Integer lineType = param.settings.getClssSettings().getLineType(object.getGraphId());
                    if (lineType == null) {
                        lineType = param.settings.getLineType(true);
                    }
                    Integer lineColor = param.settings.getClssSettings().getLineColor(object.getGraphId());
                    if (lineColor == null) {
                        lineColor = param.settings.getLineColor(true);
                    }
                    final WCStroke layerStroke = LineFillManager.getLayerStroke(lineType, param.settings.getLineSize(true));
                    param.g.setStroke(layerStroke);
                    param.g.setColor(new Color(lineColor));
                }
            }

            // Fill type 1, after any classification override, means no fill, so the fill pass
            // stops here.
            if (param.fill && fillType == 1) {
                return;
            }

            if (object.isSelected(false) && !param.fill) {
                Integer lineColor = PaintSettings.getSelectionSettings().getLineColor(false);
                if (lineColor != null) {
                    param.g.setColor(new Color(lineColor));
                }
            }
            // Active is checked after selected, so an object that is both gets the active colour.
            if (object.isActive(false) && !param.fill) {
                Integer lineColor = PaintSettings.getActiveSettings().getLineColor(false);
                if (lineColor != null) {
                    param.g.setColor(new Color(lineColor));
                }
            }

            if (!param.fill) {
                // A fresh list is set on each stroke pass, and line renderers add caption
                // coordinates to it while drawing contours.
                object.setScriptCoords(new ArrayList<>());
            }

            // SYMBOL_MODE draws the object as a symbol, only in the stroke pass, and skips contour
            // rendering.
            if (param.drawMode == DrawParameters.SYMBOL_MODE) {
                if (!param.fill) {
                    drawAsSymbol(param);
                    if (param.settings.getShowText(true) && param.settings.getScriptSettings(true).scriptValue != null) {
                        param.settings.getScriptSettings(true).scriptValue.
                                drawScript(param.crs, object, param.g, param.width, param.height, param.center, param.scale, object.containsContour(GPPoints.class) != null);
                    }
                }
                return;
            }
            // Рисуем все контуры, у которых тип не GPAreasRenderer
            double cacheDist = param.settings.getMinPointDist(true);
            // Cached Java shapes depend on the tolerance minPointDist / scale, so they are
            // discarded and rebuilt whenever zoom or the setting changes it.
            if (cacheDist / param.scale != object.getCacheDist()) {
                object.resetJavaPrimitive();
                object.setCacheDist(cacheDist / param.scale);
            }

            final ArrayList<GraphicPrimitive> areasContours = new ArrayList<GraphicPrimitive>();

            boolean hasHole = false;
            for (int i = 0; i < object.numContours(); i++) {
                GraphicPrimitive contour = object.getContour(i);
                if (contour instanceof GPPolygon) {
                    areasContours.add(contour);
                    if (((GPPolygon) contour).isHole()) {
                        hasHole = true;
                    }
                } else {
                    // Non-polygon contours are drawn here in contour order, before any polygon, so
                    // the areas paint over them.
                    contour.getRenderer(0).draw(param);
                }
            }
            if (hasHole) {
                // Если есть дырки, то рисуем все полигоны вместе одной областью
                GPAreasRenderer.getInstance(areasContours.toArray(new GPPolygon[areasContours.size()]), this.object.hashCode(), 1).draw(param);
            } else {
                // Если дырок нет, то отрисовываем каждый полигон отдельно
                final GPPolygon[] polygons = new GPPolygon[1];
                for (int i = 0; i < areasContours.size(); i++) {
                    polygons[0] = (GPPolygon) areasContours.get(i);
                    GPAreasRenderer.getInstance(polygons, this.object.hashCode(), 1).draw(param);
                }
            }
            // отрисовка SpecSymbol в AreasObject
            for (int i = 0; i < areasContours.size(); i++) {
                SpecSymbolRenderer.getInstance((GPPolygon) areasContours.get(i)).draw(param);
            }

            if (!param.fill && param.settings.getShowText(true) && param.settings.getScriptSettings(true).scriptValue != null) {
                param.settings.getScriptSettings(true).scriptValue.
                        drawScript(param.crs, object, param.g, param.width, param.height, param.center, param.scale, object.containsContour(GPPoints.class) != null);
            }

            // The colour saved at the start is restored only for selected or active objects,
            // because only they changed it after classification styling.
            if ((object.isSelected(false) || object.isActive(false)) && !param.fill) {
                param.g.setColor(oldColor);
            }

        }
    }
}
