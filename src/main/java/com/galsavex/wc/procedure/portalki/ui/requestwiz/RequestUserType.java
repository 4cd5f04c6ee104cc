/*
 * Applicant kinds with display titles; parseUser restores a saved USER_TYPE by constant name.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.util.annotations.Title;

/**
 * Тип заявителя
 */
public enum RequestUserType {
    @Title ("Орган власти")
    ORGAN_GOVERNANCE,

    @Title ("Юридическое лицо")
    LEGAL_ENTITY,

    @Title ("Физическое лицо")
    INDIVIDUAL,

}
