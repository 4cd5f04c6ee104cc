/*
 * Stores an integer line type code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class LineTypeContainer extends ListContainer {

	public LineTypeContainer(int lineType) {
		super();
		this.value = new Integer(lineType);
	}
	
}
