/*
 * Paints a button border as two filled triangles pointing outward, one in each 10-pixel side
 * inset, coloured by the button's state. One shared instance is handed out by getButtonBorder.
 */
package com.galsavex.wc.swing.wclookfeel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.SystemColor;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

public class WCButtonBorder extends AbstractBorder {
    private static Border buttonBorder = new WCButtonBorder();

    public static Border getButtonBorder() {
        return buttonBorder;
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height) {
        // For a component that is not a button both flags stay false, so the triangles are red.
        boolean isPressed = false;
        boolean drawDefault = false;
        if (c instanceof AbstractButton) {
            AbstractButton button = (AbstractButton)c;
            ButtonModel model = button.getModel();
            isPressed = model.isPressed();
    	    // Pressed wins over focus in the colour choice below, so green shows only for a
    	    // focused button that is not being pressed.
    	    drawDefault = ((isPressed && model.isArmed()) ||
   	        (button.isFocusPainted() && button.hasFocus()));
        }

        Insets insets = getBorderInsets(c);
        // Each triangle spans the full height with its tip at mid-height on the outer edge; e.g.
        // height 30 at y 0 puts the left tip at (x, 15).
        Polygon left = new Polygon();
        left.addPoint(x + insets.left, y);
        left.addPoint(x, y + height / 2);
        left.addPoint(x + insets.left, y + height);
        Polygon right = new Polygon();
        right.addPoint(x + width - insets.right, y);
        right.addPoint(x + width, y + height / 2);

        right.addPoint(x + width - insets.right, y + height);
        if (isPressed) {
            g.setColor(c.getForeground());
        } else if (drawDefault) {
	        g.setColor(SystemColor.green);
        } else {
	        g.setColor(SystemColor.red);
        }
        g.fillPolygon(left);
        g.fillPolygon(right);
    }
    public Insets getBorderInsets(Component c) {
        return new Insets(5, 10, 5, 10);
    }
}
