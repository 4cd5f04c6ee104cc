/*
 * Draws a bevel border as a band of thickness pixels: getBorderInsets reserves that band on every
 * side and paintBorder fills it with one-pixel rings, top and left in one color and bottom and
 * right in the other.
 */
package com.galsavex.wc.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.BevelBorder;

/**
 * A bevel border of a given thickness in pixels: bevelType is BevelBorder.RAISED (0) or
 * BevelBorder.LOWERED (1); the light and dark edges come from the component's background.
 */
public class CustomBevelBorder extends BevelBorder {

    private int thickness;

    public CustomBevelBorder(int bevelType, int thickness) {
        super(bevelType);
        this.thickness = thickness;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Equal insets on all four sides keep the component's content inside the band that
        // paintBorder draws.
        insets.set(thickness, thickness, thickness, thickness);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color light = getHighlightOuterColor(c);
        Color dark = getShadowOuterColor(c);
        Color topLeft = bevelType == RAISED ? light : dark;
        Color bottomRight = bevelType == RAISED ? dark : light;
        Color old = g.getColor();
        // Pass i draws the ring inset by i pixels, so thickness 3 on a 10 by 10 area gives rings
        // whose top-left corners are at 0, 1 and 2.
        for (int i = 0; i < thickness; i++) {
            g.setColor(topLeft);
            g.drawLine(x + i, y + i, x + width - 1 - i, y + i);
            g.drawLine(x + i, y + i, x + i, y + height - 1 - i);
            g.setColor(bottomRight);
            g.drawLine(x + i, y + height - 1 - i, x + width - 1 - i, y + height - 1 - i);
            g.drawLine(x + width - 1 - i, y + i, x + width - 1 - i, y + height - 1 - i);
        }
        // The caller's color is put back, so painting after the border is not affected.
        g.setColor(old);
    }
}
