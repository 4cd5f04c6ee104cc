/*
 * Holds at most one PaintSettings captured by setStyle and applies it onto other settings in
 * copyStyle, which does nothing before a style is set or after resetStyle.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;

/**
 * Управляет копированием стиля элементов карты
 * Только в одно место
 */
public class CopyStyleManager {
	
	private PaintSettings copySettings;
	
	public void setStyle(PaintSettings settings) {
		this.copySettings = settings;
	}
	
	public void copyStyle(PaintSettings source) {
		if(copySettings!=null) {
			source.copySettings(copySettings);
		}
	}
	
	public PaintSettings getStyle() {
		return copySettings;
	}
	
	public void resetStyle() {
		this.copySettings = null;
	}

}
