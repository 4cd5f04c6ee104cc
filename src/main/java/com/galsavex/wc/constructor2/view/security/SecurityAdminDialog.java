/*
 * Builds the security administration window, in which four tabs share one role combo model, one
 * user combo model and one security tree model, and a row of OK, Apply, Reload, Cancel and Print
 * buttons acts on whichever tab is selected. Each tab must be a TabbedPanel. Selecting a tab
 * disables Apply, Reload and Print and then calls the tab's work(), which can turn them back on
 * through the public setters. Callers show the dialog through work(), which makes the first tab
 * initialize before the window becomes visible. Escape only hides the window.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.SecurityTreeModel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.PrintRightsDialog;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.SecurityException;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SecurityAdminDialog extends EscapeDialog {
	public static final boolean ONE_TOUCH_EXPANDABLE = true;
    public static final double VERTICAL_DIVIDER_LOCATION = 0.3d;

    /**
     * One admin interface instance, taken from the Kernel singleton when the dialog is built and
     * handed to every tab, so all tabs reach the server through the same object.
     */
    private SecuryAdminInterface sai = Kernel.getInstance().getSecuryAdminInterface();
	private PrintRightsDialog rightsDialog;
	/**
	 * Filled by the first getUsers call, and nothing in this class clears it, so later calls
	 * return the same list even after the server changes.
	 */
	private List<UserValue> users;
	private UserTab userTab;
	private RoleTab roleTab;
	private BankTab bankTab;
	private AccessTab accessTab;
	/**
	 * The tabs share these two models, so a selection or list change made through one tab is seen
	 * by every other tab that holds the same model.
	 */
	private ServerModifiableComboBoxModel rolesModel;
	private ServerModifiableComboBoxModel usersModel;

	private JButton okButton;
	private JButton applyButton;
	private JButton reloadButton;
	private JButton cancelButton;
	private JButton printButton;
	private JTabbedPane tabs;


	public SecurityAdminDialog(Frame owner) {
		super(owner);
        setTitle(LocaleResources.getString("menu.tools.securityAdmin"));
        tabs = new JTabbedPane();

        MetaModelClientManager superMM = Kernel.getInstance().getSuperMetaModelManager();

        // The source arguments pick which metamodel list each model loads. The code right after
        // takes item 0 when nothing is selected, so the list must not be empty, or get(0) throws
        // IndexOutOfBoundsException.
        rolesModel = new ServerModifiableComboBoxModel(
        		new MetaModelSource(Kernel.getInstance(), 
        				superMM, 31));
        if (rolesModel.getSelectedItem() == null) {
        	rolesModel.setSelectedItem(rolesModel.getValues().get(0));
        }

        usersModel = new ServerModifiableComboBoxModel(
        		new MetaModelSource(Kernel.getInstance(), 
        				superMM, 33));
        if (usersModel.getSelectedItem() == null) {
        	usersModel.setSelectedItem(usersModel.getValues().get(0));
        }
        
        // The role tab and the user tab get the same tree model instance.
        SecurityTreeModel securityTree = new SecurityTreeModel(this);

        roleTab = new RoleTab(this, sai, rolesModel, securityTree);
        userTab = new UserTab(this, sai, rolesModel, usersModel, securityTree);
        bankTab = new BankTab(this, sai, rolesModel);
        accessTab = new AccessTab(this, sai, rolesModel, usersModel);

        // Every tab gets the same 700×500 preferred size, so the tabbed pane, and pack(), see one
        // common size whichever tab is showing.
        Dimension dimension = new Dimension(700, 500);
        roleTab.setPreferredSize(dimension);
        userTab.setPreferredSize(dimension);
        bankTab.setPreferredSize(dimension);
        accessTab.setPreferredSize(dimension);

        okButton = new JButton(new OkAction());
		applyButton = new JButton(new ApplyAction());
		reloadButton = new JButton(new ReloadAction());
		cancelButton = new JButton(new CancelAction());
		printButton = new JButton(new PrintAction());
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

        tabs.addTab(LocaleResources.getString("sadmin.users"), userTab);
        tabs.addTab(LocaleResources.getString("sadmin.roles1"), roleTab);
        tabs.addTab("Права на банк", bankTab);
        tabs.addTab(LocaleResources.getString("sadmin.access"), accessTab);
        // Every tab switch, whether made by the user or by work(), goes through switchPanel.
        tabs.addChangeListener(new ChangeListener() {
        	public void stateChanged(ChangeEvent e) {
        		switchPanel(getCurrentTab());
        	}
        });

        JPanel panel = new JPanel();
        panel.add(okButton);
        panel.add(applyButton);
        panel.add(reloadButton);
        panel.add(cancelButton);
        panel.add(printButton);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(tabs, BorderLayout.CENTER);
        pane.add(panel, BorderLayout.PAGE_END);
        pack();
    }
	

	private TabbedPanel getCurrentTab() {
		return (TabbedPanel) tabs.getSelectedComponent();
	}
	
	/**
	 * Turns the three action buttons off before handing control to the tab, so a tab that supports
	 * apply, reload or print must turn them back on itself from work().
	 */
	private void switchPanel(TabbedPanel panel) {
		setApplyEnabled(false);
		setReloadEnabled(false);
		setPrintEnabled(false);
		getCurrentTab().work();
	}
	
	/**
	 * setSelectedIndex(0) fires the change listener only when the index really changes, so when
	 * tab 0 is already selected switchPanel is called directly. Either way, tab 0's work() runs
	 * once before the dialog is packed, centred over its parent and shown.
	 */
	public void work() {
		if (tabs.getSelectedIndex() == 0) {
			switchPanel(getCurrentTab());
		} else {
			tabs.setSelectedIndex(0);
		}
		pack();
		setLocationRelativeTo(getParent());
        setVisible(true);
	}
	
    /**
     * Each tab's postpack runs after super.pack() has computed the sizes. Every tab component must
     * implement TabbedPanel, or the cast throws ClassCastException.
     */
    @Override
    public void pack() {
    	super.pack();
    	for (int i = 0; i < tabs.getComponentCount(); ++i) {
    		((TabbedPanel) tabs.getComponentAt(i)).postpack();
    	}
    }
    
    /**
     * Created on the first request with this dialog as its owner, then reused on every later call.
     */
    PrintRightsDialog getPrintRightsDialog() {
    	if (rightsDialog == null) {
    		rightsDialog = new PrintRightsDialog(this);
    	}
    	return rightsDialog;
    }

    /**
     * Selects the single row and scrolls only if that row lies outside the visible rectangle,
     * assuming every row has the table's fixed row height. Example: with row height 20, row 5
     * gives destY 120 and a row top of 100. A view at y 150 moves up to y 100; a view at y 0 with
     * height 80 moves to y 40, so its bottom sits at 120.
     */
    void scrollToSelected(JTable view, int row) {
    	view.getSelectionModel().setSelectionInterval(row, row);
    	//Высчитываем нужную координату нижней границы целевого элемента
    	int destY = view.getRowHeight() * (1 + row);
    	Rectangle view_rect = view.getVisibleRect();
    	if (destY - view.getRowHeight() < view_rect.y) {
    		//строка выше видимой области
    		view_rect.setLocation(view_rect.x, destY - view.getRowHeight());
    		view.scrollRectToVisible(view_rect);
    		
    	} else 
    	
    		if (destY > view_rect.y + view_rect.height) {
    			//строка ниже видимой области: нижняя граница окна встает на destY
    			view_rect.setLocation(view_rect.x, destY - view_rect.height);
    			view.scrollRectToVisible(view_rect);
    		} 	
    		//иначе строка уже видна, ничего не меняем
    }


	/**
	 * Escape hides the dialog without disposing of it, so the same instance and its models can be
	 * shown again through work().
	 */
	protected void escapeAction() {
        setVisible(false);
    }
	
	/**
	 * Unlike getUsers, this reads the live role model on every call, so it reflects roles added or
	 * removed through the tabs.
	 */
	List<RoleValue> getRoles() throws SecurityException {
		return rolesModel.getValues();
	}
	
	List<UserValue> getUsers() throws SecurityException {
		if (users == null)
			users = sai.getUsers();
		return users;
	}
	
	public void setApplyEnabled(boolean activate) {
		applyButton.setEnabled(activate);
	}
	
	public void setReloadEnabled(boolean activate) {
		reloadButton.setEnabled(activate);
	}
	
	public void setPrintEnabled(boolean activate) {
		printButton.setEnabled(activate);
	}
	
	/**
	 * Passes its event to SwingUtil.sendEventActionListeners with the Apply button, then closes
	 * the dialog whether or not anything changed.
	 */
	private class OkAction extends AbstractAction {
		private OkAction() {
			super(LocaleResources.getString("button.ok"));
		}
		
		public void actionPerformed(ActionEvent e) {
			SwingUtil.sendEventActionListeners(applyButton, e);
			close();
		}
	}
	
	/**
	 * Acts only on the selected tab, and only when that tab reports isChanged(). Edits pending on
	 * other tabs are not touched by this action.
	 */
	private class ApplyAction extends AbstractAction {
		private ApplyAction() {
			super(LocaleResources.getString("button.apply"));
		}
		
		public void actionPerformed(ActionEvent e) {
			TabbedPanel tab = getCurrentTab();
			if (tab.isChanged())
				tab.apply();
		}
	}
	
	/**
	 * Like Apply, this acts only on the selected tab, and only when isChanged() is true.
	 */
	private class ReloadAction extends AbstractAction {
		private ReloadAction() {
			super(LocaleResources.getString("button.reload"));
		}
		public void actionPerformed(ActionEvent e) {
			TabbedPanel tab = getCurrentTab();
			if (tab.isChanged())
				tab.reload();
		}
	}
	
	private class CancelAction extends AbstractAction {
		private CancelAction() {
			super(LocaleResources.getString("button.cancel"));
		}
		
		public void actionPerformed(ActionEvent e) {
			close();
		}
	}

	/**
	 * Printing is left entirely to the selected tab.
	 */
	private class PrintAction extends AbstractAction {
		private PrintAction() {
			super(LocaleResources.getString("button.print"));
		}
		public void actionPerformed(ActionEvent e) {
			getCurrentTab().print();
		}
	}

}
