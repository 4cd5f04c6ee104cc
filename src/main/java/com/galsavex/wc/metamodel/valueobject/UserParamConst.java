/*
 * Pairs each user parameter that the server reads with the name it is stored under; for the last
 * two entries the constant name and the stored name are the same.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.util.CommonUserParameters;

/**
 * Имена пользовательских параметров (объект метамодели USERPARAM), читаемых сервером.
 */
public enum UserParamConst {
	/**
	 * The stored name comes from CommonUserParameters.Language, so it follows that constant rather
	 * than a literal written here.
	 */
	LANGUAGE(CommonUserParameters.Language),
	SEMANTIC_SHOW_INVALID_METAOBJECTS("semanticShowInvalidMetaObjects"),
	JMS_TTL("jmsTtl"),
	IFG_ACTIVE("ifgActive"),
	gr_svg_img("gr_svg_img"),
	svg_library("svg_library");

	private final String property;

	private UserParamConst(String property) {
		this.property = property;
	}

	/**
	 * Имя параметра, под которым он хранится в поле NAME объекта USERPARAM.
	 */
	public String getStringPropertry() {
		return property;
	}
}
