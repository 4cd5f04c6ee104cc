/*
 * Wizard page data that moves the login and password between its fields and the page's parameter
 * values. save reads both values and then fires the save event. load writes both back and then
 * fires the load event.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

/**
 * Логин и пароль входа на портал.
 */
public class LoginData extends AbstractWizardDataPage<LoginParam> {
    private static final long serialVersionUID = 1L;

    private String login;
    private char[] password;

    public LoginData() {
        super(LoginParam.class);
    }

    public String getLogin() {
        return login;
    }

    /**
     * Пустой пароль, если его не вводили.
     */
    public char[] getPassword() {
        return password != null ? password : new char[0];
    }

    public void save(ParamValues<LoginParam> pdc) {
        this.login = (String) pdc.getValue(LoginParam.LOGIN);
        // The cast expects the PASSWORD value to be a char array or null; a value of any other
        // type raises ClassCastException here, before fireSave runs.
        this.password = (char[]) pdc.getValue(LoginParam.PASSWORD);
        fireSave();
    }

    @Override
    public void load(ParamValues<LoginParam> pdc) {
        pdc.setValue(LoginParam.LOGIN, this.login);
        pdc.setValue(LoginParam.PASSWORD, this.password);
        fireLoad();
    }
}
