/*
 * Writes a GraphicDistance through Java object serialization into a byte array and reads it back,
 * then checks that its label dt kept its text and position.
 */
package com.galsavex.wc.graphic2.report.model;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A measured distance written and read back with its label.
 */
class GraphicDistanceTest {

    @Test
    void aDistanceSerializesWithItsLabel() throws Exception {
        // The world points (0,0) and (3,4) form a 3-4-5 triangle, so the label's name is 5; the
        // two screen points are passed alongside them.
        GraphicDistance d = new GraphicDistance(CoordinateFactory.newAdvancedCoordinate(0, 0),
                CoordinateFactory.newAdvancedCoordinate(3, 4), new Point(0, 0), new Point(30, 40));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(d);
        }
        // The stream is read from the same bytes that were written, and the cast holds only if a
        // GraphicDistance comes back.
        GraphicDistance read = (GraphicDistance) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("5", read.dt.getName());
        // 1.5 is halfway between the x values 0 and 3, the segment's midpoint.
        assertEquals(1.5, read.dt.getCoord().getX());
    }
}
