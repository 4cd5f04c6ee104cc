/*
 * Stores an integer clss code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class ClssContainer extends ListContainer {

	public ClssContainer(int clss) {
		super();
		this.value = new Integer(clss);
	}
	
}
