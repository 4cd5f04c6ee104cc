/*
 * Editor-side column reference that is also its own drag-and-drop payload. It equals any SQLField
 * with the same element ID, column and table, takes its display name from the factory's strategy
 * client, and clones to a plain SQLField.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class SQLEField extends SQLField implements Transferable {

	public boolean isPK;
	public boolean isFK;
	
	private SQLEFactory factory;
	
	public SQLEField(SQLField el, SQLEFactory factory) {
		super(el.getTable(), el.getField());
		this.factory = factory;
	}
	
	/**
	 * Tables are compared null-safely, but the column name on this side must be non-null.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof SQLField) {
			return (this.elementID == ((SQLField)obj).GetElementID() && 
					this.getField().equals(((SQLField)obj).getField()) && 
						((this.getTable() == null && ((SQLField)obj).getTable() == null) || 
					(this.getTable() != null && ((SQLField)obj).getTable() != null && this.getTable().equals(((SQLField)obj).getTable()))));
		} else {
			return false;
		}
	}
	
	public String toString() {
		return factory.getStrategyClient().getFieldName(this);
	}

	/**
	 * A reference to the field inside this JVM: a drop gets the field itself, not a serialized
	 * copy, which its factory would not allow.
	 */
	static final DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
			+ ";class=" + SQLEField.class.getName(), "SQL field");

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.getRepresentationClass().equals(this.getClass());
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Returns the live object whatever flavor is asked for, so the drop side receives the very
		// instance the source list holds.
		return this;
	}

	/**
	 * A plain SQLField copy; the factory link and the key flags are not carried over.
	 */
	public SQLElement clone() {
		return new SQLField(getTable(),getField());
	}

}
