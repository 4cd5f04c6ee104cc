/*
 * The two login-form fields, each with its display title.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.annotations.Title;

public enum LoginParam {
	@Title("Логин/e-mail")
	LOGIN,
	@Title("Пароль")
	PASSWORD
}
