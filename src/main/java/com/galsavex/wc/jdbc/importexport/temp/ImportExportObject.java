/*
 * Pairs a graphic object with an id and either a SemanticObject or a Fact. Each constructor sets
 * one kind of semantics and leaves the other null, so at most one is present. Only the graphic
 * object has a getter.
 */
package com.galsavex.wc.jdbc.importexport.temp;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.io.Serializable;

/**
 * One object of an import or export: its graphic object, its semantics (as a semantic object or
 * a fact) and the value of its id.
 */
public class ImportExportObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SemanticObject semanticObject;
    private final Fact fact;
    private final GraphicObject go;
    /**
     * Any Object may serve as the id; GeeXmlFormat always passes null.
     */
    private final Object id;

    public ImportExportObject(SemanticObject semanticObject, GraphicObject go, Object id) {
        this.semanticObject = semanticObject;
        this.fact = null;
        this.go = go;
        this.id = id;
    }

    public ImportExportObject(Fact fact, GraphicObject go, Object id) {
        this.semanticObject = null;
        this.fact = fact;
        this.go = go;
        this.id = id;
    }

    public GraphicObject getGo() {
        return go;
    }
}
