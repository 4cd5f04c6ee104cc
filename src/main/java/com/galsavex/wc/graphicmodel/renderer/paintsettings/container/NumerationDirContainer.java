/*
 * Stores an integer numeration direction code as the inherited ListContainer value.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

public class NumerationDirContainer extends ListContainer {

	public NumerationDirContainer(int numerationDir) {
		super();
		this.value = numerationDir;
	}
	
}
