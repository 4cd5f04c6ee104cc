/*
 * Stores an integer spec place code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class SpecPlaceContainer extends ListContainer {

	public SpecPlaceContainer(int specPlace) {
		super();
		this.value = new Integer(specPlace);
	}
	
}
