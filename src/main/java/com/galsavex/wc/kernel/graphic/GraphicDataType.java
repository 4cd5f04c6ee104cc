/*
 * GRAPHIC_BOTH covers both values and GRAPHIC_2D only itself, so GRAPHIC_2D.contains(GRAPHIC_BOTH)
 * is false.
 */
package com.galsavex.wc.kernel.graphic;

/**
 * Which graphic data a source reads for its objects: the plane geometry alone, or the geometry
 * together with the rest of the object's graphic data.
 */
public enum GraphicDataType {
    GRAPHIC_2D,
    GRAPHIC_BOTH;

    /**
     * Whether an object read with this type already holds the data of the other type.
     */
    public boolean contains(GraphicDataType other) {
        // A null argument gives false for GRAPHIC_2D and true for GRAPHIC_BOTH.
        return this == other || this == GRAPHIC_BOTH;
    }
}
