/*
 * Handles mouse clicks on the metaobject table. A Ctrl-click on a link cell opens the linked
 * metaobject in a new internal frame. A double click asks the table to start its link, CLOB and
 * decryption editors.
 */
package com.galsavex.wc.constructor2.controller.listeners;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.view.MetaObjectTable;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.component.table.container.LinkContainer;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Class MetaObjectTableMouseListener.
 */
public class MetaObjectTableMouseListener implements MouseListener {

	/**
	 * Constructor MetaObjectTableMouseListener.
	 */
	public MetaObjectTableMouseListener() {

	}

	public void mouseClicked(MouseEvent event) {
		// The modifiers must equal the Ctrl mask exactly, so a click with Ctrl plus Shift or Alt
		// opens nothing.
		if (event.getClickCount() == 1 && event.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
			MetaObjectTable table = (MetaObjectTable) event.getSource();
			Point p = event.getPoint();
			// The row and column come from the click point, not from the table's current
			// selection.
			int row = table.rowAtPoint(p);
			int col = table.columnAtPoint(p);
			if (row > -1) {
				Object val = table.getValueAt(row, col);
				if (val instanceof LinkContainer) {
					// A String link is the value of an empty link cell, not a metaobject, so the
					// handler stops here.
					if (((LinkContainer) val).getLink() instanceof String) {
						return;
					}
					MetaObject mo = (MetaObject) ((LinkContainer) val).getLink();
					if (mo != null) {
						Kernel.getInstance().createInternalFrame(mo);
					}
				}
			}
		}
		// AWT reports a click count of 1 before a click count of 2. A Ctrl double-click therefore
		// opens the link first and then starts editing.
		if (event.getClickCount() == 2) {
    		MetaObjectTable table = (MetaObjectTable) event.getSource();
            // All three editors are called for each double click. Each one gets the same cell
            // context from the table.
            table.linkEdit("");
            table.clobEdit();
            table.decryptionEdit("");
        }		
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}
}
