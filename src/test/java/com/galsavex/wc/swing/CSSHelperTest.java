/*
 * Checks that CSSHelper gives a text field a border from a style sheet that sets a color and no
 * width, by painting that border into an image and reading one pixel.
 */
package com.galsavex.wc.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CSSHelperTest {

    @Test
    void borderColorWithoutWidthPaintsAOnePixelBorder() throws Exception {
        CSSHelper helper = new CSSHelper(new StringReader("input.dfield { border-color: rgb(255, 0, 0); }"));
        JTextField field = new JTextField();
        helper.initTextFieldStyle(field, null, null);
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The border is painted over the full 20 by 10 image.
        field.getBorder().paintBorder(field, g, 0, 0, 20, 10);
        g.dispose();
        // Pixel (0, 5) is on the left edge, halfway down; it must be pure red, the color from the
        // style sheet.
        assertEquals(Color.RED.getRGB(), image.getRGB(0, 5));
    }
}
