/*
 * Parameter keys for the signing page: key alias, password checkbox, password.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.annotations.Title;

public enum SignerPwdParam {
    @Title("ЭЦП")
    ALIAS,
    @Title("Указать пароль")
    HAS_PASSWORD,
    @Title("Пароль")
    PASSWORD;
}
