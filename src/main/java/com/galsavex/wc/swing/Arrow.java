/*
 * Draws a line from P1 to P2 and puts a filled 36-degree wedge of radius 12, centred on P2, at its
 * end as the arrow head; the wedge's direction comes from the line's slope.
 */
package com.galsavex.wc.swing;

import java.awt.Graphics;
import java.awt.Point;

public class Arrow extends SGEShape{

    Point P1,P2;

    public Arrow(Point p1, Point p2){
        P1 = p1;
        P2 = p2;
    }

    public void draw(Graphics g) {
        drawArrow(g);
    }

    void drawArrow(Graphics g){
        int  angle, p1x, p1y, p2x, p2y;
        Point a = P1; // first point
        Point b = P2; // second point
        int delta_x = b.x - a.x;
        int delta_y = b.y - a.y;
        g.drawLine(a.x, a.y, b.x, b.y);
        // atan covers only -90 to 90 degrees, so the sign tests below turn it into a fillArc start
        // angle that points back along the line; the vertical and horizontal cases are fixed
        // explicitly afterwards.
        angle = (int)(Math.atan((double)delta_y/(double)delta_x)*180/3.141569);
        p1x = b.x -12;
        p1y = b.y -12;
        if (delta_x > 0) angle = 180 - angle;
        else angle = - angle;
        if (delta_x == 0){
            if (delta_y > 0) angle = 90;
            else  angle = -90;
        }
        if (delta_y == 0){
            if (delta_x > 0) angle = 180;
            else  angle = 0;
        }
        // The 24x24 box is centred on P2, and the arc spans from angle-18 to angle+18.
        g.fillArc(p1x,p1y,24,24,angle-18,36);
    }
}
