/*
 * Checks that ObjectsRelation.defineLines, given a list that holds one graphic object, returns a
 * single line made of that object alone.
 */
package com.galsavex.wc.graphic2.model.math;

import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Objects chained into lines by direction.
 */
class ObjectsRelationTest {

    @Test
    void aLoneObjectMakesALineOfItself() {
        GPPoints p = new GPPoints();
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(1, 2));
        GraphicObject go = new GraphicObject();
        go.addContour(p);
        ArrayList group = new ArrayList(Arrays.asList(go));
        // List.of values compare by List equality, so any list of lists returned passes if it
        // holds one inner list containing go and nothing else.
        assertEquals(List.of(List.of(go)), ObjectsRelation.defineLines(group));
    }
}
