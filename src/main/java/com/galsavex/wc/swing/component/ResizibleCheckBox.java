/*
 * Check box that draws its own square box icon sized from the component's height, so the box
 * scales with tall rows or big fonts. The icon is an inner class that reads the outer box's
 * height, insets, font and enabled and selected state at every size query and paint.
 */
package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.BasicStroke;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * A check box whose box grows with the height of the component (at least 13 pixels), for forms
 * with large fonts.
 */
public class ResizibleCheckBox extends JCheckBox {

    public ResizibleCheckBox() {
        this(null);
    }

    public ResizibleCheckBox(String text) {
        super(text);
        setIcon(new BoxIcon());
    }

    private class BoxIcon implements Icon {

        /**
         * The size is the inner height minus 2, or the font size before the component has a
         * height, but never below 13: an inner height of 30 gives 28, one of 10 gives 13.
         */
        private int size() {
            int h = getHeight() - getInsets().top - getInsets().bottom;
            return Math.max(13, h > 0 ? h - 2 : getFont().getSize());
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            int s = size();
            // Draws on a copy of the graphics, so the hint, stroke and colour changes end with
            // dispose.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(isEnabled() ? Color.WHITE : getBackground());
            g2.fillRect(x, y, s - 1, s - 1);
            g2.setColor(Color.GRAY);
            g2.drawRect(x, y, s - 1, s - 1);
            if (isSelected()) {
                Stroke old = g2.getStroke();
                // The stroke scales with the box: 2 at size 14, 4 at size 28.
                g2.setStroke(new BasicStroke(Math.max(2f, s / 7f)));
                g2.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
                // The tick runs from 1/5 across and half down to 2/5 across and 3/4 down, then up
                // to 4/5 across and 1/4 down.
                g2.drawLine(x + s / 5, y + s / 2, x + s * 2 / 5, y + s * 3 / 4);
                g2.drawLine(x + s * 2 / 5, y + s * 3 / 4, x + s * 4 / 5, y + s / 4);
                g2.setStroke(old);
            }
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return size();
        }

        @Override
        public int getIconHeight() {
            return size();
        }
    }
}
