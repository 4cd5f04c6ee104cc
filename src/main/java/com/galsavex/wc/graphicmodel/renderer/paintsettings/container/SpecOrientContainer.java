/*
 * Stores an integer spec orient code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class SpecOrientContainer extends ListContainer {

	public SpecOrientContainer(int specOrient) {
		super();
		this.value = new Integer(specOrient);
	}
	
}
