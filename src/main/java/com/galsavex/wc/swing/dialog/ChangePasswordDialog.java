/*
 * Asks for the current password and the new one twice, then changes the password through the
 * session. The constructor lays out three password fields in a two-column GridBagLayout with
 * localized labels. okAction runs when OK is pressed: it checks that both new entries match,
 * hashes the old and new values with Math2.md5password, and calls setPassword. The base OK
 * handling runs only after the change succeeds; any error keeps the dialog open.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class ChangePasswordDialog extends EscapeDialogExt {

    private SessionInstanceInterface sessionInstance;
    private Locale locale;
    private ResourceBundle bundle;
    private JPasswordField prevPass, newPass1, newPass2;

    public ChangePasswordDialog(Frame owner, SessionInstanceInterface sessionInstance, Locale locale) {
        super(owner, true, 1);
        this.sessionInstance = sessionInstance;
        this.locale = locale;

        bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", locale);
        this.setTitle(bundle.getString("cpd.title"));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The label constraint uses RELATIVE and the field constraint uses REMAINDER, so each
        // label and field pair forms one row.
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridwidth = GridBagConstraints.RELATIVE;

        GridBagConstraints c1 = new GridBagConstraints();
        c1.insets = new Insets(3, 5, 3, 5);
        c1.anchor = GridBagConstraints.LINE_START;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.gridwidth = GridBagConstraints.REMAINDER;

        JLabel prevPassLabel = new JLabel(bundle.getString("cpd.prevpass"));
        prevPass = new JPasswordField(20);
        panel.add(prevPassLabel, c);
        panel.add(prevPass, c1);

        JLabel newPass1Label = new JLabel(bundle.getString("cpd.newpass1"));
        newPass1 = new JPasswordField(20);
        panel.add(newPass1Label, c);
        panel.add(newPass1, c1);

        JLabel newPass2Label = new JLabel(bundle.getString("cpd.newpass2"));
        newPass2 = new JPasswordField(20);
        panel.add(newPass2Label, c);
        panel.add(newPass2, c1);

        this.add(panel, BorderLayout.CENTER);
        pack();
        setResizable(false);
        // A null argument centers the dialog on the screen rather than on the owner.
        setLocationRelativeTo(null);
    }

    @Override
    protected void okAction(ActionEvent e) {
        // The char arrays are compared directly; on a mismatch the else branch reports the error
        // and the dialog stays open for correction.
        if (Arrays.equals(newPass1.getPassword(), newPass2.getPassword())) {
            // Both values are hashed on the client, so setPassword receives only the hashed
            // strings.
            String prevPassw = Math2.md5password(String.copyValueOf(prevPass.getPassword()));
            String newPassw = Math2.md5password(String.copyValueOf(newPass1.getPassword()));
            try {
                sessionInstance.setPassword(prevPassw, newPassw);
            } catch (WCException ex) {
                // Server-side WCException messages are localized with the dialog's locale, and the
                // return skips the success message and the close.
                JOptionPane.showMessageDialog(this, ex.getMessage(locale),
                        bundle.getString("cpd.error"), JOptionPane.ERROR_MESSAGE);
                return;
            } catch (EJBException ex) {
                ex.printStackTrace();
                // String.valueOf turns a null EJB message into the text "null" rather than
                // failing.
                JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()),
                        bundle.getString("cpd.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            JOptionPane.showMessageDialog(this, bundle.getString("cpd.changed"));
            // Reached only after setPassword returns normally.
            super.okAction(e);
        } else {
            JOptionPane.showMessageDialog(this, bundle.getString("cpd.notequal"),
                    bundle.getString("cpd.error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
