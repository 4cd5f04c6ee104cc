/*
 * Mouse-driven polygon tool with the same flow as the line tool. Single presses add vertices in
 * unzoomed pixels and rebuild a GPPolygon preview held in rgp.creatingFeature. Mouse moves drag
 * the trailing vertex to the cursor. A double click turns all but that trailing vertex into an
 * editable polygon, adds and selects it, and clears the preview. Vertices snap through attach when
 * the map's attach-to-points setting is on. After a vertex change, both the contour's and the
 * object's Java primitives are reset.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

public class CreatePolygonAction implements MouseListener,MouseMotionListener, Escapable {

    /**
     * Clicked vertices in unzoomed pixels, null between polygons; the final entry is the one
     * mouseMoved rewrites.
     */
    private ArrayList points;

    public void mouseClicked(MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        if(e.getClickCount() == 2) {
            // At least two stored points are required. The trailing floating point is skipped
            // below, so [A, B, C, C] yields vertices A, B, C.
            if(points != null && points.size() > 1) {
                ArrayList coords = new ArrayList();
                for(int i = 0; i < points.size() - 1; i++){
                    Point l = (Point)points.get(i);
                    Coordinate coord = null;
                    if(((MapSettings)rgp.getMap().getSettings(false)).getAttachToPoints()) {
                        coord = attach(l,rgp);
                    }
                    if(coord == null){
                        coord = rgp.convertPointToCoord(l);
                    }
                    coord.setEditable(true);
                    coords.add(coord);
                }
                GraphicObject fo = new GraphicObject();
                GPPolygon gpPoly = new GPPolygon();
                gpPoly.setEditable(true);
                fo.setEditable(true);
                gpPoly.addPoints(coords);
                if(rgp.getMap().isRoundCoords())
                    gpPoly.roundCoords(rgp.getMap().getDrawParameters().coordPrec);
                fo.addContour(gpPoly,true);
                fo.setActive(true, true);
                fo.setEditable(true);
                rgp.addFeature(fo);
                // Unlike the line tool, this passes the whole object to the paint settings viewer
                // instead of the contour.
                rgp.getPaintSettingsViewer().work(null, fo);
                ArrayList array = new ArrayList(1);
                array.add(fo);
                rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap, array, fo.getBound(), rgp.selectionCenter.stm, 10);
                fo.setVisible(true);
                rgp.creatingFeature = null;
                // The primitives are reset once the final vertices and rounding are in place,
                // matching what mouseMoved does after each vertex change.
                gpPoly.resetJavaPrimitive();
                fo.resetJavaPrimitive();

                GraphicUtils.calculateCoordNums(rgp.getMap(), fo,-1,true);
                rgp.paint(2);

                points = null;
            }
        }
        // Executes for every click, not only for a finishing double click.
        rgp.getChangeCenter().firePropertyChange("mode",null, new Integer(100));
        rgp.actionManager.setMode(0);
    }

    public void mousePressed(MouseEvent e) {
        if(e.getClickCount() == 1) {
            AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
            Point l = e.getPoint();
            // Pixels are unzoomed by integer truncation; for example, y 301 at zoom 2.0 becomes
            // 150.
            l.x = (int)(l.x/rgp.getZoom());
            l.y = (int)(l.y/rgp.getZoom());
            // The first press adds the point twice, so there is a fixed first vertex and a
            // floating one from the start.
            if(points == null){
                points = new ArrayList();
                points.add(l);
            }
            points.add(l);
            ArrayList coords = new ArrayList();
            for(int i = 0; i < points.size(); i++) {
                Point point = (Point)points.get(i);
                Coordinate coord = null;
                if(((MapSettings)rgp.getMap().getSettings(false)).getAttachToPoints()) {
                    coord = attach(point,rgp);
                }
                if(coord == null){
                    coord = rgp.convertPointToCoord(point);
                }
                coords.add(coord);
            }
            GraphicObject fo = new GraphicObject();
            // The preview gets calculated coordinate numbers but, unlike the line preview, does
            // not enable coordinate texts.
            fo.setCalculatedCoordsNum(true);
            GPPolygon gpPoly = new GPPolygon();
            gpPoly.setEditable(true);
            gpPoly.addPoints(coords);
            if(rgp.getMap().isRoundCoords())
                gpPoly.roundCoords(rgp.getMap().getDrawParameters().coordPrec);
            fo.addContour(gpPoly,true);
            fo.setActive(true, true);
            fo.setParent(rgp.getMap().getActiveLayer());
            rgp.creatingFeature = fo;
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
        if(points != null) {
            GraphicObject fo = rgp.creatingFeature;
            int x = (int)(e.getX()/rgp.getZoom());
            int y = (int)(e.getY()/rgp.getZoom());
            Point l = new Point(x,y);
            Coordinate coord = null;
            if(((MapSettings)rgp.getMap().getSettings(false)).getAttachToPoints()) {
                coord = attach(l,rgp);
            }
            if(coord == null){
                coord = rgp.convertPointToCoord(l);
            }
            // Contour point size - 1 of the preview moves to the cursor; the primitives are then
            // reset before repainting.
            fo.getContour(0).setPoint(points.size() - 1, coord);
            fo.getContour(0).resetJavaPrimitive();
            points.set(points.size() - 1, l);
            fo.resetJavaPrimitive();
            rgp.paint(0);
        }
    }

    /**
     * Clears the stored points and, when given the panel, its preview, so the next press starts a
     * new polygon.
     */
    public void escape(Object o) {
        points = null;
        if(o instanceof AbstractSpecificRGP) {
            ((AbstractSpecificRGP)o).creatingFeature = null;
        }
    }

    private Coordinate attach(Point point, AbstractSpecificRGP rgp) {
        Coordinate coord = rgp.convertPointToCoord(point);
        // The search box spans 6 / scale on each side of the cursor's coordinate, so at scale 3 it
        // is ±2 in coordinate units.
        AdvancedCoordinate coord1 = CoordinateFactory.newAdvancedCoordinate(coord.getX() - 6.0/rgp.getMap().getScale(), coord.getY() - 6.0/rgp.getMap().getScale());
        AdvancedCoordinate coord2 = CoordinateFactory.newAdvancedCoordinate(coord.getX() + 6.0/rgp.getMap().getScale(), coord.getY() + 6.0/rgp.getMap().getScale());
        com.galsavex.wc.graphicmodel.BoundRect bound = new com.galsavex.wc.graphicmodel.BoundRect(coord1,coord2);
        // An exception from the lookup is printed and turned into null, so the caller uses the
        // plain converted coordinate.
        try {
            return rgp.getMap().getAttach(bound,true,rgp.creatingFeature);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
