/*
 * Carries the overview picture together with what places it on the map, and is serialized whole,
 * picture bytes included; every field is set once in the constructor and only read afterwards.
 */
package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.graphicmodel.coordinate.SimpleCoordinate;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bank's overview map: the picture's bytes, the map point at its center, the CRS of that
 * point (null: the bank's own) and the scale factor from map units to the picture.
 */
public class MinimapDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SimpleCoordinate center;
    private final SC_CrsId crsId;
    /**
     * Passed through as given; nothing here checks it for zero or sign.
     */
    private final double scaleFactor;
    private final byte[] mapData;

    public MinimapDescriptor(@NotNull SimpleCoordinate center, @Nullable SC_CrsId crsId, double scaleFactor, @NotNull byte[] mapData) {
        this.center = center;
        this.crsId = crsId;
        this.scaleFactor = scaleFactor;
        // Keeps the caller's array itself rather than a copy, and getMapData returns that same
        // array.
        this.mapData = mapData;
    }

    @NotNull
    public SimpleCoordinate getCenter() {
        return center;
    }

    @Nullable
    public SC_CrsId getCrsId() {
        return crsId;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    @NotNull
    public byte[] getMapData() {
        return mapData;
    }
}
