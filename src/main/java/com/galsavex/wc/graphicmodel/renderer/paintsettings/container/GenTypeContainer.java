/*
 * Stores an integer gen type code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class GenTypeContainer extends ListContainer {

	public GenTypeContainer(int genType) {
		super();
		this.value = new Integer(genType);
	}
	
}
