/*
 * Shows a draggable text box around a reference point at the panel center and keeps it bound to
 * that point. The box is the axis-aligned rect, rotated by angle about its own center into the
 * outline gp; gp is what gets drawn and hit-tested. setTextPosition places the box at one of nine
 * grid positions, or with -1 rescales its current gap, so that its nearest rotated anchor lies the
 * requested distance from the center. Dragging moves the box freely and reports the scaled gap to
 * the parent dialog. x and y are refreshed only in paint, so positioning uses the center from the
 * last paint.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JPanel;

public class TextBindPanel extends JPanel {

	/**
	 * Reference to this panel, handed to the parent dialog from the inner mouse listener.
	 */
	private TextBindPanel it;
	private DrawParameters params;
	/**
	 * Model origin (0,0) that the panel center maps to in the pixel and coordinate conversions.
	 */
	private Coordinate center;

	/**
	 * True from a press inside the box outline until release; while set, setTextPosition returns
	 * at once so it cannot override a drag.
	 */
	private boolean selected = false;
	/**
	 * Mouse position at the previous press or drag event, used to compute each drag delta.
	 */
	private Point lastPoint;

	/**
	 * Panel center in pixels, assigned only in paint.
	 */
	private int x, y;
	private TextBindDialog parent;
	/**
	 * Wanted gap in pixels between the center and the nearest anchor; 5 until setTextPosition
	 * changes it.
	 */
	private double distance = 5;

	// pravougaonik koji predstavlja tekst
	private Rectangle2D.Double rect = new Rectangle2D.Double(61, 29, 24, 12);

	// rotirani obris pravougaonika teksta
	private GeneralPath gp = new GeneralPath(rect);

	/**
	 * Nine rotated anchors from the last getNearestPoint or getTextCoords call; each call replaces
	 * the array.
	 */
	private Point2D rp[];
	/**
	 * Box rotation in degrees, applied about the box center.
	 */
	private double angle = 0;

	public TextBindPanel(TextBindDialog parent) {
		this.parent = parent;
		it = this;

		center = CoordinateFactory.newAdvancedCoordinate(0, 0);
		// params starts with a null graphics and zero size; paint fills these in on every repaint.
		params = new DrawParameters(null, 0, 0, center, 1, false);

		params.settings = new LayerSettings();
		params.settings.getTextSettings(true).setDrawTextBorder(new Boolean(true)); // okvir oko teksta
		this.addMouseListener(new TextMouseAdapter());
		this.addMouseMotionListener(new TextMouseMotionAdapter());
	}

	// iscrtavanje panela
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// Integer halves, so for a width of 201 the center column is 100.
		x = this.getWidth() / 2;
		y = this.getHeight() / 2;

		// bijela pozadina
		g.setColor(Color.white);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.setColor(Color.black);

		// nacrtaj liniju do najblize tacke plavom bojom
		g.setColor(Color.blue);
		// Recomputed on every paint from the current rect and angle, so the line and the red dot
		// follow moves and rotations.
		Point2D p1 = getNearestPoint();
		g.drawLine(x, y, (int) p1.getX(), (int) p1.getY());

		g.setColor(Color.black);
		// referentna tacka
		g.fillOval(x - 2, y - 2, 5, 5);

		// i kvadrat koji se nacrta rotiran po centru
		((Graphics2D) g).draw(gp);

		// iscrtaj tacku na najkracem rastojanju obojenu crveno
		g.setColor(Color.red);
		Ellipse2D.Double highlight = new Ellipse2D.Double(p1.getX() - 1, p1.getY() - 1, 3, 3);
		((Graphics2D) g).fill(highlight);

		g.setColor(Color.black);

		// Copies the current graphics, size and center into params after drawing.
		params.g = (Graphics2D) g;
		params.width = this.getWidth();
		params.height = this.getHeight();
		params.center = center;
	}

	// postavljanje pozicije teksta u odnosu na referentnu tacku
	public void setTextPosition(int position, double height, double rotation) {

		// A drag in progress takes precedence over any position request.
		if (selected) { return;}

		this.angle = rotation;
		// Height is scaled to pixels by a fixed factor; for example, a height of 2 gives a
		// distance of about 5.67.
		this.distance = 2.834645669291339 * height;

		// Per-axis offset for diagonal positions, so the diagonal target lies distance away;
		// distance 10 gives about 7.07 on each axis.
		double odst_dijag = distance * Math.cos(Math.toRadians(45));

		// odredjivanje pozicije teksta u zavisnosti od mjesta parametra
		switch (position) {
		// Auto keeps the box on its current side of the center and only rescales the gap.
		case -1:
			//auto pozicija
			if (distance == 0) {
				// ako je distance 0 pozicioniraj u centar
				rect.setFrame(x - rect.getWidth() / 2, y - rect.getHeight() / 2, rect.getWidth(), rect.getHeight());
			} else {
				Point2D nearest = getNearestPoint();
				// This local shadows the field: it is the current gap, while this.distance is the
				// wanted one.
				double distance = Point.distance(x, y, nearest.getX(), nearest.getY());

				double rasX = nearest.getX() - x;
				double rasY = nearest.getY() - y;

				double rastX = 0;double rastY = 0;
				if (this.distance == 0 || distance == 0) {
					rastX = rasX;
					rastY = rasY;
				} else {
					// odnos trenutnog i zeljenog rastojanja
					double odnos = distance / this.distance;

					// rasX / odnos is the offset at the wanted length, and subtracting rasX leaves
					// the move. Example: nearest anchor 10 px right (rasX=10), wanted 5, so
					// odnos=2, 10/2=5 and 5-10=-5, and the box shifts 5 px toward the center.
					rastX = rasX / odnos;
					rastY = rasY / odnos;

					// pomjeraj je razlika zeljenog i trenutnog polozaja
					rastX -= rasX;
					rastY -= rasY;
				}

				rect.setFrame(rect.getX() + rastX, rect.getY() + rastY, rect.getWidth(), rect.getHeight());
			}
			break;
		// Positions 0-8 form a 3x3 grid read row by row from the top left, with 4 centering the
		// box on the point. This first pass places the unrotated box just beside the target point
		// for the chosen cell.
		case 0:
			rect.setFrame(x - odst_dijag - rect.getWidth(), y - odst_dijag - rect.getHeight(), rect.getWidth(), rect.getHeight());

			break;
		case 1:
			rect.setFrame(x - rect.getWidth() / 2, y - this.distance - rect.getHeight(), rect.getWidth(), rect.getHeight());

			break;
		case 2:
			rect.setFrame(x + odst_dijag, y - odst_dijag - rect.getHeight(), rect.getWidth(), rect.getHeight());

			break;
		case 3:
			rect.setFrame(x - this.distance - rect.getWidth(), y - rect.getHeight() / 2, rect.getWidth(), rect.getHeight());

			break;
		case 4:
			rect.setFrame(x - rect.getWidth() / 2, y - rect.getHeight() / 2, rect.getWidth(), rect.getHeight());

			break;
		case 5:
			rect.setFrame(x + this.distance, y - rect.getHeight() / 2, rect.getWidth(), rect.getHeight());

			break;
		case 6:
			rect.setFrame(x - odst_dijag - rect.getWidth(), y + odst_dijag, rect.getWidth(), rect.getHeight());

			break;
		case 7:
			rect.setFrame(x - rect.getWidth() / 2, y + this.distance, rect.getWidth(), rect.getHeight());

			break;
		case 8:
			rect.setFrame(x + odst_dijag, y + odst_dijag, rect.getWidth(), rect.getHeight());

			break;
		}

		// Rotation can make a different anchor the nearest one. This second pass shifts the whole
		// box by the gap between that anchor and the cell's target point. Positions -1 and 4 skip
		// it.
		if(position >= 0 && position != 4) {
			getTextCoords();
			Point2D nearest = getNearestPoint();
			double dX = 0, dY = 0;

			switch (position) {

			case 0:
				dX = x - odst_dijag - nearest.getX();
				dY = y - odst_dijag - nearest.getY();
				break;
			case 1:
				dX = x - nearest.getX();
				dY = y - this.distance - nearest.getY();
				break;
			case 2:
				dX = x + odst_dijag - nearest.getX();
				dY = y - odst_dijag - nearest.getY();
				break;
			case 3:
				dX = x - this.distance - nearest.getX();
				dY = y - nearest.getY();
				break;
			case 4:
				dX = x - nearest.getX();
				dY = y - nearest.getY();
				break;
			case 5:
				dX = x + this.distance - nearest.getX();
				dY = y - nearest.getY();
				break;
			case 6:
				dX = x - odst_dijag - nearest.getX();
				dY = y + odst_dijag - nearest.getY();
				break;
			case 7:
				dX = x - nearest.getX();
				dY = y + this.distance - nearest.getY();
				break;
			case 8:
				dX = x + odst_dijag - nearest.getX();
				dY = y + odst_dijag - nearest.getY();
				break;
			}

			rect.setFrame(rect.getX() + dX, rect.getY() + dY, rect.getWidth(), rect.getHeight());
		}

		// retranslate to center and back
		PathIterator iterator = rect.getPathIterator(AffineTransform.getRotateInstance(Math.toRadians(rotation), rect.getCenterX(), rect.getCenterY()));
		// gp is rebuilt from rect rotated by rotation degrees about rect's center; drawing and hit
		// tests use gp, not rect.
		gp = new GeneralPath();
		gp.append(iterator, false);
		this.repaint();
	}

	// metoda vraca najblizu tacku od kvadrata za iscrtavanje teksta po njegovoj rotaciji
	private Point2D getNearestPoint() {
		// Anchors 0-2 are the top row, 3-5 the middle and 6-8 the bottom, each left to right, in
		// unrotated coordinates.
		Point2D rp[] = new Point2D[9];

		// lijevi gornji
		rp[0] = new Point2D.Double(rect.getMinX(), rect.getMinY());
		// centar gornjeg
		rp[1] = new Point2D.Double(rect.getCenterX(), rect.getMinY());
		// desni gornji
		rp[2] = new Point2D.Double(rect.getMaxX(), rect.getMinY());

		// lijevi srednji
		rp[3] = new Point2D.Double(rect.getMinX(), rect.getCenterY());
		// centar
		rp[4] = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
		// desni srednji
		rp[5] = new Point2D.Double(rect.getMaxX(), rect.getCenterY());

		// lijevi donji
		rp[6] = new Point2D.Double(rect.getMinX(), rect.getMaxY());
		// centar donjeg
		rp[7] = new Point2D.Double(rect.getCenterX(), rect.getMaxY());
		// desni donji
		rp[8] = new Point2D.Double(rect.getMaxX(), rect.getMaxY());

		// rotacija oko centra
		this.rp = new Point2D.Double[9];

		for (int i = 0; i < 9; i++) {
			// Rotated about the box center by angle, matching the drawn outline gp.
			this.rp[i] = AffineTransform.getRotateInstance(Math.toRadians(angle), rect.getCenterX(), rect.getCenterY()).transform(rp[i], this.rp[i]);
		}

		//izracunaj distance
		double dist[] = new double[9];
		for (int i = 0; i < 9; i++) {
			dist[i] = Point.distance(x, y, this.rp[i].getX(), this.rp[i].getY());
		}

		// vratiti tacku sa najmanjim rastojanjem
		double min = dist[0];
		Point2D mp = this.rp[0];

		for (int i = 1; i < 9; i++) {
			// Strict < keeps the lowest index on ties.
			if (dist[i] < min) {
				min = dist[i];
				mp = this.rp[i];
			}
		}

		return mp;
	}

	// metoda koja vraca koordinate teksta nakon rotacije
	public ArrayList getTextCoords() {
		// Repeats getNearestPoint's search but also tracks the index. It returns a two-element
		// list: the nearest anchor converted to a Coordinate, then its index 0-8 as an Integer.
		Point2D rp[] = new Point2D[9];

		// lijevi gornji
		rp[0] = new Point2D.Double(rect.getMinX(), rect.getMinY());
		// centar gornjeg
		rp[1] = new Point2D.Double(rect.getCenterX(), rect.getMinY());
		// desni gornji
		rp[2] = new Point2D.Double(rect.getMaxX(), rect.getMinY());

		// lijevi srednji
		rp[3] = new Point2D.Double(rect.getMinX(), rect.getCenterY());
		// centar
		rp[4] = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
		// desni srednji
		rp[5] = new Point2D.Double(rect.getMaxX(), rect.getCenterY());

		// lijevi donji
		rp[6] = new Point2D.Double(rect.getMinX(), rect.getMaxY());
		// centar donjeg
		rp[7] = new Point2D.Double(rect.getCenterX(), rect.getMaxY());
		// desni donji
		rp[8] = new Point2D.Double(rect.getMaxX(), rect.getMaxY());

		// rotacija oko centra
		this.rp = new Point2D.Double[9];

		for (int i = 0; i < 9; i++) {
			this.rp[i] = AffineTransform.getRotateInstance(Math.toRadians(angle), rect.getCenterX(), rect.getCenterY()).transform(rp[i], this.rp[i]);
		}

		//izracunaj distance
		double dist[] = new double[9];
		for (int i = 0; i < 9; i++) {
			dist[i] = Point.distance(x, y, this.rp[i].getX(), this.rp[i].getY());
		}

		// vratiti tacku sa najmanjim rastojanjem i njen indeks
		double min = dist[0];
		Point2D mp = this.rp[0];
		int pos = 0;

		for (int i = 1; i < 9; i++) {
			if (dist[i] < min) {
				min = dist[i];
				pos = i;
				mp = this.rp[i];
			}
		}

		ArrayList coord = new ArrayList(2);

		// koordinata najblize tacke i njena pozicija
		coord.add(convertPointToCoord(mp));
		coord.add(new Integer(pos));

		return coord;
	}

	// metoda koja preracunava koordinate u tacke  (pixele)
	private Point convertCoordToPoint(Coordinate coord) {
		// Inverse of convertPointToCoord with rounding: coordinate Y runs horizontally, and X runs
		// vertically with up positive, at scale 1.
		int p1_x = (int) Math.rint((this.getWidth() / 2) + (coord.getY() - center.getY())*(1.0));
		int p1_y = (int) Math.rint((this.getHeight() / 2) - (coord.getX() - center.getX())*(1.0));

		return new Point(p1_x, p1_y);
	}

	// metoda koja preracunava tacku (pixel) u koordinate
	private Coordinate convertPointToCoord(Point2D mp) {
		// Screen x becomes the second coordinate component, and screen y, flipped so up is
		// positive, becomes the first. Example: on a 200x100 panel with center (0,0), pixel
		// (120,40) gives x2=20 and y2=10, so the result is the coordinate (10,20).
		double x2 = ((mp.getX() - (this.getWidth() / 2)) / (1.0)) + (center.getY());
		double y2 = center.getX() - ((mp.getY() - (this.getHeight() / 2)) / (1.0));

		return CoordinateFactory.newAdvancedCoordinate(y2, x2);
	}

	// osluskivaci misa
	private class TextMouseAdapter extends MouseAdapter {
		// u slucaju da smo kliknuli u tekstualnom polju onda dozvoli pomjeranje
		public void mousePressed(MouseEvent e) {
			try {
				// The test uses the rotated outline, so only presses on the drawn box start a
				// drag.
				if (gp.contains(e.getPoint())) {
					selected = true;
					lastPoint = e.getPoint();

					// selected is set before this call, so the drag still starts if the dialog
					// throws; the exception is only printed.
					parent.autoPos_actionPerformed(it);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		public void mouseReleased(MouseEvent e) {
			// Any release ends the drag, even when none started.
			selected = false;
		}
	}

	private class TextMouseMotionAdapter extends MouseMotionAdapter {
		// metoda koja pomjera tekst
		public void mouseDragged(MouseEvent e) {
			if (selected) {
				// x koliko je pomjeren x
				double x1 = e.getPoint().getX() - lastPoint.getX();
				// y koliko je pomjeren y
				double y1 = e.getPoint().getY() - lastPoint.getY();

				// pomjeri rect kvadrat
				rect.setFrame(rect.getX() + x1, rect.getY() + y1, rect.getWidth(), rect.getHeight());

				// i nacrtaj novi rezultat
				PathIterator iterator = rect.getPathIterator(AffineTransform.getRotateInstance(Math.toRadians(angle), rect.getCenterX(), rect.getCenterY()));
				// The outline is rebuilt at every step so that the drawn box and the hit test
				// follow the drag.
				gp = new GeneralPath();
				gp.append(iterator, false);

				//postavi distance od najblize tacke
				Point2D rast = getNearestPoint();
				// The gap in pixels is scaled by a fixed factor before it is shown.
				StringBuffer rastS = new StringBuffer("" + (Point.distance(x, y, rast.getX(), rast.getY())) * 0.35277777777777775);
				int ind = rastS.indexOf(".");
				String red;

				if (ind > 0) {
					// Cuts the decimal string one digit past the point without rounding, so
					// 12.3456 becomes "12.3".
					red = rastS.substring(0, ind + 1 + 1);
				}
				else {
					red = rastS.toString();
				}

				parent.setDistValue(new Double(red));
				// Advancing lastPoint makes the next delta relative to this event.
				lastPoint = e.getPoint();
				it.repaint();
			}
		}
	}
}
