/*
 * Stores an integer point type code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class PointTypeContainer extends ListContainer {

	public PointTypeContainer(int pointType) {
		super();
		this.value = new Integer(pointType);
	}
	
}
