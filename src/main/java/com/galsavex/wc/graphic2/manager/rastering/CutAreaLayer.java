/*
 * Paints the cut overlay over the raster. When the model is in cut mode and holds at least three
 * raster points, it joins them into a closed polygon scaled to the panel's zoom. It outlines that
 * polygon in dark blue and dims everything in the clip region outside it with half-transparent
 * gray. The mode and points are read through the controller's model, and the scale from the panel,
 * on every repaint.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class CutAreaLayer extends JPanel {
    private RasterPanel panel;

    private RasterController controller;

    public CutAreaLayer(RasterPanel panel,RasterController controller) {
        this.panel = panel;
        this.controller = controller;
    }

    @Override
    public void paintComponent(Graphics g) {
        if(controller.getRasterModel().getRasterMode()==RasterModel.RMODE_CUT){
            ArrayList<RasterPoint> rs = controller.getRasterModel().getRasterPoints();
            if(rs.size()>2){
                Rectangle bounds = g.getClipBounds();
                GeneralPath p=null;
                // getScaleCoeff is treated as a percentage, so 150 becomes a factor of 1.5 applied
                // to each point's x and y.
                float scale= (float)(panel.getScaleCoeff()/100d);
                for (Iterator<RasterPoint> iterator = rs.iterator(); iterator.hasNext();) {
                    RasterPoint dot = iterator.next();
                    if(p==null){
                        p=new GeneralPath();
                        p.moveTo(dot.x*scale, dot.y*scale);
                    }else{
                        p.lineTo(dot.x*scale, dot.y*scale);
                    }
                }
                if(p!=null){
                    p.closePath();
                    // The shaded region is the clip bounds with the polygon cut out of it.
                    Area area = new Area(bounds);
                    area.subtract(new Area(p));
                    g.setColor(Color.BLUE.darker().darker());
                    ((Graphics2D)g).draw(p);
                    g.setColor(Color.GRAY);
                    // The previous composite is saved so the 50% alpha applies only to this fill.
                    final Composite pComposite = ((Graphics2D)g).getComposite();
                    ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                    ((Graphics2D)g).fill(area);
                    ((Graphics2D)g).setComposite(pComposite);
                }
            }
        }
    }
}
