/*
 * Wizard page where the user picks a signing key and can tick a box to enter a password. Ticking
 * or unticking the box enables or disables the password field. Each time the page is shown, the
 * key list is reloaded. Before moving on, the page requires a key, saves its values into
 * SignerPwdData and tests opening the key store, staying on the page if that fails.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.sign.SelectSignKey;
import com.galsavex.wc.swing.dialog.wizard.AbstractPdcWizardPage;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class SignerPwdPage extends AbstractPdcWizardPage<SignerPwdParam> {
    private SignerPwdData data;

    private SelectSignKey licenseCmponent;

    public SignerPwdPage(SignerPwdData data) {
        super(data, SignerPwdParam.class);
        this.data = data;

        licenseCmponent = new SelectSignKey(false);

        pdc.addParamTitle(SignerPwdParam.ALIAS, this.licenseCmponent);
        // The null test is bound only to ALIAS, so the page cannot go on without a chosen key.
        pdc.addCorrectTest(new NullCorrectListener(), SignerPwdParam.ALIAS);

        pdc.addParamTitle(SignerPwdParam.HAS_PASSWORD, new JCheckBox());
        pdc.addParamTitle(SignerPwdParam.PASSWORD, new JPasswordField());

        // Each change of the checkbox re-runs updateEnabled to switch the password field.
        pdc.addValueChangeListener(new ValueChangeListener2() {
            @Override
            public void valueChanged(JComponent source, Object value) {
                updateEnabled();
            }
        }, SignerPwdParam.HAS_PASSWORD);
        // The checkbox starts unticked.
        pdc.setValue(SignerPwdParam.HAS_PASSWORD, Boolean.valueOf(false));

        JPanel content = new JPanel();
        pdc.installPanel(content);

        setLayout(new BorderLayout());
        add(content, BorderLayout.PAGE_START);
    }

    protected void updateEnabled() {
        // If the checkbox has no value yet, the password field is left as it is.
        Boolean enb = (Boolean) pdc.getValue(SignerPwdParam.HAS_PASSWORD);
        if (enb != null) {
            pdc.setEnabledParams(enb.booleanValue(), SignerPwdParam.PASSWORD);
        }
    }

    @Override
    public void nextShow() {
        try {
            // A failure here is only printed; the page is still shown with whatever keys the
            // component holds.
            licenseCmponent.initLicenseKeys();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.nextShow();
        // Runs after the base show logic so the password field matches the checkbox value then in
        // place.
        updateEnabled();
    }

    public boolean canNext() {
        if (!this.pdc.isCorrect()) {
            return false;
        }

        // Must come before testConnect, which reads the alias and password from data.
        this.data.save(this.pdc);

        // If the store cannot be opened, an error dialog is shown and the page does not advance.
        if (!data.testConnect()) {
            JOptionPane.showMessageDialog(this, "Не удалось открыть хранилище", "Предупреждение", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }
}
