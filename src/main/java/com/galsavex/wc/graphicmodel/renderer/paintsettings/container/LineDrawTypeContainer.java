/*
 * Stores an integer line draw type code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class LineDrawTypeContainer extends ListContainer {

	public LineDrawTypeContainer(int lineDrawType) {
		super();
		this.value = new Integer(lineDrawType);
	}
	
}
