/*
 * Saves one polygon object with graph id 5 through ArcInfoShapeFileGraphicDAO and loads it back
 * with a second instance. Saving under a base path writes one file per primitive kind, so loading
 * points at the polygon file. The loaded object is checked for its point count, its bound and,
 * through getScripts, the id it was saved with.
 */
package com.galsavex.wc.jdbc.importexport.shapefile;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Objects of the map saved to a shapefile and loaded from it, as the layer tree does (the shapefile
 * is written and read in both byte orders, the record offsets counted as it is read).
 */
class ArcInfoShapeFileGraphicDAOTest {

    @Test
    void savedObjectsLoadBackWithTheirIds(@TempDir Path dir) throws Exception {
        GPPolygon p = new GPPolygon();
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 0));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 10.5));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(-12.5, 10.5));
        GraphicObject go = new GraphicObject();
        go.addContour(p);
        // The id that must come back in the loaded object's script record.
        go.setGraphId(5);
        ArcInfoShapeFileGraphicDAO save = new ArcInfoShapeFileGraphicDAO();
        save.setPath(dir.resolve("roads.shp").toString());
        save.saveObjects(Collections.singletonList(go));

        // a shapefile for each kind of primitive
        ArcInfoShapeFileGraphicDAO load = new ArcInfoShapeFileGraphicDAO();
        // The polygon lands in the file named by the base name plus _gppolygon.
        load.setPath(dir.resolve("roads_gppolygon.shp").toString());
        List<GraphicObject> read = load.getAllObjects();
        assertEquals(1, read.size());
        assertEquals(3, read.get(0).getContour(0).numPoints());
        // The bound spans x from -12.5 (third point) to 0 and y from 0 to 10.5, so min x and max y
        // check both signs.
        assertEquals(-12.5, read.get(0).getBound().getMinX(), 1e-9);
        assertEquals(10.5, read.get(0).getBound().getMaxY(), 1e-9);
        // the text of the object's script (none) and its id
        assertEquals(5, ((Number) load.getScripts().get(read.get(0).getGraphId()).get(1)).intValue());
    }
}
