/*
 * Stores an integer alpha color code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class AlphaColorContainer extends ListContainer {

	public AlphaColorContainer(int alphaColor) {
		super();
		this.value = new Integer(alphaColor);
	}
	
}
