/*
 * Draws a point set through the shared point-and-line drawing; getInstance picks
 * SimpleGPPointsRenderer for draw type 0 and this class otherwise, and binds the points that draw
 * needs.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.simple.SimpleGPPointsRenderer;

public class GPPointsRenderer extends GraphicFeatureRenderer {

    protected GPPoints points;

	public static GPPointsRenderer getInstance(GPPoints gpp,int drawType) {
        GPPointsRenderer gpps = null;

        switch(drawType){
            case 0: gpps = new SimpleGPPointsRenderer(); break;
            default: gpps = new GPPointsRenderer(); break;
        }
        gpps.points = gpp;

        return gpps;
    }

    public void draw( DrawParameters param ){
    	
    	// A hidden point set draws nothing and leaves the graphics context untouched.
    	if (!points.isVisible()) return;    	

        drawPointsAndLines(param, points);        
    }        
}
