/*
 * Lets the user pick a reference bank, a comparison mode and the banks to check, then runs a
 * TableVerifier and shows its findings in a TableVerifierResultDialog. work fills both bank lists
 * and opens the modal dialog. okAction builds the progress dialog, verifier and listener on first
 * use, passes the current selections to init and starts the run. The listener forwards progress
 * from the verifier's worker thread to the progress dialog and opens the result dialog only when
 * the pass ends with code 1.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.ProcessListener;
import com.galsavex.wc.swing.dialog.ProgressDialog;
import com.galsavex.wc.swing.dialog.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TableVerifierDialog extends VerifierDialog {
    private JComboBox bankBox = new JComboBox();
    private JComboBox objectTypesBox;

    public TableVerifierDialog(Frame parent) {
        super(parent);
        createGui();
    }

    private void createGui() {
        setTitle("Проверка связей таблиц и слоев с банком данных");

        JPanel controlBoard = new JPanel(new BorderLayout());
        controlBoard.setBorder(BorderFactory.createTitledBorder("Банки"));
        controlBoard.add(new JScrollPane(banksList), BorderLayout.CENTER);

        forAllBox.setFocusPainted(false);
        controlBoard.add(forAllBox,BorderLayout.SOUTH);
        getOkAction().putValue(Action.NAME, "Проверка");
        getEscapeAction().putValue(Action.NAME, "Выход");

        // Item order must match TableVerifier's TYPE constants, because the selected index is
        // passed to init unchanged.
        Vector types = new Vector();
        types.add("Таблицы и Слои");
        types.add("Таблицы");
        types.add("Слои");
        objectTypesBox = new JComboBox(types);
        

        JPanel etalonBoard = new JPanel(new BorderLayout(10, 2));
        etalonBoard.setBorder(BorderFactory.createTitledBorder("Эталонный банк"));
        etalonBoard.add(bankBox, BorderLayout.CENTER);
        etalonBoard.add(objectTypesBox, BorderLayout.EAST);

        add(etalonBoard, BorderLayout.NORTH);
        add(controlBoard, BorderLayout.CENTER);

        this.setModal(true);
        setSize(480, 280);
        setLocationRelativeTo(this.getParent());
    }

    @Override
    public boolean work() {
        // Overrides VerifierDialog.work so that the service bank is also offered as a reference.
        MetaModelClientManager mm = Kernel.getInstance().getSuperMetaModelManager();

        List banks = BankValue.getAllObjects(MetaObjectTypes.BANK, mm);
        banksList.setModel(new ImmutableListModel(banks));

        // Built the same way TableVerifier builds its service bank when the reference id is 0, and
        // inserted first so that it is the default reference selected below.
        ServiceBankValue alocalBank = new ServiceBankValue("Служебный Банк", -1, "Oracle");
        alocalBank.setMetaModelManager(mm);
        alocalBank.setMetaObjectFieldValue(0, 0);
        banks.add(0, alocalBank);
        bankBox.setModel(new ImmutableListModel(banks));

        banksList.setSelectedIndex(0);
        bankBox.setSelectedIndex(0);

        setVisible(true);

        return true;
    }

    @Override
    protected void okAction(ActionEvent e) {
        // Created only on the first click; later clicks reuse the same progress dialog, verifier
        // and listener. The cancel hook reaches the verifier through the field, so it stops the
        // current run.
        if (checkPD == null) {
            checkPD = new ProgressDialog(this,1);
            checkPD.setTitle("Проверка связей таблиц и слоев с банком данных");
            ProgressListener progressListener = new ProgressListener() {
                public void progressCanceled() {
                    verifier.stop();
                }
            };
            checkPD.setProgressListener(progressListener);
            verifier = new TableVerifier();
            verifierListener = new ProcessListener() {
                public void setProgressMaximum(int number, int max) {
                    checkPD.getProgress(number).setMaximum(max);
                }

                public void setCurrentProgress(int number, int current) {
                    checkPD.getProgress(number).setValue(current);
                }

                public void setMessage(int number, String message) {
                    checkPD.getLabel(number).setText(message);
                }

                public void visibleProgress(boolean visible) {
                    if (visible) {
                        checkPD.work();
                    } else {
                        checkPD.setVisible(visible);
                    }
                }

                // A cancelled pass reports -1 and opens no result window. The result dialog is
                // created once and then refilled with each new result map.
                public void endProcess(int resultCode) {
                    if (resultCode == 1) {
                        Map result = verifier.getResult();
                        if (verifierResultDialog == null) {
                            verifierResultDialog = new TableVerifierResultDialog(TableVerifierDialog.this);
                        }
                        verifierResultDialog.work(result);
                    }
                }
            };
        }
        List bankIds = getSelectedBankIds();
        // With no bank selected nothing runs and no message is shown.
        if (bankIds.size() > 0) {
            MetaObject mo = (MetaObject)bankBox.getSelectedItem();
            Integer etalonBankId = mo.getObjectId();
            int tp = objectTypesBox.getSelectedIndex();
            ((TableVerifier) verifier).init(etalonBankId, bankIds, verifierListener, tp);
            verifier.run();
        }
    }
}
