/*
 * Names the nine legal-person form fields, each with its display title; the last three describe
 * the registration document.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.annotations.Title;

public enum LegalPersonParam {
	@Title("Наименование")
	NAME,
	@Title("ИНН")
	INN,
	@Title("КПП")
	KPP,
	@Title("ОГРН")
	OGRN,
	@Title("Дата регистрации")
	REG_DATE,
	@Title("Орг.-прав. форма")
	ORGAN_FORM,
	
	@Title("Вид")
	REG_DOC_TYPE,
	@Title("Номер")
	REG_DOC_NUMBER,
	@Title("Дата выдачи")
	REG_DOC_DATE
}
