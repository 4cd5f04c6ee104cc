/*
 * Mouse-driven polyline tool. Each single press records a vertex in unzoomed panel pixels and
 * rebuilds a preview GraphicObject kept in rgp.creatingFeature. Mouse moves rewrite the last
 * vertex so the segment follows the cursor. A double click builds the final editable line from all
 * but that trailing vertex, adds and selects it, then clears the preview. When the map's
 * attach-to-points setting is on, every vertex is first snapped through attach. escape discards
 * the points and the preview.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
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

public class CreateLineAction implements MouseListener,MouseMotionListener, Escapable {

    /**
     * Vertices in unzoomed pixels, null while no line is in progress; the last entry is the
     * floating vertex that follows the cursor.
     */
    ArrayList points;

    public void mouseClicked(final MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        // A double click finishes the line. Trace: press A gives [A, A]; moving to B and pressing
        // gives [A, B, B]; the first press of a double click at C gives [A, B, C, C]; the loop
        // below skips the last entry and keeps A, B, C.
        if(e.getClickCount() == 2) {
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
                    // Only the final line marks its vertices editable; the preview built in
                    // mousePressed leaves them as created.
                    coord.setEditable(true);
                    coords.add(coord);
                }
                GraphicObject fo = new GraphicObject();
                GPLineString gpLine = new GPLineString();
                gpLine.setEditable(true);
                fo.setEditable(true);
                gpLine.addPoints(coords);
                if(rgp.getMap().isRoundCoords())
                    gpLine.roundCoords(rgp.getMap().getDrawParameters().coordPrec);
                fo.addContour(gpLine,true);
                fo.setActive(true, true);
                rgp.addFeature(fo);
                rgp.getPaintSettingsViewer().work(null,gpLine);
                ArrayList array = new ArrayList(1);
                array.add(fo);
                // Clears the previous selection, then selects only the new object within its
                // bound.
                rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap, array, fo.getBound(), rgp.selectionCenter.stm, 10);
                fo.setVisible(true);
                // The preview is released here and points is reset below, so the next press starts
                // a new line.
                rgp.creatingFeature = null;
                GraphicUtils.calculateCoordNums(rgp.getMap(),fo,-1,true);
                rgp.paint(0);

                points = null;
            }
        }
        // Runs after every click, single or double, whether or not a line was finished.
        rgp.getChangeCenter().firePropertyChange("mode",null, new Integer(100));
        rgp.actionManager.setMode(0);
    }

    public void mousePressed(final MouseEvent e) {
        if(e.getClickCount() == 1) {
            AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
            Point l = e.getPoint();
            // Screen pixels are divided by zoom and truncated; for example, x 250 at zoom 2.0
            // becomes 125.
            l.x = (int)(l.x/rgp.getZoom());
            l.y = (int)(l.y/rgp.getZoom());
            // The first press stores the point twice: one fixed vertex, and one floating vertex
            // that mouseMoved rewrites.
            if(points == null){
                points = new ArrayList();
                points.add(l);
            }
            points.add(l);
            ArrayList coords = new ArrayList();
            // The whole preview is rebuilt on every press, and every vertex is snapped again.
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
            fo.setCalculatedCoordsNum(true);
            fo.setCreateCoordsTexts(true);
            GPLineString gpLine = new GPLineString();
            gpLine.setEditable(true);
            gpLine.addPoints(coords);
            if(rgp.getMap().isRoundCoords())
                    gpLine.roundCoords(rgp.getMap().getDrawParameters().coordPrec);
            fo.addContour(gpLine,true);
            fo.setActive(true, true);
            // The preview only receives the active layer as its parent here; the panel reaches it
            // through creatingFeature until the double click.
            fo.setParent(rgp.getMap().getActiveLayer());
            rgp.creatingFeature = fo;
        }
    }

    public void mouseReleased(final MouseEvent e) {

    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }

    public void mouseDragged(final MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        if(points != null){
            // Relies on the creatingFeature set by the press that created points; contour point
            // size - 1 is the floating vertex.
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
            fo.getContour(0).setPoint(points.size() - 1, coord);
            points.set(points.size() - 1, l);
            rgp.paint(0);
        }
    }

    public void escape(Object o) {
        points = null;
        if(o instanceof AbstractSpecificRGP) {
            ((AbstractSpecificRGP)o).creatingFeature = null;
        }
    }

    private Coordinate attach(Point point, AbstractSpecificRGP rgp) {
        Coordinate coord = rgp.convertPointToCoord(point);
        // The snap search box extends 6 / scale on each side of the cursor's coordinate; at scale
        // 2 that is ±3 coordinate units.
        AdvancedCoordinate coord1 = CoordinateFactory.newAdvancedCoordinate(coord.getX() - 6.0/rgp.getMap().getScale(), coord.getY() - 6.0/rgp.getMap().getScale());
        AdvancedCoordinate coord2 = CoordinateFactory.newAdvancedCoordinate(coord.getX() + 6.0/rgp.getMap().getScale(), coord.getY() + 6.0/rgp.getMap().getScale());
        BoundRect bound = new BoundRect(coord1,coord2);
        // Any failure during the lookup is printed and becomes null, so callers fall back to the
        // unsnapped coordinate.
        try {
            return rgp.getMap().getAttach(bound,true,rgp.creatingFeature);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
