/*
 * Builds the legal-person form. It registers one input component per LegalPersonParam with the pdc
 * helper and attaches correctness checks. The inputs are laid out in two panels, organisation
 * fields and registration-document fields, stacked as rows. The LegalPersonData passed in is
 * handed to the base class together with the parameter enum.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.OrganForm;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RegistrationDocType;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.filteredlist.FilteredListButtonTitle;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.listener.correct.RegexCorrectListener;
import com.galsavex.wc.swing.dialog.wizard.AbstractPdcWizardPage;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LegalPersonPage extends AbstractPdcWizardPage<LegalPersonParam> {

	public LegalPersonPage(LegalPersonData data) {
		super(data, LegalPersonParam.class);
		
		pdc.addParamTitle(LegalPersonParam.NAME, new JTextField());
		pdc.addParamTitle(LegalPersonParam.INN, new JTextField());
		pdc.addParamTitle(LegalPersonParam.KPP, new JTextField());
		pdc.addParamTitle(LegalPersonParam.OGRN, new JTextField());
		pdc.addParamTitle(LegalPersonParam.REG_DATE, new CalendarComboBox(true, false));
		// Enum-valued fields use filtered list buttons typed to their enum, so only that enum's
		// constants can be chosen.
		pdc.addParamTitle(LegalPersonParam.ORGAN_FORM, new FilteredListButtonTitle<OrganForm>(OrganForm.class));
		pdc.addParamTitle(LegalPersonParam.REG_DOC_TYPE, new FilteredListButtonTitle<RegistrationDocType>(RegistrationDocType.class));
		pdc.addParamTitle(LegalPersonParam.REG_DOC_NUMBER, new JTextField());
		pdc.addParamTitle(LegalPersonParam.REG_DOC_DATE, new CalendarComboBox(true, false));
		
		pdc.addCorrectTest(new NullCorrectListener(), new LegalPersonParam[0]);
		// INN and KPP get mask checks of ten and nine characters respectively.
		pdc.addCorrectTest(RegexCorrectListener.newMask("BBBBBBBBBB"), LegalPersonParam.INN);
		pdc.addCorrectTest(RegexCorrectListener.newMask("BBBBBBBBB"), LegalPersonParam.KPP);
		
		JPanel orgPanel = new JPanel();
		// The two panels split all nine constants, six here and three below, and each constant is
		// placed exactly once.
		pdc.installPanel(orgPanel, 105, 
				LegalPersonParam.NAME,
				LegalPersonParam.INN,
				LegalPersonParam.KPP,
				LegalPersonParam.OGRN,
				LegalPersonParam.REG_DATE,
				LegalPersonParam.ORGAN_FORM
				);
		
		JPanel docPanel = new JPanel();
		docPanel.setBorder(BorderFactory.createTitledBorder("Документ подтверждающий регистрацию"));
		
		pdc.installPanel(docPanel, 100, 
			LegalPersonParam.REG_DOC_TYPE,
			LegalPersonParam.REG_DOC_NUMBER,
			LegalPersonParam.REG_DOC_DATE
		);
		
		// LINE puts each panel on its own row.
		JPanel content = new JPanel(new TwoColumnLayout());
		content.add(orgPanel, TwoColumnConstraint.LINE);
		content.add(docPanel, TwoColumnConstraint.LINE);
		
		setLayout(new BorderLayout());
		// PAGE_START keeps the form at the top at its preferred height instead of stretching it
		// over the page.
		add(content, BorderLayout.PAGE_START);
	}

}
