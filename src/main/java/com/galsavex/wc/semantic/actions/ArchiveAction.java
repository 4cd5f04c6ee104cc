/*
 * Switches between a fact window and its archive. In a non-archive window it either sets the
 * archive flag on the current record after confirmation, or opens the archive view filtered to the
 * current key when the flag is already set or no record is current. In an archive window it either
 * restores the current version or reopens the non-archive view.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * действие пометить как архив
 */
public class ArchiveAction extends AbstractAction {

	/**
	 * пометить как архив и добавить архивную запись
	 */
	public void actionPerformed(ActionEvent e) {
        try {
            FactInternalFacade factInternal = Kernel.getInstance().getCurrentInternalFacade();
            // Any missing piece (facade, key attribute or its descriptor) ends the action
            // silently.
            if (factInternal == null) {
                return;
            }
            Object pkAttrId = factInternal.getFactModel().getPkFactDscrAttrId();
            if (pkAttrId == null) {
                return;
            }
            FactDscrAttrValue pkAttrView = factInternal.getFactModel().getFactDscrAttrById(pkAttrId);
            if (pkAttrView == null) {
                return;
            }
            Object pkValue = factInternal.getCurrentPkValue();
            if (!factInternal.isArchive()) {
                Object archiveAttrId = factInternal.getFactDscr().getFactDscrAttrIdByLogicalType(FieldLogicalType.ZIP_OPER);
                if (archiveAttrId == null) {
                    return;
                }
                Fact fact = factInternal.getFactMediator().getCurrentFactViewer().getCurrentFact();
                // The flag counts as set only when it equals Integer 1. For a value of 0 or null
                // the user is asked to set it, while for 1 the archive view opens.
                if (fact != null && !new Integer(1).equals(fact.getFactAttrValue(archiveAttrId))) {
                    int r = JOptionPane.showConfirmDialog(Kernel.getInstance().getMainForm(),
                            "Взвести флаг архивации?", "Архив", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    if (r == JOptionPane.YES_OPTION) {
                        // The server returns the updated record, which replaces the model's copy,
                        // and then the actions' enabled state is recalculated.
                        Fact factsWithArch = factInternal.getBuildModel().
                                getFactSourceInterface().setZipMark(pkValue, true);
                        factInternal.getFactModel().updateFact(factsWithArch);
                        factInternal.getFactMediator().getActionMediator().fireChangeActionsState();
                    }
                } else {
                    // With no current key, the view opens unfiltered.
                    Filter filter = null;
                    if (pkValue != null) {
                        filter = new Filter();
                        filter.addCondition(new Condition(pkAttrView, Condition.Oper.EQUAL, pkValue));
                    }
                    Kernel.getInstance().addFactInternal(factInternal.getBank(), factInternal.getFactDscr(), true, filter, null);
                }
            } else {
                Fact fact = factInternal.getFactMediator().getCurrentFactViewer().getCurrentFact();
                if (fact == null) {
                    return;
                }
                // Yes restores the record, No opens the non-archive view, and Cancel or closing
                // the dialog does nothing.
                int r = JOptionPane.showConfirmDialog(Kernel.getInstance().getMainForm(),
                        "Восстановить запись?", "Архив", JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (r == JOptionPane.YES_OPTION) {
                    if (pkValue == null) {
                        return;
                    }
                    Object zipVersionId = factInternal.getFactDscr().getFactDscrAttrIdByLogicalType(FieldLogicalType.ZIP_VERSION);
                    if (zipVersionId == null) {
                        return;
                    }
                    // The restored record is pushed into an already open facade for this
                    // descriptor and bank, if there is one, which then becomes current; whether
                    // such a facade exists is also passed to repairFact.
                    FactInternalFacade factInternalArchive = Kernel.getInstance().getFactInternalFacade(factInternal.getFactDscr().getId(), factInternal.getBankId(), false);
                    boolean openByFactInternal = factInternalArchive != null;
                    Object zipVersion = fact.getFactAttrValue(zipVersionId);

                    Fact factsWithRepair = factInternal.getBuildModel().getFactSourceInterface().repairFact(pkValue, zipVersion, openByFactInternal);
                    if (openByFactInternal) {
                        factInternalArchive.getFactModel().updateFact(factsWithRepair);
                        Kernel.getInstance().setCurrentInternal(factInternalArchive.getId());
                    }
                } else if (r == JOptionPane.NO_OPTION) {
                    Filter filter = null;
                    if (pkValue != null) {
                        filter = new Filter();
                        filter.addCondition(new Condition(pkAttrView, Condition.Oper.EQUAL, pkValue));
                    }
                    Kernel.getInstance().addFactInternal(factInternal.getBank(), factInternal.getFactDscr(), false, filter, null);
                }
            }
        } catch (Throwable th) {
            Kernel.getInstance().showError(th);
        }
	}
	
}
