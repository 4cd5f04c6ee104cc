/*
 * Parameter keys for the applicant page, each with a display title; UserPage binds each key to one
 * control, and UserData maps them to name, document and contact fields.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.annotations.Title;

public enum UserParam {
    @Title("Фамилия")
    SURNAME,
    @Title("Имя")
    NAME,
    @Title("Отчество")
    PATRONYMIC,
    @Title("Податель запроса")
    DECLARANT_KIND,
    @Title("Тип документа")
    DOC_TYPE,
    @Title("Серия")
    DOC_SERIES,
    @Title("Номер")
    DOC_NUMBER,
    @Title("Орган выдачи")
    DOC_ISSUE_ORGAN,
    @Title("Дата")
    DOC_DATE,
    @Title("СНИЛС")
    SNILS,
    @Title("e-mail")
    EMAIL,
    @Title("Тип заявителя")
    USER_TYPE;
}
