/*
 * A layer shown as a single raster image rather than as vector objects. readObjects asks the
 * layer's graphic source for a map of the requested rectangle at the map component's width and
 * height, keeps the image, and returns one blank GraphicObject. draw then paints that image with
 * an identity transform. Object lookups return nothing, and editing, creating and deleting are
 * refused.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.metamodel.valueobject.LayerValue;

import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.List;

public class WMSClientLayerValue extends ClientLayerValue
{
    /**
     * Set by readObjects; null before the first read.
     */
    private RenderedImage image;
    
    public WMSClientLayerValue() {}
    
    /**
     * Gives the layer its own settings, owned by this layer.
     */
    public WMSClientLayerValue(final int id, final String name) {
        this.id = id;
        title = name;
        settings = new LayerSettings();
        settings.setOwner(this);
    }
    
    public WMSClientLayerValue(final CacheGraphicSourceFactory sourceFactory, final LayerValue layer, final Object bankId) {
        gsf = sourceFactory;
        this.bankId = bankId;
        // A bank id of -1 negates the layer id, so layer 7 becomes -7. bankId must be a non-null
        // Integer, or the cast or unboxing fails.
        id = ((Integer)bankId == -1) ? (-layer.getId()) : layer.getId();
        title = layer.getName();
        search = false;
    }
    
    public WMSClientLayerValue(final CacheGraphicSourceFactory sourceFactory, final List<Object> geometries, final LayerValue layer, final int bankId) {
        // Delegates with bankId boxed.
        this(sourceFactory, layer, Integer.valueOf(bankId));
    }
    
    @Override
	public String getName() {
        return title;
    }
    
    @Override
	public void draw(final List<GraphicObject> o, final DrawParameters drawParameters) throws Exception {
        // The objects list is not used; the image is drawn at its pixel origin with no scaling.
        drawParameters.g.drawRenderedImage(image, new AffineTransform());
    }
    
    @Override
	public void addPointsScriptContours(final GraphicObject go, final DrawParameters drawParameters) {
    }
    
    @Override
	public GraphicObject getGraphicObject(final int id) {
        return null;
    }
    
    @Override
	public List<GraphicObject> getAllGraphicObjects() {
        return new ArrayList<GraphicObject>(0);
    }
    
    @Override
	public List<GraphicObject> getGraphicObjects(final BoundRect filter, final boolean fullIn) throws Exception {
        return new ArrayList<GraphicObject>(0);
    }
    
    private String host = "http://map.example";
    private String params = "/cgi-bin/iservcgi.exe/start?DEI=&Layer=0-1-2-3-4-5-6-7-8-9-10-11-12-&CNF=t2000.cin&NAV=premap_prr.html";
    private int size = 2000;
    private String startSearch = "src=";
    private String endSearch = "onClick";
    
    @Override
    public List<GraphicObject> readObjects(final BoundRect rect) throws Exception {
        image = this.getGraphicSource(this.getModelId(), true, null).getMap(rect, this.getMMap().getWidth(), this.getMMap().getHeight()).getImage();
        final List res = new ArrayList(1);
        // The result holds exactly one placeholder object, whatever the rectangle.
        res.add(new GraphicObject());
        return res;
    }
    
    @Override
    public int testDrawMode(final GraphicFeature feature, final DrawParameters drawParameters) {
        // Every feature is drawn in normal mode.
        return DrawParameters.NORMAL_MODE;
    }

    @Override
	public boolean canEdit() {
        return false;
    }
    
    @Override
	public boolean canCreate() {
        return false;
    }
    
    @Override
	public boolean canDelete() {
        return false;
    }
    
    @Override
	public PaintSettings getSettings(final boolean optimal) {
        // Settings are created on first use, for instances built by constructors that do not set
        // them.
        if (settings == null) {
            settings = new LayerSettings();
            settings.setOwner(this);
        }
        return settings;
    }
}
