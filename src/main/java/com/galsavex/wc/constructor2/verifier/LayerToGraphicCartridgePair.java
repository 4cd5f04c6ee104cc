/*
 * Pairs a layer with a graphic cartridge; the setters can replace either half after construction.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;

public class LayerToGraphicCartridgePair {
	private LayerValue layer;
	private GraphicCartridgeValue cartridge;

	public LayerToGraphicCartridgePair(LayerValue layer,
			GraphicCartridgeValue cartridge) {
		setLayer(layer);
		setCartridge(cartridge);
	}

	public LayerValue getLayer() {
		return layer;
	}

	public void setLayer(LayerValue layer) {
		this.layer = layer;
	}

	public GraphicCartridgeValue getCartridge() {
		return cartridge;
	}

	public void setCartridge(GraphicCartridgeValue cartridge) {
		this.cartridge = cartridge;
	}

	/**
	 * Text has the form layer(cartridge), e.g. layer Roads and cartridge Main give Roads(Main);
	 * both halves must be non-null.
	 */
	@Override
	public String toString() {
		return layer.getName() + "(" + cartridge.getName() + ")";
	}
}
