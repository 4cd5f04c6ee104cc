package com.galsavex.wc.kernel.metadata;

import com.galsavex.wc.meta2.common.MetadataException;
import com.galsavex.wc.meta2.common.XPathFinder;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MetadataFieldsTest {
    private static final String CONFIG = "<METADATA><ROOT>doc</ROOT><FIELDS>"
            + "<FIELD name=\"TITLE\" xpath=\"/doc/title\"/>"
            + "<FIELD name=\"KEYS\" xpath=\"/doc/key\" type=\"list\" delim=\", \"/>"
            + "<FIELD name=\"NOTE\" xpath=\"/doc/note\"/>"
            + "</FIELDS></METADATA>";

    private static XPathFinder finder() throws Exception {
        ConfigHandler config = new ConfigHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(CONFIG)), config);
        return new XPathFinder(config.getXpathMap(), config.getTypeMap(), config.getDelimMap());
    }

    private static Document doc(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    void fieldsOfADocumentAreFoundByTheConfiguration() throws Exception {
        Document d = doc("<doc><title>Roads</title><key>a</key><key>b</key></doc>");
        XPathFinder f = finder();
        assertEquals("Roads", f.getFieldValue(d, "TITLE"));
        assertEquals("a, b", f.getFieldValue(d, "KEYS"));
        assertNull(f.getFieldValue(d, "NOTE"));
    }

    @Test
    void aFieldTheConfigurationLacksIsTheSkipError() throws Exception {
        MetadataException e = assertThrows(MetadataException.class, () -> finder().getFieldValue(doc("<doc/>"), "OTHER"));
        // MetadataBean skips exactly this code and aborts on any other
        assertEquals(13010, e.getErrorCode());
    }
}
