/*
 * Draws a page-break marker: after the base pane painting, it strokes one dash-dot horizontal line
 * across the vertical middle of the component. The stroke width and dash lengths follow the report
 * view scale multiplied by the screen DPI factor. The stroke is cached and rebuilt only when that
 * product changes. releaseLinks lets the base class unsubscribe first, then drops the model and
 * the cached stroke.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class PageBreak extends RPane {

    private PageBreakModel model;
    private BasicStroke bs;
    /**
     * Starts at -1 so that the first paint at any positive scale builds the stroke.
     */
    private double oldScale = -1;

//=================================================================
//= Построение
//=================================================================

    public PageBreak(PageBreakModel model) {
        super(model);
        this.model = model;
    }

//=================================================================
//= Утилизация
//=================================================================

    public void releaseLinks() {
        super.releaseLinks();
        model = null;
        bs = null;
    }

//=================================================================
//= Отрисовка
//=================================================================

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        float scale = (float)((double)model.getStyle(Style.ReportViewScale) * Math2.screenDpiScale());
        Graphics2D g2 = (Graphics2D)g;
        Stroke savedStroke = g2.getStroke();
        if (scale != oldScale) {
            // Штрих пересоздается только при смене масштаба
            oldScale = scale;
            // Width and dash pattern (3 on, 2 off, 1 on, 2 off) are all multiplied by scale; at
            // scale 1.5 the width is 1.5 and the dashes are 4.5, 3, 1.5, 3.
            bs = new BasicStroke(scale, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0,
                    new float[]{3*scale, 2*scale, scale, 2*scale}, 0);
        }
        g2.setStroke(bs);
        g2.drawLine(0, getHeight()/2, 0+getWidth(), getHeight()/2);
        // Restoring the stroke keeps the dashed stroke from leaking into later painting on the
        // same Graphics.
        g2.setStroke(savedStroke);
    }
}
