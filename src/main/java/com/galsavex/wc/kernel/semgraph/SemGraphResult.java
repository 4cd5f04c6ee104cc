/*
 * Plain serializable holder with public mutable fields and no checks; whoever builds it sets the
 * fields directly, and fields left unset stay null.
 */
package com.galsavex.wc.kernel.semgraph;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.io.Serializable;

/**
 * Result of writing a record with its graphic object: the record's key, the object as written,
 * what the correction did and the text of the errors it left.
 */
public class SemGraphResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public Object pk;
    public GraphicObject go;
    public GraphicCorrectResult correctResult;
    public String notCorrectedErrors;
}
