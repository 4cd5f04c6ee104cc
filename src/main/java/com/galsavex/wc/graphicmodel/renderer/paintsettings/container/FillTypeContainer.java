/*
 * Stores an integer fill type code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class FillTypeContainer extends ListContainer {

	public FillTypeContainer(int fillType) {
		super();
		this.value = new Integer(fillType);
	}
	
}
