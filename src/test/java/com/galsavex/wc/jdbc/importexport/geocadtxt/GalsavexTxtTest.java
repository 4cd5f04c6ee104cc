/*
 * Round-trips one polygon object with its two field values through ExporterGalsavexTxt into a
 * string and back through ImporterGalsavexTxt. The exporter gets its writer, then its block
 * structures, then nextBlock before export and close. The importer runs init, has a block selected
 * by id and the field count set, then steps through records with next, each giving values and an
 * object.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.jdbc.importexport.BlockStructure;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Objects with their values exported to the text format and imported from it (the importer reads
 * the text with its state machine).
 */
class GalsavexTxtTest {

    @Test
    void anExportedObjectImportsBackWithItsValues() throws Exception {
        GPPolygon p = new GPPolygon();
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 0));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 10.5));
        p.addPoint(CoordinateFactory.newAdvancedCoordinate(10, 10.5));
        GraphicObject go = new GraphicObject();
        go.addContour(p);
        StringWriter text = new StringWriter();
        ExporterGalsavexTxt exporter = new ExporterGalsavexTxt();
        // The writer comes first; the block list and the export calls write into it.
        exporter.init(text);
        exporter.init(Collections.singletonList(new BlockStructure(null, "Town", null, "tester", "Roads", "Roads",
                Collections.<String, String>emptyMap(), Arrays.asList("NAME", "KIND"), Arrays.asList(1, 1))));
        // Selects the single block, index 0, that export writes under.
        exporter.nextBlock(0);
        exporter.export(go, Arrays.asList("Main road", "A"));
        exporter.close();

        // the exporter numbers the points and writes no Z
        ImporterGalsavexTxt importer = new ImporterGalsavexTxt(new StringReader(text.toString()), true, false);
        // Reads the whole text before any block name or id is asked for.
        importer.init();
        assertEquals(Collections.singletonList("Roads"), importer.getBlockNames());
        importer.selectBlockId(importer.getBlockIds().get(0));
        assertEquals(Arrays.asList("NAME", "KIND"), importer.getFields());
        // Two fields, NAME and KIND, are expected per record.
        importer.setFieldNumber(2);
        assertTrue(importer.next());
        // Values come back in field order as strings.
        assertEquals(Arrays.asList("Main road", "A"), importer.getValues());
        GraphicObject read = importer.getObject();
        assertEquals(1, read.numContours());
        // All three points survive, and the third keeps its y of 10.5 within 1e-9.
        assertEquals(3, read.getContour(0).numPoints());
        assertEquals(10.5, read.getContour(0).getPoint(2).getY(), 1e-9);
        // Only one object was exported, so a second next finds nothing.
        assertFalse(importer.next());
    }
}
