/*
 * Paints a small, fixed 32 by 24 legend sample of one layer's style: a filled patch, an L-shaped
 * line, a vertex mark and a symbol, each drawn only when the layer's settings enable it. An 'a'
 * badge is added when the layer is active. Each sample is a temporary graphic object under a
 * throwaway parent coordinate, given a clone of the layer settings. All of them are drawn through
 * the single DrawParameters object the button keeps. paintComponent fills in that object and works
 * out insets, then calls the draw helpers in order.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class LegendButton extends JButton 
{
    private TreeObject layerObject;
    /**
     * Held by reference from the layer value; the helpers clone it per object, but drawFillGO
     * briefly changes its show-text flag.
     */
    private LayerSettings layerSettings;


    /**
     * Created once with no graphics and then reused. paintComponent sets size, graphics and
     * settings on every paint, and helpers that change fill or drawMode put them back.
     */
    private DrawParameters params = 
            new DrawParameters(null, 0, 0, CoordinateFactory.newAdvancedCoordinate(0.0, 0.0), 1.0, false);
    
    /**
     * Shared map settings, given to each helper's temporary parent coordinate.
     */
    private MapSettings ms = new MapSettings();
    
    
    private int bw, bh;
    private Dimension bd;
    
    public LegendButton(TreeObject obj)
    {
        setLayerObject(obj);
        bw = 32;
        bh = 24;
        bd = new Dimension(bw, bh);
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.TOP);
        setMargin(new Insets(0, 0, 0, 0));
        setBorderPainted(true);
        setFocusPainted(false);
        super.setSize(bw, bh);
    }

    public void setLayerObject(TreeObject obj)
    {
        layerObject = obj;
        // The layer's own settings are kept for painting and its name becomes the tooltip; obj
        // must hold a ClientLayerValue or the casts fail.
        layerSettings = (LayerSettings)((ClientLayerValue)obj.getObjectValue()).getSettings(true);
        this.setToolTipText(((ClientLayerValue)obj.getObjectValue()).getName());
    }

    public TreeObject getLayerObject()
    {
        return layerObject;
    }

    /**
     * All the size getters return the fixed 32 by 24, so layouts cannot stretch or shrink the
     * button.
     */
    public int getWidth()
    { 
        return bw;
    }
    
    public int getHeight()
    {
        return bh;
    }
    
    public Dimension getMinimumSize() 
    { 
        return bd;
    }

    public Dimension getMaximumSize()
    {
        return bd;
    }
    
    public Dimension getPreferredSize()
    {
        return bd;
    }
    
    public Dimension getSize()
    {
        return bd;
    }
    
    public void paintComponent(Graphics g)
    {
        g.setColor(this.getBackground());
        g.fillRect(0, 0, bw, bh);
        
        params.width = bw;
        params.height = bh;
        params.g = (Graphics2D)g;
        params.settings = layerSettings;
        params.fill = false;
        
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // размеры в пунктах переводятся в миллиметры
        int lpr = (int)Math.rint(2.834645669291339 * layerSettings.getLineSize(true));
        // Each size is scaled by 2.834645669291339 and rounded, so a line size of 2.0 gives
        // rint(5.67) = 6. A type of 0 means that element is not drawn, and its size counts as 0.
        if (layerSettings.getLineType(true) == 0) 
        	lpr = 0;

        int lpc = (int)Math.rint(2.834645669291339 * layerSettings.getCoordSize(true));
        if (layerSettings.getCoordType(true) == 0) 
        	lpc = 0;

        int lps = (int)Math.rint(2.834645669291339 * layerSettings.getSpecSymbolSize(true));
        if (layerSettings.getSpecSymbolType(true) == 0) 
        	lps = 0;
        
        int toX, toY;
        
        lpr = Math.max(lpr, lps);
        toX = lpr/2+1;
        if (toX > 5) 
        	toX = 5;
        lpc = Math.max(lpr, lpc);
        toY = lpc/2+1;
        if (toY > 5) 
        	toY = 5;

        // Fill, line and point are drawn in that order, so later elements lie on top. Fill and
        // line use toX for both insets, and toY only places the vertex mark. A fill type of 1
        // means no fill patch is drawn.
        if (layerSettings.getFillType(true) != 1)
            drawFillGO(toX, toX);
            
        if (layerSettings.getLineType(true) != 0)
            drawLineGO(toX, toX);

        if (layerSettings.getCoordType(true) != 0)
            drawPoint(toY);
        
        if (layerSettings.getEnableSymbolMode(true))
            drawSymbolGO();

        ((Graphics2D)g).setStroke(new BasicStroke(0.2f));
        // The badge for the active layer is an 11 by 10 white box in the bottom-right corner, at
        // (20, 13) for the 32 by 24 size, with the letter in dark red.
        if (((ClientLayerValue)layerObject.getObjectValue()).isActive())
		{
        	g.setColor(Color.white);
        	g.fillRect(bw-12, bh-11, 11, 10);
        	g.setColor(Color.black);
        	((Graphics2D)g).setStroke(new BasicStroke());
        	g.drawRect(bw-12, bh-11, 10, 9);
			g.setColor(Color.red.darker());
			g.drawString("a", bw-9, bh-3);
		}
    }
 
    /**
     * Builds a four-corner polygon; with bw 32, bh 24 and inset 4, the corners are (0, -12), (8,
     * -12), (8, 16) and (0, 16) in the coordinates passed to the renderer.
     */
    private void drawFillGO(int toX, int toY)
    {
        Coordinate map = CoordinateFactory.newAdvancedCoordinate(2); 
        map.setSettings(ms);


        GPPolygon ft = new GPPolygon();
        ft.setParent(map); 
        ft.addPoint(CoordinateFactory.newAdvancedCoordinate(0.0, -bw/2+toX));
        ft.addPoint(CoordinateFactory.newAdvancedCoordinate(bh/2-toY, -bw/2+toX));
        ft.addPoint(CoordinateFactory.newAdvancedCoordinate(bh/2-toY, bw/2));
        ft.addPoint(CoordinateFactory.newAdvancedCoordinate(0.0, bw/2));

        
        try
        {
            // Each object gets a clone so that per-object changes do not reach the layer; if
            // cloning fails, the error is reported and drawing still goes ahead.
            ft.setSettings((LineSettings)layerSettings.clone());
        }
        catch (CloneNotSupportedException ce)
        {
			Graph.it().errorMe(ce, "3104ddee19e0518e", null);
        }

        params.fill = true;
        // Text is switched off on the shared layer settings just for this draw, and the old value
        // is restored along with params.fill, so later paints and the layer itself see no change.
        Boolean b = params.settings.getShowText(false);
        params.settings.setShowText(false);
        ft.getRenderer(1).draw(params);
        params.settings.setShowText(b);
        params.fill = false;
    }

    
    private void drawPoint(int toX)
    {
        Coordinate map = CoordinateFactory.newAdvancedCoordinate(2); 
        map.setSettings(ms);

        
        // With bh 24 and inset 5, the mark sits at (-6, -11).
        Coordinate p = CoordinateFactory.newAdvancedCoordinate(-bh/4, -bw/2+toX);
        p.setParent(map);
        try
        {
            p.setSettings((LineSettings)layerSettings.clone());
        }
        catch (CloneNotSupportedException ce)
        {
			Graph.it().errorMe(ce, "1b85604299ad496f", null);
        }

        p.getRenderer(1).draw(params);
    }

    private void drawLineGO(int toX, int toY)
    {
        Coordinate map = CoordinateFactory.newAdvancedCoordinate(2); 
        map.setSettings(ms);

        
        GPLineString lt = new GPLineString();
        lt.setParent(map); 
        // The three points follow the first three corners of the fill polygon, so the line traces
        // two of its edges.
        lt.addPoint(CoordinateFactory.newAdvancedCoordinate(0.0, -bw/2+toX));
        lt.addPoint(CoordinateFactory.newAdvancedCoordinate(bh/2-toY, -bw/2+toX));
        lt.addPoint(CoordinateFactory.newAdvancedCoordinate(bh/2-toY, bw/2));

        
        try
        {
            lt.setSettings((LineSettings)layerSettings.clone());
        }
        catch (CloneNotSupportedException ce)
        {
			Graph.it().errorMe(ce, "32ba662ccb170ec8", null);
        }

        ((LineSettings)lt.getSettings(false)).setCoordType(0);
        // Vertex type was set to 0 on the clone just before this call, the same value
        // paintComponent treats as no vertex marks, so the line carries none; drawPoint draws the
        // mark on its own.
        lt.getRenderer(1).draw(params);
    }
    
    private void drawSymbolGO()
    {
        GraphicObject sgo = new GraphicObject();
        Coordinate map = CoordinateFactory.newAdvancedCoordinate(2); 
        map.setSettings(ms);
        sgo.setParent(map); 
        GPLineString c= new GPLineString();
        // A two-point contour one unit long places the symbol at (-6, 0) for bh 24.
        c.addPoint(CoordinateFactory.newAdvancedCoordinate(-bh/4, 0.0));
        c.addPoint(CoordinateFactory.newAdvancedCoordinate(-bh/4, -1.0));
        sgo.addContour(c, true);
        try
        {
            sgo.setSettings((ObjectSettings)layerSettings.clone());
        }
        catch (CloneNotSupportedException ce)
        {
			Graph.it().errorMe(ce, "687c058ce3d8a35a", null);
        }

        sgo.getSettings(true).setGeneralizationLimit(20);
        sgo.getSettings(true).setSymbolType(layerSettings.getSymbolType(true));
        sgo.getSettings(true).setSymbolSize(layerSettings.getSymbolSize(true));
        sgo.getSettings(true).setSymbolColor(layerSettings.getSymbolColor(true));
        // drawMode is switched to SYMBOL_MODE only for the symbol and restored, since params is shared with
        // every later paint.
        int t = params.drawMode;
        params.drawMode = DrawParameters.SYMBOL_MODE;
        sgo.getRenderer(1).draw(params);
        params.drawMode = t;
    }
}
