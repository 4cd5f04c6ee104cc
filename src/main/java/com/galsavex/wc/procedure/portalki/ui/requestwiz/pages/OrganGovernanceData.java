/*
 * Holds a governance body's name, governance code and agent kind. save fills them from the form's
 * ParamValues, and load writes them back. Each call copies all three values and then fires the
 * matching notification.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.AgentKindType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.GovernanceCode;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

public class OrganGovernanceData extends AbstractWizardDataPage<OrganGovernanceParam> {
	private static final long serialVersionUID = 1554062610343962632L;
	private String name;
	private GovernanceCode type;
	/**
	 * There are no setters, so these fields change only through save.
	 */
	private AgentKindType agentType;
	
	public OrganGovernanceData() {
		super(OrganGovernanceParam.class);
	}

	public String getName() {
		return name;
	}

	public GovernanceCode getType() {
		return type;
	}

	public AgentKindType getAgentType() {
		return agentType;
	}
	
	@Override
	public void save(ParamValues<OrganGovernanceParam> pdc) {
		name = pdc.getValue(OrganGovernanceParam.NAME);
		type = pdc.getValue(OrganGovernanceParam.TYPE);
		agentType = pdc.getValue(OrganGovernanceParam.AGENT_TYPE);
		fireSave();
	}

	@Override
	public void load(ParamValues<OrganGovernanceParam> pdc) {
		pdc.setValue(OrganGovernanceParam.NAME, name);
		pdc.setValue(OrganGovernanceParam.TYPE, type);
		pdc.setValue(OrganGovernanceParam.AGENT_TYPE, agentType);
		fireLoad();
	}

}
