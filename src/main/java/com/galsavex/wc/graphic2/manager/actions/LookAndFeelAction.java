/*
 * Opens the look-and-feel dialog for the main frame in the current locale, placed relative to that
 * frame; any exception is reported through errorMe rather than rethrown.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.wclookfeel.LookAndFeelDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Действие по заданию внешнего вида. Не тумблер. */
public class LookAndFeelAction extends AbstractAction {
	public void actionPerformed(ActionEvent e) {
		try {
			LookAndFeelDialog currentLookFeelDialog;
			currentLookFeelDialog = new LookAndFeelDialog(Graph.it().frame,
					Graph.it().getCurrentLocale());
			currentLookFeelDialog
					.setLocationRelativeTo(Graph.it().frame);
			currentLookFeelDialog.pack();
			currentLookFeelDialog.setVisible(true);
		} catch (Exception ex) {
			Graph.it().errorMe(ex, "3f810a9263e03a4f", null);
		}
	}
}
