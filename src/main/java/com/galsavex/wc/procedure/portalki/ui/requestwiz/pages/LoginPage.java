/*
 * Login form with a text field for the login and a masked password field, both laid out in
 * declaration order.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.dialog.wizard.AbstractPdcWizardPage;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginPage extends AbstractPdcWizardPage<LoginParam> {

	public LoginPage(LoginData loginData) {
		super(loginData, LoginParam.class);
		
		pdc.addParamTitle(LoginParam.LOGIN, new JTextField());
		pdc.addParamTitle(LoginParam.PASSWORD, new JPasswordField());
		
		// Only the login gets the null check; an empty password passes.
		pdc.addCorrectTest(new NullCorrectListener(), LoginParam.LOGIN);
		
		JPanel content = new JPanel();
		pdc.installPanel(content, 105, LoginParam.values());
		
		setLayout(new BorderLayout());
		add(content, BorderLayout.PAGE_START);
	}
}
