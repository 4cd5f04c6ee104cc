/*
 * Builds the roles tab: a name-sorted table of roles on the left and, on the right, name and
 * description fields with add, change and delete buttons above a panel of special-right check
 * boxes. Selecting a row fills the fields and reloads the check boxes for that role. apply,
 * rollback, reload and isChanged all delegate to the components in advancedComponents, and the
 * first three then update the dialog's apply button. Table rows and the change and delete actions
 * use positions in autosortedRolesModel, while duplicate-name checks on add and on typing read the
 * unsorted rolesModel values.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.SecurityTreeModel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.SelectForPrintDialog;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.NameComparator;
import com.galsavex.wc.metamodel.valueobject.RoleParamConstants;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.SorterComboBoxModel;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;
import com.galsavex.wc.swing.component.table.CustomCellTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class RoleTab extends JPanel implements TabbedPanel {
    private SecurityAdminDialog parent;
    private SecuryAdminInterface sai;
    
    private SecurityTreeModel treeModel;
    
    private ServerModifiableComboBoxModel rolesModel;
    /**
     * This is a name-ordered view over rolesModel; its indexes, not those of rolesModel, match the
     * table rows.
     */
    private MutableComboBoxModel autosortedRolesModel;
    
    /**
     * Holds only specRights; every delegating method walks this list.
     */
    List<AdvancedComponent> advancedComponents;

    // ROLE INFO
    private ValueTextField roleNameField;
    private JTextField roleDescrField;
    private JButton addRoleButton;
    private JButton delRoleButton;
    
    // ROLE TABLE
    private TableModel tableModel;
    private CustomCellTable table;
    
    private SelectForPrintDialog sfpDialog;
    
    private JSplitPane verticalSplitPane;
    
    // spec rights
    private RoleParamConstantsComponent specRights;
    
    public RoleTab(SecurityAdminDialog parent, SecuryAdminInterface sai, ServerModifiableComboBoxModel roles, SecurityTreeModel treeModel) {
        this.parent = parent;
        this.rolesModel = roles;
        this.sai = sai;
        this.treeModel = treeModel;

        autosortedRolesModel = new SorterComboBoxModel(new NameComparator(RoleValue.class), rolesModel);
        
        // The field ids pair by position with the column titles, giving a name column and a
        // description column.
        Integer[] fieldsId = new Integer[] {1, 2};
        String[] titels = new String[] {
            LocaleResources.getString("tablehead.name"),
            LocaleResources.getString("tablehead.description")
        };
        
        tableModel = new TableModelAdapter(autosortedRolesModel, fieldsId, titels);
        table = new CustomCellTable(tableModel);
        
        // role info
        roleNameField = new ValueTextField();
        roleDescrField = new JTextField();
        addRoleButton = new JButton(new AddRoleAction());
        delRoleButton = new JButton(new DeleteRoleAction());
        JButton changeRoleButton = new JButton(new ChangeRoleAction());
        
        JLabel labelRoleName = new JLabel(LocaleResources.getString("sadmin.role_name"));
        JLabel labelRoleDescr = new JLabel(LocaleResources.getString("tablehead.description"));
        
        Set<String> group = RoleParamConstants.NONBANK_GROUP;
        String[] params = group.toArray(new String[group.size()]);
        // The rights shown are the non-bank group, and Kernel.getInstance() is passed where an
        // ErrorDialog is expected.
        specRights = new RoleParamConstantsComponent(this, Kernel.getInstance(), sai, params);
        
        advancedComponents = Arrays.asList(new AdvancedComponent[]{specRights});
      
        // listeners
        ActionListener updateUpdateButton = new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                updateApplyEnabled();
            }
        };
        
        roleNameField.addValueChangeListener(new ValueChangeListener() {
            @Override
            public void valueChanged(JComponent src) {
                // Add stays enabled only while the typed name equals no existing role name
                // exactly. The match is case-sensitive, so with a role named Admin, typing admin
                // still enables the button.
                boolean containsName = false;
                List<RoleValue> roles = (List<RoleValue>) rolesModel.getValues();
                for (RoleValue rv : roles) {
                    if (rv.getName().equals(roleNameField.getText())) {
                        containsName = true;
                        break;
                    }
                }
                addRoleButton.setEnabled(!containsName);
            }
        });
        
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events and a cleared selection (row -1) are ignored, so selectRole
                // only sees a settled, valid row.
                if(e.getValueIsAdjusting()) {
                    return;
                }
                
                // выбрана строка                
                int indexOfSelected = table.getSelectedRow();
                
                if(indexOfSelected < 0) {
                    return;
                }
                
                // The table row is used directly as an index into the sorted model the table is
                // built on.
                RoleValue selected = (RoleValue) autosortedRolesModel.getElementAt(indexOfSelected);
                RoleTab.this.selectRole(selected);
                
            }
        });
        
        // Any toggle of a right re-checks whether the dialog's apply button should be enabled.
        specRights.addChangeListener(updateUpdateButton);
        
        // buttons panel
        ButtonsPanel buttonsPanel = new ButtonsPanel();
        buttonsPanel.addButton(addRoleButton);
        buttonsPanel.addButton(changeRoleButton);
        buttonsPanel.addButton(delRoleButton);

        JPanel roleInfoPanel = new JPanel(new GridBagLayout());
        roleInfoPanel.setBorder(new TitledBorder(LocaleResources.getString("sadmin.role_info")));
        // Labels go in column 0, one per row since gridy is RELATIVE. The fields fill column 1 the
        // same way, with weightx 4 against 1 giving them the larger share of extra width. The
        // buttons span the full width on row 3.
        GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
        roleInfoPanel.add(labelRoleName, c);
        roleInfoPanel.add(labelRoleDescr, c);
        
        c.gridx = 1;
        c.weightx = 4;
        roleInfoPanel.add(roleNameField, c);
        roleInfoPanel.add(roleDescrField, c);
        
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        roleInfoPanel.add(buttonsPanel, c);
                
        JPanel specRightsPanel = new JPanel(new BorderLayout());
        specRightsPanel.add(new JScrollPane(specRights), BorderLayout.CENTER);
        specRightsPanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("sadmin.spec_rights")));
        
        JPanel tmp = new JPanel(new BorderLayout());
        tmp.add(roleInfoPanel, BorderLayout.PAGE_START);
        tmp.add(specRightsPanel);
    
        setLayout(new BorderLayout());
        
        JScrollPane sp = new JScrollPane(table);
        
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("sadmin.roles1")));
        tablePanel.add(sp, BorderLayout.CENTER);

        // HORIZONTAL_SPLIT places the roles table to the left of the details panel.
        verticalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, tmp);
        verticalSplitPane.setOneTouchExpandable(true);
        
        add(verticalSplitPane, BorderLayout.CENTER);
        
    }
    
    public void work() {
        // загрузка данных
        if(tableModel.getRowCount() > 0) {
            int i = table.getSelectedRow();
            if(i == -1) {
                table.getSelectionModel().setSelectionInterval(0, 0); // выбираем первую строчку
                i = 0;
            }
            RoleValue rv = (RoleValue) autosortedRolesModel.getElementAt(i);
            specRights.setRoleBank(rv, 0);
        }
        // Reloads every component again for the row now selected.
        for (AdvancedComponent comp : advancedComponents) {
            comp.reload();
        }
        
        // меняем стутус кнопок
        parent.setReloadEnabled(true);
        parent.setPrintEnabled(true);
    }
    
    public void postpack() {
        // 30% слева на таблицу с ролями
        verticalSplitPane.setDividerLocation(0.3d);
    }

    
    /**
     * Fills the edit fields from rv, but the rights are loaded for the table's currently selected
     * row.
     */
    private void selectRole(RoleValue rv) {
        roleNameField.setText(rv.getName());
        roleDescrField.setText(rv.getDescription());
        
        // отображаем информацию по данной роли
        loadSpecRights();
    }

    // таба лишь заботится о том, чтобы указать на верные сетки/компоненты
    public void apply() {
        // проследить, чтобы БД содержала данные из сеток  
        for(AdvancedComponent comp : advancedComponents) {
            // Afterwards the apply button reflects whatever each component still reports as
            // changed.
            comp.apply();
        }
        updateApplyEnabled();
    }

    public void rollback() {
        for(AdvancedComponent comp : advancedComponents) {
            comp.rollback();
        }
        updateApplyEnabled();
    }
    
    public void reload() {
        for(AdvancedComponent comp : advancedComponents) {
            comp.reload();
        }
        updateApplyEnabled();
    }

    public void print() {
        // The selection dialog is created on first use and then reused.
        if (sfpDialog == null) {
            sfpDialog = new SelectForPrintDialog(parent);
        }

        int indexOfSelected = this.table.getSelectedRow();
        List<RoleValue> availableRolesForPrint = new ArrayList<RoleValue>(autosortedRolesModel.getSize());
        // All roles are offered in sorted order, with the selected row preselected, or null when
        // no row is selected. Only when the dialog returns true are the chosen roles passed on to
        // print their rights.
        RoleValue selectedRole = indexOfSelected < 0 ? null
                : (RoleValue) this.autosortedRolesModel.getElementAt(indexOfSelected);
        
        for(int i = 0; i < autosortedRolesModel.getSize(); i++) {
            availableRolesForPrint.add((RoleValue) autosortedRolesModel.getElementAt(i));
        }

        // выбираем роли, для которых будем показывать права
        if(sfpDialog.work(availableRolesForPrint, selectedRole)) {
            parent.getPrintRightsDialog().workRoles(sfpDialog.getSelected(), treeModel, sai);
        }
    }

    public boolean isChanged() {
        
        for(AdvancedComponent component : advancedComponents) {
            // Stops at the first component that reports a change; with no components the result
            // would be false.
            if(component.isChanged()) {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isChanged(int fieldId) {
        // Only the whole-tab check is supported; this overload throws for any field id.
        throw new UnsupportedOperationException();
    }
    
    private void loadSpecRights() {
        // Precondition: a row is selected. The only caller is reached from the selection listener
        // after its -1 check.
        int indexOfSelected = this.table.getSelectedRow();
        RoleValue selectedRole = (RoleValue) this.autosortedRolesModel.getElementAt(indexOfSelected);
        // Bank id 0 is used for every role on this tab.
        specRights.setRoleBank(selectedRole, 0);
        specRights.reload();
        updateApplyEnabled();
    }
    
    private void updateApplyEnabled() {
        boolean changed = isChanged();
        parent.setApplyEnabled(changed);
    }
    
    private class AddRoleAction extends AbstractAction {
        
        public AddRoleAction() {
            super(LocaleResources.getString("button.add"));
        }

        public void actionPerformed(ActionEvent e) {
            String newName = roleNameField.getText();

            // такого быть не должно, так как в этом случае кнопка add не активна
            List<RoleValue> roles = (List<RoleValue>) rolesModel.getValues();
            for (RoleValue rv : roles) {
                if (rv.getName().equals(newName)) {
                    String message = LocaleResources.getString("message.role_exist");
                    String title = LocaleResources.getString("message.error");
                    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            String newDescr = roleDescrField.getText();
            RoleValue rv = new RoleValue(newName, newDescr);
            
            // The role is added to rolesModel, which the sorted table model is built over, not to
            // autosortedRolesModel.
            rolesModel.addElement(rv);
        }
    }
    
    private class ChangeRoleAction extends AbstractAction {

        public ChangeRoleAction() {
            super(LocaleResources.getString("button.change"));
        }

        public void actionPerformed(ActionEvent e) {
            String newName = roleNameField.getText();

            int indexOfSelected = table.getSelectedRow();

            RoleValue forChange = null;
            // The loop both rejects a name used by any other row and picks up the selected row's
            // role, so keeping the current name while editing only the description passes.
            // Example: with rows Admin and Guest and Guest selected, renaming Guest to Admin is
            // refused at row 0.
            for (int i = 0; i < autosortedRolesModel.getSize(); i++) {
                RoleValue rv = (RoleValue) autosortedRolesModel.getElementAt(i);
                if (rv.getName().equals(newName) && i != indexOfSelected) {
                    String message = LocaleResources.getString("message.role_exist");
                    String title = LocaleResources.getString("message.error");
                    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(indexOfSelected == i) {
                    forChange = rv;
                }
            }

            String newDescr = roleDescrField.getText();
            try {
                // With no row selected, forChange stays null; when assertions are disabled,
                // setName then throws and the catch shows the error.
                assert(forChange != null);
                forChange.setName(newName);
                forChange.setDescription(newDescr);
                
                rolesModel.updateElement(forChange);
            } catch (Exception ex) {
                Kernel.getInstance().showError(ex);
            }
        }
    }
    
    private class DeleteRoleAction extends AbstractAction {

        public DeleteRoleAction() {
            super(LocaleResources.getString("button.remove"));
        }

        public void actionPerformed(ActionEvent e) {
            int result = JOptionPane.showConfirmDialog(parent, LocaleResources.getString("message.role_remove"), LocaleResources.getString("message.caution"), JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION) {

                // Removal goes through the sorted model by table row, so the row index and model
                // index agree. With no selection, nothing is removed even after OK.
                int indexOfSelected = table.getSelectedRow();
                if (indexOfSelected >= 0) {
                    autosortedRolesModel.removeElementAt(indexOfSelected);
                }

            }
        }
    }
}
