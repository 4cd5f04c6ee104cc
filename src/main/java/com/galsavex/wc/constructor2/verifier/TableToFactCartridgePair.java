/*
 * Pairs a table with a fact cartridge; the setters can replace either half after construction.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

public class TableToFactCartridgePair {
	private TableValue table;
	private FactCartridgeValue cartridge;

	public TableToFactCartridgePair(TableValue table, FactCartridgeValue cartridge) {
		this.table = table;
		this.cartridge = cartridge;
	}

	public TableValue getTable() {
		return table;
	}

	public void setTable(TableValue table) {
		this.table = table;
	}

	public FactCartridgeValue getCartridge() {
		return cartridge;
	}

	public void setCartridge(FactCartridgeValue cartridge) {
		this.cartridge = cartridge;
	}

	/**
	 * Text has the form table(cartridge), e.g. table Wells and cartridge Base give Wells(Base);
	 * both halves must be non-null.
	 */
	@Override
	public String toString() {
		return table.getName() + "(" + cartridge.getName() + ")";
	}
}
