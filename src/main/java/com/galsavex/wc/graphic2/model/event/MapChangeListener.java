/*
 * Handles map change events; its mapChange method has an empty body.
 */
package com.galsavex.wc.graphic2.model.event;

public class MapChangeListener {
	public void mapChange(MapChangeEvent ev){
		
	}
}
