/*
 * Wraps a single graphic primitive of type T as an ObjectEntity, with a plain getter and setter.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.jdbc.importexport.dxf.container.ObjectEntity;

/**
 * Представление графического примитива (внутрений)
 */
public class GPrimitive<T extends GraphicPrimitive> extends ObjectEntity{
	private T gp;

	public T getGp() {
		return gp;
	}

	public void setGp(T gp) {
		this.gp = gp;
	}
}
