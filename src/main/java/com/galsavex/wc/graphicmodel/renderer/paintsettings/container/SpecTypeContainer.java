/*
 * Stores an integer spec type code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class SpecTypeContainer extends ListContainer {

	public SpecTypeContainer(int specType) {
		super();
		this.value = new Integer(specType);
	}
	
}
