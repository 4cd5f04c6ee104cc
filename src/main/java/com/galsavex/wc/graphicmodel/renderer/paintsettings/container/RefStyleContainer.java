/*
 * Stores an integer ref style code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class RefStyleContainer extends ListContainer {

	public RefStyleContainer(int refStyle) {
		super();
		this.value = new Integer(refStyle);
	}
	
}
