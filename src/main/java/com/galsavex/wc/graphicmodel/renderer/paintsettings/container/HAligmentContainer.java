/*
 * Stores an integer horizontal alignment code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class HAligmentContainer extends ListContainer {

	public HAligmentContainer(int hAlignment) {
		super();
		this.value = new Integer(hAlignment);
	}
	
}
