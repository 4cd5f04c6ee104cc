/*
 * Builds the users tab of the security administration dialog: a table of users on the left and, on
 * the right, a form for name, password and description with a checked list of roles below it. The
 * table reads users through a name-sorting wrapper over the shared users model, so every row index
 * is used against that sorted wrapper and not the raw model. Picking a row fills the form and
 * points the role list at that user's id. The Add and Change buttons edit the users model
 * directly, while role edits stay pending in the role component until the dialog calls apply,
 * rollback or reload. Every role toggle rechecks whether the parent's Apply button should be
 * enabled.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.SecurityTreeModel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.SelectForPrintDialog;
import com.galsavex.wc.constructor2.view.UserPropertiesDialog;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.NameComparator;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.SorterComboBoxModel;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.util.Math2;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Tab for editing users and the roles assigned to them.
 */
public class UserTab extends JPanel implements TabbedPanel {
    /**
     * Owning dialog; this tab switches its Apply, Reload and Print buttons and opens its
     * print-rights dialog.
     */
    private final SecurityAdminDialog parent;
    private final SecuryAdminInterface sai;
    private final SecurityTreeModel treeModel;

    /**
     * The raw models are passed in by the dialog; the table and the role list read only the
     * autosorted wrappers built over them in the constructor.
     */
    private final ServerModifiableComboBoxModel usersModel;
    private final MutableComboBoxModel autosortedUsersModel;
    private final ServerModifiableComboBoxModel rolesModel;
    private final MutableComboBoxModel autosortedRolesModel;
    /**
     * Components whose pending changes are applied, rolled back, reloaded and checked as a group;
     * it holds only userRoles, so another component must be listed where it is built to be
     * covered.
     */
    private final List<AdvancedComponent> advancedComponents;
    private final ValueTextField userNameField;
    private final JPasswordField userPassField;
    private final JPasswordField userPass2Field;
    private final JTextField userDescrField;
    private final JButton addRoleButton;
    private final JButton delRoleButton;
    private final JButton propertyButton;
    /**
     * Created on the first Properties click and reused afterwards.
     */
    private UserPropertiesDialog userPropertiesDialog;

    private final TableModel tableModel;
    private final CustomCellTable table;

    /**
     * Created on the first print and reused afterwards.
     */
    private SelectForPrintDialog sfpDialog;

    private final JSplitPane verticalSplitPane;

    private final UserRolesCheckedComponents userRoles;

