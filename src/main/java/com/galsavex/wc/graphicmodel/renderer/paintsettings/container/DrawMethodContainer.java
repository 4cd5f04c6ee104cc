/*
 * Stores an integer draw method code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class DrawMethodContainer extends ListContainer {

	public DrawMethodContainer(int drawMethod) {
		super();
		this.value = new Integer(drawMethod);
	}
	
}
