package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

/**
 * Stores the given symbol type int as this container's value.
 */
public class SymbolTypeContainer extends ListContainer {

	public SymbolTypeContainer(int symbolType) {
		super();
		this.value = new Integer(symbolType);
	}
	
}
