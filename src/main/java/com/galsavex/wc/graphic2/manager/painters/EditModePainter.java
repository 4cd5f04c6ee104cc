/*
 * Paints the object being edited in a GraphicPanel together with editing aids. draw sets up the
 * map's DrawParameters, renders the current object filled and then outlined, renders the overlay
 * objects the same way, draws the object held by the rotator or, failing that, the scaler, and
 * then calls drawMyOwnStuff. drawMyOwnStuff adds markers from the object's GOState: a cross at the
 * pre-drag coordinate, an X at the twin coordinate and an arrow between the two capture
 * coordinates with length and angle labels. Colors come from a name-keyed table filled by
 * initColors, and every marker gets its screen position from MeasureConverter.getPointByCoord.
 */
package com.galsavex.wc.graphic2.manager.painters;

import com.galsavex.wc.graphic2.manager.actions.RotationChoiceAction;
import com.galsavex.wc.graphic2.manager.actions.ScalingChoiceAction;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.swing.Arrow;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class EditModePainter implements GraphicFeaturePainter {

    /**
     * Supplies the current object, overlay objects, map, editor and frame that all drawing reads.
     */
    private GraphicPanel gp;
    /**
     * One-pixel stroke, set again after markers drawn with the thicker stroke.
     */
    private BasicStroke baseStroke = null;
    /**
     * Two-pixel stroke used for the twin-coordinate X.
     */
    private BasicStroke adnlStroke = null;
    /**
     * Maps color names such as clrDefault to Color values; an unknown name gives black.
     */
    private Hashtable hashColors = new Hashtable();
    
    public EditModePainter(GraphicPanel gp) {
        this.gp = gp;
        
        // Order matters: entry i becomes the color of the i-th name in initColors, so clrDefault
        // is black, clrHighlight red and clrLight gray.
        Color [] colors = new Color [] {
                Color.black, 
                Color.red, 
                Color.blue,
                Color.cyan,
                Color.gray,
                Color.white,
                Color.red.darker().darker(),
                Color.red.brighter().brighter().brighter().brighter()
        };
        initColors(colors);        
        baseStroke = new BasicStroke(1.f);
        adnlStroke = new BasicStroke(2.f);
    }
    
    public void draw(Graphics2D g) throws Exception {
        
        // With no object under edit nothing is painted; a repaint is requested and the method
        // returns.
        if (gp.getCurGraphObj()==null) {
            gp.repaint();
            return;
        }

        gp.getCurGraphObj().resetJavaPrimitive();

        DrawParameters dp = gp.getMMap().getDrawParameters();
        dp.drawStrategy = GraphicFeatureRenderer.FULL_DRAW_STRATEGY;
        dp.isDrawTextPoints = true;
        dp.transform = null;
        dp.g = g;
        dp.drawMode = DrawParameters.NORMAL_MODE;
        dp.fill = true;
        // The current show-text setting is saved so it can be put back at the end, after text is
        // switched off for the edited object.
        boolean oldSetShowText = dp.settings.getShowText(true);
        dp.settings.setShowText(false);
        gp.getCurGraphObj().setCreateCoordsTexts(false);
        
        /**
         * add coordinate points
         */
    
        ((ClientLayerValue)gp.getCurGraphObj().getParent()).addPointsScriptContours(gp.getCurGraphObj(), dp);

        // Renderer 1 is drawn twice, first with fill on and then with fill off, so the outline
        // lies over the filled interior.
        gp.getCurGraphObj().getRenderer(1).draw(dp);
        dp.fill = false;
        gp.getCurGraphObj().getRenderer(1).draw(dp);

        DrawParameters dpX = gp.getMMap().getDrawParameters();
        
        /* draw all objects from MapOverlay over the edited graph object */
        
        for (int i=0; i<gp.getOverlayObjects().getAllObjects().size(); i++) {
            // Each overlay object is cast to GraphicObject, filled and then outlined, so overlays
            // appear above the edited object.
            Object curObj = gp.getOverlayObjects().getAllObjects().get(i);
            dpX.fill = true;
            ((GraphicObject)curObj).getRenderer(1).draw(dpX);
            dpX.fill = false;
            ((GraphicObject)curObj).getRenderer(1).draw(dpX);                
        }

        /* draw any object, situated on the rotator */

        if (Graph.it().getRotationChoiceAction().getValue("rotator")!=null) {

            // The rotator takes precedence: when one is stored the scaler is not checked, so at
            // most one of the two displayable objects is drawn.
            RotationChoiceAction.Rotator rotator = (RotationChoiceAction.Rotator)Graph.it().getRotationChoiceAction().getValue("rotator");
            if (rotator.getDisplayableObject()!=null) {
                ArrayList onePossibleObjectToDraw = new ArrayList(1);
                onePossibleObjectToDraw.add(rotator.getDisplayableObject());
                // The single object is wrapped in a one-element list and drawn through the map
                // with its parent layer's id.
                gp.getMMap().draw(g, onePossibleObjectToDraw, ((ClientLayerValue)rotator.getDisplayableObject().getParent()).getId());
            }
        }
        else
        if (Graph.it().getScalingChoiceAction().getValue("scaler")!=null) {

            ScalingChoiceAction.Scaler scaler = (ScalingChoiceAction.Scaler)Graph.it().getScalingChoiceAction().getValue("scaler");
            if (scaler.getDisplayableObject()!=null) {
                ArrayList onePossibleObjectToDraw = new ArrayList(1);
                onePossibleObjectToDraw.add(scaler.getDisplayableObject());
                gp.getMMap().draw(g, onePossibleObjectToDraw, ((ClientLayerValue)scaler.getDisplayableObject().getParent()).getId());
            }
        }

        /**
         * draw my own stuff
         */
        drawMyOwnStuff(g);
        // Own markers are drawn before the settings are restored, so they still see FULL_DRAW_STRATEGY
        // and text off.
        dp.drawStrategy = GraphicFeatureRenderer.SIMPLE_DRAW_STRATEGY;
        // The draw strategy is set to SIMPLE_DRAW_STRATEGY rather than to a saved value, while the
        // show-text setting gets its saved value back.
        dp.settings.setShowText(oldSetShowText);
    }

    /**
     * Draw my own stuff.
     */
    private void drawMyOwnStuff(Graphics2D g) {
        
        // dp is used only for the arrow's length label, which divides by its scale.
        DrawParameters dp = gp.getMMap().getDrawParameters();
        if (gp.getCurGraphObj()!=null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getSelectedPoint()!=null) {
            // selectedPoint and extraPaintPoint are converted from the same selected coordinate,
            // so they hold the same screen position.
            Point selectedPoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getSelectedPoint(), gp);                    
            Point extraPaintPoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getSelectedPoint(), gp);                    
            
            // The position text is drawn only while the object editor's mev is non-null.
            if (gp.getObjectEditor().mev!=null) {

                int x = (int)selectedPoint.getX();
                int y = (int)selectedPoint.getY();
                setColor(g, "clrDefault");
    
                g.setClip((int)extraPaintPoint.getX()-7, (int)extraPaintPoint.getY()-7, 15, 15);
                g.setClip(null);
                
                // The current-position label is written 25 px right of and 10 px below the
                // selected point, only when PCS entry 1926494 is set and the map allows
                // coordinates to be viewed.
                if (Graph.it().getPCS().get(1926494) && gp.getMMap().canViewCoords()) {

                    g.drawString(gp.getMyWCInternalFrame().statusComponents.getLblCurPos().getText(), (int)extraPaintPoint.getX()+25, (int)extraPaintPoint.getY()+10);                            
                }
            }
        }

        //now draw crosspoint at the coords of selected point before dragging
        if (gp.getCurGraphObj()!=null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getIsToDrawOldCoord() && gp.getCurGraphObj().getGOState().getOlderCoord()!=null) {
            // The pre-drag cross, drawn in clrLight with 5 px arms, also needs PCS entry 1926494.
            if (Graph.it().getPCS().get(1926494)) {
                drawCrossPoint(gp.getCurGraphObj().getGOState().getOlderCoord(), "clrLight", g, 5);
            }
        }
        
        /* selected point and jump position while extending; only the color is set */
        
        if (gp.getCurGraphObj()!=null && gp.getCurGraphObj().isEditingNow() 
        && gp.getCurGraphObj().getGOState().getSelectedPoint()!=null 
        && gp.getCurGraphObj().getGOState().getIsExtending()
        && gp.getCurGraphObj().getGOState().getJumpCoord()!=null) {
            
            Point selectedPoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getSelectedPoint(), gp);                    
            Point jumpToPoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getJumpCoord(), gp);

            setColor(g, "clrDefault");
        }

    	if (gp.getCurGraphObj()!=null && gp.getCurGraphObj().isEditingNow()) {
    	
	    	// The twin coordinate is marked with an X; its arms reach 3 px on one diagonal and 4
	    	// px on the other, e.g. at (100,50) the lines run (97,47)-(103,53) and
	    	// (104,46)-(96,54).
	    	if (gp.getCurGraphObj().getGOState().getTwinCoord() != null) {      		
	    		Point twinPoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getTwinCoord(), gp);
		            setColor(g, "clrDefault");
		            g.setStroke(adnlStroke);
		            
		            int xa = (int)twinPoint.getX();
		            int ya = (int)twinPoint.getY();
		            g.drawLine(xa-3, ya-3, xa+3, ya+3);
		            g.drawLine(xa+4, ya-4, xa-4, ya+4);
		            // Afterwards the 1 px base stroke is set, not the stroke that was active
		            // before.
		            g.setStroke(baseStroke);
	    	}
    	}

    	if (gp.getCurGraphObj()!=null && gp.getCurGraphObj().isEditingNow()) {
        	
	    	// Both capture coordinates are needed; the arrow runs from the first to the second.
	    	if (gp.getCurGraphObj().getGOState().getCaptCoord1() != null && gp.getCurGraphObj().getGOState().getCaptCoord2() != null) {
	    		Point ref1 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getCaptCoord1(), gp);
	    		Point ref2 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getCaptCoord2(), gp);
	    		drawArrow(g, ref1, ref2, dp);
	    	}
    	}    	
    }
    
    private void drawArrow(Graphics2D g, Point first, Point second, DrawParameters dp) {
    	
    	// On return the color is clrDefault and the rendering hints are as they were on entry, but
    	// the stroke stays at the base stroke.
    	setColor(g, "clrHighlight");
    	  
    	// With zero arc sizes this is a plain 6 by 6 square centered on the first point.
    	g.drawRoundRect((int)first.getX()-3, (int)first.getY()-3, 6, 6, 0, 0);
    	  
        RenderingHints oldRenderingHints = g.getRenderingHints();
        RenderingHints newRenderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        newRenderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);            
        // setRenderingHints replaces the whole hint set, so the old set is captured first and put
        // back at the end.
        g.setRenderingHints(newRenderingHints);        
        
        Arrow arr = new Arrow(first, second);
        g.setStroke(baseStroke);
        arr.draw(g);
        
		if (Graph.it().getPCS().get(1926494)) {
		
			// The label is the absolute difference of the x and y offsets: from (0,0) to (10,4) it
			// shows 6, written 8 px right of and 3 px below the second point.
			g.drawString(Math.abs(((second.x-first.x)-(second.y-first.y))) + "",  second.x+8, second.y+3);
		}
            // The straight line is drawn on top of the arrow whatever the flag.
            g.drawLine(first.x, first.y, second.x, second.y);
  
            // The length and angle labels are drawn only when PCS entry 1926494 is set.
            if (Graph.it().getPCS().get(1926494))
                drawLineLength(g, first.x, first.y, second.x, second.y, dp);

        g.setRenderingHints(oldRenderingHints);
        setColor(g, "clrDefault");
    }
    
    /**
     * Draws a cross at the given coordinate, with its values if coordinates may be viewed.
     */
    private void drawCrossPoint(Coordinate crdToRemember, String clr, Graphics2D g, int distance) {
        
        // Converts the coordinate to screen pixels; the plus has arms of distance pixels each way.
        Point crp = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), crdToRemember, gp);
        int x2 = (int)crp.getX();
        int y2 = (int)crp.getY();
        
        setColor(g, clr);
        Stroke oldStroke = g.getStroke();
        // The cross uses a default BasicStroke (1 px); the previous stroke is restored at the end,
        // but the color stays clr.
        g.setStroke(new BasicStroke());
        
        g.drawLine(x2-distance, y2, x2+distance, y2);
        g.drawLine(x2, y2-distance, x2, y2+distance);
        
        if (gp.getMMap().canViewCoords()) {
            // Coordinates are formatted in the application's current locale with no fraction
            // digits, and the text begins 15 px right of the cross; with distance 5 it sits 5 px
            // above the center.
            NumberFormat numForm = NumberFormat.getNumberInstance(Graph.it().getCurrentLocale());
            numForm.setMaximumFractionDigits(0);
            g.drawString(numForm.format(crdToRemember.getX())+", "+numForm.format(crdToRemember.getY()), x2+15, y2+distance-10);
        }

        g.setStroke(oldStroke);

    }    
    
    /**
     * Sets the color.
     *
     * @param c the graphics to set the color on
     */
    public void setColor(Graphics c, String clr) {
        // Unknown names resolve to black through getColor.
        c.setColor(getColor(clr));
    }

    /**
     * Inits the colors.
     */
    public void initColors(Color [] colors) {
        // colors must hold at least eight entries, matched by position to these names; fewer cause
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        String [] paintColors = new String [] {"clrDefault", "clrHighlight", "clrCrtdPnts", "clrFill", "clrLight", "clrClear", "clrHighlightDarker", "clrHighlightBrighter"};
        for (int i=0; i<paintColors.length; i++) {
            hashColors.put(paintColors[i], colors[i]);
        }
    }

    public void resetClr(Graphics gr) {
        // Always black, whatever the clrDefault entry in the table holds.
        gr.setColor(Color.black);
    }
    
    /**
     * Gets the color.
     *
     * @param property_name_clr the property_name_clr
     * @return the color
     */
    private Color getColor(String property_name_clr) {
        Object obj = hashColors.get(property_name_clr);
        if (obj!=null) {
            return (Color)obj;
        }
        return Color.black;
    }    
    
	private void drawLineLength(Graphics2D g, double x1, double y1, double x2, double y2, DrawParameters dp) {

		double dx = x2-x1;
		double dy = y2-y1;
		
		// theta is the line's direction: acos of dx over the length gives 0 to π, and the sign is
		// flipped when dy is negative, that is when the line points up on screen.
		double theta = Math.acos(dx/Math.sqrt(dx*dx+dy*dy));
		if (dy<0.f)
			theta = -theta;
		// Leftward lines get half a turn added, so text along them is not upside down; for dx =
		// -3, dy = 4, acos(-0.6) ≈ 2.214 becomes about 5.356.
		if (dx<0.f)
			theta = Math.PI + theta;

		double distance = Point.distance(x1, y1, x2, y2);
		// The pixel length is turned into map units by dividing by dp.scale.
		double length =  distance / dp.scale;
        
        // Uses the default locale, unlike drawCrossPoint.
        NumberFormat numForm = NumberFormat.getNumberInstance();
        // Accuracy 0 shows the length divided by 1000 with no decimals, 1 shows whole units, and
        // any other value n allows up to n decimals; 200 px at scale 0.1 gives 2000, shown as 2
        // with accuracy 0.
        switch (dp.settings.getLenghtAccuracy(true)) {
	        case 0 : {
	        	length =  length / 1000.f;
	        	numForm.setMaximumFractionDigits(0);
	        	break;
	        }
	        case 1 : {
	        	numForm.setMaximumFractionDigits(0);
	        	break;
	        }
	        default : {
	        	numForm.setMaximumFractionDigits(dp.settings.getLenghtAccuracy(true));
	        	break;
	        }
        }
        
		AffineTransform af = AffineTransform.getRotateInstance(theta);
		Font font = FontManager.getFont("Arial", Font.PLAIN, 10);
		Font dfont = FontManager.deriveFontByTransform(font, af);
		Font old = g.getFont();
		g.setFont(dfont);

		String str = numForm.format(length);
		// Width is measured with the unrotated font; if the label is longer than the line in
		// pixels, the font is restored and neither label is drawn.
		Rectangle2D rec = font.getStringBounds(str, g.getFontRenderContext());
		if (rec.getWidth()>distance) {
			g.setFont(old);
			return;
		}
		
		Color c = g.getColor();
		// (xs, ys) is the vector (label width, 8) rotated by theta; subtracting it from the second
		// point and halving puts the baseline start half a label width before the midpoint and 4
		// px across the line. For (0,0)-(100,0) with a 20 px label, the text starts at (40,-4).
		double xs = rec.getWidth() * Math.cos(theta) - 8.f * Math.sin(theta);
		double ys = rec.getWidth() * Math.sin(theta) + 8.f * Math.cos(theta);
		float dx2 = (float)(x1 + ((x2 - xs)-x1)/2);
		float dy2 = (float)(y1 + ((y2 - ys)-y1)/2);
		
		g.setColor(Color.CYAN.darker().darker());
		g.drawString(str, dx2, dy2);
		
		// The angle label passes Math2.getAngle through toDegrees, uses the same digit rules, and
		// is skipped on its own if it is too wide.
		str = numForm.format(Math.toDegrees(Math2.getAngle(x1, y1, x2, y2)));
		rec = font.getStringBounds(str, g.getFontRenderContext());
		if (rec.getWidth()>distance) {
			g.setFont(old);
			return;
		}
		c = g.getColor();
		// Here the cross offset is -24, so the angle text sits 12 px on the other side of the line
		// from the length, e.g. at y = 12 in the horizontal example.
		xs = rec.getWidth() * Math.cos(theta) + 24.f * Math.sin(theta);
		ys = rec.getWidth() * Math.sin(theta) - 24.f * Math.cos(theta);
		dx2 = (float)(x1 + ((x2 - xs)-x1)/2);
		dy2 = (float)(y1 + ((y2 - ys)-y1)/2);
		
		g.setColor(Color.GREEN);
		g.drawString(str, dx2, dy2);
		g.setColor(c);
		g.setFont(old);
	}
    
}
