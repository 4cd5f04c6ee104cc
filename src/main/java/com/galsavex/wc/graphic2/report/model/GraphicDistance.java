/*
 * Models a segment between two screen points, with a text label at its screen midpoint that is
 * also tied to the midpoint of the two model coordinates. The first constructor labels the segment
 * with the distance between the coordinates, truncated to an int; the second constructor uses the
 * given name instead. draw paints only the line itself. setCoords moves the end points but leaves
 * the label where it is.
 */
package com.galsavex.wc.graphic2.report.model;

import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;

public class GraphicDistance implements Serializable {
	static final long serialVersionUID = -7387526364583675148L;
	
	private Point p;
	private Point p2;
	
	private double angle;
	
	private Coordinate c;
	private Coordinate c2;
	
	public DynamicText dt;
	
	public GraphicDistance(Coordinate c, Coordinate c2, Point p, Point p2) {
		this.c = c;
		this.c2 = c2;
		this.p = p;
		this.p2 = p2;
		Point left, right;
		// Ordering the points by x keeps w non-negative, so left plus half of w and h lands on the
		// midpoint; e.g. points (10,40) and (30,20) give w=20, h=-20 and a label at (20,30).
		if(p.x > p2.x) {
			left = p2;
			right = p;
		} else {
			left = p;
			right = p2;
		}
		int w, h;
		int d = (int)Point.distance(c.getX(), c.getY(), c2.getX(), c2.getY());
		w = (right.x-left.x);
		h = (right.y-left.y);
		double angle_1 = w / Math.sqrt(w*w+h*h);
		double angle = (Math.acos(angle_1));
		if(h < 0) {
			angle = -angle; 
		}
		dt = new DynamicText("" + d, left.x+w/2, left.y+h/2, Color.black, Color.white, 0);
		
		AdvancedCoordinate coord = CoordinateFactory.newAdvancedCoordinate((c.getX()+c2.getX())/2,(c.getY()+c2.getY())/2);
		dt.setCoord(coord);
	}
	
	public GraphicDistance(Coordinate c, Coordinate c2, Point p, Point p2, String name) {
		this.p = p;
		this.p2 = p2;
		Point left, right;
		if(p.x > p2.x) {
			left = p2;
			right = p;
		} else {
			left = p;
			right = p2;
		}
		int w, h;
		w = (right.x-left.x);
		h = (right.y-left.y);
		double angle_1 = w / Math.sqrt(w*w+h*h);
		double angle = (Math.acos(angle_1));
		if(h < 0) {
			angle = -angle; 
		}
		dt = new DynamicText("" + name, left.x+w/2, left.y+h/2, Color.black, Color.white, 0);
		
		AdvancedCoordinate coord = CoordinateFactory.newAdvancedCoordinate((c.getX()+c2.getX())/2,(c.getY()+c2.getY())/2);
		dt.setCoord(coord);
	}
	
	public void draw(Graphics g) {
		g.drawLine(p.x, p.y, p2.x, p2.y);
	}
	
	public void setCoords(Point p, Point p2) {
		this.p = p;
		this.p2 = p2;
	}
}
