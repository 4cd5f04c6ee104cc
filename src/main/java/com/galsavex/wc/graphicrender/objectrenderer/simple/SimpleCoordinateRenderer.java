/*
 * Draws one coordinate as a symbol at its projected screen position and can label it with its
 * number. Symbol size, symbol type, the label flag and the prefix come from param.settings. A
 * point-type override left in param by a point-set renderer replaces the configured symbol type.
 */
package com.galsavex.wc.graphicrender.objectrenderer.simple;

import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.CoordinateRenderer;

import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.Stroke;

/**
 * Рисует одну точку
 */
public class SimpleCoordinateRenderer extends CoordinateRenderer {
    @Override
    public void draw(DrawParameters param) {
        if (!coord.isVisible()) {
            return; // Рисуем только если свойство графических примитивов (выбрано или нет) установлено в true (видимый)
        }
        double curScale = param.settings.getCoordSize(true);
        int type = param.settings.getCoordType(true);
        boolean drawNum = param.settings.getDrawNum(true);
        String prefix = param.settings.getPrefix(true);

        // A non-null override wins over the configured coordinate type; SimpleGPPointsRenderer
        // sets it just before drawPointsAndLines and clears it afterwards.
        if (param.pointsInGPPointsType != null) {
            type = param.pointsInGPPointsType;
        }

        Point p = ProjectionTransform.convertCoordToPoint(param.crs, coord, param.width, param.height, param.center, param.scale);
        double x = p.getX();
        double y = p.getY();
        Stroke oldStroke = param.g.getStroke();
        // The thin stroke is used only for the symbol and the label, and the caller's stroke is
        // restored at the end.
        param.g.setStroke(new BasicStroke(0.5f));

        drawSymbol(param, type, curScale, x, y);
        if (drawNum) {
            // With prefix "P", contourNum 2 and pointNum 5 the label is "P2.5", and with
            // contourNum 0 it is "P5". The text starts 3 px right of and 2 px above the point.
            String contourNum = param.contourNum > 0 ? param.contourNum + "." : "";
            param.g.drawString(prefix + contourNum + param.pointNum, (int) x + 3, (int) y - 2);
        }
        param.g.setStroke(oldStroke);
    }
}
