/*
 * Marks the selected records for deletion after the user confirms, then refreshes the table from
 * the server's reply.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactMediator;
import com.galsavex.wc.semantic.resources.LocaleResource;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * действие пометить на удаление
 */
public class AnnulAction extends AbstractAction {

	/**
	 * пометить на удаление и обновить значения записи
	 */
	public void actionPerformed(ActionEvent e) {
        FactInternalFacade factInternal = Kernel.getInstance().getCurrentInternalFacade();
        FactMediator med = factInternal.getFactMediator();
        Object[] options = new Object[]{LocaleResource.getString("button.execute"), LocaleResource.getString("button.cancel")};
        int t = JOptionPane.showOptionDialog(med.getInternalForm(), LocaleResource.getString("dialogText.annulObjects"),
                LocaleResource.getString("dialogTitle.warning"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        // YES_OPTION is 0, the index of the first option, "execute"; choosing cancel gives 1 and
        // closing the dialog gives -1, and both stop here.
        if (t != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            List ids = med.getSelectedFactsIds();
            // The selection becomes a primary key IN condition over the selected ids; for ids 5
            // and 7 it covers exactly those two rows.
            AddSqlValue addSql = new AddSqlValue();
            addSql.addWherePartAnd(new WherePartIn((Integer) factInternal.getFactModel().
                    getPkFactDscrAttrId(), ids));
            List<Fact> facts = factInternal.getBuildModel().getFactSourceInterface().
                    annulFacts(addSql, true);
            // A null reply reloads the whole facade; otherwise only the returned facts replace
            // their copies in the model.
            if (facts == null) {
            	factInternal.reload();
            } else {
	            for (int i = 0; i < facts.size(); i++) {
	                Fact updatedFact = facts.get(i);
	                factInternal.getFactModel().updateFact(updatedFact);
	            }
            }
        } catch (Exception exc) {
        	Kernel.getInstance().showError(exc);
        }
	}
}
