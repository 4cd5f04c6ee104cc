/*
 * Draws lines at step spacing measured from the viewport's own origin and shifted by deltaX and
 * deltaY, rather than from map coordinates. centralPoint is not used and no labels are drawn.
 */
package com.galsavex.wc.graphicmodel.grid;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class RasterGrid extends Grid {

	public RasterGrid() {
		this.name = "RASTRE_GRID";
		
	}


	public void draw(Graphics2D graphics, int viewportWidth, int viewportHeight, Coordinate centralPoint, double scaleFactor, int offsetX, int offsetY){
		if (visible) {
			double lineStepValue = step * scaleFactor;
			// Margin beyond the viewport, kept to a whole number of steps: step 10 at scale 2
			// gives 20 pixels, and height 600 gives (1 + 15) * 20 = 320.
			double offsetLength=lineStepValue*(1+(int)((viewportHeight/2)/lineStepValue));
			Point2D.Double location=new Point2D.Double(-offsetLength, -offsetLength);
			if(lineStepValue<2)return;
			// Counts include the margin on both sides: width 800 gives rint(1440 / 20) + 1 = 73.
			int gridWidth=(int)Math.rint((viewportWidth+offsetLength*2)/lineStepValue)+1;
			int gridHeight=(int)Math.rint((viewportHeight+offsetLength*2)/lineStepValue)+1;
		    
			Color oldColor=graphics.getColor();
			Stroke oldStroke=graphics.getStroke();
			graphics.setColor((Color)getParameter("gridColor").getValue());
			graphics.setStroke(new BasicStroke(0.2f));

			for (int y=0; y<gridHeight+1;y++){
				double ypos=location.y+(double)offsetY+(double)y*lineStepValue;
				graphics.draw(new Line2D.Double(-offsetLength,ypos+deltaY*scaleFactor,viewportWidth+offsetLength*2,ypos+deltaY*scaleFactor));
				for (int x=0;x<gridWidth+1; x++){
					double xpos=location.x+(double)offsetX+(double)x*lineStepValue;
					// Vertical lines are drawn only on the first row pass.
					if (y==0)
						graphics.draw(new Line2D.Double(xpos+deltaX*scaleFactor, -offsetLength, xpos+deltaX*scaleFactor, viewportHeight+offsetLength*2));
				}
			}
			graphics.setColor(oldColor);
			graphics.setStroke(oldStroke);
	 	}
    }    

    public String toString(){
    	return "Растровая сетка";
    }
}
