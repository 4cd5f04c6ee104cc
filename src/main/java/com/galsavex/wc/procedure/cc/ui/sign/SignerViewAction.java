/*
 * Lists the signer view's actions, each shown to the user by the text of its `@Title` annotation.
 */
package com.galsavex.wc.procedure.cc.ui.sign;

import com.galsavex.wc.util.annotations.Title;
import com.galsavex.wc.util.annotations.TitleParser;

import java.util.Map;

public enum SignerViewAction {
	@Title("Показать список провайдеров")
	PROVIDERS;

	/**
	 * Built once at class load from the annotations, and read by `getTitle`.
	 */
	private static final Map<SignerViewAction, String> titleMap = TitleParser.getTitleMap(SignerViewAction.class);

	public String getTitle() {
		return titleMap.get(this);
	}
}
