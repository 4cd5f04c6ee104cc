/*
 * Turns a list of graphic objects into an XML file and back. writeGraphicObjects wraps each object
 * in an ImportExportObject and opens the file as UTF-8 for write, which serializes every graphic
 * object on a stream of its own and puts the base64 text in one element under the root.
 * readGraphicObjects calls read, which parses the file, checks the root and deserializes each
 * element's text, and then unwraps the graphic objects in document order. Only the graphic object
 * of each ImportExportObject is written, so its semantics and id are lost on a round trip.
 */
package com.galsavex.wc.jdbc.importexport.temp;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The program's own exchange format of graphic objects: an XML file &lt;gee&gt; with one
 * &lt;object&gt; a graphic object, holding the object in Java serialized form, base64 coded.
 */
public class GeeXmlFormat extends Format {
    private static final String ROOT = "gee";
    private static final String OBJECT = "object";

    public GeeXmlFormat() {
        name = "GEE XML";
        fileExt = "gee";
    }

    public void writeGraphicObjects(String path, List<GraphicObject> objects) throws Exception {
        ImportExportSet set = new ImportExportSet();
        for (GraphicObject go : objects) {
            // The cast picks the SemanticObject constructor, because a bare null would match both
            // constructors; the semantics and id stay null since this format stores only the
            // graphic object.
            set.getObjects().add(new ImportExportObject((SemanticObject) null, go, null));
        }
        try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
            write(w, set);
        }
    }

    public List<GraphicObject> readGraphicObjects(String path) throws Exception {
        ImportExportSet set;
        try (InputStream in = new FileInputStream(path)) {
            set = read(in);
        }
        List<GraphicObject> gos = new ArrayList<GraphicObject>(set.getObjects().size());
        for (ImportExportObject o : set.getObjects()) {
            gos.add(o.getGo());
        }
        return gos;
    }

    protected void write(BufferedWriter writer, ImportExportSet objects) throws Exception {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + ROOT + ">\n");
        for (ImportExportObject o : objects.getObjects()) {
            // Each object gets a fresh ObjectOutputStream, so every element holds a complete
            // stream with its own header; that is why read opens a new ObjectInputStream for each
            // element.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                oos.writeObject(o.getGo());
            }
            writer.write("<" + OBJECT + ">" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</" + OBJECT + ">\n");
        }
        writer.write("</" + ROOT + ">\n");
    }

    protected ImportExportSet read(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // With this feature on, the parser rejects any document that contains a DOCTYPE
        // declaration, so such a file fails in parse.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(in);
        if (!ROOT.equals(doc.getDocumentElement().getTagName())) {
            throw new IllegalArgumentException("Not a " + name + " file: <" + doc.getDocumentElement().getTagName() + ">");
        }
        ImportExportSet set = new ImportExportSet();
        NodeList nodes = doc.getElementsByTagName(OBJECT);
        for (int i = 0; i < nodes.getLength(); i++) {
            // trim strips the whitespace around the text, which the basic Base64 decoder would
            // reject; malformed text throws IllegalArgumentException and ends the whole read.
            byte[] bytes = Base64.getDecoder().decode(nodes.item(i).getTextContent().trim());
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                // a file may only bring back the program's own graphic objects
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.galsavex.wc.**;java.**;[*;!*"));
                // The filter is set before readObject, which it must precede. It admits classes
                // under com.galsavex.wc and java packages and arrays, and rejects the rest. An
                // admitted object that is not a GraphicObject fails the cast with
                // ClassCastException.
                set.getObjects().add(new ImportExportObject((SemanticObject) null, (GraphicObject) ois.readObject(), null));
            }
        }
        return set;
    }
}
