/*
 * Modal dialog that walks a classifier's chain of parent descriptions, shows one linked list per
 * level and writes the chosen lowest-level key into the current record. work() builds the chain,
 * selects the path to the current value from the bottom up, then shows the dialog and applies the
 * result only after the user confirms.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog choosing the value of a classifier attribute through all levels of the classifier: one
 * list per level, the highest on the left. Choosing in a list reloads the lists below it; the
 * choice of the lowest list is written to the current record when the window is in edit mode.
 */
public class HighLevelClsDialog extends EscapeDialogExt {
    /**
     * Emptied and filled again on each call to work, so the dialog can be reused for another
     * attribute.
     */
    private JPanel listsPanel = new JPanel();

    public HighLevelClsDialog(Frame owner) {
        super(owner);
        this.add(listsPanel, "Center");
        // Modal, so the owner frame is blocked while the lists are shown.
        this.setModal(true);
        this.setSize(600, 400);
        this.setLocationRelativeTo(owner);
    }

    /**
     * Shows the classifier levels of the attribute with value selected. Faults are shown to the
     * user and leave the record unchanged.
     */
    public void work(FactInternalFacade facade, FactDscrAttrValue fda, Object value) {
        try {
            // The first description id is the lowest level, the one the attribute's values point
            // to; with none, the method returns without showing anything.
            List<Object> fkIds = fda.getFkFactDscrIds(facade.getModelId());
            if (fkIds.isEmpty())
                return;
            // The chain is built from the lowest level up; each upper list feeds the one below.
            List<ClsJList> lists = new ArrayList<ClsJList>();
            ClsJList lower = new ClsJList(fkIds.get(0), facade.getBankId(), facade.getModelId());
            lists.add(0, lower);
            Object upperId = lower.getFkFactDscrId();
            // The chain ends when a level has no parent; the limit of 16 lists also stops the loop
            // if parent links lead back round.
            while (upperId != null && lists.size() < 16) {
                ClsJList upper = new ClsJList(upperId, facade.getBankId(), facade.getModelId());
                // Each upper list is told which list lies below it, so a choice in it reloads that
                // list.
                upper.setBottomList(lists.get(0));
                lists.add(0, upper);
                upperId = upper.getFkFactDscrId();
            }
            // Selection goes from the bottom up: each level selects the link value of the one below.
            Object pk = value;
            // Example with three levels: the current value selects a row in the lowest list, that
            // row's link value selects the row of the middle list, and the middle row's link value
            // selects the top one.
            for (int i = lists.size() - 1; i >= 0; i--) {
                ClsJList list = lists.get(i);
                list.setViewModelByPk(pk);
                pk = list.getSelectedIndexFkFactValue();
            }
            listsPanel.removeAll();
            // One row with one column per level, and a 4-pixel gap between columns.
            listsPanel.setLayout(new GridLayout(1, lists.size(), 4, 0));
            for (ClsJList list : lists) {
                JScrollPane sp = new JScrollPane(list);
                // A level whose description is not found gets an empty border title.
                FactDscrValue fd = FactDscrValue.getFactDscr(list.getFactDscrId(),
                        Kernel.getInstance().getMetaModelManager(facade.getBankId()));
                sp.setBorder(BorderFactory.createTitledBorder(fd == null ? "" : fd.getName()));
                listsPanel.add(sp);
                // Scrolls each list so its selected row is visible when the dialog opens.
                list.ensureIndexIsVisible(list.getSelectedIndex());
            }
            setTitle(fda.getName());
            // OK is disabled when the window is not in edit mode or shows archive data, so the
            // dialog is then only for viewing.
            getOkAction().setEnabled(facade.isEditMode() && !facade.isArchive());
            if (work() && facade.isEditMode()) {
                // The key selected in the lowest list is written into the attribute of the current
                // viewer's current row, and the form is refreshed so it shows the new value.
                Object chosen = lower.getSelectedIndexPkFactValue();
                FactMediator mediator = facade.getFactMediator();
                facade.getFactModel().setFactAttrValue(chosen, mediator.getCurrentFactViewer().getCurrentRow(), fda);
                mediator.getFactForm().updateFormView();
            }
        } catch (Exception e) {
            // Any fault is shown to the user and leaves the record as it was.
            Kernel.getInstance().showError(e);
        }
    }
}
