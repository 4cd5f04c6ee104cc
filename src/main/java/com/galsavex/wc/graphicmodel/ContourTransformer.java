/*
 * Converts a graphic primitive into a points, line-string or polygon primitive. Each conversion
 * builds a new object of the target type, gives it the source's settings and parent, adds a
 * clone() of every source point and marks it selected. rotatePoints is then called with the scale.
 * When no new primitive is built, the input itself is the result and a message dialog is shown
 * over the given component. Exceptions are printed and swallowed.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ContourTransformer {
    public static GraphicPrimitive toGPPoints(GraphicPrimitive c, Component comp, int scale) {

        GraphicPrimitive cnew = c;
        try {

            // Only non-text primitives with at least one point are converted. Each point is added
            // as its clone() rather than as the source's own Coordinate object.
            if (c != null && !(c instanceof GPText) && c.numPoints() > 0) {
                cnew = new GPPoints();
                ((GPPoints) cnew).setSettings(c.getSettings(false));
                cnew.setParent(c.getParent());
                for (int i = 0; i < c.numPoints(); i++) {
                    ((GPPoints) cnew).addPoint(c.getPoint(i).clone());
                }
                cnew.setSelected(true, true);
            }
            // This runs on whatever cnew holds, so an input that was not converted gets
            // rotatePoints as well.
            cnew.rotatePoints(scale);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Equality with the input here means no new primitive was built. A failure after the new
        // primitive was created is only printed and shows no dialog.
        if (c.equals(cnew)) {
            JOptionPane.showMessageDialog(comp, "Unable to transform the contour");
        }
        return cnew;
    }

    public static GraphicPrimitive toGPLineString(GraphicPrimitive c, Component comp, int scale) {
        GraphicPrimitive cnew = c;
        try {
            // Unlike the other two conversions, images are also left unconverted here.
            if (c != null && !(c instanceof GPText) && !(c instanceof GPImage) && c.numPoints() > 0) {
                cnew = new GPLineString();
                ((GPLineString) cnew).setParent(c.getParent());
                ((GPLineString) cnew).setSettings(c.getSettings(false));
                for (int i = 0; i < c.numPoints(); i++) {
                    ((GPLineString) cnew).addPoint(c.getPoint(i).clone());
                }
                cnew.setSelected(true, true);
            }
            cnew.rotatePoints(scale);
            // This step exists only in the line-string conversion: every point of the result that
            // reports isActive(false) gets setActive(false, false).
            for (Iterator iter = cnew.getPoints(); iter.hasNext();) {
                Coordinate p = (Coordinate) iter.next();
                if (p.isActive(false)) {
                    p.setActive(false, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (c.equals(cnew)) {
            JOptionPane.showMessageDialog(comp, "Unable to transform the contour");
        }
        return cnew;
    }
    
     public static GraphicPrimitive toGPPolygon(GraphicPrimitive c, Component comp, int scale) {
        GraphicPrimitive cnew = c;
        try {

            if (c != null && !(c instanceof GPText) && c.numPoints()>0) {
                cnew = new GPPolygon();
                ((GPPolygon) cnew).setSettings(c.getSettings(false));
                cnew.setParent(c.getParent());
                for (int i = 0; i < c.numPoints(); i++) {
                    ((GPPolygon) cnew).addPoint(c.getPoint(i).clone());
                }
                cnew.setSelected(true, true);
            }
            cnew.rotatePoints(scale);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (c.equals(cnew)) {
            JOptionPane.showMessageDialog(comp, "Unable to transform the contour");
        }
        return cnew;
   } 



}
