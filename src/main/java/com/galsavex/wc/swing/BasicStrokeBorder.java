/*
 * Swing border that paints with a given BasicStroke and color. It draws either only the chosen
 * sides, a full rectangle or a rounded rectangle. Every inset equals the stroke width rounded up.
 * paintBorder saves the graphics color and, on a Graphics2D, the stroke, then restores both after
 * drawing.
 */
package com.galsavex.wc.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

public class BasicStrokeBorder extends AbstractBorder {

	public static Border getSelectionBorder() {
		// The dash pattern of 1 on and 1 off gives a dotted one-pixel gray line around all four
		// sides.
		return new BasicStrokeBorder(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f, new float[] {1f, 1f}, 0f), Color.GRAY); 
	}

	public static Border getSelectionBorder(Color color, boolean top, boolean left, boolean bottom, boolean right) {
		// Same dotted stroke, but only the sides whose flags are true are drawn.
		return new BasicStrokeBorder(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f, new float[] {1f, 1f}, 0f), color, top, left, bottom, right); 
	}

	private BasicStroke stroke;
	private Color color;
	/**
	 * Only the three-argument constructor sets this; the per-side constructor leaves it false.
	 */
	private boolean roundedCorners;
	private int thickness; 
	boolean top;
	boolean left;
	boolean bottom;
	boolean right;

	public BasicStrokeBorder(BasicStroke stroke) {
		this(stroke, Color.black, false);
	}
	
	public BasicStrokeBorder(BasicStroke stroke, Color color) {
		this(stroke, color, false);
	}
	
	public BasicStrokeBorder(BasicStroke stroke, Color color, boolean roundedCorners) {
		this.stroke = stroke;
		this.color = color;
		this.roundedCorners = roundedCorners;
		// The line width is rounded up, so a width of 1.5 gives a thickness and inset of 2.
		thickness = (int)Math.ceil(stroke.getLineWidth());
	}
	
	public BasicStrokeBorder(BasicStroke stroke, Color color, boolean top, boolean left, boolean bottom, boolean right) {
		this.stroke = stroke;
		this.color = color;
		thickness = (int)Math.ceil(stroke.getLineWidth());
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(thickness, thickness, thickness, thickness);
	}
	
	public Insets getBorderInsets(Component c, Insets insets) {
		int borderThickness = thickness;
		insets.bottom = insets.right = insets.top = insets.left = borderThickness;
		return insets;
	}
	
	/**
	 * A rounded outline leaves its corners unpainted, so in that case the border is not reported
	 * as opaque.
	 */
	public boolean isBorderOpaque() {
		return !roundedCorners; 
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(color);
		Stroke stroke = null;
		if(g instanceof Graphics2D) {
			stroke = ((Graphics2D)g).getStroke();
			((Graphics2D)g).setStroke(this.stroke);
		}
		
		// Any side flag takes precedence over roundedCorners; the whole outline is drawn only when
		// no flag is set.
		if(top||left||bottom||right) {
			if(top){
				// Using width-1 and height-1 keeps the lines on the last pixel column and row
				// inside the area.
				g.drawLine(x, y, x+width-1, y);//tl-tr
			}
			if(left) {
				g.drawLine(x, y, x, y+height-1);//tl-bl
			}
			if(bottom) {
				g.drawLine(x, y+height-1, x+width-1, y+height-1);//bl-br
			}
			if(right) {
				g.drawLine(x+width-1, y, x+width-1, y+height-1);//tr-br
			}
			
		} else if (!roundedCorners) {
			g.drawRect(x, y, width-1, height-1);
		} else {
			// The thickness also serves as the arc width and height of the corners.
			g.drawRoundRect(x, y, width-1, height-1, thickness, thickness);
		}
			
		g.setColor(oldColor);
		if(g instanceof Graphics2D) {
			((Graphics2D)g).setStroke(stroke);
		}
	}
}
