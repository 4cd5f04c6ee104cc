/*
 * Holds the legal-entity details entered on the wizard page and copies them to and from the form's
 * ParamValues. save reads every field, builds a Document from the three registration-document
 * values, then calls fireSave. load does the reverse: it fills the form, clears the document
 * fields when no Document is held, then calls fireLoad. getRegDocType turns the stored document
 * code back into the enum.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.Document;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.OrganForm;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RegistrationDocType;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

public class LegalPersonData extends AbstractWizardDataPage<LegalPersonParam> {
	private static final long serialVersionUID = -3649698356550915648L;
	private String name;
	private String inn;
	private String kpp;
	private String ogrn;
	private LocalDate regDate;
	private OrganForm organForm;
	private Document doc;
	
	public LegalPersonData() {
		super(LegalPersonParam.class);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	public String getKpp() {
		return kpp;
	}

	public void setKpp(String kpp) {
		this.kpp = kpp;
	}

	public String getOgrn() {
		return ogrn;
	}

	public void setOgrn(String ogrn) {
		this.ogrn = ogrn;
	}

	public LocalDate getRegDate() {
		return regDate;
	}

	public void setRegDate(LocalDate regDate) {
		this.regDate = regDate;
	}

	public OrganForm getOrganForm() {
		return organForm;
	}

	public void setOrganForm(OrganForm organForm) {
		this.organForm = organForm;
	}

	public Document getDoc() {
		return doc;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}
	
	@Nullable
	public RegistrationDocType getRegDocType() {
		// doc must be non-null here; load calls this only inside its doc != null branch.
		String docCode = doc.getDocCode();
		if (StringUtils.isBlank(docCode)) {
			return null;
		}
		// valueOf matches constant names, so a non-blank stored code must equal a
		// RegistrationDocType constant name, or IllegalArgumentException is thrown.
		return RegistrationDocType.valueOf(docCode);
	}

	private Document getDocument(ParamValues<LegalPersonParam> pdc) {
		RegistrationDocType regDocType = pdc.getValue(LegalPersonParam.REG_DOC_TYPE);
		// With no type selected the code stays empty, and getRegDocType maps an empty code back to
		// null through isBlank.
		String regDocCode = "";
		if (regDocType != null) {
			regDocCode = regDocType.getCode();
		}
		String regDocNumber = pdc.getValue(LegalPersonParam.REG_DOC_NUMBER);
		LocalDate regDocDate = pdc.getValue(LegalPersonParam.REG_DOC_DATE);
		// Only the type code, number and date come from the form; the second and fourth arguments
		// are empty strings.
		return new Document(regDocCode, "", regDocNumber, "", regDocDate);
	}

	@Override
	public void save(ParamValues<LegalPersonParam> pdc) {
		this.name = pdc.getValue(LegalPersonParam.NAME);
		this.inn = pdc.getValue(LegalPersonParam.INN);
		this.kpp = pdc.getValue(LegalPersonParam.KPP);
		this.ogrn = pdc.getValue(LegalPersonParam.OGRN);
		this.regDate = pdc.getValue(LegalPersonParam.REG_DATE);
		this.organForm = pdc.getValue(LegalPersonParam.ORGAN_FORM);
		// doc is rebuilt on every save, so after any save it is non-null even when all three
		// document fields were left empty.
		this.doc = getDocument(pdc);
		fireSave();
	}

	@Override
	public void load(ParamValues<LegalPersonParam> pdc) {
		pdc.setValue(LegalPersonParam.NAME, this.name);
		pdc.setValue(LegalPersonParam.INN, this.inn);
		pdc.setValue(LegalPersonParam.KPP, this.kpp);
		pdc.setValue(LegalPersonParam.OGRN, this.ogrn);
		pdc.setValue(LegalPersonParam.REG_DATE, this.regDate);
		pdc.setValue(LegalPersonParam.ORGAN_FORM, this.organForm);
		if (doc != null) {
			pdc.setValue(LegalPersonParam.REG_DOC_TYPE, getRegDocType());			
			pdc.setValue(LegalPersonParam.REG_DOC_NUMBER, doc.getDocNumber());
			pdc.setValue(LegalPersonParam.REG_DOC_DATE, doc.getDocDate());
		} else {
			// Clearing keeps values from an earlier entry from staying in the document fields when
			// no Document is held.
			pdc.clearValues(LegalPersonParam.REG_DOC_TYPE, LegalPersonParam.REG_DOC_NUMBER, LegalPersonParam.REG_DOC_DATE);
		}
		fireLoad();
	}

}
