/*
 * Lists the wizard's pages in the order they are shown, each titled with @Title, and steps from
 * one page to the next by ordinal.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.annotations.Title;

import org.hibernate.validator.NotNull;

/**
 * Страницы визарда
 */
public enum RequestPage {
    @Title("Идентификация в Порталках")
    LOGIN_PAGE,
    @Title("Открытие хранилища сертификатов")
    SIGNER_PWD_PAGE,
    @Title("Личные данные")
    USER_PAGE,
    @Title("Орган власти")
    ORGAN_GOVERNANCE_PAGE,
    @Title("Юридическое лицо")
    LEGAL_PERSON_PAGE,
    @Title("Кадастровые номера")
    CADNUMS_PAGE,
    @Title("Отправка данных")
    FINISH_PAGE;

    /**
     * Declaration order defines the page flow. Calling next on FINISH_PAGE indexes past the end of
     * values() and throws ArrayIndexOutOfBoundsException instead of returning null.
     */
    @NotNull
    public RequestPage next() {
        return values()[ordinal() + 1];
    }

}
