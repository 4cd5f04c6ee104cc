/*
 * Measures a polyline the user clicks on the map and shows its length, and for non-geographic CRSs
 * its area, in the status bar. Left releases add vertices, a right release removes the last one,
 * and mouse moves track a cursor point, optionally snapped to nearby map geometry. Each change
 * recomputes the label in updateLblLength and publishes the text through a property change event.
 * A double click turns on a dashed closing segment, and the label then includes the closing
 * length. points holds the confirmed vertices. points2 holds a copy of them plus the cursor
 * position and is used only for the area.
 */
package com.galsavex.wc.graphic2.manager.selection;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

public class MeasurementPlain {
    private GraphicPanel gp;
    private GPPolygon points = new GPPolygon(); // текущие точки измерения
    private GPPolygon points2 = new GPPolygon();

    public MeasurementPlain(GraphicPanel gp) {
        this.gp = gp;	
    }

    /**
     * Set by a double click and cleared by any single click, this flag controls both the dashed
     * closing line and which second figure the label shows.
     */
    boolean isToDrawDash = false;
    
    public void theMouseClicked(MouseEvent e) {
    	if(e.getClickCount() == 2) {
    		isToDrawDash = true;
            // The label is recomputed after the flag is set, so its second value switches to the
            // total including the closing segment.
            Graph.it().getCPane().repaint();
            updateLblLength();
            
    	}else {
    		isToDrawDash = false;
    	}
    }
 
  
    public void completeMeasure() {
        // The label is cleared, and the empty text published, only when Graph.it().is(false)
        // holds. The repaint below also depends on that check.
        if (Graph.it().is(false)) { 
        	GraphicPanel curPane =  Graph.it().getCPane();
            curPane.getMyWCInternalFrame().statusComponents.getLblLength().setText("");
            curPane.getMyWCInternalFrame().statusComponents.getLblLength().setToolTipText(curPane.getMyWCInternalFrame().statusComponents.getLblLength().getText());            
            Graph.it().getPCS().firePropertyChange("1b3fada534f64d2e", gp, curPane.getMyWCInternalFrame().statusComponents.getLblLength().getText()); 
        }
        boolean changed = false;
        if (Graph.it().is(false) && points.numPoints() > 0)  changed = true;
        points.clearPoints();
        points2.clearPoints();
        currentPoint = null;
        if (changed) Graph.it().getCPane().repaint();
    }

    public boolean isInAction() { return points.numPoints() > 0; }

    /**
     * This clears the same measurement state as completeMeasure but leaves the label, the event
     * and the repaint untouched.
     */
    public void clearMeassure() {
        points.clearPoints();
        points2.clearPoints();
        currentPoint = null;
    }
    
