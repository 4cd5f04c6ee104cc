package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

/**
 * действие - перейти в модуль абрис для архива
 */
public class AbrisArchiveAction extends AbstractAction {
	
	/**
	 * создаёт действие
	 */
	public AbrisArchiveAction() {
        // Turning enabled to false closes the archive abris. Other property changes are ignored.
        addPropertyChangeListener(new PropertyChangeListener() {
        	/**
        	 * вызывается при изменении enabled и когда значение становится false, закрывает диалог абрис для архива
        	 */
            public void propertyChange(PropertyChangeEvent evt) {
                if ("enabled".equals(evt.getPropertyName()) && Boolean.FALSE.equals(evt.getNewValue())) {
                    Kernel.getInstance().getAbrisArchiveRowListener().close();
                }
            }
        });
	}

	/**
	 * перейти в модуль абрис
	 */
	public void actionPerformed(ActionEvent e) {
        // mutual exclusion
        Kernel.getInstance().getAbrisRowListener().close();

        // The plain abris is closed before this opens, so the two dialogs are never shown
        // together.
        Kernel.getInstance().getAbrisArchiveRowListener().showAbris();
	}

}
