/*
 * Stores an integer ref orientation code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class RefOrientationContainer extends ListContainer {

	public RefOrientationContainer(int refOrientation) {
		super();
		this.value = new Integer(refOrientation);
	}
	
}
