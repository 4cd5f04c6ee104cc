/*
 * Callback interface: implementations find an object by view, scale and zone, and return graphic
 * objects for one coordinate system or when changing from an old system to a new one.
 */
package com.galsavex.wc.interaction.listener;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

public interface AbrisListener {

	public void findObject(Object view, int scale, int zoneId);

	public GraphicObject createGraphicObject(GraphicObject go,
			SC_SingleCRS system);
	
	public GraphicObject changeGraphicObject(GraphicObject go,
			SC_SingleCRS oldSystem, SC_SingleCRS newSystem);
}
