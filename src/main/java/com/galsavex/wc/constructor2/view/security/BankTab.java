/*
 * A panel for editing one role's rights within one bank. A roles table sorted by name and a list
 * of banks sit on the left, and a component listing the BANK_GROUP rights sits on the right.
 * Selecting in either the table or the list reloads the rights for the current role and bank pair.
 * Any checkbox change re-evaluates whether the parent's Apply button is enabled. apply, rollback,
 * reload and isChanged all delegate to advancedComponents, which holds bankRights alone. work()
 * sets default selections before loading.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.NameComparator;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.RoleParamConstants;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.swing.component.SorterComboBoxModel;
import com.galsavex.wc.swing.component.table.CustomCellTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

public class BankTab extends JPanel implements TabbedPanel {

    /**
     * Owning dialog; this tab switches its Apply and Reload buttons on and off.
     */
    private SecurityAdminDialog parent;
    /**
     * Sorted wrapper around the given roles model. Table rows follow this sorted order, so getRole
     * must read from it rather than from the model passed in.
     */
    private MutableComboBoxModel autosortedRolesModel;
    /**
     * Fixed-size list from Arrays.asList that holds only bankRights; every bulk operation loops
     * over it.
     */
    List<AdvancedComponent> advancedComponents;
    private TableModel rolesTableModel;
    private CustomCellTable rolesTable;
    /**
     * this is used to hande the list of bank objects.
     */
    private ServerModifiableComboBoxModel banksModel;
    private JList bankList;
    /**
     * this handles the rights of a role within a specific BankValue
     */
    private RoleParamConstantsComponent bankRights;
    private final JSplitPane horizontalSplitPane;
    private final JSplitPane verticalSplitPane;

    public BankTab(SecurityAdminDialog parent, SecuryAdminInterface sai, ServerModifiableComboBoxModel autosortedRolesModel) {
        this.parent = parent;
        this.autosortedRolesModel = new SorterComboBoxModel(new NameComparator(RoleValue.class), autosortedRolesModel);

        // Loads metamodel objects of type 21 through a MetaModelSource. The Kernel instance serves
        // as the source's error dialog.
        this.banksModel = new ServerModifiableComboBoxModel(new MetaModelSource(Kernel.getInstance(),
                Kernel.getInstance().getSuperMetaModelManager(),
                21));

        // Column keys 1 and 2 are paired with the name and description headers, in that order.
        Integer[] hc = {1, 2};
        String thn[] = new String[hc.length];
        thn[0] = LocaleResources.getString("tablehead.name");
        thn[1] = LocaleResources.getString("tablehead.description");
        this.rolesTableModel = new TableModelAdapter(this.autosortedRolesModel, hc, thn);
        this.rolesTable = new CustomCellTable(rolesTableModel);
        this.bankList = new JList(banksModel);
        // The right names come from BANK_GROUP and are copied into a String array for the rights
        // component.
        Set bankRightsSet = RoleParamConstants.BANK_GROUP;
        bankRights = new RoleParamConstantsComponent(this,
                Kernel.getInstance(),
                sai, (String[]) bankRightsSet.toArray(new String[bankRightsSet.size()]));
        advancedComponents = Arrays.asList((AdvancedComponent) bankRights);
        // Every change reported by the rights component recomputes whether Apply is enabled.
        ActionListener buttonListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateApplyEnabled();
            }
        };

        // A single listener is shared by the roles table and the bank list, so a change in either
        // one reloads the rights.
        ListSelectionListener listListener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                loadBankRights();
            }
        };

        // the roles table has single selection; both the roles table and the bank list
        // reload the bank rights when a new item is selected
        rolesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rolesTable.getSelectionModel().addListSelectionListener(listListener);
        bankList.addListSelectionListener(listListener);

        bankRights.addChangeListener(buttonListener);

        JPanel rolesPanel = new JPanel(new BorderLayout());
        rolesPanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("sadmin.roles1")));
        rolesPanel.add(new JScrollPane(rolesTable), BorderLayout.CENTER);

        JPanel bankListPanel = new JPanel(new BorderLayout());
        bankListPanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("metamodel.21")));
        bankListPanel.add(new JScrollPane(bankList), BorderLayout.CENTER);

        JPanel bankRightsPanel = new JPanel(new BorderLayout());
        bankRightsPanel.setBorder(BorderFactory.createTitledBorder(LocaleResources.getString("sadmin.bank_rights")));
        bankRightsPanel.add(new JScrollPane(bankRights), BorderLayout.CENTER);


        verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rolesPanel, bankListPanel);
        verticalSplitPane.setOneTouchExpandable(true);

        horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, verticalSplitPane, bankRightsPanel);
        horizontalSplitPane.setOneTouchExpandable(true);

        setLayout(new BorderLayout());
        add(horizontalSplitPane, BorderLayout.CENTER);

    }

    /**
     * Proportional divider positions of 40% and 30% depend on the panel's current size, so this
     * should run once the dialog has been sized.
     */
    public void postpack() {
        horizontalSplitPane.setDividerLocation(0.4);
        verticalSplitPane.setDividerLocation(0.3);
    }

    /**
     * When nothing is selected, the first role row and the first bank are selected, and
     * loadBankRights is then called directly. After that, every component reloads and the Apply
     * state is refreshed.
     */
    public void work() {
        boolean defaultSelectionsMade = true;
        if (rolesTable.getSelectedRow() < 0) {
            rolesTable.getSelectionModel().setSelectionInterval(0, 0);
            defaultSelectionsMade = false;
        }
        if (bankList.getSelectedIndex() < 0) {
            bankList.setSelectedIndex(0);
            defaultSelectionsMade = false;
        }
        if (defaultSelectionsMade == false) {
            loadBankRights();
        }
        parent.setReloadEnabled(true);
        reload();
        updateApplyEnabled();
        setVisible(true);
    }

    @Nullable
    private BankValue getBank() {
        int selectedIndex = bankList.getSelectedIndex();
        if (selectedIndex < 0) {
            return null;
        }
        return (BankValue) banksModel.getElementAt(selectedIndex);
    }

    @Nullable
    private RoleValue getRole() {
        int selectedIndex = rolesTable.getSelectedRow();
        if (selectedIndex < 0) {
            return null;
        }
        // The selected row index refers to the sorted model.
        return (RoleValue) autosortedRolesModel.getElementAt(selectedIndex);
    }

    public void print() {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing when no component has changed. Otherwise each component applies its edits, and
     * Apply is recomputed afterwards.
     */
    public void apply() {
        if (!isChanged()) {
            return;
        }
        for (AdvancedComponent ac : advancedComponents) {
            ac.apply();
        }
        updateApplyEnabled();
    }

    public void rollback() {
        for (AdvancedComponent ac : advancedComponents) {
            ac.rollback();
        }
        updateApplyEnabled();
    }

    public void reload() {
        for (AdvancedComponent ac : advancedComponents) {
            ac.reload();
        }
        updateApplyEnabled();
    }

    /**
     * Returns true as soon as any component reports a change.
     */
    public boolean isChanged() {
        for (AdvancedComponent ac : advancedComponents) {
            if (ac.isChanged()) {
                return true;
            }
        }
        return false;
    }

    public boolean isChanged(int prop) {
        throw new UnsupportedOperationException();
    }

    /**
     * Needs both a role and a bank. If either is missing, the current rights are left unchanged.
     * Otherwise the rights are pointed at the role and the bank's id, then reloaded.
     */
    private void loadBankRights() {
        RoleValue selectedRole = getRole();
        BankValue selectedBank = getBank();
        if (selectedRole == null) {
            return;
        }
        if (selectedBank == null) {
            return;
        }
        bankRights.setRoleBank(selectedRole, selectedBank.getId());
        bankRights.reload();
        updateApplyEnabled();
    }

    /**
     * Apply is enabled exactly when some component has changed.
     */
    private void updateApplyEnabled() {
        boolean changed = isChanged();
        parent.setApplyEnabled(changed);
    }
}
