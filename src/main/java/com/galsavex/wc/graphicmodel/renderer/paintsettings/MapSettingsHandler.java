/*
 * Scans a SAX stream for one layer and builds its LayerSettings from that layer's ATTRIBUTES
 * element. Call setUniqueId and setLayerId before parsing. A LAYER element matches by uniqueName
 * when it has one, otherwise by numeric id, and findLayer carries the match to the next ATTRIBUTES
 * element.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Обработчик настроек из SAX потока.
 **/
public class MapSettingsHandler extends DefaultHandler {

    private LayerSettings ls;
    private int layerId;
    private boolean findLayer;
    private String uniqueId;

    public LayerSettings getLayerSettings() {
        return ls;
    }

    public void startDocument() throws SAXException {
        findLayer = false;
    }

    public void setLayerId(int id) {
        layerId = id;
    }

    public void setUniqueId(String id) {
        uniqueId = id;
    }

    public void startElement(String nsURI, String sName, String qName, Attributes attrs) {
        if (qName.equalsIgnoreCase("LAYER")) {
            // поиск слоя по uniqueName, а если атрибута нет, то по id
            String name = attrs.getValue("uniqueName");
            if (name != null) {
                if (name.equals(uniqueId)) findLayer = true;
            } else {
                // Without uniqueName the id attribute must hold an integer; a missing or
                // non-numeric id makes parseInt throw NumberFormatException.
                int id = Integer.parseInt(attrs.getValue("id"));
                findLayer = id == layerId;
            }
        } else if (qName.equalsIgnoreCase("ATTRIBUTES")) {
            if (findLayer) {
                ls = new LayerSettings();
                SettingsXmlRW.parseLayerAttributes(attrs, ls);
                // The flag is cleared so that only the first ATTRIBUTES after a match is parsed; a
                // later matching LAYER would replace ls.
                findLayer = false;
            }
        }
    }
}
