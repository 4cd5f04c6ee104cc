/*
 * Lists all banks from the meta model and turns the user's choice into a list of bank ids for a
 * Verifier. Subclasses add their own controls, create the verifier and handle the OK action
 * through the shared fields for the progress dialog, listener and result dialog.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.ProcessListener;
import com.galsavex.wc.swing.dialog.ProgressDialog;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;

public abstract class VerifierDialog extends EscapeDialogExt {
    protected JCheckBox forAllBox = new JCheckBox("для всех");

    protected JList banksList = new JList();

    protected ProgressDialog checkPD;
    protected Verifier verifier;
    protected ProcessListener verifierListener;
    protected VerifierResultDialog verifierResultDialog;

    public VerifierDialog(Frame parent) {
        super(parent);
    }

    @Override
    public boolean work() {
        // Selects the first bank, so a check can run without the user picking one.
        List banks = BankValue.getAllObjects(MetaObjectTypes.BANK, Kernel.getInstance().getSuperMetaModelManager());
        banksList.setModel(new ImmutableListModel(banks));

        banksList.setSelectedIndex(0);

        setVisible(true);

        return true;
    }


    /**
     * With forAllBox checked, every bank in the list model is taken in index order regardless of
     * the selection; otherwise only the selected ones are taken. Every element must be a
     * BankValue, and an empty selection gives an empty list.
     */
    protected List<Integer> getSelectedBankIds() {
        Object[] values;
        if (forAllBox.isSelected()) {
            values = new Object[banksList.getModel().getSize()];
            for (int i = 0; i < banksList.getModel().getSize(); i++) {
                values[i] = banksList.getModel().getElementAt(i);
            }
        }
        else {
            values = banksList.getSelectedValues();
        }
        List<Integer> ids = new ArrayList<Integer>(values.length);
        for (Object val : values) {
            BankValue bank = (BankValue) val;
            ids.add(bank.getObjectId());
        }
        return ids;
    }

}
