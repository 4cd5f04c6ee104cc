/*
 * Writes two tree-node systems to a UTF-16 XML file through SC_CrsWriter, as the constructor's
 * save does, and parses that file back with CSFileParser in both of its modes. With both flags
 * true, each parsed entry is a list of the system, its show flag and its input flag, and the
 * file's order is kept. With both flags false, the entries are the systems themselves. The second
 * system names the first as its parent, so the parent id must survive the trip as well.
 */
package com.galsavex.wc.constructor2.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsWriter;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_TreeNodeCRS;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The coordinate systems the constructor saves to a file ("В файл") are loaded back ("Из файла")
 * with their show/input flags, or as plain systems for the verifier's etalon.
 */
class CSFileParserTest {

    /**
     * Builds the file with a SAX transformer handler: the root element COORDINATE_SYSTEMS wraps
     * one writeCrs call per system. try-with-resources closes the stream after endDocument.
     */
    private static File save(Path dir) throws Exception {
        File f = dir.resolve("crs.xml").toFile();
        try (FileOutputStream stream = new FileOutputStream(f)) {
            TransformerHandler h = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
            // The encoding is declared in the XML header, and the parse below must read the file
            // in that encoding.
            h.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
            h.setResult(new StreamResult(stream));
            h.startDocument();
            h.startElement("", "", "COORDINATE_SYSTEMS", new AttributesImpl());
            // Id 5 with no parent. By the assertions below, the first flag passed to writeCrs
            // comes back as the input flag and the second as the show flag, so Local is read as an
            // input but not shown.
            SC_CrsWriter.writeCrs(h, new SC_TreeNodeCRS(new SC_CrsId(5), "Local", null, "n", null, null, false, false),
                    true, false, false);
            // City carries parent id 5, which points to Local; it is shown but is not an input.
            SC_CrsWriter.writeCrs(h, new SC_TreeNodeCRS(new SC_CrsId(6), "City", null, null, null, new SC_CrsId(5), false, false),
                    false, true, false);
            h.endElement("", "", "COORDINATE_SYSTEMS");
            h.endDocument();
        }
        return f;
    }

    @Test
    void savedSystemsLoadBackInOrderWithTheirFlags(@TempDir Path dir) throws Exception {
        File f = save(dir);
        // With both flags true, each element is a three-item list; raw types are used as the
        // parser returns them.
        List lines = new CSFileParser().parse(null, f, true, true);
        assertEquals(2, lines.size());
        List first = (List) lines.get(0);
        assertEquals("Local", ((SC_CRS) first.get(0)).getName());
        assertEquals(new SC_CrsId(5), ((SC_CRS) first.get(0)).getId());
        assertEquals(Boolean.FALSE, first.get(1), "show");
        assertEquals(Boolean.TRUE, first.get(2), "input");
        List second = (List) lines.get(1);
        assertEquals("City", ((SC_CRS) second.get(0)).getName());
        assertEquals(new SC_CrsId(5), ((SC_CRS) second.get(0)).getParentId());
        assertEquals(Boolean.TRUE, second.get(1));
        assertEquals(Boolean.FALSE, second.get(2));

        // With both flags false, the parser returns the systems directly, and there are still two
        // of them.
        List etalon = new CSFileParser().parse(null, f, false, false);
        assertEquals(2, etalon.size());
        assertTrue(etalon.get(1) instanceof SC_CRS);
    }
}
