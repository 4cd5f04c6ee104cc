/*
 * Draws repeated decoration symbols along the outline of a line or polygon primitive on a Java2D
 * graphics context. A renderer is bound to one primitive through getInstance. draw(parameters)
 * filters out texts and short shapes and, for the ARROW type, splits the shape into single
 * segments. draw(parameters, pr) projects the vertices to screen space, spaces the symbols evenly
 * along the path and classifies each one as begin, end or interior; drawSpecSymbol then paints the
 * chosen shape. Style, spacing, size, orientation and placement rules always come from the bound
 * primitive's LineSettings, and an up/down flag kept on the instance alternates some symbols
 * between calls.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class SpecSymbolRenderer {

	/**
	 * The shape whose settings drive every draw; set only by getInstance, and read even when draw
	 * is given a different primitive to trace.
	 */
	private GraphicPrimitive primitive;

	/**
	 * Symbol type codes, compared against LineSettings.getSpecSymbolType; the values are not in
	 * declaration order, and any code without a case in drawSpecSymbol falls to its default and
	 * paints nothing.
	 */
	public static final int NONE = 0;
	public static final int CIRCLE = 1;
	public static final int FILL_CIRCLE = 2;
	public static final int RECTANGLE = 3;
	public static final int FILL_RECTANGLE = 4;
	public static final int UP_LINE = 5;
	public static final int DOWN_LINE = 6;
	public static final int UP_DOWN_LINE = 7;
	public static final int ARROW = 8;
	public static final int UP_DOWN_ARROW = 9;
	public static final int DOUBLE_LINE = 10;
	public static final int TO_END_ARROW = 11;
	public static final int MULTI_ARROW = 12;
	public static final int TO_START_ARROW = 21;
	public static final int MULTI_SLASH = 24;
	public static final int BASE_PIT = 13;
	public static final int PLUMING_PIT = 14;
	public static final int SEWERAGE_PIT = 15;
	public static final int SEWERAGE2_PIT = 16;
	public static final int PIPE_PIT = 17;
	public static final int GASMAIN_PIT = 18;
	public static final int RADIATOR_PIT = 19;
	public static final int CABLE_PIT = 20;
	public static final int EMPTY_TRIANGLE = 22;
	public static final int FILL_TRIANGLE = 23;
	public static final int CIRCLE_POINT = 25;
	public static final int RECT_POINT = 26;
	public static final int TRIANGLE_POINT = 27;
	public static final int CROSSFIRE = 28;
	public static final int CROSSFIRE_POINT = 29;

	/**
	 * Position classes passed to drawSpecSymbol as placeSymbol: BEGIN_POINT and END_POINT mark the
	 * first and last symbol of a whole draw call, FIRST_POINT and LAST_POINT the first and last on
	 * one segment, MIDDLE_POINT the rest.
	 */
	public static final int FIRST_POINT = 0;
	public static final int LAST_POINT = 1;
	public static final int MIDDLE_POINT = 2;
	public static final int BEGIN_POINT = 3;
	public static final int END_POINT = 4;

	/**
	 * Tells drawSpecSymbol whether the traced shape is a polygon, whose end symbol falls on its
	 * repeated first vertex.
	 */
	public static final int LINE_CONTOUR = 0;
	public static final int POLYGON_CONTOUR = 1;

	/**
	 * Compared with getSpecSymbolOrient; any value other than LINE_ORIENT keeps rectangles
	 * unrotated.
	 */
	public static final int LINE_ORIENT = 0;
	public static final int VERTICAT_ORIENT = 1;

	/**
	 * Placement rules from getSpecSymbolPlace: NONE_PLACE hides both the begin and end symbols,
	 * START_PLACE hides the end one, END_PLACE hides the begin one, BOTH_PLACE hides neither. Only
	 * the circle, rectangle and up/down line cases check them.
	 */
	public static final int NONE_PLACE = 0;
	public static final int START_PLACE = 1;
	public static final int END_PLACE = 2;
	public static final int BOTH_PLACE = 3;

	/**
	 * Flipped at the start of every drawSpecSymbol call, white pass included, and kept between
	 * draws; UP_DOWN_ARROW reads it to choose which way its chevron opens, so a symbol's direction
	 * depends on how many calls this instance has already made.
	 */
	private boolean upDownTrigger = true;

	/**
	 * Builds a renderer bound to the given primitive; each instance carries its own upDownTrigger
	 * state.
	 */
	public static SpecSymbolRenderer getInstance(GraphicPrimitive primitive) {
		SpecSymbolRenderer renderer = new SpecSymbolRenderer();
		renderer.primitive = primitive;
		return renderer;
	}

	public void draw(DrawParameters parameters) {

		// A single point has no segment to decorate, and text primitives are skipped entirely.
		if (primitive.numPoints() < 2)
			return;

		if (primitive instanceof GPText)
			return;

		int symbolType = ((LineSettings) primitive.getSettings(true))
				.getSpecSymbolType(true);

		// NONE draws nothing; other codes without a case in drawSpecSymbol still run the spacing
		// work but paint nothing.
		if (symbolType == NONE)
			return;

		// ARROW is traced one segment at a time, so each two-point line string gets its own begin
		// and end symbols and the ARROW case can drop the outward head at every vertex, not only
		// at the path ends.
		if (symbolType == SpecSymbolRenderer.ARROW) {
			AdvancedCoordinate c0 = CoordinateFactory.newAdvancedCoordinate(
					primitive.getPoint(0).getX(), primitive.getPoint(0).getY());
			AdvancedCoordinate c1 = null;
			// c0 slides forward so each step draws the segment from point i-1 to point i; after
			// the loop c1 holds the last point, which is non-null because at least two points
			// exist here.
			for (int i = 1; i < primitive.numPoints(); i++) {
				c1 = CoordinateFactory.newAdvancedCoordinate(primitive
						.getPoint(i).getX(), primitive.getPoint(i).getY());
				GPLineString line = new GPLineString();
				line.addPoint(c0);
				line.addPoint(c1);
				draw(parameters, line);
				c0 = c1;
			}
			if (primitive instanceof GPPolygon) { // close the polygon
				GPLineString line = new GPLineString();
				line.addPoint(c1);
				line.addPoint(CoordinateFactory.newAdvancedCoordinate(primitive
						.getPoint(0).getX(), primitive.getPoint(0).getY()));
				draw(parameters, line);
			}

		} else { // not arrow
			// Other types trace the whole primitive in one call, so begin and end refer to the
			// ends of the full path.
			draw(parameters, primitive);
		}

	}

	/**
	 * Places and paints symbols along pr using the bound primitive's settings. Vertices are
	 * projected to screen space, the path length is measured, a uniform step is derived so symbols
	 * fall on both ends, and the path is then walked segment by segment, carrying the leftover
	 * distance across vertices. Each group of symbols on a segment is painted twice, first in
	 * white and then in the current colour.
	 */
	public void draw(DrawParameters parameters, GraphicPrimitive pr) {

		int symbolType = ((LineSettings) primitive.getSettings(true))
				.getSpecSymbolType(true);
		double symbolDist = ((LineSettings) primitive.getSettings(true))
				.getSpecSymbolDist(true);
		double symbolDim = ((LineSettings) primitive.getSettings(true))
				.getSpecSymbolSize(true);

		// Active is checked after selected, so a primitive that is both is drawn blue; otherwise
		// the colour already on the graphics context is kept.
		if (pr.isSelected(false))
			parameters.g.setColor(Color.green);
		if (pr.isActive(false))
			parameters.g.setColor(Color.blue);

		// The matrix maps a model point (x, y) to screen (width/2 + scale*(y - center.y), height/2
		// - scale*(x - center.x)), so model y runs left to right, model x runs upward, and the
		// view centre lands mid-canvas. All later lengths are therefore in screen units.
		AffineTransform transform = new AffineTransform(0, -parameters.scale,
				parameters.scale, 0, parameters.width / 2 - parameters.scale
						* parameters.center.getY(), parameters.height / 2
						+ parameters.scale * parameters.center.getX());

		// The iterator applies the transform, so the segment coordinates read below are already on
		// screen.
		PathIterator pathIterator = pr.getJavaPrimitive(-1).getPathIterator(
				transform);
		ArrayList<Coordinate> pointsAr = new ArrayList<Coordinate>();

		// Only move-to and line-to end points are kept; curve and close segments add no vertex, so
		// a curved part is measured as a straight chord between kept points.
		while (!pathIterator.isDone()) {

			double c[] = new double[6];
			int type = pathIterator.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO
					|| type == PathIterator.SEG_LINETO) {
				pointsAr.add(CoordinateFactory.newAdvancedCoordinate(c[0],
						c[1]));
			}
			pathIterator.next();
		}

		// Repeats the first vertex so a polygon's closing edge is measured and decorated. This
		// tests pr, not the owning primitive.
		if (pr instanceof GPPolygon) {
			pointsAr.add(pointsAr.get(0).clone());
		}

		// Distance still to travel from the start of the next segment before its first symbol;
		// starting at zero puts a symbol on the very first vertex.
		double prevDist = 0;

		// get total object length
		double fullLength = 0;
		for (int i = 0; i < pointsAr.size() - 1; i++) {
			Coordinate coord1 = pointsAr.get(i);
			Coordinate coord2 = pointsAr.get(i + 1);
			double x1 = coord1.getX();
			double x2 = coord2.getX();
			fullLength += Point.distance(x1, coord1.getY(), x2, coord2.getY());
		}

		// The same factor is applied to the symbol size below, so spacing and size share one unit
		// before being compared with screen lengths.
		symbolDist = symbolDist * 2.834645669291339; // length of line
		// segments in points

		// total number of symbols to be displayed

		int totalSymbolCount = (int) (fullLength / symbolDist) + 1;
		// totalSymbolCount above is floor(fullLength / symbolDist) + 1 and this is what is left
		// after those whole steps; e.g. length 100 and spacing 30 give 4 symbols and 10 left over.
		// A zero spacing makes the quotient infinite or NaN, and the int cast plus one then yields
		// a count of 1 or a wrapped negative value, either of which lands in the single-interval
		// branch below.
		double lastSegmentLine = fullLength % symbolDist;
		// May gain one symbol below; the last segment uses it so the path's total count comes out
		// exact.
		int realSymbolCount = totalSymbolCount; // updated number of
		// symbols in next if
		// statement

		double equal = 0.0;
		// equal is added to symbolDist to spread the leftover over the totalSymbolCount - 1 gaps.
		// Example: length 100, spacing 30, leftover 10 < 15 gives equal 10/3, a step of 33.33, and
		// symbols at 0, 33.3, 66.7 and 100.
		if (totalSymbolCount > 1) {

			// Because totalSymbolCount is floor + 1, its product with a positive spacing always
			// exceeds fullLength, so this test turns on the count being above 2, and the else
			// below is taken for a count of exactly 2.
			if ((totalSymbolCount * symbolDist) > fullLength
					&& totalSymbolCount > 2) { // last symbol will not fit into
				// line
				if (lastSegmentLine < (symbolDist / 2)) {
					equal = lastSegmentLine / (totalSymbolCount - 1);
				} else {
					// A leftover of half a spacing or more adds a symbol and shrinks the step
					// instead: length 100, spacing 30, leftover 20 gives realSymbolCount 5 and
					// equal (20 - 30) / 3 = -3.33, a step of 26.67.
					realSymbolCount++;
					equal = (lastSegmentLine - symbolDist)
							/ (totalSymbolCount - 1);
				}
			} else { // last symbol will fit into line, okay
				// With two symbols the single gap becomes the whole length: length 40, spacing 30
				// gives equal 10 and a step of 40, one symbol at each end.
				equal = lastSegmentLine / (totalSymbolCount - 1);
			}

		} else { // totalSymbolCount == 1
			// A path shorter than one spacing gets exactly two symbols, one at each end, with the
			// whole length as the step; a zero-length path leaves symbolDist at zero and the check
			// below returns.
			symbolDist = fullLength;
			totalSymbolCount = 2;
			realSymbolCount = 2;
		}
		if (symbolDist == 0)
			return; // zero-length line - do not draw symbols

		// symbolCount sums the symbols placed on earlier segments; i_symbolCount is the running
		// index across the whole path used to classify begin and end symbols.
		int symbolCount = 0;
		int i_symbolCount = 0;

		for (int i = 0; i < pointsAr.size() - 1; i++) {

			Coordinate coord1 = pointsAr.get(i);
			Coordinate coord2 = pointsAr.get(i + 1);

			double x1 = coord1.getX();
			double x2 = coord2.getX();

			double y1 = coord1.getY();
			double y2 = coord2.getY();

			double distance = Point.distance(x1, y1, x2, y2);
			// A segment shorter than the carried distance holds no symbol, so its length comes off
			// prevDist and it is skipped; the last segment is always processed so the remaining
			// symbols get placed.
			if (distance < prevDist && i != pointsAr.size() - 2) {
				prevDist -= distance;
			} else {
				double dx = x2 - x1;
				double dy = y2 - y1;

				double angle;

				// Arrow types get a whole-degree angle for Graphics.fillArc, the rest a radian
				// angle for rotating shapes; arrow symbols are anchored on segment vertices, so
				// the x3-based positions computed below are not used for them.
				if (symbolType == SpecSymbolRenderer.TO_END_ARROW
						|| symbolType == SpecSymbolRenderer.TO_START_ARROW || symbolType == SpecSymbolRenderer.MULTI_ARROW) {
					angle = calculateAngleForArraw(dx, dy);
				} else {
					angle = calculateAngle(dx, dy);
				}
				// begin symbol draw on line

				double Xoffset = prevDist * Math.cos(angle);
				double Yoffset = prevDist * Math.sin(angle);

				// The offset moves prevDist along the segment; its signs are forced to follow dx
				// and dy so it points from coord1 toward coord2 whatever quadrant the angle was
				// computed in.
				if (((dx > 0) && (Xoffset < 0)) || ((dx < 0) && (Xoffset > 0)))
					Xoffset = -Xoffset;
				if (((dy > 0) && (Yoffset < 0)) || ((dy < 0) && (Yoffset > 0)))
					Yoffset = -Yoffset;

				double x3 = x1 + Xoffset; // first symbol coordinate - point
				// x
				double y3 = y1 + Yoffset; // first symbol coordinate - point
				// y

				double Xline4 = x2 - x3; // remaining line length
				double Yline4 = y2 - y3; // remaining line length

				double tmp = Point.distance(x3, y3, x2, y2); // distance from
				// first symbol to
				// segment end

				double total = symbolDist + equal;

				// Counts the first symbol plus every full step that fits in tmp; e.g. tmp 50 with
				// step 33.33 gives 2. On the last segment the count is instead whatever remains of
				// realSymbolCount, so the path's total equals it.
				totalSymbolCount = (int) (tmp / total) + 1; // number of
				// symbols to be
				// drawn on
				// current line

				if (i == pointsAr.size() - 2)
					totalSymbolCount = realSymbolCount - symbolCount;

				symbolCount += totalSymbolCount; // to check if maximum
				// number of symbol has been
				// reached

				double tmpDim = symbolDim * 2.834645669291339;

				// Step vector between successive symbols on this segment, sign-corrected against
				// the vector from the first symbol to the segment end.
				double Xoffset2 = total * Math.cos(angle);
				double Yoffset2 = total * Math.sin(angle);

				if (((Xline4 > 0) && (Xoffset2 < 0))
						|| ((Xline4 < 0) && (Xoffset2 > 0)))
					Xoffset2 = -Xoffset2;
				if (((Yline4 > 0) && (Yoffset2 < 0))
						|| ((Yline4 < 0) && (Yoffset2 > 0)))
					Yoffset2 = -Yoffset2;

				// draw white background of symbols

				java.awt.Color old = parameters.g.getColor();
				// First pass draws every symbol with drawWithWhite set, in white, so outline
				// circles and rectangles get a white fill that masks the line under them; the
				// line, arrow and slash types skip this pass.
				parameters.g.setColor(Color.white);
				for (int j = 0; j < totalSymbolCount; j++) {
					int contourType = SpecSymbolRenderer.LINE_CONTOUR;
					if (pr instanceof GPPolygon)
						contourType = SpecSymbolRenderer.POLYGON_CONTOUR;
					// Whole-path begin and end take priority over per-segment first and last, so a
					// one-segment path marks its ends BEGIN_POINT and END_POINT.
					int placeSymbol = MIDDLE_POINT;
					if (i_symbolCount == 0)
						placeSymbol = SpecSymbolRenderer.BEGIN_POINT;
					else if (i_symbolCount == realSymbolCount - 1)
						placeSymbol = SpecSymbolRenderer.END_POINT;
					else if (j == totalSymbolCount - 1)
						placeSymbol = SpecSymbolRenderer.LAST_POINT;
					else if (j == 0)
						placeSymbol = SpecSymbolRenderer.FIRST_POINT;
					i_symbolCount += 1;

					AdvancedCoordinate pc = null;

					// Single-direction arrows sit on the segment's end or start vertex.
					// MULTI_ARROW gets a point only for begin and end symbols and leaves pc null
					// otherwise, which drawSpecSymbol does not read because its MULTI_ARROW case
					// uses c only for those two classes.
					if (symbolType == TO_END_ARROW) {
						pc = CoordinateFactory.newAdvancedCoordinate(coord2
								.getX(), coord2.getY());
					} else if (symbolType == TO_START_ARROW) {
						pc = CoordinateFactory.newAdvancedCoordinate(coord1
								.getX(), coord1.getY());
					} else if (symbolType == SpecSymbolRenderer.MULTI_ARROW) {
						if (placeSymbol == SpecSymbolRenderer.END_POINT)
							pc = CoordinateFactory.newAdvancedCoordinate(coord2
									.getX(), coord2.getY());
						if (placeSymbol == SpecSymbolRenderer.BEGIN_POINT)
							pc = CoordinateFactory.newAdvancedCoordinate(coord1
									.getX(), coord1.getY());
					} else {
						pc = CoordinateFactory.newAdvancedCoordinate(x3 + j
								* Xoffset2, y3 + j * Yoffset2);
					}

					drawSpecSymbol(pc, tmpDim, angle, parameters, true,
							contourType, placeSymbol, symbolType, symbolDist);

				}
				// Restores the caller's colour, possibly the selection colour, before the coloured
				// pass.
				parameters.g.setColor(old);

				// Rewinds the running index so the second pass gives each symbol the same class as
				// in the white pass.
				i_symbolCount -= totalSymbolCount;
				// Second pass repeats the same classification and placement, drawing in the
				// current colour over the white backgrounds.
				for (int j = 0; j < totalSymbolCount; j++) {

					int contourType = SpecSymbolRenderer.LINE_CONTOUR;
					if (pr instanceof GPPolygon)
						contourType = SpecSymbolRenderer.POLYGON_CONTOUR;
					int placeSymbol = MIDDLE_POINT;
					if (i_symbolCount == 0)
						placeSymbol = SpecSymbolRenderer.BEGIN_POINT;
					else if (i_symbolCount == realSymbolCount - 1)
						placeSymbol = SpecSymbolRenderer.END_POINT;
					else if (j == totalSymbolCount - 1)
						placeSymbol = SpecSymbolRenderer.LAST_POINT;
					else if (j == 0)
						placeSymbol = SpecSymbolRenderer.FIRST_POINT;
					i_symbolCount += 1;

					AdvancedCoordinate pc = null;

					if (symbolType == TO_END_ARROW) {
						pc = CoordinateFactory.newAdvancedCoordinate(coord2
								.getX(), coord2.getY());
					} else if (symbolType == TO_START_ARROW) {
						pc = CoordinateFactory.newAdvancedCoordinate(coord1
								.getX(), coord1.getY());
					} else if (symbolType == SpecSymbolRenderer.MULTI_ARROW) {
						if (placeSymbol == SpecSymbolRenderer.END_POINT)
							pc = CoordinateFactory.newAdvancedCoordinate(coord2
									.getX(), coord2.getY());
						if (placeSymbol == SpecSymbolRenderer.BEGIN_POINT)
							pc = CoordinateFactory.newAdvancedCoordinate(coord1
									.getX(), coord1.getY());
					} else {
						pc = CoordinateFactory.newAdvancedCoordinate(x3 + j
								* Xoffset2, y3 + j * Yoffset2);
					}

					drawSpecSymbol(pc, tmpDim, angle, parameters, false,
							contourType, placeSymbol, symbolType, symbolDist);
				}

				// Carries the distance from the last symbol on this segment to the next one into
				// the next segment; e.g. tmp 50 and step 30 use 50 % 30 = 20, so the next symbol
				// comes 10 units past the vertex. An exact fit carries a full step.
				prevDist = total - tmp % total;
			}
		}
	}

	/**
	 * Paints one symbol at c, rotated by angle about c, with tmpDim as its size. Each type decides
	 * whether it draws in the white pass and which position classes and placement rules apply to
	 * it.
	 */
	private void drawSpecSymbol(Coordinate c, double tmpDim, double angle,
			DrawParameters parameters, boolean drawWithWhite, int contourType,
			int placeSymbol, int symbolType, double symbolDist) {

		// Toggled before the type is checked, so it flips for every symbol type.
		upDownTrigger = !upDownTrigger;

		int orientSymbol = ((LineSettings) primitive.getSettings(true))
				.getSpecSymbolOrient(true);
		int placeRulesSymbol = ((LineSettings) primitive.getSettings(true))
				.getSpecSymbolPlace(true);

		switch (symbolType) {

		case CIRCLE:
			// Drawn unless the placement rule hides this begin or end symbol; the white pass fills
			// the disc and the coloured pass outlines it.
			if (!((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE) && ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
					&& !((placeRulesSymbol == SpecSymbolRenderer.START_PLACE) && (placeSymbol == END_POINT))
					&& !((placeRulesSymbol == SpecSymbolRenderer.END_PLACE) && (placeSymbol == BEGIN_POINT))) {
				// Rotating a circle about its own centre leaves it unchanged; the rotation only
				// keeps the path building uniform with the other shapes.
				Ellipse2D.Double circle = new Ellipse2D.Double(c.getX()
						- (tmpDim / 2), c.getY() - (tmpDim / 2), tmpDim, tmpDim);
				GeneralPath tmApline = new GeneralPath();
				tmApline.append(circle.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), true);

				if (!drawWithWhite) {
					parameters.g.draw(tmApline);
				} else {
					parameters.g.fill(tmApline);
				}
			}
			break;

		// Filled in both passes: white first, then the current colour over it.
		case FILL_CIRCLE:
			if (!((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE) && ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
					&& !((placeRulesSymbol == SpecSymbolRenderer.START_PLACE) && (placeSymbol == END_POINT))
					&& !((placeRulesSymbol == SpecSymbolRenderer.END_PLACE) && (placeSymbol == BEGIN_POINT))) {
				Ellipse2D.Double circle = new Ellipse2D.Double(c.getX()
						- (tmpDim / 2), c.getY() - (tmpDim / 2), tmpDim, tmpDim);
				GeneralPath tmApline = new GeneralPath();
				tmApline.append(circle.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), true);
				parameters.g.fill(tmApline);
			}
			break;

		case RECTANGLE:
			if (!((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE) && ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
					&& !((placeRulesSymbol == SpecSymbolRenderer.START_PLACE) && (placeSymbol == END_POINT))
					&& !((placeRulesSymbol == SpecSymbolRenderer.END_PLACE) && (placeSymbol == BEGIN_POINT))) {
				// A non-line orientation drops the rotation so the square stays axis-aligned on
				// screen.
				if (orientSymbol != SpecSymbolRenderer.LINE_ORIENT) {
					angle = 0;
				}

				Rectangle2D.Double rect = new Rectangle2D.Double(c.getX()
						- (tmpDim / 2), c.getY() - (tmpDim / 2), tmpDim, tmpDim);
				GeneralPath tmApline = new GeneralPath();
				tmApline.append(rect.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), true);
				if (!drawWithWhite) {
					parameters.g.draw(tmApline);
				} else {
					parameters.g.fill(tmApline);
				}
			}
			break;
		case FILL_RECTANGLE:
			if (!((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE) && ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
					&& !((placeRulesSymbol == SpecSymbolRenderer.START_PLACE) && (placeSymbol == END_POINT))
					&& !((placeRulesSymbol == SpecSymbolRenderer.END_PLACE) && (placeSymbol == BEGIN_POINT))) {
				if (orientSymbol != SpecSymbolRenderer.LINE_ORIENT) {
					angle = 0;
				}

				Rectangle2D.Double rect = new Rectangle2D.Double(c.getX()
						- (tmpDim / 2), c.getY() - (tmpDim / 2), tmpDim, tmpDim);
				GeneralPath tmApline = new GeneralPath();
				tmApline.append(rect.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), true);
				parameters.g.fill(tmApline);
			}
			break;
		case UP_LINE:
			if ((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE)
					&& ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
				break;
			if ((placeRulesSymbol == SpecSymbolRenderer.START_PLACE)
					&& (placeSymbol == END_POINT))
				break;
			if ((placeRulesSymbol == SpecSymbolRenderer.END_PLACE)
					&& (placeSymbol == BEGIN_POINT))
				break;
			if (drawWithWhite)
				break;
			// On a polygon the end symbol falls on the repeated first vertex, where the begin
			// symbol is already drawn, so it is skipped.
			if ((contourType == SpecSymbolRenderer.POLYGON_CONTOUR)
					&& (placeSymbol == END_POINT))
				break;
			// A bar 1 unit wide extending tmpDim along +y before rotation, which after rotation is
			// perpendicular to the segment, on one side.
			Rectangle2D.Double rect1 = new Rectangle2D.Double(c.getX(), c
					.getY(), 1, tmpDim);
			GeneralPath tmApline1 = new GeneralPath();
			tmApline1.append(rect1.getPathIterator(AffineTransform
					.getRotateInstance(angle, c.getX(), c.getY())), true);
			parameters.g.fill(tmApline1);
			break;
		case DOWN_LINE:
			if ((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE)
					&& ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
				break;
			if ((placeRulesSymbol == SpecSymbolRenderer.START_PLACE)
					&& (placeSymbol == END_POINT))
				break;
			if ((placeRulesSymbol == SpecSymbolRenderer.END_PLACE)
					&& (placeSymbol == BEGIN_POINT))
				break;
			if (drawWithWhite)
				break;
			if ((contourType == SpecSymbolRenderer.POLYGON_CONTOUR)
					&& (placeSymbol == END_POINT))
				break;
			// Same bar on the other side of the line: before rotation it spans from c.y - tmpDim
			// to c.y.
			Rectangle2D.Double rdl = new Rectangle2D.Double(
					c.getX(), c.getY() - tmpDim, 0.5669291338582678, tmpDim);
			GeneralPath tmsl = new GeneralPath();
			tmsl.append(rdl.getPathIterator(AffineTransform
					.getRotateInstance(angle, c.getX(), c.getY())), true);
			parameters.g.fill(tmsl);
			break;
		case UP_DOWN_LINE:
			if ((placeRulesSymbol == SpecSymbolRenderer.NONE_PLACE)
					&& ((placeSymbol == BEGIN_POINT) || (placeSymbol == END_POINT)))
				break;
			if ((placeRulesSymbol == SpecSymbolRenderer.START_PLACE)
					&& (placeSymbol == END_POINT))
				break;
			if ((placeRulesSymbol == SpecSymbolRenderer.END_PLACE)
					&& (placeSymbol == BEGIN_POINT))
				break;
			if (drawWithWhite)
				break;
			if ((contourType == SpecSymbolRenderer.POLYGON_CONTOUR)
					&& (placeSymbol == END_POINT))
				break;
			// Spans tmpDim on both sides of the line, from c.y - tmpDim to c.y + tmpDim before
			// rotation.
			Rectangle2D.Double rectud = new Rectangle2D.Double(
					c.getX(), c.getY() - tmpDim, 0.5669291338582678,
					tmpDim * 2);
			GeneralPath tmapudline = new GeneralPath();
			tmapudline.append(rectud.getPathIterator(AffineTransform
					.getRotateInstance(angle, c.getX(), c.getY())), true);
			parameters.g.fill(tmapudline);
			break;

		case ARROW: {
			if (drawWithWhite)
				break;

			// A dot of diameter 2 at c, plus two triangular heads tmpDim/2 either side along the
			// segment with tips pointing outward; each head is 2 deep and 3 wide.
			Ellipse2D.Double circle = new Ellipse2D.Double(c.getX() - 1, c
					.getY()
					- 1, 2, 2);

			GeneralPath tmApline = new GeneralPath();

			GeneralPath lapline = new GeneralPath();
			GeneralPath rapline = new GeneralPath();

			lapline.moveTo((float) (c.getX() - tmpDim / 2), (float) (c.getY()));
			lapline.lineTo((float) (c.getX() - tmpDim / 2 + 2),
					(float) (c.getY() + 1.5));
			lapline.lineTo((float) (c.getX() - tmpDim / 2 + 2),
					(float) (c.getY() - 1.5));
			lapline.lineTo((float) (c.getX() - tmpDim / 2), (float) (c.getY()));

			rapline.moveTo((float) (c.getX() + tmpDim / 2), (float) (c.getY()));
			rapline.lineTo((float) (c.getX() + tmpDim / 2 - 2),
					(float) (c.getY() + 1.5));
			rapline.lineTo((float) (c.getX() + tmpDim / 2 - 2),
					(float) (c.getY() - 1.5));
			rapline.lineTo((float) (c.getX() + tmpDim / 2), (float) (c.getY()));

			tmApline.append(circle.getPathIterator(AffineTransform
					.getRotateInstance(angle, c.getX(), c.getY())), true);

			// The backward head is left off at the first symbol of a segment and the forward head
			// at the last, so no head points past a vertex; since ARROW draws one segment per
			// call, this holds at every vertex.
			if (placeSymbol != FIRST_POINT && placeSymbol != BEGIN_POINT) {
				tmApline.append(lapline.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), true);
			}

			if (placeSymbol != LAST_POINT && placeSymbol != END_POINT) {
				tmApline.append(rapline.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), true);
			}

			parameters.g.fill(tmApline);
			break;

		}

		case UP_DOWN_ARROW: {
			if (drawWithWhite)
				break;

			GeneralPath tmApline = new GeneralPath();
			GeneralPath uaapline = new GeneralPath();

			// The chevron's vertex is at c and its arms reach tmpDim/2 to each side along the line
			// and tmpDim/2 off it, toward -y when the flag is set and +y otherwise.
			if (upDownTrigger) {

				uaapline.moveTo((float) (c.getX() - tmpDim / 2),
						(float) (c.getY() - tmpDim / 2));
				uaapline.lineTo((float) (c.getX()), (float) (c.getY()));
				uaapline.lineTo((float) (c.getX() + tmpDim / 2),
						(float) (c.getY() - tmpDim / 2));

			} else {

				uaapline.moveTo((float) (c.getX() - tmpDim / 2),
						(float) (c.getY() + tmpDim / 2));
				uaapline.lineTo((float) (c.getX()), (float) (c.getY()));
				uaapline.lineTo((float) (c.getX() + tmpDim / 2),
						(float) (c.getY() + tmpDim / 2));

			}

			tmApline.append(uaapline.getPathIterator(AffineTransform
					.getRotateInstance(angle, c.getX(), c.getY())), true);
			parameters.g.draw(tmApline);
			break;
		}

		case DOUBLE_LINE: {
			if (drawWithWhite)
				break;

			GeneralPath tmApline = new GeneralPath();
			GeneralPath tlapline = new GeneralPath();
			GeneralPath trapline = new GeneralPath();

			// Two strokes tmpDim long, perpendicular to the segment after rotation and 2 units
			// apart; appended unconnected so they stay separate lines.
			tlapline.moveTo((float) (c.getX() - 1), (float) (c.getY() - tmpDim
					/ 2));
			tlapline.lineTo((float) (c.getX() - 1), (float) (c.getY() + tmpDim
					/ 2));

			trapline.moveTo((float) (c.getX() + 1), (float) (c.getY() - tmpDim
					/ 2));
			trapline.lineTo((float) (c.getX() + 1), (float) (c.getY() + tmpDim
					/ 2));

			AffineTransform af = AffineTransform.getRotateInstance(angle, c
					.getX(), c.getY());

			tmApline.append(tlapline.getPathIterator(af), false);
			tmApline.append(trapline.getPathIterator(af), false);

			Stroke bs = parameters.g.getStroke();

			// Draws with a 0.4-wide stroke, then puts the caller's stroke back so later drawing is
			// unaffected.
			parameters.g.setStroke(new BasicStroke((float) 0.4));

			parameters.g.draw(tmApline);

			parameters.g.setStroke(bs);

			break;
		}

		case TO_END_ARROW: {

			if (!(placeSymbol == END_POINT) || drawWithWhite)
				break;

			// (int) binds before * 2, so the size is twice the truncated dimension: tmpDim 5.7
			// gives 10. The 36-degree pie is centred on angle, the screen direction from the end
			// back toward the start, so its apex sits on the end vertex and it opens back along
			// the line.
			int arcSize = (int) tmpDim * 2;
			int arcAngle = 36;

			parameters.g.fillArc((int) Math.rint(c.getX()) - (arcSize / 2),
					(int) Math.rint(c.getY()) - (arcSize / 2), arcSize, arcSize,
					(int) angle - (arcAngle / 2), arcAngle);

			break;

		}

		case TO_START_ARROW: {

			if (!(placeSymbol == BEGIN_POINT))
				break;
			if (drawWithWhite)
				break;

			// Subtracting 180 below turns the wedge so it opens from the start vertex toward the
			// end.
			int arcSize = (int) tmpDim * 2;
			int arcAngle = 36;

			parameters.g.fillArc((int) Math.rint(c.getX()) - (arcSize / 2),
					(int) Math.rint(c.getY()) - (arcSize / 2), arcSize, arcSize,
					(int) angle - (180 + (arcAngle / 2)), arcAngle);

			break;

		}

		case MULTI_ARROW: {
			if (drawWithWhite)
				break;

			int arcSize = (int) tmpDim * 2;
			int arcAngle = 36;

			// Combines both arrow forms: a wedge at the end vertex and a reversed one at the start
			// vertex; interior symbols paint nothing.
			if (placeSymbol == END_POINT)
				parameters.g.fillArc((int) Math.rint(c.getX()) - (arcSize / 2),
						(int) Math.rint(c.getY()) - (arcSize / 2), arcSize,
						arcSize, (int) angle - (arcAngle / 2), arcAngle);

			if (placeSymbol == BEGIN_POINT)
				parameters.g.fillArc((int) Math.rint(c.getX()) - (arcSize / 2),
						(int) Math.rint(c.getY()) - (arcSize / 2), arcSize,
						arcSize, (int) angle - 180 - (arcAngle / 2), arcAngle);
			break;

		}

		case MULTI_SLASH: {

			if (drawWithWhite) {
				break;
			}

			// len is tmpDim times sin 45 degrees, so the slash from (-len, +len) to (+len, -len)
			// is 2 * tmpDim long and crosses the line at 45 degrees.
			double len = tmpDim * Math.sin(Math.toRadians(45));

			GeneralPath tmApline = new GeneralPath();
			GeneralPath lapline = new GeneralPath();

			// At the begin symbol a tail of symbolDist runs back from c along the line, at the end
			// symbol one runs forward; interior symbols paint nothing. symbolDist is the scaled
			// spacing, or the path length when the path is shorter than one spacing.
			if (placeSymbol == BEGIN_POINT) {

				lapline.moveTo((float) (c.getX() - len), (float) (c.getY() + len));
				lapline.lineTo((float) (c.getX() + len), (float) (c.getY() - len));

				lapline.moveTo((float) (c.getX()), (float) (c.getY()));
				lapline.lineTo((float) (c.getX() - symbolDist), (float) (c.getY()));

				tmApline.append(lapline.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), false);

				parameters.g.draw(tmApline);
			} else if (placeSymbol == END_POINT) {

				lapline.moveTo((float) (c.getX() - len), (float) (c.getY() + len));
				lapline.lineTo((float) (c.getX() + len), (float) (c.getY() - len));

				lapline.moveTo((float) (c.getX()), (float) (c.getY()));
				lapline.lineTo((float) (c.getX() + symbolDist), (float) (c.getY()));

				tmApline.append(lapline.getPathIterator(AffineTransform
						.getRotateInstance(angle, c.getX(), c.getY())), false);

				parameters.g.draw(tmApline);
			}

			break;
		}

		default:
			break;

		}
	}

	/**
	 * Returns, in whole degrees counter-clockwise on screen, the direction from a segment's end
	 * back to its start, as Graphics.fillArc expects. The atan result is truncated to an int, then
	 * turned into 180 - a for dx > 0 or -a otherwise; e.g. dx 1, dy 1 gives a = 45 and 135,
	 * up-left, opposite the down-right segment. Axis-aligned cases are set directly, and dy == 0
	 * is checked last, so dx == dy == 0 yields 0.
	 */
	private double calculateAngleForArraw(double dx, double dy) {

		int angle = (int) ((180 * (Math.atan(dy / dx))) / 3.141569);

		int minuesAngle = 180 - angle;
		int plusAngle = -angle;

		if (dx > 0)
			angle = minuesAngle;
		else
			angle = plusAngle;

		if (dx == 0) {
			if (dy > 0)
				angle = 90;
			else
				angle = -90;
		}
		if (dy == 0) {
			if (dx > 0)
				angle = 180;
			else
				angle = 0;
		}
		return angle;
	}

	/**
	 * Returns the direction of (dx, dy) in radians, between -90 and 270 degrees. atan covers only
	 * the right half-plane, so 180 degrees is added when dx is negative; e.g. dx -1, dy -1 gives
	 * 45 + 180 = 225 degrees. A vertical segment is 90 degrees when dy is positive and 270
	 * otherwise, a zero-length segment included.
	 */
	private double calculateAngle(double dx, double dy) {

		if (dx == 0) {
			if (dy > 0)
				return Math.toRadians(90);
			return Math.toRadians(270);
		}

		double angle = Math.toDegrees(Math.atan(dy / dx));

		if (dx < 0 && dy < 0)
			angle = 180 + angle;
		if (dx < 0 && dy >= 0)
			angle = 180 + angle;

		return Math.toRadians(angle);
	}
}
