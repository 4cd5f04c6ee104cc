/*
 * Keeps a LAYER table entry's colour number and its LineType, set by reference, on top of the name
 * and flags of TableEntity.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

/**
 * Entry of the LAYER table: colour and line type of the layer.
 */
public class Layer extends TableEntity {
    private int color;
    private LineType lineType;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }
}
