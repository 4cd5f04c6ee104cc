/*
 * Builds a wizard page that edits the governance fields keyed by OrganGovernanceParam: a free-text
 * name and two filtered-list pickers, one over GovernanceCode values and one over AgentKindType
 * values. The constructor registers the fields, installs them into one panel and pins that panel
 * to the top of the page.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.AgentKindType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.GovernanceCode;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.component.filteredlist.FilteredListButtonTitle;
import com.galsavex.wc.swing.dialog.wizard.AbstractPdcWizardPage;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class OrganGovernancePage extends AbstractPdcWizardPage<OrganGovernanceParam> {
    public OrganGovernancePage(OrganGovernanceData data) {
        super(data, OrganGovernanceParam.class);

        pdc = new ParamDialogConstructor<OrganGovernanceParam>(OrganGovernanceParam.class);
        pdc.addParamTitle(OrganGovernanceParam.NAME, new JTextField());
        pdc.addParamTitle(OrganGovernanceParam.TYPE, new FilteredListButtonTitle(GovernanceCode.class));
        pdc.addParamTitle(OrganGovernanceParam.AGENT_TYPE, new FilteredListButtonTitle(AgentKindType.class));

        // The fields go into an inner panel placed at PAGE_START, so they keep their natural
        // height instead of stretching over the whole page.
        JPanel content = new JPanel();
        pdc.installPanel(content);

        setLayout(new BorderLayout());
        add(content, BorderLayout.PAGE_START);
    }
}
