/*
 * An empty border whose insets reserve space and which paints an etched frame 4 pixels inside its
 * edge, a 10 by 10 toggle box in the top left corner, and an optional title to its right. The box
 * shows a minus sign, or a plus sign when hide is set. paintBorder translates to the border origin
 * and puts the translation and colour back at the end. drawRect draws the two-tone frame used for
 * both the outer frame and the box.
 */
package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

/**
 * Границы для панели которые ограничивают её и могут распологать кнопку скрыть-развернуть.
 */
public class HideBorder extends EmptyBorder {

    private boolean hide;
    private String title;

    public HideBorder(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    public HideBorder(Insets borderInsets) {
        super(borderInsets);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y,
            int width, int height) {
        Color oldColor = g.getColor();
        int h = height;
        int w = width;

        g.translate(x, y);

        g.setColor(c.getBackground());
        // Inset 4 on every side, so the frame is 8 pixels smaller than the border area.
        drawRect(c, g, 4, 4, w - 8, h - 8);

        g.setColor(Color.black.brighter());
        drawRect(c, g, 0, 0, 10, 10);

        g.setColor(c.getBackground());
        // Clears the box interior, then a dark bar on row 4 with a light row under it draws the
        // minus; the vertical bar below turns it into a plus.
        g.fillRect(2, 2, 6, 6);

        g.setColor(Color.black);
        g.drawLine(2, 4, 6, 4);
        g.setColor(c.getBackground().brighter());
        g.drawLine(2, 5, 6, 5);

        if (hide) {
            g.setColor(Color.black);
            g.drawLine(4, 2, 4, 6);
        }

        if (title != null) {
            g.setColor(c.getBackground());
            // A background strip as wide as the title in the current font hides the frame line
            // behind the text, whose baseline is at y 9.
            g.fillRect(20, 2,
                    (int) (g.getFont().getStringBounds(title, ((Graphics2D) g).getFontRenderContext()).getWidth()),
                    8);

            g.setColor(Color.black);
            g.drawString(title, 20, 9);
        }
        g.translate(-x, -y);

        g.setColor(oldColor);
    }

    /**
     * @param hide the hide to set
     */
    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /**
     * The outline is width-2 by height-2 in a darker shade of the current colour, with light lines
     * inside it on the left and top and outside it on the right and bottom, which gives the etched
     * look.
     */
    private void drawRect(Component c, Graphics g, int offX, int offY, int width, int height) {
        g.translate(offX, offY);

        Color cc = g.getColor();
        g.setColor(cc.darker());
        g.drawRect(0, 0, width - 2, height - 2);
        g.setColor(c.getBackground().brighter());
        g.drawLine(1, height - 3, 1, 1);
        g.drawLine(1, 1, width - 3, 1);
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.drawLine(width - 1, height - 1, width - 1, 0);

        g.translate(-offX, -offY);
    }
}
