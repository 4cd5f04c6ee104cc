package com.galsavex.wc.constructor2.controller.listeners;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.view.FormTable;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.component.table.container.LinkContainer;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Class FormTableMouseListener. Обработчик нажатий на мышь на таблицы свойств МО нового конструкотра.
 */
public class FormTableMouseListener implements MouseListener {

	/**
	 * Constructor FormTableMouseListener.
	 */
	public FormTableMouseListener() {

	}

	
    /**
     * Щелчок с ctrl открывает связанный объект, двойной щелчок запускает редактирование.
     * 
     * @param event
     *            событие
     */
	public void mouseClicked(MouseEvent event) {
		// The modifiers must equal CTRL_DOWN_MASK exactly, so a ctrl-click with any other modifier
		// also held does not open the link.
		if (event.getClickCount() == 1 && event.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
			FormTable table = (FormTable) event.getSource();
			// The cell comes from the click point, not from the table's current selection.
			int row = table.rowAtPoint(event.getPoint());
			int col = table.columnAtPoint(event.getPoint());
			if (row > -1 && col > -1) {
				Object val = table.getValueAt(row, col);
				if (val instanceof LinkContainer) {
					// A String link has no object to open, so the click is ignored.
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
		// A double click calls all three edit methods, in this order.
		if (event.getClickCount() == 2) {
    		FormTable table = (FormTable) event.getSource();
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
