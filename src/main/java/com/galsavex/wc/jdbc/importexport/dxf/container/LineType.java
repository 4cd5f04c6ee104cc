/*
 * Collects an LTYPE entry's settings and its dash pattern, adding to the name and flags it
 * inherits from TableEntity.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the LTYPE table: a line type with its dash pattern.
 */
public class LineType extends TableEntity {
    private String asciiType;
    private int alignment;
    private int complexLineType;
    private double patternLength;
    /**
     * Elements keep the order of the addDashLengths calls, which is the order of the pattern;
     * repeats are kept.
     */
    private final List<Double> dashLengths = new ArrayList<Double>();

    public void setAsciiType(String asciiType) {
        this.asciiType = asciiType;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setComplexLineType(int complexLineType) {
        this.complexLineType = complexLineType;
    }

    public void setPatternLength(double patternLength) {
        this.patternLength = patternLength;
    }

    /**
     * Adds the next dash (positive), gap (negative) or dot (0) of the pattern.
     */
    public void addDashLengths(double dashLength) {
        dashLengths.add(dashLength);
    }
}
