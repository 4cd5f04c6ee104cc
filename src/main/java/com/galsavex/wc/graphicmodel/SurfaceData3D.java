/*
 * A grid of heights stored in one row-major array, checked at construction to hold exactly width ×
 * height values and read back by column and row.
 */
package com.galsavex.wc.graphicmodel;

import java.io.Serializable;

/**
 * A relief surface read from a height raster: a grid of width x height heights, row by row from
 * the top, one height a pixel (the raster's first band).
 */
public class SurfaceData3D implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;
    private final double[] heights;

    public SurfaceData3D(int width, int height, double[] heights) {
        // Example: width 4 and height 3 require exactly 12 heights; any other length fails here
        // before any field is set.
        if (heights.length != width * height) {
            throw new IllegalArgumentException("heights: " + heights.length + " != " + width + " x " + height);
        }
        this.width = width;
        this.height = height;
        // The caller's array is kept as is, not copied, so later changes to it show through
        // getHeight.
        this.heights = heights;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** @return the height of the pixel at column x, row y. */
    public double getHeight(int x, int y) {
        // Row-major index: with width 4, column 1 of row 2 reads heights[2 * 4 + 1] = heights[9].
        return heights[y * width + x];
    }
}
