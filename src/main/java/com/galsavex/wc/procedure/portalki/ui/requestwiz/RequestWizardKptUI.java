/*
 * Request wizard that differs from its parent only in its base title.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

public class RequestWizardKptUI extends RequestWizardUI {
    protected String getBaseTitle() {
        return "Запрос КПТ";
    }
}
