/*
 * Contract between a panel and its SelectionCenter: the center reads the zoom and converts points
 * through the panel, and hands the panel's changes back through the cache methods.
 */
package com.galsavex.wc.graphic2.model.selection;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Graphics;
import java.awt.Point;
import java.util.List;

/**
 * A panel whose objects can be selected and moved: it gives its map, zoom and screen to map
 * conversion, holds its SelectionCenter and stores the objects that were changed.
 */
public interface Selection
{
	MMap getMap();

	SelectionCenter getSelectionCenter();

	/**
	 * SelectionCenter divides screen pixels by this value before calling convertPointToCoord.
	 */
	double getZoom();

	Coordinate convertPointToCoord(Point point);

	Graphics getGraphics();

	void changeObjectInCache(GraphicObject objectOld, GraphicObject objectNew, int layerId);

	void changeObjectsInCache(List<GraphicObject> objects, List<GraphicObject> objectsResult, int layerId);
}
