package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

/**
 * действие - перейти в модуль абрис
 */
public class AbrisAction extends AbstractAction {
	
	/**
	 * создаёт действие
	 */
	public AbrisAction() {
        // Disabling the action closes an open abris dialog. Enabling it again opens nothing.
        addPropertyChangeListener(new PropertyChangeListener() {
        	/**
        	 * вызывается при событии, если enabled сменило значение на false, то закрывает диалог абрис
        	 */
            public void propertyChange(PropertyChangeEvent evt) {
                if ("enabled".equals(evt.getPropertyName()) && Boolean.FALSE.equals(evt.getNewValue())) {
                    Kernel.getInstance().getAbrisRowListener().close();
                }
            }
        });
	}

	/**
	 * запустит модуль абрис
	 */
	public void actionPerformed(ActionEvent e) {
        // mutual exclusion
        Kernel.getInstance().getAbrisArchiveRowListener().close();

        // This opens only after the archive abris has been closed, so at most one of the two
        // dialogs is shown.
        Kernel.getInstance().getAbrisRowListener().showAbris();
	}

}
