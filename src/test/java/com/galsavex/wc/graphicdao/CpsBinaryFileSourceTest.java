/*
 * Builds one graphic object with a text contour and then a line contour, turns it into bytes with
 * CpsBinaryFileSource.unparse and feeds those bytes straight back to parse through an in-memory
 * stream. It then checks that the contour count, the text string and the line's two points come
 * back in the order addContour was called. The same factor 0.01 goes to unparse and to parse, so
 * the read uses the scale the write used.
 */
package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;

import java.awt.Font;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The binary form of a graphic object, as the standard DBMS stores it: what unparse writes,
 * parse reads back.
 */
class CpsBinaryFileSourceTest {

    @Test
    void aTextFollowedByALineReadsBackAsWritten() throws Exception {
        GraphicObject go = new GraphicObject();
        GPText text = new GPText();
        text.setText("House");
        // Every text setting is set to a fixed value, so what is written does not depend on what a
        // new GPText starts with.
        TextSettings s = text.getTextSettings();
        s.setTextColor(0);
        s.setTextFont(new Font("Serif", Font.PLAIN, 10));
        s.setLinear(false);
        s.setTextAligment(0);
        s.setTextHAligment(0);
        s.setDrawUnderline(false);
        s.setResizableFont(false);
        text.addPoint(CoordinateFactory.newAdvancedCoordinate(3, 4));
        text.addPoint(CoordinateFactory.newAdvancedCoordinate(3, 6));
        go.addContour(text);
        GPLineString line = new GPLineString();
        line.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 0));
        line.addPoint(CoordinateFactory.newAdvancedCoordinate(10, 5));
        go.addContour(line);

        // The bytes never touch a file or a database; unparse's array goes straight into a
        // ByteArrayInputStream for parse.
        GraphicObject read = CpsBinaryFileSource.parse(1, new ByteArrayInputStream(CpsBinaryFileSource.unparse(go, 0.01)), 0.01, false);

        assertEquals(2, read.numContours());
        assertEquals("House", ((GPText) read.getContour(0)).getText());
        GraphicPrimitive back = read.getContour(1);
        // Both points are joined into one string so that a single assertion shows any coordinate
        // that moved; contour 1 must be the line, because it was added second.
        assertEquals("0.0 0.0, 10.0 5.0", back.getPoint(0).getX() + " " + back.getPoint(0).getY() + ", "
                + back.getPoint(1).getX() + " " + back.getPoint(1).getY());
    }
}
