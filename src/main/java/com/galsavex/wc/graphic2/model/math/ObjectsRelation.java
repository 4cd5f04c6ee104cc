/*
 * Groups graphic objects into chains of roughly collinear neighbours. defineLines starts each
 * chain at the object whose bound has the smallest second minimum coordinate. It then keeps
 * stepping to the nearest remaining object until endOfLine reports a turn or no objects are left.
 * It removes every chosen object from the caller's list, so that list is empty afterwards.
 * Direction comes from getAngle and closeness from the centres of the objects' bounds without
 * texts.
 */
package com.galsavex.wc.graphic2.model.math;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class ObjectsRelation {

	/**
	 * Tolerance in degrees used by endOfLine; it is public and mutable, so changing it affects
	 * every caller.
	 */
	public static int ANGLE_TO_NEXT_POINT = 5;
	public static int DIST_TO_NEXT_POINT = 2;

	public static ArrayList defineLines(ArrayList pointsGroup) {

		ArrayList lines = new ArrayList();
		ArrayList line = new ArrayList();

		// Each outer pass removes at least the start object, so the loop ends once the list is
		// empty.
		while (pointsGroup.size() > 0) {
			GraphicObject prev = null;
			GraphicObject west = getWest(pointsGroup);
			line.add(west);
			pointsGroup.remove(west);
			GraphicObject nearest = getNearest(pointsGroup, west);

			// prev, west and nearest shift forward one object per step.
			while (endOfLine(prev, west, nearest) == false) {
				if (pointsGroup.size() == 2)
					System.out.println("");
				line.add(nearest);
				pointsGroup.remove(nearest);
				prev = west;
				west = nearest;
				nearest = getNearest(pointsGroup, nearest);

				System.out.println("line:"+line.size());
			}
			// A copy is stored because line is cleared and reused for the next chain.
			lines.add(line.clone());
			line.clear();
		}
		
		return lines;
	}

	/**
	 * A null next, no object left, ends the line; otherwise the first step, where prev is null,
	 * never does. The line ends once the direction changes by 5 degrees or more: from 30, a next
	 * angle of 33 continues and 36 ends.
	 */
	public static boolean endOfLine(GraphicObject prev, GraphicObject curr,
			GraphicObject next) {

		if (next == null)
			return true;
		if (prev == null)
			return false;

		double ang = getAngle(prev, curr);
		double nextAng = getAngle(curr, next);

		double prevToCurr = distance(prev.getBoundWithoutTexts().getCenter(),
				curr.getBoundWithoutTexts().getCenter());
		double currToNext = distance(curr.getBoundWithoutTexts().getCenter(),
				next.getBoundWithoutTexts().getCenter());
		 
		if (nextAng > ang - ANGLE_TO_NEXT_POINT
				&& nextAng < ang + ANGLE_TO_NEXT_POINT) {
			return false;
		}
		else 
			return true;

	}
	
	public static double distance(Coordinate prevLoc, Coordinate currLoc) {
		return Point.distance(prevLoc.getX(), prevLoc.getY(), currLoc.getX(),
				currLoc.getY());
	}

	
	public static double getAngle(GraphicObject prev, GraphicObject curr) {

		Coordinate prevLoc = prev.getBoundWithoutTexts().getCenter();
		Coordinate currLoc = curr.getBoundWithoutTexts().getCenter();

		double dX = currLoc.getX() - prevLoc.getX();
		double dY = currLoc.getY() - prevLoc.getY();

		// atan of dY/dX gives -90 to 90 degrees, so opposite steps match: (1,1) and (-1,-1) both
		// give 45; dX of 0 gives ±90.
		double angRad = Math.atan(dY / dX);
		return Math.toDegrees(angRad);

	}

	public static GraphicObject getWest(ArrayList list) {

		double min = 0;
		int index = 0;

		for (int i = 0; i < list.size(); i++) {

			GraphicObject go = (GraphicObject) list.get(i);

			double y = go.getBoundWithoutTexts().getMin()[1];
			// i == 0 seeds the minimum, and ties keep the earliest object.
			if (y < min || i == 0) {
				min = y;
				index = i;
			}

		}

		return (GraphicObject) list.get(index);
	}

	public static GraphicObject getNearest(ArrayList list, GraphicObject o) {
		
		if(list.size()==0) return null;

		// -1 means no candidate yet; ties keep the earliest index.
		double minDist = -1;
		int gIndex = -1;

		for (int i = 0; i < list.size(); i++) {
			GraphicObject go = (GraphicObject) list.get(i);
			
			if (go == o)
				continue;

			Coordinate objLoc = o.getBoundWithoutTexts().getCenter();
			Coordinate listLoc = go.getBoundWithoutTexts().getCenter();

			double dist = Point2D.distance(objLoc.getX(), objLoc.getY(),
					listLoc.getX(), listLoc.getY());

			
			if (minDist < 0 || dist < minDist) {
				minDist = dist;
				gIndex = i;
			}
		}

		return (GraphicObject) list.get(gIndex);
	}

}