    public void theMouseReleased(MouseEvent e) {
        // Unlike the left-button branch, undo runs even when no release point is recorded. Its
        // label update empties the label once no vertices remain.
        if (e.getButton() == MouseEvent.BUTTON3 && points.numPoints() > 0) {
            points.delPoint(points.numPoints()-1);
            if(points.numPoints() == 0 )currentPoint = null;
            updateLblLength();
            gp.repaint();
        }
        else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() < 2) {
        	if (gp.gPt.getReleasePoint() == null) return;
            // currentPoint, when set, may already be snapped by theMouseMoved, so the added vertex
            // lands on the snapped position.
            if (currentPoint != null) 
                points.addPoint(currentPoint);
            else {
               Coordinate coord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getReleasePoint(), gp);                                
               points.addPoint(coord);
            }
            // A single vertex has no length yet, so the label is left alone until there are two.
            if(points.numPoints() > 1)
              updateLblLength();
            // for area
            points2 = (GPPolygon)points.clone();
            gp.repaint();
        }
    }

    Coordinate currentPoint;
    private Integer top = null;
    private Integer left = null;

    /**
     * With no vertices the label is emptied. Otherwise sum is the length along all confirmed
     * segments, currentPointLength runs from the last vertex to the cursor, and closingLength runs
     * from the last vertex back to the first. For segments of 300 and 400, a cursor 200 away and a
     * closing run of 500, the values are 700, 900 with the cursor, 200 and 500.
     */
    private void updateLblLength() {
        if(points.numPoints() == 0) {
            gp.getMyWCInternalFrame().statusComponents.getLblLength().setText("");
            gp.getMyWCInternalFrame().statusComponents.getLblLength().setToolTipText(gp.getMyWCInternalFrame().statusComponents.getLblLength().getText());
            Graph.it().getPCS().firePropertyChange("1b3fada534f64d2e", gp, gp.getMyWCInternalFrame().statusComponents.getLblLength().getText());
        }
        else {
            Coordinate p1 = points.getPoint(points.numPoints()-1);
            double sum = 0.0;
            if(points.numPoints() > 1) {
                for(int i=0;i < points.numPoints()-1;i++) 
                {
                    Coordinate c1 = points.getPoint(i);
                    Coordinate c2 = points.getPoint(i+1);
                    sum += ProjectionTransform.getLenght(gp.getMMap().getCurrentCRS(),c1, c2);
                }
            }
            
            double currentPointLength = ProjectionTransform.getLenght(gp.getMMap().getCurrentCRS(), p1, currentPoint);             
            double summarizedLength   = sum;                        
            double summarizedLengthWithCurrentPoint = sum +  currentPointLength;
            double closingLength = ProjectionTransform.getLenght(gp.getMMap().getCurrentCRS(), p1, points.getPoint(0));

            // The option index is read with 1 for a geographic CRS and 0 otherwise. Index 0
            // divides all the lengths by 1000, so 2500 becomes 2.5.
            if(gp.getMyWCInternalFrame().statusComponents.getCriteriaButtonSelectedIndex(gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS ? 1 : 0) == 0) {
                summarizedLengthWithCurrentPoint = summarizedLengthWithCurrentPoint/1000;
                closingLength                    = closingLength/1000;
                currentPointLength               = currentPointLength/1000;
                summarizedLength = summarizedLength / 1000;                
            }
            
             
            // Index 0 or 1 shows whole numbers, 2 shows two decimals and 3 shows three. Any other
            // index keeps the locale's default digits.
            int localMeasurement = gp.getMyWCInternalFrame().statusComponents.getCriteriaButtonSelectedIndex(gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS ? 1 : 0);
            NumberFormat f = NumberFormat.getInstance(Graph.it().getCurrentLocale());
            switch(localMeasurement)  {
              case 0 :
		                      f.setMaximumFractionDigits(0);
		                      f.setMinimumFractionDigits(0);
                              break;
              case 1 :
                              f.setMaximumFractionDigits(0);
                              f.setMinimumFractionDigits(0);
                              break;
              case 2 :
                              f.setMaximumFractionDigits(2);
                              f.setMinimumFractionDigits(2);
                              break;
              case 3 :    
                              f.setMaximumFractionDigits(3);
                              f.setMinimumFractionDigits(3);  
                              break;
            }
                       
            // The area uses the confirmed vertices plus the cursor converted straight from its
            // pixel position, so it is not snapped. The area is not divided by 1000.
            points2 = (GPPolygon)points.clone();
            Coordinate currPoint =  MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);
            points2.addPoint(currPoint );
            
            // With dynamic measure on, the first value includes the cursor segment. The value
            // after the colon is the cursor segment alone, or, after a double click, the full
            // closed length. The area part is left out for a geographic CRS.
            gp.getMyWCInternalFrame().statusComponents.getLblLength().setText( new StringBuffer()
                              .append(" длина:").append(  Graph.it().optionsValue.getIsDinamicMeasure() ? f.format(summarizedLengthWithCurrentPoint) : f.format(summarizedLength))
                              .append(Graph.it().optionsValue.getIsDinamicMeasure() ? ":" +  (f.format(!isToDrawDash ? currentPointLength : summarizedLengthWithCurrentPoint + closingLength)) : "" )
                              .append(gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS ? "" : ", площадь: " ).append(gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS ? "" : f.format(points2.area()))
                              .toString());

            gp.getMyWCInternalFrame().statusComponents.getLblLength().setToolTipText(gp.getMyWCInternalFrame().statusComponents.getLblLength().getText());
            
            // Listeners receive exactly the text shown in the label, with gp as the source.
            Graph.it().getPCS().firePropertyChange("1b3fada534f64d2e", gp, gp.getMyWCInternalFrame().statusComponents.getLblLength().getText());
     
        }
    }
     
    public void theMouseMoved(MouseEvent e) {
        if (gp.gPt.getPressPoint() == null) return;
        // The cursor is tracked only once a vertex exists. Before that, release converts its own
        // point.
        if (points.numPoints() > 0) {
            currentPoint = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);
            if(Graph.it().optionsValue.getStickPoints() ){
            	// Dividing the pixel sensitivity by the scale gives map units. With a sensitivity
            	// of 5 and a scale of 2 the tolerance is 2.5, so the search box is 5 units wide
            	// around the cursor.
            	double meters = (Graph.it().getGen().stickPointsSensitivity/gp.getScale());
            	
            	double minX = currentPoint.getX() - meters;
            	double maxX = currentPoint.getX() + meters;            	
            	double minY = currentPoint.getY() - meters;
            	double maxY = currentPoint.getY() + meters;
            	BoundRect br = new BoundRect(minX, minY, maxX, maxY);
            	
            	Coordinate attach = null;
            	try {
					attach = gp.getMMap().getAttach( br,  Graph.it().optionsValue.getGlobalSearch(), null);
                    // When no attach point is found, the raw cursor position stays. On an
                    // exception the error is shown and the cursor also stays unsnapped.
                    if(attach != null)
            		   currentPoint = attach;
				} catch (Exception e1) {
					Graph.it().showError(e1);
				}
            }
            updateLblLength();
            gp.repaint();
        }
    }

    /**
     * Vertices are drawn in red as an open polyline. A solid segment follows the cursor, and the
     * dashed last-to-first segment appears only after a double click. Every point is shifted by
     * left() and top().
     */
    public void draw(Graphics2D g2D) {
        int n = points.numPoints();
        if (n > 0) {
        	 java.awt.Color temp = g2D.getColor();
             g2D.setColor(Color.red);
             int xp[] = new int[n];
             int yp[] = new int[n];
             for (int i = 0; i < n; i++) {
                 xp[i] = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(i), gp).x + left();
                 yp[i] = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(i), gp).y + top();
             }
             g2D.drawPolyline(xp, yp, n);
             Point p1;
             if (currentPoint != null) {
                 p1 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(n-1), gp);
                 Point p2 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), currentPoint, gp);
                 g2D.drawLine(p1.x + left(), p1.y + top(), p2.x + left(), p2.y + top());
             }
             
             if( isToDrawDash ) {
            	 Stroke orig  = g2D.getStroke();
            	 g2D.setStroke(Graph.it().getGen().dashed);
                 Point p11 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(n-1), gp);
                 Point p22 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(0), gp);
                 //Dash
            	 g2D.drawLine(p11.x + left(), p11.y + top(), p22.x + left(), p22.y + top());
                 // The stroke is restored so the later drawing on g2D is not dashed.
                 g2D.setStroke(orig);
             }
             g2D.setColor(temp);
         }
     }
    
    /**
     * A non-null value replaces the panel's top offset in draw; null goes back to gp.getTop().
     */
    public void setTop(Integer top){
    	this.top = top;
    }
    
    /**
     * The same rule applies to left, with gp.getLeft() as the fallback.
     */
    public void setLeft(Integer left){
    	this.left= left;
    }
    
    private int top(){
    	if(this.top == null)
    		return gp.getTop();
    	else
    		return top;
    }
    
    private int left(){
    	if(left == null)
    		return gp.getLeft();
    	else
    		return left;
    }
}
