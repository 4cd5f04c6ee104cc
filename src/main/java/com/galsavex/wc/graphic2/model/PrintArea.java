/*
 * Lets the user lay out a rectangular print frame on the map panel with the mouse and draws its
 * four sides over the map. The first press creates a zero-size rectangle at the press point. Later
 * presses pick a corner, a side or the inside, and drags resize or move it. Eight coordinate
 * objects are shared by the four side lines and the polygon, so changing one in place changes
 * every shape holding it. Drawing goes through an off-screen image, and the frame shifts when the
 * panel has scrolled since the last draw.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PrintArea {
/**
 * Used both as the marker style of the polygon's points and in every hit test, so what is drawn
 * matches what can be grabbed.
 */
private int COORD_TYPE = 4;
private double COORD_SIZE = 3;

private GraphicPanel gp;
private BufferedImage buffer; 
private Graphics2D g;

//отслежвает перемещение точки, линии и областъ
private Coordinate selectedCoord;
private boolean selectedArea;
/**
 * Map position of the last press or drag event; side drags and whole-frame drags are measured from
 * it.
 */
private Coordinate oldCoord;
private GPLineString selectedLine;

private GPLineString up;
private GPLineString down;
private GPLineString left;
private GPLineString right;

private GPPolygon area;

//cоздают отображение сторон области в виде линий
private Coordinate coordUL = null;
private Coordinate coordUR = null;
private Coordinate coordDL = null;
private Coordinate coordDR = null;
private Coordinate coordU = null;
private Coordinate coordL = null;
private Coordinate coordD = null;
private Coordinate coordR = null;

/**
 * Couples the two axes on resize: a change d along one axis moves the other by d*k, or by d/k when
 * the change is along Y.
 */
private double k = 1;
/**
 * Panel offset at the last draw or creation, compared with the current offset to find how far the
 * panel has scrolled.
 */
private int leftCoord;
private int topCoord;


