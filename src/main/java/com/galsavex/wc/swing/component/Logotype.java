/*
 * Builds a Popup that shows the image at /pictures/start_logo.gif on the classpath, with a black
 * line border, centred on the screen. The caller must call show() on it to display it and hide()
 * to remove it.
 */
package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.LineBorder;

/**
 * Поппап с логотипом.
 */
public class Logotype {

    private Logotype() {
    }

    public static Popup getPopup() {

        final ImageIcon icon = new ImageIcon(Logotype.class.getResource("/pictures/start_logo.gif"));

        JComponent render = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                g.drawImage(icon.getImage(), 0, 0, this);
            }
        };
        render.setBorder(new LineBorder(Color.BLACK));

        // One pixel larger than the image in each direction.
        Dimension dim = new Dimension(icon.getIconWidth() + 1, icon.getIconHeight() + 1);
        render.setPreferredSize(dim);

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A null owner places it in screen coordinates: a 1920x1080 screen and a 401x301 component
        // give (759, 389).
        return PopupFactory.getSharedInstance().getPopup(null, render, (screenSize.width - dim.width) / 2, (screenSize.height - dim.height) / 2);
    }
}
