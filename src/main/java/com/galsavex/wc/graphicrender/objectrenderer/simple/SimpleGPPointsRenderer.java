/*
 * Draws a point set in the stroke pass by handing it to drawPointsAndLines, and only when
 * something is to be shown. While that call runs, the configured point type is published in param
 * so the coordinate renderer uses it as the symbol type.
 */
package com.galsavex.wc.graphicrender.objectrenderer.simple;

import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.objectrenderer.GPPointsRenderer;

/**
 * Умеет отрисовать любое множество точек обычным способом
 */
public class SimpleGPPointsRenderer extends GPPointsRenderer {
    @Override
    public void draw(DrawParameters param) {
        if (param.fill || !points.isVisible()) {
            return; // Рисуем только если свойство графических примитивов (выбрано или нет) установлено в true (видимый)
        }
        int coordType = param.settings.getCoordType(true);
        boolean drawLenght = param.settings.getDrawLenght(true);
        int pointType = param.settings.getPointTypeInGPPoints(true);
        int lineType = param.settings.getLineTypeInGPPoints(true);
        boolean drawNum = param.settings.getDrawNum(true);
        // Nothing is drawn when all five settings are at their empty values. A non-zero point type
        // or a non-empty line type is enough to draw.
        if (coordType != 0 || drawLenght || pointType != 0 || lineType != LineFillManager.EMPTY_LINE || drawNum) {
            param.pointsInGPPointsType = pointType;
            drawPointsAndLines(param, points);
            // The override is cleared right away so coordinates drawn later by other renderers go
            // back to their own configured type.
            param.pointsInGPPointsType = null;
        }
    }
}
