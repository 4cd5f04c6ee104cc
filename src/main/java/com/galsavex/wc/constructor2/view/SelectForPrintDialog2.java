/*
 * Modal dialog asking whether to go on for users or for roles. Its two radio buttons share one
 * group, so only one can be on, and users is on by default. getSelected returns USERS when the
 * users button is on and ROLES otherwise, which is why the roles button needs no field.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.Dialog;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class SelectForPrintDialog2 extends EscapeDialogExt {
    public static final int USERS = 0;

    public static final int ROLES = 1;
    private JRadioButton users;

    public SelectForPrintDialog2(Dialog parent) {
        super(parent);
        createGui();
    }

    private void createGui() {
        users = new JRadioButton("Для пользователей");
        final JRadioButton roles = new JRadioButton("Для ролей");
        final ButtonGroup b = new ButtonGroup();
        b.add(users);
        b.add(roles);
        users.setSelected(true);
        this.add(users, "North");
        this.add(roles, "Center");
        this.getOkAction().putValue("Name", "Далее >>");
        this.pack();
        this.setTitle("Выбор категории");
        this.setLocationRelativeTo(this.getParent());
        this.setModal(true);
    }

    public int getSelected() {
        if (users.isSelected()) {
            return USERS;
        } else {
            return ROLES;
        }
    }
}
