/*
 * Stores an integer numeration code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class NumerationContainer extends ListContainer {

	public NumerationContainer(int numeration) {
		super();
		this.value = numeration;
	}
	
}
