/*
 * Carries one symbol image as a Serializable value; the flag tells readers whether to treat the
 * bytes as SVG text or as a raster picture.
 */
package com.galsavex.wc.kernel.symbol;

import java.io.Serializable;

/**
 * One image of a symbol library: its bytes, its name and whether the bytes are SVG text rather
 * than a raster picture.
 */
public class SymbolImage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored and returned without copying, so the constructor's caller and every reader share one
     * array.
     */
    private final byte[] data;
    private final String name;
    private final boolean svg;

    public SymbolImage(byte[] data, String name, boolean svg) {
        this.data = data;
        this.name = name;
        this.svg = svg;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public boolean isSvg() {
        return svg;
    }
}
