/*
 * A text label positioned in screen pixels that draws itself and keeps the box it drew for later
 * hit tests. draw must run before either contains method, because it fills the rect those tests
 * read. The contains methods divide incoming points by the zoom given to setZoom before comparing
 * them with the unzoomed box.
 */
package com.galsavex.wc.graphic2.report.model;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class DynamicText implements Serializable {

	static final long serialVersionUID = -1091630634785862560L;
    
	private String name;
	private int x;
	private int y;
	private int w;
	private int h;
	
	private Rectangle2D rect;
	
	private Shape bound;
	
	private Color color;
	private Color xor_color;
	private double angle;
	private double zoom;
	
	private Coordinate coord;
	
	private boolean selected;
	
	public DynamicText(String name, int x, int y, Color color, Color xor_color, double angle) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.color = color;
		this.xor_color = xor_color;
		this.angle = angle;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getX() {
		return x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getY() {
		return y;
	}
	
	public void draw(Graphics g) {
		Color c = g.getColor();
		if (selected) {
			g.setColor(Color.red);
		}		
		// The name is measured in the current font, then only its width and height are kept and
		// placed at x,y, so the box's top-left corner is the label position rather than the text
		// baseline.
		rect = g.getFontMetrics().getStringBounds(name, g);
		rect = new Rectangle(x, y, (int)rect.getWidth(), (int)rect.getHeight());
		Font f = g.getFont();
		if(angle != 0) {
			g.setFont(FontManager.deriveFontByTransform(f, AffineTransform.getRotateInstance(angle)));
		}
		// drawString expects a baseline, so the text is shifted down by the box height less two
		// pixels to sit inside the box; e.g. y=10 and height 14 give a baseline at 22.
		g.drawString(name, x, (y + (int)rect.getHeight()-2));
    	// The original font is put back so a rotated font does not leak into later drawing on the
    	// same Graphics.
    	if(angle != 0) {
    		g.setFont(f);
    	}
		g.setColor(c);
	}

	public void draw(Graphics g, int x2, int y2, Coordinate c, double zoom) {
	}
	
	public boolean contains(int x_x, int y_y) {
		return rect.contains(x_x/zoom,y_y/zoom);
	}

	public boolean contains(Rectangle rect) {
		return this.rect.intersects(rect.getX()/zoom,rect.getY()/zoom,rect.getWidth()/zoom,rect.getHeight()/zoom);
	}
	
	public void setZoom(double zoom) {
		this.zoom = zoom;
	}
	
	public void setCoord(Coordinate coord) {
		this.coord = coord;
	}
	
	public Coordinate getCoord() {
		return coord;
	}
	
	public void setSelected(boolean value) {
		selected = value;
	}
	
}
