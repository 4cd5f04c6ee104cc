/*
 * Draws a visible polyline in the stroke pass only. The line is buffered in model units by draw
 * type, projected to the screen and clipped to a margin around the viewport. It is then drawn as a
 * single line, as a double wall, or not at all. When the parent object's script is dynamic,
 * captions are computed from the clipped shape and appended to the parent's script coordinates.
 * Special symbols are drawn afterwards, and then vertices and segments when they are requested.
 */
package com.galsavex.wc.graphicrender.objectrenderer.simple;

import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.Caption;
import com.galsavex.wc.graphicmodel.math.caption.CaptionFactory;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.objectrenderer.GPLineStringRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.SpecSymbolRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Для отрисовки объектов типа полилиния обычным простым способом
 */
public class SimpleGPLineStringRenderer extends GPLineStringRenderer {

    @Override
    public void draw(DrawParameters param) {
        // Готовимся для отрисовки
        if (!line.isVisible() || param.fill) {
            return; // Рисуем только если свойство графических примитивов (выбрано или нет) установлено в true (видимый)
        }
        int lineType = param.settings.getLineType(true);
        int lineDrawType = param.settings.getLineDrawType(true);
        float lineWMM = param.settings.getLineSize(true);
        // Wall widths come from the line's own settings rather than from param.settings, unlike
        // the main width.
        float lineWoGEMM = ((LineSettings) line.getSettings(true)).getLineSize1(true);
        float lineWoLEMM = ((LineSettings) line.getSettings(true)).getLineSize2(true);
        double minPointDist = param.settings.getMinPointDist(true);
        Shape areaImpl;
        double bufferSize;
        double bufferOffset;
        // Определение формы
        if (param.print) {
            bufferSize = minPointDist / param.scale;
        } else {
            bufferSize = 0.5 / param.scale;
        }
        // IN_DRAW_TYPE shifts the line by minus its width in model units and OUT_DRAW_TYPE by plus
        // its width. For example, lineWMM 1 at scale 2 gives an offset of -0.5 or +0.5, and any
        // other type draws the line unshifted with offset 0.
        switch (lineDrawType) {
            case LineSettings.IN_DRAW_TYPE:
                areaImpl = line.getBufferJavaPrimitive(bufferSize, -lineWMM / param.scale);
                bufferOffset = -lineWMM / param.scale;
                break;
            case LineSettings.OUT_DRAW_TYPE:
                areaImpl = line.getBufferJavaPrimitive(bufferSize, lineWMM / param.scale);
                bufferOffset = lineWMM / param.scale;
                break;
            default:
                areaImpl = line.getJavaPrimitive(bufferSize);
                bufferOffset = 0;
        }

        // The cast assumes both primitive methods return a GeneralPathDouble; transform then
        // changes that path in place.
        AffineTransform affTrans = ProjectionTransform.getProjetionTransform(param.crs, param.width, param.height, param.scale, param.center);
        ((GeneralPathDouble) areaImpl).transform(affTrans);
        // The clip rectangle extends 5 px beyond each edge of the viewport.
        Rectangle r = new Rectangle(-5, -5, param.width + 10, param.height + 10);

        Shape areaImpl2 = intersect(areaImpl, r);

        // нанесение надписей на участки полилинии
        boolean needAddText = false;
        // Captions are built only when the parent is a GraphicObject whose script exists and
        // reports itself dynamic.
        if (line.getParent() != null && line.getParent() instanceof GraphicObject &&
                ((GraphicObject) line.getParent()).getScript() != null) {
            needAddText = ((GraphicObject) line.getParent()).getScript().isDinamic();
        }
        if (needAddText && (param.settings == null ||
                param.settings.getShowText(true))) {
            // The caption runs on the clipped screen-space shape, and its point and line results
            // are added to the parent's script coordinates. SimpleGraphicObjectRenderer clears
            // that list at the start of each stroke pass, so the results do not pile up across
            // redraws.
            final Caption caption = CaptionFactory.getGraphicObject();
            try {
                GraphicObject shapeGraphicObject = GraphicMath.getStaticInstance().getGraphicObjectFromShape(areaImpl2);
                if (shapeGraphicObject != null) {
                    caption.setGO(shapeGraphicObject);
                    caption.execute();
                    ((GraphicObject) line.getParent()).getScriptCoords().addAll(caption.getPointsInfo());
                    ((GraphicObject) line.getParent()).getScriptCoords().addAll(caption.getLinesInfo());
                }

            } catch (MathException e) {
                // A MathException only prints its stack trace, and the line is still drawn.
                e.printStackTrace();
            }
        }
        if (lineType != LineFillManager.EMPTY_LINE) {
            param.g.setStroke(LineFillManager.getLayerStroke(lineType, (float) (lineWMM * 2.834645669291339)));
            // The double wall follows the same rule as for areas: the centre line is drawn at full
            // width first. A core, offset by half the difference of the wall widths, is then drawn
            // over it in white at lineWMM minus both wall widths.
            if (lineType == LineFillManager.DOUBLE_LINE && lineWMM > lineWoGEMM + lineWoLEMM + 0.2) {
                // отрисовка двойной стенки
                // отрисовка осевой
                param.g.draw(areaImpl2);
                double bufferSize2 = lineWMM - (lineWoGEMM + lineWoLEMM);
                double bufferOffset2 = bufferOffset + ((lineWoGEMM - lineWoLEMM) / 2 / param.scale);
                // The core is buffered again from the model line, not from the shape drawn above,
                // and is then projected and clipped in the same way.
                Shape areaImpl3 = line.getBufferJavaPrimitive(bufferSize, bufferOffset2);
                ((GeneralPathDouble) areaImpl3).transform(affTrans);
                Shape areaImpl4 = intersect(areaImpl3, r);
                final Color oldColor = param.g.getColor();
                param.g.setColor(Color.white);

                // отрисовка buffer с вычисленными настройками
                param.g.setStroke(LineFillManager.getLayerStroke(lineType, (float) (bufferSize2 * 2.834645669291339)));
                // отрисовка line2
                param.g.draw(areaImpl4);
                param.g.setColor(oldColor);
            } else {
                param.g.draw(areaImpl2);
            }
        }

        // Spec symbols are drawn even when EMPTY_LINE suppresses the line itself.
        SpecSymbolRenderer.getInstance(line).draw(param);
        int coordType = param.settings.getCoordType(true);
        boolean drawLenght = param.settings.getDrawLenght(true);
        boolean drawNum = param.settings.getDrawNum(true);
        if (coordType != 0 || drawLenght || drawNum) {
            // Vertices and segments use the coordinate colour, which stays set on param.g after
            // this method returns.
            final int coordColor = param.settings.getCoordColor(true);
            param.g.setColor(new Color(coordColor));
            drawPointsAndLines(param, line);
        }
    }
}
