package com.galsavex.wc.kernel.semgraph;

/**
 * What the correction did to a written graphic object.
 */
public enum GraphicCorrectResult {
    /** There was no object to correct. */
    None,
    /** The object had no errors. */
    Unchanged,
    /** The object's errors were corrected. */
    Corrected
}
