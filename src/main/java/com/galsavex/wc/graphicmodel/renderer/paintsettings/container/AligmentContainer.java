/*
 * Stores an integer alignment code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class AligmentContainer extends ListContainer {

	public AligmentContainer(int alignment) {
		super();
		this.value = new Integer(alignment);
	}
	
}
