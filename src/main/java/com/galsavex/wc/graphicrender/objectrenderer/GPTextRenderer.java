/*
 * Renders a text feature onto a Graphics2D and records its outline. The first two points of the
 * feature are projected to screen pixels, and the text is split into lines. proc then picks a font
 * size, either fixed or fitted to the span between the points, applies alignment and rotation, and
 * builds a rotated border rectangle. That border is stored back on the feature in model
 * coordinates. The same proc pass serves draw, which paints the text, and calculateBound, which
 * only refreshes the border using a scratch image.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class GPTextRenderer extends GraphicFeatureRenderer{

	/**
	 * Feature being rendered; it is set only through getInstance and read by every method.
	 */
	private GPText text;
	/**
	 * Shared 1x1 scratch image, static for all instances and created lazily by calculateBound, so
	 * that proc can measure fonts without painting on the real target.
	 */
	public static BufferedImage bim = null;
	
	/**
	 * Binds a new renderer to the given feature; each call returns a distinct instance.
	 */
	public static GPTextRenderer getInstance(GPText featureObject) {
		GPTextRenderer ret = new GPTextRenderer();
		ret.text = featureObject;
		return ret;
	}

	/**
	 * Drawing graphics
	 */
	@Override
	public void draw(DrawParameters drawParam) { 
		
		// Text is painted only in the non-fill pass, and only when there is at least one point,
		// because proc reads the first point unconditionally.
		if(text.isVisible() && text.numPoints() >=1){
			if (drawParam.fill ) {
				return;
			}
			else {
				proc(drawParam, true);	
			}
		}
		
	}
	
	/**
	 * Single layout pass shared by drawing and bound calculation: it always updates the feature
	 * border, and it paints only when draw is true.
	 */
	private void proc(DrawParameters drawParam, boolean draw) {
	
		//Parameterization
		int textColor=((TextSettings)text.getSettings(true)).getTextColor(true);
		int backgroundColor=((TextSettings)text.getSettings(true)).getBackgroundColor(true);
		int aligment=((TextSettings)text.getSettings(true)).getTextAligment(true);
		double angle=((TextSettings)text.getSettings(true)).getAngle(true);
		boolean resizible = ((TextSettings)text.getSettings(true)).getResizableFont(true);
		boolean border=((TextSettings)text.getSettings(true)).getDrawTextBorder(true);
		boolean underlined=((TextSettings)text.getSettings(true)).getDrawUnderline(true);
		boolean linear=((TextSettings)text.getSettings(true)).getLinear(true);
		int aligment2=((TextSettings)text.getSettings(true)).getTextHAligment(true);
		boolean circle=((TextSettings)text.getSettings(true)).getCircle(true);
		double diametr=((TextSettings)text.getSettings(true)).getDiametr(true);
		
		// Screen anchor for the text; the second point sets the span used for sizing.
		Coordinate coord; //первая координата
	
		String str=text.getTextSettings().getPaintedText();
		
		if (str==null || str.equalsIgnoreCase("")||str.equalsIgnoreCase("null")){
			return;
		}
		
		// The first nextToken call switches the delimiters to newline only, so lines keep inner
		// spaces. Consecutive newlines give no empty entries, and a string of only whitespace or
		// newlines gives an empty list.
		StringTokenizer st = new StringTokenizer(str); //Разбиваем текст на строки
	    ArrayList<String> lines=new ArrayList<String>();	   
	    while (st.hasMoreTokens()){
	       lines.add(st.nextToken("\n"));
	    }
	    
	   	    
	    Iterator<Coordinate> itr = text.getPoints();
	    coord=itr.next();	
	    
	    //соединительная полоса
	    if (text.getTextSettings().getLinear(true) && (text.isSelected(false) || text.isActive(false)) && !(text instanceof GFReference)) {
			Coordinate coordN = CoordinateFactory.newAdvancedCoordinate(coord.getX(), coord.getY());
			coordN.setSettings(new CoordinateSettings());
			((CoordinateSettings)coordN.getSettings(false)).setCoordType(new Integer(1));
			((CoordinateSettings)coordN.getSettings(false)).setCoordSize(new Double(1));
			((CoordinateSettings)coordN.getSettings(false)).setCoordColor(new Integer(Color.BLACK.getRGB()));
			((CoordinateSettings)coordN.getSettings(false)).setViewSelPoint(new Boolean(false));
			((CoordinateSettings)coordN.getSettings(false)).setDrawNum(new Boolean(false));
			((CoordinateSettings)coordN.getSettings(false)).setPrefix("");
			
			GraphicFeatureRenderer ngfr = coordN.getRenderer(1);
			ngfr.draw(drawParam);
		}
	    
	    // Projects the model coordinate to pixel space with the current crs, viewport size, centre
	    // and scale.
	    Point point1=ProjectionTransform.convertCoordToPoint(drawParam.crs, coord, drawParam.width, drawParam.height, drawParam.center, drawParam.scale);
	    double x=point1.getX();
	    double y=point1.getY();	   
	    double x1;
	    double y1;
	  
	    Coordinate coord2;
	    if (itr.hasNext()){
		    coord2=itr.next();
	    }
	    else {
	    	// With a single point, a copy of the first is appended to the feature, so it holds two
	    	// points from then on and the span is zero.
	    	coord2=coord.clone();
	    	text.addPoint(coord2);
	    }
	    
	     //2-я точка
	    //соединительная полоса
	    if (text.getTextSettings().getLinear(true) && (text.isSelected(false) || text.isActive(false)) && !(text instanceof GFReference)) {
			Coordinate coordN = CoordinateFactory.newAdvancedCoordinate(coord2.getX(), coord2.getY());
			coordN.setSettings(new CoordinateSettings());
			((CoordinateSettings)coordN.getSettings(false)).setCoordType(new Integer(1));
			((CoordinateSettings)coordN.getSettings(false)).setCoordSize(new Double(1));
			((CoordinateSettings)coordN.getSettings(false)).setCoordColor(new Integer(Color.BLACK.getRGB()));
			((CoordinateSettings)coordN.getSettings(false)).setViewSelPoint(new Boolean(false));
			((CoordinateSettings)coordN.getSettings(false)).setDrawNum(new Boolean(false));
			((CoordinateSettings)coordN.getSettings(false)).setPrefix("");
			
			GraphicFeatureRenderer ngfr = coordN.getRenderer(1);
			ngfr.draw(drawParam);
		}
	    
	    Point point2=ProjectionTransform.convertCoordToPoint(drawParam.crs, coord2, drawParam.width, drawParam.height, drawParam.center, drawParam.scale);
	    x1=point2.getX();
	    y1=point2.getY();
	    
	    double deltaX=x1-x;
	    double deltaY=y1-y;
	    double d;
	    
	    // The setting is in degrees; a NaN angle falls back to no rotation.
	    angle=Math.toRadians(angle);
	   	   
	    
	    if ( Double.isNaN(angle)){
	    	angle=0;
	    }
	    	    
	    //resize font
	    AffineTransform at;
	    Rectangle2D rect2D;
	    
	   	    
	    // Saved so the caller's font is restored once layout is done.
	    Font startFont=drawParam.g.getFont();
	    Font font=((TextSettings)text.getSettings(true)).getTextFont(true);
	    GeneralPathDouble gp=null;
	    //the bigest string
	    	       	    
	    int lineNumber=lines.size();
	      
	    String bigestStr = "";
	    // Picks the longest line by character count; its bounds drive sizing, the border width and
	    // horizontal alignment.
	    for (int i=0;i<lines.size();i++){
	    	if (lines.get(i).length()>bigestStr.length())
	    		bigestStr=lines.get(i);
	    }
	     
	    
	    
	   
	    // If no non-empty line exists, nothing is laid out or drawn, and the existing border is
	    // left unchanged.
	    if (bigestStr!=null && !bigestStr.equalsIgnoreCase("")){
		    if (resizible){
	    
		    	//based on linear size
		    	if (linear){	    	
			    	//calculating size
			    	d=Point.distance(x1, y1, x, y); 
			    	
			    	
			    	
			   	    rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
			   	    
			   	    int fontSize=(int)((font.getSize()*Point.distance(x1, y1, x, y)/rect2D.getWidth()))+1;
			   	    
			   	     font=FontManager.deriveFontBySize(font, fontSize);
			   	    rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
			   	    
			   	    int side=-1;
			   	    
			   	    // Steps the size by 1 until the width is within 2 px of the span. side records
			   	    // the last step direction, so the loop stops at the first reversal instead of
			   	    // oscillating. Example: width 203 at size 40 steps down to 39 (197 px); the
			   	    // next step would go up, so the loop breaks and keeps 39.
			   	    while (Math.abs(rect2D.getWidth()-d)>2){
			   	    	if (rect2D.getWidth()<d ){
			   	    		if (side==1) break;
			   	    		fontSize+=1;
			   	    		font=FontManager.deriveFontBySize(font, fontSize);
			   	    		side=0;
			   	    	}
			   	    	else{
			   	    		if (side==0) break;
			   	    		fontSize-=1;
			   	    		font=FontManager.deriveFontBySize(font, fontSize);
			   	    		side=1;
			   	    	}
			   	    	rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
			   	    	
			   	    }		    	
			    
			    //not based on linear size
		    	}
		    	else{
		    	  
		    	   // Horizontal and vertical pixel extents of the box spanned by the two points.
		    	   double dx=Point.distance(x1, y, x, y);
		    	   double dy=Point.distance(x,y1, x, y);
		    	   
		    	   rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
		    	   
		    	   //calculating size
		    	   if (dx/rect2D.getWidth()<dy/(rect2D.getHeight()*lineNumber)){
			   	    
		    	   
		    		   	    
				   	    int fontSize=(int)((font.getSize()*dx)/rect2D.getWidth())+1;
				   	    font=FontManager.deriveFontBySize(font, fontSize);
				   	    rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
				   	    
				   	    int side=-1;
				   	    
				   	    while (Math.abs(rect2D.getWidth()-dx)>2){
				   	    	if (rect2D.getWidth()<dx ){
				   	    		
				   	    		if (side==1) break;
				   	    		fontSize+=1;
				   	    		font=FontManager.deriveFontBySize(font, fontSize);
				   	    		side=0;
				   	    	}
				   	    	else{
				   	    		if (side==0) break;	   	    		
				   	    		fontSize-=1;
				   	    		font=FontManager.deriveFontBySize(font, fontSize);
				   	    		side=1;
				   	    	}
				   	    	
				   	    	rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
				   	    	
				   	    }		    	
		    	  }
		    	   else{
		    		   
		    		   // The height branch fits the total height of all lines (per-line height
		    		   // times lineNumber) to dy, using the same stepping rule.
		    		   int fontSize=(int)((font.getSize()*dy)/(rect2D.getHeight()*lineNumber))+1;
				   	    font=FontManager.deriveFontBySize(font, fontSize);
				   	    double resHeight=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext()).getHeight()*lineNumber;
				   	    int side=-1;
				   	    
				   	    while (Math.abs(resHeight-dy)>2){
				   	    	if (resHeight<dy ){
				   	    		if (side==1) break;
				   	    		fontSize+=1;
				   	    		font=FontManager.deriveFontBySize(font, fontSize);
				   	    		side=0;
				   	    	}
				   	    	else{
				   	    		if (side==0) break;
				   	    		fontSize-=1;
				   	    		font=FontManager.deriveFontBySize(font, fontSize);
				   	    		side=1;
				   	    	}
				   	    	resHeight=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext()).getHeight()*lineNumber;
				   	    	
				   	    }
		    	   }
		    		   
		    		   
		    	   
		    		   
		    		   
		    	}
	    	
		    	
		    	}
		    
		    
		    drawParam.g.setFont(font);
		    FontMetrics fm=drawParam.g.getFontMetrics(font);
		    // In box-fit mode the text is always horizontal, whatever the angle setting.
		    if (!linear && resizible) angle=0;
		    
		    
		    if (!linear &&  resizible){
		    	rect2D=font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
		    	
		    	
		       	double dx=Point.distance(x1, y, x, y);
		    	double dy=Point.distance(x,y1, x, y);	
		    	// The baseline origin starts at the bottom-left corner of the box between the two
		    	// points before alignment shifts it.
		    	y=Math.max(y, y1);
		    	x=Math.min(x, x1);
			   	    
			   	// AL_UP lifts the text by the whole spare height and AL_CENTER by half of it. Any other value
			   	// leaves it on the bottom edge.
			   	switch(aligment){
				
				case TextSettings.AL_UP:
					y-=(dy-rect2D.getHeight()*lineNumber)+((fm.getAscent()-fm.getDescent()-fm.getLeading())/2);
					break;
				case TextSettings.AL_CENTER:
					y-=((dy-rect2D.getHeight()*lineNumber)/2)+((fm.getAscent()-fm.getDescent()-fm.getLeading())/4);
					break;
				}	
			   	
			   	// HAL_CENTER centres the widest line in dx and HAL_RIGHT pushes it to the right edge. Any other
			   	// value keeps it left.
			   	switch(aligment2){
			   		case TextSettings.HAL_CENTER:
						x+=(dx-rect2D.getWidth())/2;
						break;
					case TextSettings.HAL_RIGHT:
						x+=(dx-rect2D.getWidth());
						break;
			   	}
		    }
		    
		    
		    else{
		        // Used when the span defines a line or the font is fixed. AL_UP raises the first
		        // baseline by 1 + ascent*(lines-1). Example: 3 lines with ascent 12 move it up 25
		        // px, so the last line's baseline sits 1 px above the anchor.
		        switch(aligment){
				case TextSettings.AL_UP:
					y-=(1+fm.getAscent()*(lineNumber-1));
					y1-=(1+fm.getAscent()*(lineNumber-1));
					break;
				case TextSettings.AL_CENTER:
					double offset;
					// One line shifts by half the ascent-minus-descent-and-leading metric, two
					// lines not at all, and more lines by that metric times lineNumber over 2.
					if(lineNumber == 1)
						offset = (fm.getAscent()-fm.getDescent()-fm.getLeading())/2;
					else
						if(lineNumber == 2)
							offset = 0;
						else
							offset = ((fm.getAscent()-fm.getDescent()-fm.getLeading())*lineNumber)/2;		
					// The offset is the rotated vector (0, offset), so the shift stays
					// perpendicular to the text direction.
					double xs=offset*Math.cos(angle);
					double ys=offset*Math.sin(angle);
					y+=xs;
					y1+=xs;
					x-=ys;
					x1-=ys;
					break;
				case TextSettings.AL_DOWN:
					offset = fm.getAscent()-fm.getDescent()-fm.getLeading();
					xs=offset*Math.cos(angle);
					ys=offset*Math.sin(angle);
					y+=xs;
					y1+=xs;
					x-=ys;
					x1-=ys;
					break;
				}	
		    }
			// Rotation used to derive a rotated font, so drawString renders glyphs along the
			// angle.
			AffineTransform transform = AffineTransform.getRotateInstance(angle);
			
			Rectangle2D tempRect = font.getStringBounds(bigestStr, drawParam.g.getFontRenderContext());
			FontMetrics fontMetrics = drawParam.g.getFontMetrics(font);
			// Border box: the widest line's bounds relative to the baseline, widened 2 px on each
			// side, moved down by descent-1, and given a height of ascent per line.
			tempRect.setFrame(tempRect.getX()-2, tempRect.getY()+fontMetrics.getDescent()-1, tempRect.getWidth()+4, fontMetrics.getAscent()*lineNumber);
		    Font fontrotate = FontManager.deriveFontByTransform(font, transform);
		    
		    	    
		    at = null;
		    // With zero angle the path iterator gets no transform, so the rectangle is copied as
		    // is.
		    if(angle != 0){
	    		at = AffineTransform.getRotateInstance(angle);
		    }
			PathIterator pit = tempRect.getPathIterator(at);
			gp = new GeneralPathDouble();
			gp.append(pit, false);
			
			// Moves the box from baseline-relative space to the aligned anchor in pixels.
			AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
			
			gp.transform(affineTransform);
			
			drawParam.g.setFont(fontrotate);
			
			// The copy is converted back to model coordinates for the feature, while gp stays in
			// pixels for painting.
			GeneralPathDouble textBorder = (GeneralPathDouble)gp.clone();
			textBorder.transform(ProjectionTransform.getInverseProjetionTransform(drawParam.crs, drawParam.width,drawParam.height, drawParam.scale,drawParam.center));
			
			text.setBorder(textBorder);
			
			if (draw) {
				
			    //Setting of parameters
			    Color colorBackup = drawParam.g.getColor();
			    // Text colour defaults to the setting, then selection and active colours override
			    // it when defined. Active is checked last, so it wins when both apply.
			    drawParam.g.setColor(new Color(textColor));	
			    	    
			    //Selection
				if(text.isSelected(false)){
					Integer c=PaintSettings.getSelectionSettings().getLineColor(false);
					if(c!=null)
						drawParam.g.setColor(new Color(c.intValue()));
				}
				
				//Active
				if(text.isActive(false)){
					Integer c=PaintSettings.getActiveSettings().getLineColor(false);
					if(c!=null)
						drawParam.g.setColor(new Color(c.intValue()));
				}
				
				double[] coords=new double[2];
				
				int x2,y2,x3,y3;
				PathIterator iterator=gp.getPathIterator(null);
				
				
				x2=0;
				y2=0;
				x3=0;
				y3=0;
				
				// Skips the first two path vertices; the third and fourth are the bottom-right and
				// bottom-left corners of the rotated box, rounded to int, and they form the
				// underline.
				if (!iterator.isDone()){
					iterator.next();
					iterator.next();
					iterator.currentSegment(coords);		
				    x2=(int)Math.rint(coords[0]);
				    y2=(int)Math.rint(coords[1]);
				    
				    iterator.next();
				    iterator.currentSegment(coords);
				    x3=(int)Math.rint(coords[0]);
				    y3=(int)Math.rint(coords[1]);
				    
				}
				
				
				
				
				// The background fill is skipped when backgroundColor equals 0x1ffffff.
				if(backgroundColor != 0x1ffffff && gp!=null) { //fill polygon with color
					Color c = drawParam.g.getColor();
					drawParam.g.setColor(new Color(backgroundColor));
					drawParam.g.fill(gp);
					drawParam.g.setColor(c);
				}
				if (circle){
					
					//calculating size of circle in pixels
					double mm=diametr*2.834645669291339;
					
					drawParam.g.setFont(fontrotate);
					
					
					// The circle is centred on the axis-aligned bounds of the rotated border box.
					double cX=gp.getBounds().getCenterX();
					double cY=gp.getBounds().getCenterY();
					
					cX=cX-mm/2;
					cY=cY-mm/2;
					
					double w=mm;
					double h=mm;
					
					Ellipse2D dcircle= new Ellipse2D.Double(cX, cY, w, h);
					
					if(backgroundColor != 0x1ffffff) { //fill polygon with color
						Color c = drawParam.g.getColor();
						drawParam.g.setColor(new Color(backgroundColor));
						drawParam.g.fill(dcircle);
						drawParam.g.setColor(c);
					}
					
					drawParam.g.draw(dcircle);
					
				    double sinAng=Math.sin(angle);
				    double cosAng=Math.cos(angle);
			    

					double cosA=cosAng*cosAng;
				    
				    // Each line i is offset by i*ascent along the rotated downward direction.
				    // Example at angle 0: baselines at y, y+ascent, y+2*ascent.
				    for (int i=0;i<lines.size();i++){	
					    double sp=i*fm.getAscent();
					    double yy=(y+sp*cosAng);
					    float xx=(float)x-(float)(sp*sinAng);
					    drawParam.g.drawString(lines.get(i),xx,(float)yy);
				    }
				    
				}
				else{
					double sinAng=Math.sin(angle);
				    double cosAng=Math.cos(angle);
					double cosA=cosAng*cosAng;
				    
				    for (int i=0;i<lines.size();i++){	
					    double sp=i*fm.getAscent();
					
					    double yy=(y+sp*cosAng);
					    float xx=(float)x-(float)(sp*sinAng);
					    drawParam.g.drawString(lines.get(i),xx,(float)yy);
				    }
					
					
					// Underline and border are drawn only outside circle mode, in the current text
					// or selection colour.
					if (underlined) drawParam.g.drawLine(x2,y2,x3,y3);
					if (border && gp!=null) drawParam.g.draw(gp);
				}
					
				drawParam.g.setColor(colorBackup);
			}
	    }
	    
	   // Restores the font even when the layout block was skipped, because fonts were swapped on
	   // the same Graphics2D.
	   drawParam.g.setFont(startFont);
	    
	}

	/**
	 * Recomputes the feature border without painting: proc runs against a Graphics2D from the
	 * scratch image, and the caller's graphics is put back on drawParam afterwards.
	 */
	public void calculateBound(DrawParameters drawParam) {
		
		if (text.numPoints() < 1) {
			// With no points, the border becomes an empty rectangle at the origin.
			Rectangle r = new Rectangle(0, 0, 0, 0);
			PathIterator pit = r.getPathIterator(null);
			GeneralPathDouble gp = new GeneralPathDouble();
			gp.append(pit, false);
			text.setBorder(gp);
			return;
		}
		
		Graphics2D g=drawParam.g;
		if (bim==null) bim=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
		
		drawParam.g=bim.createGraphics();
		
		proc(drawParam, false);
		
		drawParam.g=g;
	}
	
	
	public Coordinate calculateSecondCoord(DrawParameters drawParam, Coordinate c) {
		// Measures the full text, not the painted text, in the settings font, and turns pixels
		// into model units by dividing by scale. Example: 120 px at scale 2 places the new point
		// 60 units above c on the Y axis.
		double stringLength = ((TextSettings)text.getSettings(true)).getTextFont(true).getStringBounds(text.getText(), drawParam.g.getFontRenderContext()).getWidth()/drawParam.scale;
		return CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY()+stringLength);
	}
	
}
