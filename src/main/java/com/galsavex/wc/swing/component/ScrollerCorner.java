package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Класс для отображения УГОЛКА при рисовании
 */
public class ScrollerCorner extends JComponent {

    /**
     * Закрашивает уголок светло-серым цветом
     * @param g графический контекст
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The whole area is filled on every paint, without relying on any background from super.
        g.setColor(new Color(230, 230, 230));
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
}
