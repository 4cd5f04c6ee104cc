/*
 * Holds one imported DXF object: the resulting GraphicObject with its name, description and base
 * coordinate.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.jdbc.importexport.dxf.container.ObjectEntity;

/**
 * Представление объекта (внутрений)
 */
public class GObject extends ObjectEntity {
	private GraphicObject go;
	private String name;
	private String descr;
	private Coordinate base;

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		// A null or empty description is ignored, so an earlier non-empty value is kept instead of
		// being cleared.
		if(descr == null || descr.length() <=0) return;
		this.descr = descr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Same rule as setDescr: a null or empty name leaves the current name unchanged.
		if(name == null || name.length() <=0) return;
		this.name = name;
	}

	public Coordinate getBase() {
		return base;
	}

	public void setBase(Coordinate base) {
		this.base = base;
	}

	public GraphicObject getGo() {
		return go;
	}

	public void setGo(GraphicObject go) {
		this.go = go;
	}

}
