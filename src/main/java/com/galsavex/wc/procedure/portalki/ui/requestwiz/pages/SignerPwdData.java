/*
 * Holds the signing page's state: the chosen key alias, whether a password is used, the password,
 * the XML texts to sign and the signatures made from them. save copies alias and password settings
 * out of a parameter container, and load writes them back. signData signs each XML as CMS on a
 * worker thread while the calling thread polls every 100 ms until the worker finishes. testConnect
 * and signData both get the password through getAllowPwd, so an unticked password box always
 * passes null.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.sign.SignKeyPwd;
import com.galsavex.wc.sign.Signer;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.errors.ShowDialog;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;
import com.galsavex.wc.util.swing.wizard.WizardDataPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class SignerPwdData extends AbstractWizardDataPage<SignerPwdParam> {
    private static final long serialVersionUID = 2933791561839984269L;

    /**
     * While false, getAllowPwd hides the password even if one was typed.
     */
    private boolean allowPwd = false;
    private char[] pwd;
    private List<String> xmlList;
    /**
     * Filled only by a fully successful signData, with one signature per XML in xmlList order.
     */
    private List<byte[]> signDataList;
    private String signedAlias;


    public SignerPwdData() {
        super(SignerPwdParam.class);
    }

    /**
     * Returns true only if every XML was signed; an empty xmlList gives an empty signature list
     * and true. xmlList and the alias must be set before the call.
     */
    public boolean signData(ShowDialog errors) {
        final char[] pwd = getAllowPwd();
        final List<String> xmlList = getXmlList();
        final List<byte[]> signList = new ArrayList<>();
        final String alias = getSignedAlias();

        // Atomic flags make the worker's writes visible to the polling thread below.
        AtomicBoolean fin = new AtomicBoolean(false);
        AtomicBoolean failed = new AtomicBoolean(false);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    for (String xml : xmlList) {
                        byte[] sign;
                        try {
                            // The signature covers the XML encoded with this charset, not the Java
                            // string, so a different charset yields different signed bytes.
                            String encoding = FileUtil.getHeaderEncoding(xml, "UTF-8");

                            byte[] bytes = xml.getBytes(encoding);

                            sign = Signer.createCMS2(bytes, SignKeyPwd.newDefault(alias, pwd));
                        } catch (Exception e) {
                            // failed is set before returning, so the finally block's fin=true
                            // comes later and the poller always sees the failure.
                            failed.set(true);
                            errors.showError(e, StringUtils.trimToEmpty(e.getLocalizedMessage()));
                            // Stops at the first failing XML; later ones are not signed and only
                            // one error is shown.
                            return;
                        }
                        signList.add(sign);
                    }
                } finally {
                    // Runs on any exit, unchecked exceptions included, so the wait loop below
                    // always ends.
                    fin.set(true);
                }
            }
        };
        thread.start();
        // Nothing calls notify, so the loop wakes only on the 100 ms timeout and then rechecks
        // fin.
        while (!fin.get()) {
            try {
                synchronized (this) {
                    wait(100);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (failed.get()) {
            return false;
        }
        // On failure this is skipped, so signDataList keeps its previous value.
        setSignDataList(signList);
        return true;
    }

    public boolean isAllowPwd() {
        return allowPwd;
    }

    public char[] getPwd() {
        return pwd;
    }

    @Override
    public void assign(WizardDataPage<SignerPwdParam> data) {
        super.assign(data);
        // The lists are shared by reference with the source page, so both pages see changes made
        // to the same list objects.
        this.xmlList = ((SignerPwdData) data).xmlList;
        this.signDataList = ((SignerPwdData) data).signDataList;
    }

    public void save(ParamValues<SignerPwdParam> pdc) {
        // A null checkbox value counts as false.
        this.allowPwd = Boolean.TRUE.equals(pdc.getValue(SignerPwdParam.HAS_PASSWORD));
        this.pwd = (char[]) pdc.getValue(SignerPwdParam.PASSWORD);
        this.signedAlias = (String) pdc.getValue(SignerPwdParam.ALIAS);
        fireSave();
    }

    @Override
    public void load(ParamValues<SignerPwdParam> pdc) {
        pdc.setValue(SignerPwdParam.HAS_PASSWORD, Boolean.valueOf(this.allowPwd));
        pdc.setValue(SignerPwdParam.PASSWORD, this.pwd);
        pdc.setValue(SignerPwdParam.ALIAS, this.signedAlias);
        fireLoad();
    }

    public String getSignedAlias() {
        return signedAlias;
    }

    public void setSignedAlias(String signedAlias) {
        this.signedAlias = signedAlias;
    }

    /**
     * Used by signData and testConnect, so an unticked checkbox means they receive a null
     * password.
     */
    public char[] getAllowPwd() {
        if (allowPwd) {
            return pwd;
        } else {
            return null;
        }
    }

    /**
     * Reads the fields set by save, so it must run after save.
     */
    public boolean testConnect() {
        return Signer.testConnectForSign(SignKeyPwd.newDefault(signedAlias, getAllowPwd()));
    }


    public List<String> getXmlList() {
        return xmlList;
    }

    public void setXmlList(List<String> xmlList) {
        this.xmlList = xmlList;
    }

    public List<byte[]> getSignDataList() {
        return signDataList;
    }

    public void setSignDataList(List<byte[]> signDataList) {
        this.signDataList = signDataList;
    }
}