public PrintArea(GraphicPanel parent) {
	gp = parent;
}
	public void setK(double d) {
		k = d;
	}
	
	/**
	 * On the first press all eight points coincide at the press point, so if the event point is
	 * there too, the corner test returns coordDR (index 0) and the first drag resizes from that
	 * corner. A corner wins over a side, and a side over the inside.
	 */
	public void theMousePressed(MouseEvent e) { 

		if (gp.gPt.getPressPoint() == null) return;
			if (area == null)
				create(MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getPressPoint(), gp), 
						gp.getMMap());
			selectedArea = false;
			selectedLine = null;
			selectedCoord = getSelectedCoord(e.getPoint());
			if (selectedCoord == null) {
				selectedLine = getSelectedLine(e.getPoint());
				if (selectedLine == null)
					selectedArea = getSelectedArea(e.getPoint());
			} 

			oldCoord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getPressPoint(), gp);
			gp.draw(11);
	}

	public void theMouseReleased(MouseEvent e) {
	}

	/**
	 * Gives cursor feedback only and moves nothing, with the same precedence as a press: corner,
	 * side, inside, otherwise the default cursor.
	 */
	public void theMouseMoved(MouseEvent e) {
		if (area != null) {
			Coordinate c = getSelectedCoord(e.getPoint());
			if (c != null) {setCursor(c, gp); return;} 
			GPLineString l = getSelectedLine(e.getPoint());
			if (l != null) {setCursor(l, gp); return;} 
			else if (getSelectedArea(e.getPoint()))
				gp.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			else gp.setCursor(Cursor.getDefaultCursor());
		}
	}

	public void theMouseDragged(MouseEvent e) {
		if (gp.gPt.getCurrPoint() == null) return;
		// A corner is moved by its distance to the cursor, so it follows the pointer, while sides
		// and the whole frame move by the step since the last event. Only dx reaches the corner
		// move; the other axis is derived through k.
		Coordinate c = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);
		if (selectedCoord != null) {
			double dx = c.getX() - selectedCoord.getX();
			double dy = c.getY() - selectedCoord.getY();
			if (dx != 0 || dy != 0) {
				move(selectedCoord, dx);
			}
		}
		if (selectedLine != null) {
			double dx = c.getX() - oldCoord.getX();
			double dy = c.getY() - oldCoord.getY();
			if (dx != 0 || dy != 0) {
				move(selectedLine, dx, dy);
			}
		}
		if (selectedArea) {
			double dx = c.getX() - oldCoord.getX();
			double dy = c.getY() - oldCoord.getY();
			if (dx != 0 || dy != 0) {
				getArea().move(dx, dy);
			}
		}
		// Stored after every drag event so each step is incremental; without it the deltas would
		// keep adding up from the press point.
		oldCoord = c;
		gp.draw(11);
	}

	public void draw(Graphics2D g) {
		if (area == null) return;
		Graphics2D tempG = getBuffer();

		// Example: if getLeft grew by 10 and the scale is 2, the frame moves by 5 along its second
		// coordinate; a change in getTop goes, negated, into the first coordinate.
		int x = gp.getLeft() - leftCoord;
		int y = gp.getTop() - topCoord;

		if (x != 0 || y != 0) {
			area.move((-y)/gp.getMMap().getScale(), x/gp.getMMap().getScale());
		}

		leftCoord = gp.getLeft();
		topCoord = gp.getTop();

		DrawParameters drawParam = gp.getMMap().getDrawParameters();
		Graphics2D tempGr = drawParam.g;
		// The side renderers draw through drawParam.g, so it points at the buffer for these four
		// calls and is set back afterwards for the map's own drawing.
		drawParam.g = tempG;

		up.getRenderer(1).draw(drawParam);
		down.getRenderer(1).draw(drawParam);
		left.getRenderer(1).draw(drawParam);
		right.getRenderer(1).draw(drawParam);

		g.drawImage(buffer, 0, 0, null);	
		drawParam.g = tempGr;
	}


   private Graphics2D getBuffer() {
   // The buffer is rebuilt only when the panel size changes, and filled anew on each draw, so no
   // earlier position of the sides stays in it.
   if (buffer == null || gp.getWidth() != buffer.getWidth() ||
          gp.getHeight() != buffer.getHeight()) {
          buffer = gp.getGraphicsConfiguration().createCompatibleImage(
          gp.getWidth(), gp.getHeight());
          g = buffer.createGraphics();
   } 
   else g = (Graphics2D)buffer.getGraphics();
   g.fillRect(0,0, gp.getWidth(), gp.getHeight());
   return g;                                               
}

	/**
	 * Builds the hit-test box: a 2-pixel square around p (x-1,y+1 to x+1,y-1) turned into map
	 * coordinates with the map's current center, size and scale.
	 */
	private BoundRect getBoundByPoint(Point p) {
	
	 MMap mmp = gp.getMMap();
	
	 Point p1 = new Point(p.x-1, p.y+1);
	 Point p2 = new Point(p.x+1, p.y-1);
	
	 Coordinate c1 = MeasureConverter.convertPointToCoord(gp.getMMap().getCurrentCRS(), p1, mmp.getCenter(), mmp.getWidth(), mmp.getHeight(),
	 		mmp.getScale());
	 Coordinate c2 = MeasureConverter.convertPointToCoord(gp.getMMap().getCurrentCRS(), p2, mmp.getCenter(), mmp.getWidth(), mmp.getHeight(),
	 		mmp.getScale());

	 return new BoundRect(c1, c2);
	}

	/**
	 * Steps by 2 because the polygon lists corners and midpoints alternately (DR, D, DL, L, UL, U,
	 * UR, R), so only corners can be picked here. A GraphicException is printed and counts as no
	 * hit.
	 */
	private Coordinate getSelectedCoord(Point p) {
		BoundRect br = getBoundByPoint(p);

		try {	
		  	for (int i = 0; i < area.numPoints(); i += 2) {
		      if (area.getPoint(i).getEditor().intersects(br, gp.getMMap().getScale(), 
		      		COORD_TYPE, COORD_SIZE, false)) {
		      	return area.getPoint(i);
		       }
		    }
		} catch (GraphicException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sides are tried in the order right, down, left, up; where two of them are hit, the first in
	 * this order wins.
	 */
	private GPLineString getSelectedLine(Point p) {
		BoundRect br = getBoundByPoint(p);

		try {	
	      if (right.getEditor().intersects(br, gp.getMMap().getScale(), 
	      		COORD_TYPE, COORD_SIZE, false)) {
	      	return right;
	       } else if (down.getEditor().intersects(br, gp.getMMap().getScale(), 
		      		COORD_TYPE, COORD_SIZE, false)) {
	    	   return down;
	       } else if (left.getEditor().intersects(br, gp.getMMap().getScale(), 
		      		COORD_TYPE, COORD_SIZE, false)) {
	    	   return left;
	       } else if (up.getEditor().intersects(br, gp.getMMap().getScale(), 
		      		COORD_TYPE, COORD_SIZE, false)) {
	    	   return up;
	       }

		} catch (GraphicException e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean getSelectedArea(Point p) {
		BoundRect br = getBoundByPoint(p);

		try {	
			// The move methods change the coordinates in place, so the polygon is reset before its
			// shape is tested.
			area.resetJavaPrimitive();
		    if (area.getEditor().intersects(br, gp.getMMap().getScale(), 
		    	COORD_TYPE, COORD_SIZE, false)) {
		    	return true;
		    }
		} catch (GraphicException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * All eight points start at c, so the frame has zero size until dragged. Each corner is shared
	 * by two sides and the polygon, each midpoint by one side and the polygon. The polygon lists
	 * them around the perimeter, which the step of 2 in getSelectedCoord relies on.
	 */
	private void create(Coordinate c, Settingsable parent) {
		coordUL = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());
		coordUR = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());
		coordDL = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());
		coordDR = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());

		coordU = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());
		coordD = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());
		coordL = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());
		coordR = CoordinateFactory.newAdvancedCoordinate(c.getX(), c.getY());

		up = new GPLineString();
		up.addPoint(coordUL);
		up.addPoint(coordU);
		up.addPoint(coordUR);

		down = new GPLineString();
		down.addPoint(coordDL);
		down.addPoint(coordD);
		down.addPoint(coordDR);

		left = new GPLineString();
		left.addPoint(coordUL);
		left.addPoint(coordL);
		left.addPoint(coordDL);

		right = new GPLineString();
		right.addPoint(coordUR);
		right.addPoint(coordR);
		right.addPoint(coordDR);

		area = new GPPolygon();
		area.setParent(parent);
		area.setSettings(new AreaSettings());

		area.addPoint(coordDR);
		area.addPoint(coordD);
		area.addPoint(coordDL);

		area.addPoint(coordL);
		area.addPoint(coordUL);
		area.addPoint(coordU);

		area.addPoint(coordUR);
		area.addPoint(coordR);

		left.setParent(area);
		right.setParent(area);
		up.setParent(area);
		down.setParent(area);

		((AreaSettings)area.getSettings(true)).setDrawNum(Boolean.TRUE);
		((AreaSettings)area.getSettings(true)).setCoordType(new Integer(COORD_TYPE));
		((AreaSettings)area.getSettings(true)).setCoordSize(new Double(COORD_SIZE));
	    ((AreaSettings)area.getSettings(true)).setFillType(new Integer(1));

		// Recording the panel offset here means the first draw finds no scroll to apply.
		leftCoord = gp.getLeft();
		topCoord = gp.getTop();
	}

	/**
	 * Up and down react to dx, left and right to dy, and the neighbouring side moves too, so width
	 * and height change in ratio k while the corner diagonally opposite stays fixed. Example with
	 * k = 1.5 and dx = 2 on down: DR moves by (2, -3), DL by (2, 0), UR by (0, -3), UL stays.
	 */
	private void move(GPLineString l, double dx, double dy) {
		double aL = dx;
	    double aB = dx*k;

		if (l == down) {
			coordDR.move(aL, -aB);
			coordDL.move(aL, 0);
			coordUR.move(0, -aB);
    		updateSideCoords();
		} 
		if (l == up) {
			coordUL.move(aL, -aB);
			coordUR.move(aL, 0);
			coordDL.move(0, -aB);
    		updateSideCoords();
		} 
		
		aL = dy/k;
		aB = dy;
		
		if (l == left) {
			coordDL.move(aL, aB);
			coordDR.move(aL, 0);
			coordUL.move(0, aB);
    		updateSideCoords();
		} 
		if (l == right) {
			coordUR.move(aL, aB);
			coordUL.move(aL, 0);
			coordDR.move(0, aB);
    		updateSideCoords();
		} 

	}

	/**
	 * The corner opposite c stays fixed; c moves by dx and ±dx*k, and its two neighbours each take
	 * one of those parts. Example with k = 2 and dx = 1 on DL: DL moves by (1, 2), DR by (1, 0),
	 * UL by (0, 2).
	 */
	private void move(Coordinate c, double dx) {
		double aL = dx;
	    double aB = dx*k;

		if (coordDR == c) {
			coordDR.move(aL, -aB);
			coordDL.move(aL, 0);
			coordUR.move(0, -aB);
    		updateSideCoords();
		} 
		if (coordDL == c) {
			coordDL.move(aL, aB);
			coordDR.move(aL, 0);
			coordUL.move(0, aB);
    		updateSideCoords();
		} 
		if (coordUR == c) {
			coordUR.move(aL, aB);
			coordUL.move(aL, 0);
			coordDR.move(0, aB);
    		updateSideCoords();
		} 
		if (coordUL == c) {
			coordUL.move(aL, -aB);
			coordUR.move(aL, 0);
			coordDL.move(0, -aB);
    		updateSideCoords();
		} 
	}

	/**
	 * Keeps the midpoints centred on their sides: D and U take the X of DR and UR, while R and L
	 * take the mean X of DR and UR.
	 */
	private void updateSideCoords() {
		coordD.setXY(coordDR.getX(), (coordDR.getY() + coordDL.getY())/2.0);
		coordU.setXY(coordUR.getX(), (coordUR.getY() + coordUL.getY())/2.0);
		coordR.setXY((coordDR.getX() + coordUR.getX())/2.0, coordDR.getY());
		coordL.setXY((coordDR.getX() + coordUR.getX())/2.0, coordDL.getY());
	}

	public GPPolygon getArea() {
		return area;
	}

	/**
	 * With area null, draw does nothing and the next press creates a new frame at the press point.
	 */
	public void resetArea() {
		area = null;
	}
	
	/**
	 * Points are compared by identity, so only the instances made in create match; each one gets
	 * the resize cursor for its place on the frame.
	 */
	private void setCursor(Coordinate c, JComponent l) {
		if (coordDR == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		if (coordD == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		if (coordDL == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
		if (coordL == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		if (coordUL == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		if (coordU == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		if (coordUR == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		if (coordR == c) l.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
	}

	private void setCursor(GPLineString line, JComponent l) {
		if (up == line) l.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		if (down == line) l.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		if (right == line) l.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		if (left == line) l.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
	}
}
