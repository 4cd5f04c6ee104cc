/*
 * Paints a dotted grip pattern as a Swing Icon of the configured size. It draws an optional
 * background fill, then pairs of single pixels every 4 pixels along every second row, with each
 * band of rows shifted by 2 so the pairs stagger. Colours and size can be changed between paints,
 * and a null colour skips that layer.
 */
package com.galsavex.wc.swing.wclookfeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The grip texture drawn on a scroll bar thumb: a checker of 2x2 cells, each with a light dot
 * and a dark dot diagonally below it, on the back colour, filling the bump area.
 */
public class MetalBumps implements Icon {

    private int width;
    private int height;
    private Color topColor;
    private Color shadowColor;
    private Color backColor;

    public MetalBumps(int width, int height, Color topColor, Color shadowColor, Color backColor) {
        setBumpArea(width, height);
        this.topColor = topColor;
        this.shadowColor = shadowColor;
        this.backColor = backColor;
    }

    public void setBumpArea(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBumpColors(Color topColor, Color shadowColor, Color backColor) {
        this.topColor = topColor;
        this.shadowColor = shadowColor;
        this.backColor = backColor;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (backColor != null) {
            g.setColor(backColor);
            g.fillRect(x, y, width, height);
        }
        // row + 1 < height and col + 1 < width keep the shadow pixel, one down and one right,
        // inside the area. For example, width 8 and height 4 give light pixels at (0,0), (4,0),
        // (2,2), (6,2) and shadow pixels at (1,1), (5,1), (3,3), (7,3).
        for (int row = 0; row + 1 < height; row += 2) {
            int shift = (row / 2) % 2 == 0 ? 0 : 2;
            for (int col = shift; col + 1 < width; col += 4) {
                if (topColor != null) {
                    g.setColor(topColor);
                    // A line whose two ends are the same point draws one pixel.
                    g.drawLine(x + col, y + row, x + col, y + row);
                }
                if (shadowColor != null) {
                    g.setColor(shadowColor);
                    g.drawLine(x + col + 1, y + row + 1, x + col + 1, y + row + 1);
                }
            }
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
