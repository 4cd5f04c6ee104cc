/*
 * Reads coordinate reference systems from an XML file with a SAX parser and a subclass of
 * SC_CrsHandlerImpl that collects each system as it is finished. After parsing, the collected
 * systems are turned into the result list, either bare or as lists that add their show and input
 * flags. A parse failure ends reading but does not throw: the user sees a message, and the systems
 * already collected are still returned.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsHandlerImpl;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads a file of coordinate systems as written by CSDialog ("В файл"): one COORDINATE_SYSTEMS
 * element with one CRS element per system.
 */
public class CSFileParser {

    /**
     * Parses the file. When withShow or withInput is set, each entry is a list of the CRS followed
     * by its "isshow" and then its "isinput" flag (each only when asked for); otherwise each entry
     * is the SC_CRS itself. A file that can't be read is reported to the user, and the systems read
     * up to the fault are returned.
     */
    public List parse(Component parent, File file, boolean withShow, boolean withInput) {
        final List res = new ArrayList();
        final List<SC_CRS> crsList = new ArrayList<SC_CRS>();
        // The anonymous handler reads and then clears the inherited result field after every
        // closing tag, so crsList gets every system in file order.
        SC_CrsHandlerImpl handler = new SC_CrsHandlerImpl() {
            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                super.endElement(uri, localName, qName);
                // The handler keeps only the last top-level CRS, so each one is taken as it closes.
                if (result != null) {
                    crsList.add(result);
                    result = null;
                }
            }
        };
        handler.init(null, null, null);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, "Ошибка чтения файла " + file.getName() + ": " + e.getMessage(),
                    "Системы координат", JOptionPane.ERROR_MESSAGE);
        }
        for (SC_CRS crs : crsList) {
            if (withShow || withInput) {
                // Example: with withShow false and withInput true a line is [crs, isInput], so a
                // flag's position in the line depends on which flags were asked for.
                ArrayList line = new ArrayList(3);
                line.add(crs);
                if (withShow)
                    line.add(Boolean.valueOf(crs.isShow()));
                if (withInput)
                    line.add(Boolean.valueOf(crs.isInput()));
                res.add(line);
            } else {
                res.add(crs);
            }
        }
        return res;
    }
}
