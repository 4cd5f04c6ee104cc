/*
 * Field keys for the governance page, each with its display title.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.annotations.Title;

public enum OrganGovernanceParam {
    @Title("Наименование")NAME,
    @Title("Тип")TYPE,
    @Title("Вид представителя")AGENT_TYPE
}
