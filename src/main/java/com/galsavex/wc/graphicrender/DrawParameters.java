/*
 * Bundles what a render pass needs: the target Graphics2D, output size, view centre and scale, the
 * fill flag, optional layer settings, draw mode, units and the coordinate reference system. Fields
 * are public and mutable and are set after construction as needed. clone gives the copy its own
 * layer settings while sharing every other reference.
 */
package com.galsavex.wc.graphicrender;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_EngineeringCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class DrawParameters implements Cloneable
//info for render
{
    /**
     * Values for drawMode; NORMAL_MODE is the default.
     */
    public static final int NORMAL_MODE=0;
    public static final int SYMBOL_MODE=1;
    
    /**
     * Candidate values for meassureUnits, numbered 0 to 3. The field has no initializer, so it
     * starts at 0, the value of KM.
     */
    public static final int KM=0;
    public static final int M=1;
    public static final int SM=2;
    public static final int MM=3;

    public Graphics2D g;
    public int width;
    public int height;
    public Coordinate center;
    public double scale;
    public BoundRect readBound=null;
    public LayerSettings settings;
    public boolean fill;
    public boolean onlyImageBorder=false;
    public boolean isDrawTextPoints=false;
    public GraphicSourceInterface gsi;
    public int meassureUnits;
    public int drawMode=NORMAL_MODE;
    public int coordPrec=3;
    public int drawStrategy=GraphicFeatureRenderer.FULL_DRAW_STRATEGY;
    public Color bg=Color.WHITE;
    public Area panelArea;
    public Area mapPanelArea;
    public AffineTransform transform;
    public boolean print=false;
    public Integer pointsInGPPointsType=null;
    
    public int contourNum=-1;
    public int pointNum=0;

    /**
     * The default CRS is an engineering CRS over a Cartesian coordinate system whose descriptive
     * arguments are all null.
     */
    public SC_SingleCRS crs = new SC_EngineeringCRS(null, null, 
                                                    null, null, null, 
                                                    new CS_CartesianCS(null, 
                                                                       null, 
                                                                       null, 
                                                                       null, 
                                                                       null), null, null, 
                                                    false, false);
    
    /**
     * Sets only the six values given; every other field keeps its initializer, such as readBound
     * null, bg white and coordPrec 3.
     */
    public DrawParameters(Graphics2D g,
                          int width,
                          int height,
                          Coordinate center,
                          double scale,
                          boolean fill) {
        this.g=g;
        this.width=width;
        this.height=height;
        this.center=center;
        this.scale=scale;
        this.fill=fill;
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field shallowly, so g, center, transform, the areas and crs
        // stay shared with the original. Only settings is replaced by its own clone, letting a
        // copy change layer settings without affecting the source; null settings stays null.
        DrawParameters val=(DrawParameters) super.clone();

        if (settings!=null)
        {
            val.settings=(LayerSettings) settings.clone();
        }
        return val;
    }
}
