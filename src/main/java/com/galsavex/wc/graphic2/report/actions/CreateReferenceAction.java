/*
 * Mouse-driven tool that builds a GFReference. The first press fixes an anchor, and every press
 * rebuilds the reference: first the anchor, then each stored point, with a floating last point
 * that mouseMoved keeps on the cursor. A DrawParameters is made from the panel so the reference's
 * text renderer can compute its bound. A double click drops the last contour entry, adds and
 * selects the object, and resets the tool. There is no snapping here.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

public class CreateReferenceAction implements MouseListener, MouseMotionListener, Escapable {

    /**
     * Anchor of the reference, set by the first press; null means no reference is in progress.
     */
    Point mainPoint;
    /**
     * Points after the anchor, starting with a copy of it; the last entry follows the cursor.
     */
    ArrayList points = new ArrayList();

    public void mouseClicked(MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        if(e.getClickCount() == 2) {
            // Requires a creatingFeature left by an earlier press.
            GraphicObject go = rgp.creatingFeature;
            go.setEditable(true);
            GFReference gpref = (GFReference)go.getContour(0);
            // Drops the last entry of the reference's contour list before the bound is
            // recalculated and the object is added.
            gpref.getContoursList().remove(gpref.getContoursList().size()-1);
            go.recalculateBound();
            rgp.addFeature(go);
            rgp.getPaintSettingsViewer().work(null,gpref);
            ArrayList array = new ArrayList(1);
            array.add(go);
            rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
            rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap, array, go.getBound(), rgp.selectionCenter.stm, 10);
            go.setVisible(true);
            rgp.creatingFeature = null;
            mainPoint = null;
            points.clear();
            rgp.paint(2);
            // Unlike the line and polygon tools, the mode reset happens here only on a double
            // click.
            rgp.getChangeCenter().firePropertyChange("mode",null, new Integer(100));
            rgp.actionManager.setMode(0);
        }
    }

    public void mousePressed(MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        if(e.getClickCount() == 1) {
            Point p = e.getPoint();
            p.x = (int)(p.x/rgp.getZoom());
            p.y = (int)(p.y/rgp.getZoom());
            if(mainPoint == null) {
                mainPoint = new Point();
                mainPoint.x = (int)p.getX();
                mainPoint.y = (int)p.getY();
                points.add(p);
            } else {
                points.add(p);
            }
            // The reference is rebuilt from the anchor and all points on every press, so points
            // [A, B] give contour points A, A, B.
            Coordinate c = rgp.convertPointToCoord(mainPoint);
            c.setEditable(true);
            ArrayList c1 = new ArrayList();
            for(int i = 0; i < points.size(); i++) {
                Coordinate cood = rgp.convertPointToCoord((Point)points.get(i));
                cood.setEditable(true);
                c1.add(cood);
            }
            GFReference gpref = new GFReference();
            gpref.addPoint(c);
            for(int i = 0; i < c1.size(); i++) {
                gpref.addPoint((Coordinate)c1.get(i));
            }
            if(rgp.getMap().isRoundCoords())
                   gpref.roundCoords(rgp.getMap().getDrawParameters().coordPrec);
            // A one-off DrawParameters built from the panel's graphics and the map's width,
            // height, center and scale lets the renderer compute the reference's bound.
            DrawParameters param = new DrawParameters((Graphics2D)rgp.getGraphics(), rgp.getMap().getWidth(), rgp.getMap().getHeight(), rgp.getMap().getCenter(), rgp.getMap().getScale(), false);
            param.settings = new LayerSettings();
            param.drawMode = DrawParameters.NORMAL_MODE;
            gpref.setActive(true, true);
            gpref.setVisible(true);
            gpref.setEditable(true);
            GraphicObject go = new GraphicObject();
            go.setCalculatedCoordsNum(true);
            go.addContour(gpref,true);
            go.setParent(rgp.getMap());
            ((GPTextRenderer)(Object)gpref.getRenderer(true)).calculateBound(param);
            go.setActive(true, true);
            rgp.creatingFeature = go;
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        if(mainPoint != null) {
            GraphicObject go = rgp.creatingFeature;
            Point p = e.getPoint();
            p.x = (int)(p.x/rgp.getZoom());
            p.y = (int)(p.y/rgp.getZoom());
            Coordinate coord = rgp.convertPointToCoord(p);
            ((GFReference)go.getContour(0)).setPoint(points.size(), coord);
            points.set(points.size()-1, p);
            rgp.paint(0);
        }
    }

    public void escape(Object o) {
        mainPoint = null;
        points.clear();
        if(o instanceof AbstractSpecificRGP) {
            ((AbstractSpecificRGP)o).creatingFeature = null;
        }
    }
}