    public UserTab(SecurityAdminDialog parent, SecuryAdminInterface sai, ServerModifiableComboBoxModel rolesModel, ServerModifiableComboBoxModel usersModel, SecurityTreeModel treeModel) {
        super();
        this.parent = parent;
        this.usersModel = usersModel;
        this.sai = sai;
        this.treeModel = treeModel;
        this.rolesModel = rolesModel;

        // Column entries handed to the table adapter together with the captions below; both arrays
        // have two entries.
        Integer[] columns = { 1,  3 };

        final String[] captions = new String[]{
            LocaleResources.getString("tablehead.name"),
            LocaleResources.getString("tablehead.description"),
        };

        // The wrappers order by name for the given value class, and the table, the selection
        // listener and every action index into autosortedUsersModel, so a table row number is a
        // position in sorted order, not in usersModel.
        autosortedUsersModel = new SorterComboBoxModel(new NameComparator(UserValue.class), this.usersModel);
        autosortedRolesModel = new SorterComboBoxModel(new NameComparator(RoleValue.class), this.rolesModel);

        tableModel = new TableModelAdapter(autosortedUsersModel, columns, captions);
        table = new CustomCellTable(tableModel);

        userNameField = new ValueTextField();
        userDescrField = new JTextField();
        addRoleButton = new JButton(
                new AddAction()
        );
        delRoleButton = new JButton(
                new DeleteAction()
        );
        propertyButton = new JButton(
                new PropertyAction()
        );

        userPassField = new JPasswordField();
        userPass2Field = new JPasswordField();
                JButton changeButton = new JButton(
                        new ChangeAction()
                );

        JLabel userNameLabel = new JLabel(LocaleResources.getString("sadmin.user_name"));
        JLabel userPassLabel =  new JLabel(LocaleResources.getString("label.password"));
        JLabel userPass2Label = new JLabel(LocaleResources.getString("label.password2"));
        JLabel userDescrLabel = new JLabel(LocaleResources.getString("tablehead.description"));

        // The role checklist uses the sorted role model and the admin interface; setUserId must be
        // called before each reload so it edits the right user.
        userRoles = new UserRolesCheckedComponents(this, Kernel.getInstance(), sai, autosortedRolesModel);

        // Arrays.asList gives a fixed-size list, so components cannot be added later at run time.
        advancedComponents = Arrays.asList(
            (AdvancedComponent)userRoles
        );

        // One listener instance recomputes the Apply state after any role toggle.
        final ActionListener applyListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                updateApplyEnabled();
            }
        };

        // enable addRoleButton only when no user with such name exists
        userNameField.addValueChangeListener(new ValueChangeListener() {
            // Runs on each name edit and scans the whole unsorted list with case-sensitive equals,
            // so typing an existing name exactly greys Add out and adding one more letter enables
            // it again.
            public void valueChanged(JComponent source) {
                boolean exist=false;
                for (UserValue modelValue : (List<UserValue>) usersModel.getValues()) {
                    if (modelValue.getName().equals(userNameField.getText())) {
                        exist=true;
                        break;
                    }
                }
                addRoleButton.setEnabled(!exist);
            }
        });

        // Single selection keeps getSelectedRow meaningful for the actions, which each act on
        // exactly one user.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    // Skipping adjusting events avoids reloading the form for every row passed
                    // over while the mouse drags.
                    if (event.getValueIsAdjusting()) {
                        return; // selection is still changing
                    }

                    int index = table.getSelectedRow();
                    // A cleared selection leaves the form and role list showing the previous user.
                    if (index < 0) {
                        return; // nothing selected
                    }
                    UserValue selected = (UserValue)autosortedUsersModel.getElementAt(index);

                    selectUser(selected);
                }
            }
        );

        // Only role changes drive the Apply state; name, password and description take effect
        // through the Change button instead.
        userRoles.addChangeListener(applyListener);

        ButtonsPanel buttonsPanel = new ButtonsPanel();

        // add addRoleButton
        buttonsPanel.addButton(addRoleButton);
        // add changeButton
        buttonsPanel.addButton(changeButton);
        // add delRoleButton
        buttonsPanel.addButton(delRoleButton);

        // add propertyRoleButton
        buttonsPanel.addButton(propertyButton);

        JPanel specInfoPanel = new JPanel(new GridBagLayout());
        specInfoPanel.setBorder(new TitledBorder(LocaleResources.getString("sadmin.role_info")));
        // Constraints start in column 0 with RELATIVE rows, so each label added below lands one
        // row lower, filling rows 0 to 3.
        GridBagConstraints gc = new GridBagConstraints(
            0, GridBagConstraints.RELATIVE, 1, 1, 1d, 0d,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0
        );

        specInfoPanel.add(userNameLabel, gc);
        specInfoPanel.add(userPassLabel, gc);
        specInfoPanel.add(userPass2Label, gc);
        specInfoPanel.add(userDescrLabel, gc);
        // In column 1 RELATIVE rows are counted within that column, so each field lands beside its
        // label, and the larger weight gives the fields most of the spare width.
        gc.gridx = 1;
        gc.weightx = 4d;
        specInfoPanel.add(userNameField, gc);
        specInfoPanel.add(userPassField, gc);
        specInfoPanel.add(userPass2Field, gc);
        specInfoPanel.add(userDescrField, gc);

        // Row 5 with REMAINDER width stretches the buttons under both columns.
        gc.gridx = 0;
        gc.gridy = 5;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.BOTH;
        specInfoPanel.add(buttonsPanel, gc);

        JPanel rolesPanel = new JPanel(new BorderLayout());
        rolesPanel.add(new JScrollPane(userRoles), BorderLayout.CENTER);
        rolesPanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("sadmin.roles")));

        JPanel specRightsPanel = new JPanel(new BorderLayout());
        specRightsPanel.add(specInfoPanel, BorderLayout.PAGE_START);
        specRightsPanel.add(rolesPanel);

        setLayout(new BorderLayout());

        final JScrollPane tableScroll = new JScrollPane(table);

        JPanel userPanel = new JPanel(new BorderLayout());
        userPanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("sadmin.users")));
        userPanel.add(tableScroll, BorderLayout.CENTER);

        // HORIZONTAL_SPLIT puts the user table on the left and the form with roles on the right.
        verticalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userPanel, specRightsPanel);
        verticalSplitPane.setOneTouchExpandable(true);

        add(verticalSplitPane, BorderLayout.CENTER);
    }

    /**
     * Selects a user (the first one if none is selected) and reloads its data.
     */
    public void work() {

        // With no users the selection step is skipped, but the components below are still
        // reloaded.
        if (tableModel.getRowCount() > 0) {
            int index = table.getSelectedRow();

            // Forcing row 0 fires the selection listener, which fills the form through selectUser;
            // the id is also set here so the reload below targets that user.
            if (index== -1) {
                table.getSelectionModel().setSelectionInterval(0, 0);
                index = 0;
            }

            UserValue uv = (UserValue)autosortedUsersModel.getElementAt(index);
            userRoles.setUserId(uv.getId());
        }
        
        // Reload runs after setUserId so the role list reflects the chosen user.
        for (AdvancedComponent c : advancedComponents) {
            c.reload();
        }

        parent.setReloadEnabled(true);
        parent.setPrintEnabled(true);
    }

    public void postpack() {
        // A proportional divider location depends on the pane's current size, so this has to run
        // after the window has been packed.
        verticalSplitPane.setDividerLocation(0.3);
    }

    private void selectUser(UserValue userValue) {
        userNameField.setText(userValue.getName());
        // Passwords are cleared rather than shown, so leaving them blank on Change keeps the
        // stored one.
        userPassField.setText("");
        userPass2Field.setText("");
        userDescrField.setText(userValue.getDescription());
        loadSpecRights();
    }

    /**
     * Commits every component's pending changes, then refreshes the Apply button from isChanged.
     */
    public void apply() {
        for (AdvancedComponent c : advancedComponents) {
            c.apply();
        }

        updateApplyEnabled();
    }

    public void rollback() {
        for (AdvancedComponent c : advancedComponents) {
            c.rollback();
        }

        updateApplyEnabled();
    }

    public void reload() {
        for (AdvancedComponent c : advancedComponents) {
            c.reload();
        }

        updateApplyEnabled();
    }

    /**
     * The print dialog is built once and reused across prints.
     */
    public void print() {
        if (sfpDialog == null) {
            sfpDialog = new SelectForPrintDialog(parent);
        }

        // Copies the sorted users in display order so the selected row index picks the same user
        // out of temp.
        List<UserValue> temp = new ArrayList<UserValue>();

        for (int i = 0; i < autosortedUsersModel.getSize(); i ++) {
            UserValue uv = (UserValue)autosortedUsersModel.getElementAt(i);
            temp.add(uv);
        }

        int selectedRow = table.getSelectedRow();
        UserValue selected = selectedRow < 0 ? null : temp.get(selectedRow);

        // Users are passed on with the tree model and admin interface only when the dialog's work
        // returns true.
        if (sfpDialog.work(temp, selected)) {
            parent.getPrintRightsDialog().workUsers(sfpDialog.getSelected(), treeModel, sai);
        }
    }

    /**
     * True as soon as any component reports unsaved changes; false only when none do.
     */
    public boolean isChanged() {
        for (AdvancedComponent c : advancedComponents) {
            if (c.isChanged()) {
                return true;
            }
        }

        return false;
    }

    public boolean isChanged(int id) {
        // Per-id checks are not supported on this tab; callers must use isChanged() without an
        // argument.
        throw new UnsupportedOperationException();
    }

    private void loadSpecRights() {
        // Reads the selected row again instead of taking the user as a parameter, so it relies on
        // the table selection matching the user just put in the form.
        int index = table.getSelectedRow();
        UserValue uv = (UserValue)autosortedUsersModel.getElementAt(index);
        userRoles.setUserId(uv.getId());
        userRoles.reload();
        updateApplyEnabled();
    }

    private void updateApplyEnabled() {
        boolean changed = isChanged();
        parent.setApplyEnabled(changed);
    }

    private class AddAction extends AbstractAction {
        public AddAction() {
            super(LocaleResources.getString("button.add"));
        }

        public void actionPerformed(ActionEvent e) {
            // Uniqueness is checked again at click time, because the name listener's button state
            // is only refreshed when the name field changes.
            for (UserValue modelValue : (List<UserValue>) usersModel.getValues()) {
                if (modelValue.getName().equals(userNameField.getText())) {
                    JOptionPane.showMessageDialog(parent, LocaleResources.getString("message.user_exist"), LocaleResources.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // with an empty password the user has to confirm first
            if ((userPassField.getPassword().length != 0 &&
                userPass2Field.getPassword().length != 0) ||
                JOptionPane.showConfirmDialog(parent, LocaleResources.getString("message.empty_pass"), LocaleResources.getString("message.caution"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.CANCEL_OPTION) {

                // Reached when both fields are filled or the empty-password warning was not
                // cancelled; the entries must still match, e.g. "abc" and "abd" fail on the third
                // character.
                if (!comparePasswords(userPassField.getPassword(),userPass2Field.getPassword())) {
                    JOptionPane.showMessageDialog(parent, LocaleResources.getString("message.not_ident_pass"), LocaleResources.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                else
                {
                    try {
                        // The new user stores the value returned by Math2.md5password, not the
                        // typed characters.
                        String pass = Math2.md5password(String.copyValueOf(userPassField.getPassword()));
                        UserValue newValue = new UserValue(userNameField.getText(), pass, userDescrField.getText());
                        // The user goes into the raw users model, not into the sorted wrapper.
                        usersModel.addElement(newValue);
                    } catch (Exception ex) {
                        Kernel.getInstance().showError(ex);
                    }
                }

            }

        }
    }

    private class ChangeAction extends AbstractAction {
        public ChangeAction() {
            super(LocaleResources.getString("button.change"));
        }

        public void actionPerformed(ActionEvent e) {
             // A name clash is ignored only at the selected row, so a user may keep its own name;
             // e.g. renaming row 2 to the name at row 0 is rejected.
             for (int i=0; i<autosortedUsersModel.getSize(); i++) {
                 UserValue modelValue = (UserValue)autosortedUsersModel.getElementAt(i);
                 int index = table.getSelectedRow();
                 if (modelValue.getName().equals(userNameField.getText()) && i!=index) {
                      JOptionPane.showMessageDialog(parent, LocaleResources.getString("message.user_exist"), LocaleResources.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                      return;
                 }
             }

                if (!comparePasswords(userPassField.getPassword(),userPass2Field.getPassword())) {
                     JOptionPane.showMessageDialog(parent, LocaleResources.getString("message.not_ident_pass"), LocaleResources.getString("message.error"), JOptionPane.ERROR_MESSAGE);
                      return;
                 }
              else {
                   try {
                      int index = table.getSelectedRow();
                      // The user object from the sorted model is changed in place and then passed
                      // to updateElement.
                      UserValue updatingRole = (UserValue)autosortedUsersModel.getElementAt(index);
                      updatingRole.setName(userNameField.getText());
                      // the password is only changed when a new one was entered
                      if (userPassField.getPassword().length>0)
                      {
                          // With an empty first field the stored password is left unchanged, since
                          // the match check above passes for two empty fields.
                          String pass = Math2.md5password(String.copyValueOf(userPassField.getPassword()));
                          updatingRole.setPassword(pass);
                      }
                      updatingRole.setDescription(userDescrField.getText());
                      usersModel.updateElement(updatingRole);

                 } catch (Exception ex) {
                     Kernel.getInstance().showError(ex);
                 }
                 }
              }
    }

    private class DeleteAction extends AbstractAction {
        public DeleteAction() {
            super(LocaleResources.getString("button.remove"));
        }

        public void actionPerformed(ActionEvent e) {

           // Only an explicit OK proceeds; Cancel or closing the dialog both abort.
           int answer = JOptionPane.showConfirmDialog(parent, LocaleResources.getString("message.user_remove"), LocaleResources.getString("message.caution"), JOptionPane.OK_CANCEL_OPTION );
           if (answer != JOptionPane.OK_OPTION) return;

            try {
                int index = table.getSelectedRow();
                // Removal goes through the sorted wrapper by row index, unlike Add and Change,
                // which call usersModel; any failure is reported through Kernel.
                autosortedUsersModel.removeElementAt(index);
            } catch (Exception ex) {
                Kernel.getInstance().showError(ex);
            }
        }
    }

    private class PropertyAction extends AbstractAction {
        public PropertyAction() {
            // The caption is a fixed literal rather than a LocaleResources key, so it does not
            // change with the locale.
            super("Параметры");
        }

        public void actionPerformed(ActionEvent e) {
            if (userPropertiesDialog == null) {
                userPropertiesDialog = new UserPropertiesDialog(parent);
            }
            int index = table.getSelectedRow();


            UserValue user = (UserValue)autosortedUsersModel.getElementAt(index);
            int rowId = user.getId();
            // The dialog gets only the user's id, not the value object.
            userPropertiesDialog.work(rowId);
        }
    }

   // compares both password inputs character by character
   private boolean comparePasswords(final char[] passToGet, final char[] passStored)
    {
        // Different lengths fail at once; otherwise the first differing character returns false,
        // so two empty arrays count as equal.
        if (passToGet.length != passStored.length)
            return false;
        else
        {
            for (int i=0; i<passToGet.length; i++)
                if (passToGet[i] != passStored[i])
                    return false;
            return true;
        }
    }

}
